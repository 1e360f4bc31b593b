package com.valsato.ebike.gui;

import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.bosch.utils.TimeProvider;
import com.valsato.bosch.utils.WinServicesUtil;
import com.valsato.bosch.utils.ui.CancelableProgressDialog;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.util.benchmark.Stopwatch;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to manage starting of {@link #SERVICE_BOSCH_DEV_NODE_CLEAN_NAME}.
 */

public class BoschDevNodeCleanServiceManager implements HardwareConnectionChangesListener {

    /**
     * All log lines of this manager go through this logger; the starting, polling and failure
     * paths each log their own outcome.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(BoschDevNodeCleanServiceManager.class);

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private static final String SERVICE_BOSCH_DEV_NODE_CLEAN_NAME = "BoschDevNodeService";
    private static final String BUNDLE_KEYS_BOSCH_DIAGNOSTIC_TOOL = "Bosch.diagnostic.tool";

    /**
     * Timeout for waiting until the service has started.
     */
    private static final int SERVICE_BOSCH_DEV_NODE_CLEAN_TIMEOUT_MS = 600000; // 10 minutes

    private final RightsManager rightsManager;

    private final TimeProvider timeProvider;

    private final WinServicesUtil serviceUtil;

    /**
     * Defaults to 600000 ms, which is 10 minutes. Only setTimeout changes it, and the new value
     * applies to the next start attempt.
     */
    private long startTimeout = SERVICE_BOSCH_DEV_NODE_CLEAN_TIMEOUT_MS;

    /**
     * Constructor consuming the dependencies of this class
     *
     * @param servUtil             needed to call OS functionality
     *                             (type injected is to mock it in tests)
     * @param rightsMan            needed to check IBD or OEM rights
     * @param provider             time provider to measure elapsed time
     * @param configurationManager needed to register as change listener
     */
    public BoschDevNodeCleanServiceManager(WinServicesUtil servUtil,
                                           RightsManager rightsMan,
                                           TimeProvider provider,
                                           ConfigurationManager configurationManager) {
        serviceUtil = servUtil;
        rightsManager = rightsMan;
        timeProvider = provider;
        // Registered last, after all fields are assigned, so an event delivered right after
        // construction finds the dependencies set.
        configurationManager.addListener(this);
    }

    /**
     * Method to set the quite long initial time out after we want to give up. Is meant to be used only by tests.
     *
     * @param timeout the initial timeout for starting the service <code>{@value #SERVICE_BOSCH_DEV_NODE_CLEAN_TIMEOUT_MS}</code> ms
     */
    void setTimeout(long timeout) {
        startTimeout = timeout;
    }

    /**
     * Checks whether service {@link #SERVICE_BOSCH_DEV_NODE_CLEAN_NAME} is installed and, if so,
     * its state (RUNNING, STOPPED, etc). If it is stopped, tries to start it;
     * if it is not installed, shows an error dialog.
     *
     * @return  true if the service is in ready mode and available. As said above, this might also mean it had to be started first.
     *          false otherwise
     */

    private boolean checkWinServiceState() {
        // Stays null when checkService throws; the null check below then returns false without
        // showing any dialog.
        WinServicesUtil.ServiceState state = null;
        try {
            var watch = new Stopwatch();
            watch.start();
            state = serviceUtil.checkService(SERVICE_BOSCH_DEV_NODE_CLEAN_NAME);
            watch.stop();
            LOGGER.info("Checking service state took {}ms and returned {}", watch.getMillisecondsElapsed(), state);
        } catch (IOException ex) {
            LOGGER.error("Failed to check service state", ex);
        }
        if (null != state) {
            switch (state) {
                case RUNNING:
                    return true;
                case UNKNOWN_SERVICE:
                    LOGGER.error("Service is not installed");
                    showServiceNotInstalledError();
                    break;
                case STOPPED:
                    LOGGER.error("Service installed but not running.");
                    // STOPPED is the only state that leads to a start attempt; every other
                    // non-running state only logs and returns false.
                    return startService();
                case UNKNOWN_STATE:
                    LOGGER.error("Failed to check service state. Unknown state");
                    break;
                // Any state not listed above, such as a transitional one, is treated as not ready
                // and no start is attempted.
                default:
                    LOGGER.warn("Service not ready. Service has state {}", state);
                    break;
            }
        }
        return false;
    }

    /**
     * Starts {@link #SERVICE_BOSCH_DEV_NODE_CLEAN_NAME}.<br>
     * Shows an error dialog in case of the service could not be started.
     *
     * @return  true if the service was successfully started and is running now. false otherwise
     */
    private boolean startService()
    {
        if (startWinServiceWithDialog()) {
            return true;
        }

        LOGGER.error("Service could not be started.");
        showServiceStartError();
        return false;
    }

    /**
     * Starts the service while displaying a progress dialog, then polls the service state
     * until it is running, the user cancels or the timeout is exceeded.
     *
     * @return true if the service was successfully started, false otherwise
     */
    private boolean startWinServiceWithDialog()  {

        // Created before the try so the finally block disposes it on every path, including
        // exceptions and interruption.
        CancelableProgressDialog dialog = displayStartingProgress();
        try {
            LOGGER.debug("Start Service...");
            // Taken before startService, so the time the start call itself blocks counts toward
            // the timeout.
            long startTime = timeProvider.millis();
            WinServicesUtil.ServiceState state = serviceUtil.startService(SERVICE_BOSCH_DEV_NODE_CLEAN_NAME);
            LOGGER.debug("Service is starting, state={}, waiting...", state);
            // The state returned by startService is tested first, so there is no sleep if the
            // service is already RUNNING. Otherwise the loop ends on RUNNING, user cancel or
            // timeout, whichever comes first.
            while (state != WinServicesUtil.ServiceState.RUNNING && !dialog.isCanceledByUser() && !isTimedOut(startTime)) {
                // With the default 10 minute timeout this allows roughly 2000 state checks at
                // most.
                Thread.sleep(300); //not busy waiting here! note milliseconds, not nanos
                state = serviceUtil.checkService(SERVICE_BOSCH_DEV_NODE_CLEAN_NAME);
            }
            if (state == WinServicesUtil.ServiceState.RUNNING) {
                LOGGER.debug("Service started successfully");
                return true;
            }

            // Cancel is tested before timeout, so if both hold, the log names the cancel.
            if (dialog.isCanceledByUser())
                LOGGER.debug("Service start not completed: canceled by user");
            else if (isTimedOut(startTime))
                LOGGER.debug("Service start not completed: timeout");
            else
                LOGGER.debug("Service start not completed, state={}", state);

        } catch (IOException ex) {
            LOGGER.error("Failed to start Service", ex);
        } catch (InterruptedException ex) {
            LOGGER.error("Sleep interrupted on waiting for service start", ex);
            // The interrupt flag is restored so callers can still see the interruption after the
            // false return.
            Thread.currentThread().interrupt();
        } finally {
            dialog.dispose();
        }

        return false;
    }

    /**
     * Displays the user a dialog with information that {@link #SERVICE_BOSCH_DEV_NODE_CLEAN_NAME}
     * is not installed on the host system. Message differs for IBD and OEM use case.
     */
    private void showServiceNotInstalledError() {
        try {
            // invokeAndWait blocks this thread until the dialog is dismissed. It throws an Error
            // when called on the event dispatch thread, so this path must run on another thread.
            EventQueue.invokeAndWait(() -> {
                    // OEM users get the OEM text; all other levels get the IBD text.
                    TestableJOptionPane.showMessageDialog(
                        BUNDLE.getString(rightsManager.isUserInLevel(UserLevel.OEM) ?
                                "BoschDevNodeCleanService.not.installed.OEM" :
                                "BoschDevNodeCleanService.not.installed.IBD"),
                        BUNDLE.getString(BUNDLE_KEYS_BOSCH_DIAGNOSTIC_TOOL),
                        JOptionPane.ERROR_MESSAGE);
            });
        } catch (InvocationTargetException ex) {
            LOGGER.error("Failed to show service not installed error", ex);
        } catch (InterruptedException in) {
            LOGGER.error("Error in thread. This thread was interrupted. Failed to show service not installed error");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Displays the user a dialog with information that {@link #SERVICE_BOSCH_DEV_NODE_CLEAN_NAME}
     * could not be started on the host system. Message differs for IBD and OEM use case.
     */
    private void showServiceStartError() {
        try {
            // Same threading rule as the not-installed dialog: the caller blocks until dismissal
            // and must not be the event dispatch thread.
            EventQueue.invokeAndWait(() -> {
                    TestableJOptionPane.showMessageDialog(
                        BUNDLE.getString(rightsManager.isUserInLevel(UserLevel.OEM) ?
                                "BoschDevNodeCleanService.not.started.OEM" :
                                "BoschDevNodeCleanService.not.started.IBD"),
                        BUNDLE.getString(BUNDLE_KEYS_BOSCH_DIAGNOSTIC_TOOL),
                        JOptionPane.ERROR_MESSAGE);
                });
        } catch (InvocationTargetException ex) {
            LOGGER.error("Failed to show service not started error", ex);
        } catch (InterruptedException in) {
            LOGGER.error("Error in thread. This thread was interrupted. Failed to show service not started error");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A method to check whether the timeout is exceeded and a wait loop must be stopped completely after the
     * timeout is exceeded. Basically the waiting in a loop until the service is running could end up in an
     * endless loop.
     *
     * @param startTime  the start time
     *
     * @return  true if the timeout is exceeded, false otherwise
     */
    private boolean isTimedOut(long startTime) {
       // The comparison is strict. Example: start 1000, timeout 600000 → not timed out at millis
       // 601000, timed out at 601001.
       return (timeProvider.millis() - startTime) > startTimeout;
    }

    /**
     * Displays a progress dialog while waiting for the Win-Service {@link #SERVICE_BOSCH_DEV_NODE_CLEAN_NAME} to start.
     * @return the dialog after display
     */
    private CancelableProgressDialog displayStartingProgress() {
        CancelableProgressDialog dialog = new CancelableProgressDialog(TestableJOptionPane.getDefaultParentFrame(),
                BUNDLE.getString(BUNDLE_KEYS_BOSCH_DIAGNOSTIC_TOOL),
                BUNDLE.getString("BoschDevNodeCleanService.starting.dialog"));
        // Shown before the service start begins; the caller owns the returned dialog and must
        // dispose it.
        dialog.display();
        return dialog;
    }

    @Override
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
        // Only ECU_CONNECTED events for BUI330 or BUI350 trigger a check. Disconnects and other
        // ECUs are ignored, and the result of the check is discarded.
        boolean ecuConnected = event.getAction() == HardwareConnectionChangedEvent.HardwareConnectionStateChange.ECU_CONNECTED;
        if (ecuConnected &&
            (event.getComponent() == Constants.EcuType.BUI330 ||
             event.getComponent() == Constants.EcuType.BUI350)) {
            LOGGER.info("Checking Bosch Device Node Cleaner Service ...");
            checkWinServiceState();
        }
    }

    @Override
    public String getOrderingName() {
        // Used to order listeners, so changing this string may change the order in which this
        // listener is called.
        return "BoschDeviceNodeCleanServiceManager";
    }
}
