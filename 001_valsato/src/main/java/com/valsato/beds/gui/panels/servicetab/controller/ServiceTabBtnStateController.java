/*
 * Keeps visibility and enabled flags for the service tab buttons and recomputes them from four
 * inputs: hardware connection events, BCT operating-state events, sub-tab change events and
 * application-process callbacks. The event handlers first update the shared connection flags
 * (hmiConnected, duConnected, bctConnected, bctIdle, bctFbl) and the derived enabled flag. They
 * then call validateButtonVisibilityStates and/or validateButtonEnabledStates, which end in
 * fireStateChanged. That hands this object to the single registered BtnStateListener, which reads
 * the public getters. Visibility depends on user level, GUI mode and the selected sub-tab;
 * enablement depends on connections, running diagnostics, BCT idleness and the connected bike
 * components.
 */
package com.valsato.beds.gui.panels.servicetab.controller;

import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.gui.ebikedisabler.EbikeDisablerPopupController;
import com.valsato.beds.gui.panels.servicetab.controller.ServiceTabSubtabChangeEvent.SELECTED_COMPONENT;
import com.valsato.beds.gui.service.guimanager.api.GuiManager;
import com.valsato.beds.gui.service.guimanager.impl.GuiManagerImpl;
import com.valsato.beds.gui.utilities.BtnStateListener;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessEvent;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessEventListener;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controls the states (visibility and enablement) for the buttons on the service tab panel.
 *
 */
public class ServiceTabBtnStateController implements Serializable, ApplicationProcessEventListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceTabBtnStateController.class);

    public static final long serialVersionUID = 1L;

    /**
     * The Disable Battery button needs a BMS1 software version strictly greater than this, so a
     * version equal to it still leaves the button disabled.
     */
    private static final transient Version BMS_SW_VERSION_THRESHOLD = new Version(new Integer[]{1, 7, 1, 0});

    private final transient GuiManager guiManager;
    private final transient RightsManager rightsManager;
    private final transient EbikeDisablerPopupController eBikeDisablerPopupController;

    /**
     * The *Enabled flags are written only by validateButtonEnabledStates and its helpers, and the
     * *Visible flags only by validateButtonVisibilityStates; the listener reads them through the
     * getters.
     */
    private boolean loadConfigEnabled;
    private boolean clearCodeEnabled;
    private boolean clearStatisticsEnabled;

    private boolean oemReportEnabled;
    private boolean oemCustomerReportEnabled;
    private boolean ibdReportEnabled;
    private boolean ibdCustomerReportEnabled;
    private boolean crmDigitalReportEnabled;
    private boolean resetSensortestEnabled;

    private boolean ibdCustomerReportVisible;
    private boolean ibdReportVisible;
    private boolean oemReportVisible;
    private boolean oemCustomerReportVisible;
    private boolean clearStatisticsVisible;
    private boolean eBikeDisablerEnabled;
    private boolean eBikeDisablerVisible;

    private boolean crmDigitalReportVisible;
    private boolean resetSensortestVisible;

    private boolean disableBatteryEnabled = false;

    private BtnStateListener listener;
    /**
     * Refreshed from ApplicationProcessManager on hardware events and process callbacks; while
     * true, most buttons that are not governed by the BCT branch are disabled.
     */
    private boolean diagnosticServiceRunning;
    /**
     * Taken from the last sub-tab change event; when true it forces enabled to false whatever is
     * connected.
     */
    private boolean disabled;
    /**
     * Derived value, recomputed in several handlers with the same formula: not disabled and at
     * least one of HMI, BCT or BCT-in-FBL present.
     */
    private boolean enabled;
    private boolean duConnected;
    private SELECTED_COMPONENT selectedComponent;
    /**
     * Set by DU connect (VICTOR_DU true, CLASSIC_DU false), reset to true on DU disconnect, and
     * overwritten by each sub-tab change event.
     */
    private boolean notClassicPlus;
    private boolean bctConnected;
    private boolean hmiConnected;
    /**
     * True only for the BCT idle states; in the BCT branches the report, load-config and battery
     * buttons require it.
     */
    private boolean bctIdle;
    private boolean bctFbl;
    private final CommunicationManager comMgr;
    /**
     * Indicates whether the disabler function enable has been activated or not.
     */
    private boolean disablerFunctionEnabled = false;

    private final transient BikeIdentification bikeIdentification;

    /**
     * Creates an instance of this class for the associated GUI, The ECU disabler popup and the button states of the
     * maintenance tab.
     *
     * @param comMgr                    The communication manager for the current project
     * @param rightsMan                 a reference to the rights manager
     * @param bikeIdentification        the collection of types of connected components (ABS,DU,...) for the current
     *                                  project
     * @param eBikeDisablerPopupController The ECU disabler popup for the current project
     */
    public ServiceTabBtnStateController(CommunicationManager comMgr, RightsManager rightsMan,
            final BikeIdentification bikeIdentification, final EbikeDisablerPopupController eBikeDisablerPopupController) {
        this.bikeIdentification = bikeIdentification;
        this.rightsManager = rightsMan;
        this.comMgr = comMgr;
        this.eBikeDisablerPopupController = eBikeDisablerPopupController;
        this.guiManager = GuiManagerImpl.getInstance();
        // Registering in the constructor means application-process callbacks can arrive through
        // onApplicationProcessChanged before any listener is set; fireStateChanged then does
        // nothing.
        ApplicationProcessManager.getInstance().addListener(this);
    }

    /**
     * Replaces any earlier listener rather than adding one, so only the most recent listener is
     * notified.
     */
    public void addListener(final BtnStateListener listener) {
        setListener(listener);
    }

    private void fireStateChanged() {
        if (this.listener != null) {
            this.listener.buttonStateChanged(this);
        }
    }

    /**
     * The order matters: connection flags first, then the diagnostic flag, then visibility, then
     * enablement, so that each validation sees the updated inputs.
     */
    public void validateOnHardwareConnectionChanged(final HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
        switch (event.getAction()) {
        case ECU_CONNECTED:
            onEcuConnect(event);
            break;
        case ECU_DISCONNECTED:
            onEcuDisconnect(event);
            break;
        case SYSTEM_CONNECTED:
        case SYSTEM_RECONNECTED:
            // ECU connect does not recompute enabled itself; only these cases and ECU disconnect
            // do.
            this.enabled = !this.disabled && (hmiConnected || bctConnected || bctFbl);
            break;
        default:
            break;

        }
        diagnosticServiceRunning = ApplicationProcessManager.getInstance().isReadingServiceDataActive();
        // With nothing connected, visibility is not recomputed and the *Visible flags keep their
        // previous values.
        if (hmiConnected || bctConnected || bctFbl) {
            validateButtonVisibilityStates();
        }
        validateButtonEnabledStates();
    }

    /**
     * HMI variants mark the HMI as present, DU variants set duConnected and notClassicPlus, and
     * BCT marks the tester connected and leaves flash-loader mode; the listener is notified before
     * the caller revalidates.
     */
    private void onEcuConnect(final HardwareConnectionChangedEvent event) {
        switch (event.getComponent()) {
        case BUI21X:
        case BUI25X:
        case BUI270:
        case BUI275:
        case BUI330:
        case BUI350:
        case COBI:
            hmiConnected = true;
            break;
        case CLASSIC_DU:
            this.duConnected = true;
            this.notClassicPlus = false;
            break;
        case VICTOR_DU:
            this.duConnected = true;
            this.notClassicPlus = true;
            // Reads the disabler-enable state from the DU through the communication manager in the
            // calling thread; only the VICTOR_DU case does this.
            readDisablerFunctionState();
            break;
        case BCT:
            this.bctConnected = true;
            this.bctFbl = false;
            break;
        default:
            break;
        }
        fireStateChanged();
    }

    /**
     * The listener is notified before enabled is recomputed; the caller's
     * validateButtonEnabledStates then notifies it again with the updated flags.
     */
    private void onEcuDisconnect(final HardwareConnectionChangedEvent event) {
        switch (event.getComponent()) {
        case BUI21X:
        case BUI25X:
        case BUI270:
        case BUI275:
        case BUI330:
        case BUI350:
        case COBI:
            hmiConnected = false;
            break;
        case CLASSIC_DU:
        case VICTOR_DU:
            this.duConnected = false;
            // Dropping the disabler flag on DU disconnect keeps the E-bike disabler button from
            // staying enabled for a DU that has gone.
            notClassicPlus = true;
            disablerFunctionEnabled = false;
            break;
        case BCT:
            this.bctConnected = false;
            this.bctFbl = false;
            break;
        default:
            break;

        }
        fireStateChanged();
        this.enabled = !this.disabled && (hmiConnected || bctConnected || bctFbl);
    }

    /**
     * Maps the BCT state onto three flags: CONNECTED_FBL gives only bctFbl; test or discharge
     * running, finished or error gives connected but not idle; IDLE and IDLE_BATTERY_SET give
     * connected and idle; any other state clears all three. Example: TEST_RUNNING sets
     * bctConnected true and bctIdle false, so the report and load-config buttons, which use the
     * BCT branch, become disabled. Only enablement is revalidated here, not visibility.
     */
    public void onBctStateChange(final BctOperationStateChangeEvent event) {
        final BctState state = event.getOperatingState();
        switch (state) {
        case CONNECTED_FBL:
            bctConnected = false;
            bctIdle = false;
            bctFbl = true;
            break;
        case TEST_RUNNING:
        case DISCHARGE_RUNNING:
        case TEST_FINISHED:
        case DISCHARGE_FINISHED:
        case TEST_ERROR:
        case DISCHARGE_ERROR:
            bctConnected = true;
            bctIdle = false;
            bctFbl = false;
            break;
        case IDLE:
        case IDLE_BATTERY_SET:
            bctIdle = true;
            bctConnected = true;
            bctFbl = false;
            break;
        default:
                bctConnected = false;
                bctIdle = false;
                bctFbl = false;
            break;
        }
        this.enabled = !this.disabled && (hmiConnected || bctConnected || bctFbl);
        validateButtonEnabledStates();
    }

    /**
     * Takes the listener, the disabled flag, the selected sub-tab and notClassicPlus from the
     * event, then revalidates both visibility and enablement unconditionally.
     */
    public void onServiceTabButtonStateChanged(ServiceTabSubtabChangeEvent event) {
        LOGGER.debug("{}", event);
        addListener(event.getListener());
        this.disabled = event.isDisabled();
        this.enabled = !this.disabled && (hmiConnected || bctConnected || bctFbl);
        this.selectedComponent = event.getSelectedComponent();
        this.notClassicPlus = event.isNotClassicPlus();
        validateButtonVisibilityStates();
        validateButtonEnabledStates();
    }

    /**
     * OEM users see only the OEM report buttons and other users see only the IBD and CRM buttons.
     * The customer report variants are also hidden in BCT GUI mode. The disabler and
     * clear-statistics buttons appear only on the SPANE_DU sub-tab in EBIKE mode, and clear
     * statistics also needs notClassicPlus.
     */
    public void validateButtonVisibilityStates() {
        final boolean oem = rightsManager.isUserInLevel(UserLevel.OEM);
        setOemReportVisible(oem);
        setOemCustomerReportVisible(oem && !guiManager.isGuiInMode(GuiManager.GuiMode.BCT));
        setIbdReportVisible(!oem);
        setIbdCustomerReportVisible(!oem && !guiManager.isGuiInMode(GuiManager.GuiMode.BCT));
        setCrmDigitalReportVisible(!oem);
        setEbikeDisablerVisible(
                this.guiManager.isGuiInMode(GuiManager.GuiMode.EBIKE) && selectedComponent == SELECTED_COMPONENT.SPANE_DU);
        setClearStatisticsVisible(
                selectedComponent == SELECTED_COMPONENT.SPANE_DU && notClassicPlus && guiManager.isGuiInMode(GuiManager.GuiMode.EBIKE));

        setResetSensortestVisible(selectedComponent == SELECTED_COMPONENT.PN_ABS);
        fireStateChanged();

    }

	/**
	 * All flags are computed first and the listener is notified once at the end, so it never reads
	 * a half-updated set.
	 */
	private void validateButtonEnabledStates() {
		final boolean oem = rightsManager.isUserInLevel(UserLevel.OEM);

		setLoadConfigEnabled(determineLoadConfigEnabledState());
        // Clear code deliberately shares the load-config rule.
        setClearCodeEnabled(determineLoadConfigEnabledState());
        setClearStatisticsEnabled(duConnected && this.enabled && !diagnosticServiceRunning);
        setEbikeDisablerEnabled(this.enabled && !diagnosticServiceRunning && determineEbikeDisablerEnabledState());

        validateOemReportButtonEnabledStates(oem);

        validateIbdReportButtonEnabledStates(oem);

        validateCrmDigitalReportButtonEnabledStates(oem);

        // Reset sensortest ignores the enabled flag and depends only on an ABS running its
        // application and no diagnostic service.
        setResetSensortestEnabled(
                this.bikeIdentification.isAbsConnected() && this.bikeIdentification.getAbsIdentification().isApplication()
                        && !diagnosticServiceRunning);

        validateBatteryDeactivationButtonEnabledStates();
        fireStateChanged();
	}

    /**
     * With a BCT connected the battery button additionally needs the tester to be idle.
     */
    private void validateBatteryDeactivationButtonEnabledStates() {
        if (bctConnected) {
            setDisableBatteryEnabled(bctIdle && determineDisableBatteryEnabledState());
        } else {
            setDisableBatteryEnabled(determineDisableBatteryEnabledState());
        }
    }

    /**
     * The BCT branch ignores enabled and diagnosticServiceRunning. Example: BCT idle, non-OEM user
     * and a sub-tab event with disabled true still gives an enabled CRM button.
     */
    private void validateCrmDigitalReportButtonEnabledStates(final boolean oem) {
        if (bctConnected) {
            setCrmDigitalReportEnabled(!oem && bctIdle);
        } else {
            setCrmDigitalReportEnabled(this.enabled && !diagnosticServiceRunning && !oem);
        }
    }

	private void validateIbdReportButtonEnabledStates(final boolean oem) {
		if (bctConnected) {
            setIbdReportEnabled(!oem && bctIdle);
		} else {
            setIbdReportEnabled(this.enabled && !diagnosticServiceRunning && !oem);
		}
		// The customer report has no BCT branch and always uses the general rule.
		setIbdCustomerReportEnabled(this.enabled && !diagnosticServiceRunning && !oem);
	}

	private void validateOemReportButtonEnabledStates(boolean oem) {
		if (bctConnected) {
            setOemReportEnabled(oem && bctIdle);
		} else {
            setOemReportEnabled(this.enabled && !diagnosticServiceRunning && oem);
		}
		setOemCustomerReportEnabled(this.enabled && !diagnosticServiceRunning && oem);
	}

    private void setDisableBatteryEnabled(boolean enabled) {
        disableBatteryEnabled = enabled;
    }

	/**
	 * Without a BCT, needs enabled and no running diagnostic service; with a BCT, needs only the
	 * idle state.
	 */
	private boolean determineLoadConfigEnabledState() {
		if (!bctConnected) {
            return this.enabled && !diagnosticServiceRunning;
		} else {
			return bctIdle;
		}
	}

    /**
     * Determines whether disabler functionality is possible: A Disabler function candidate must be connected and a
     * supported project must be selected.
     *
     * The ECU disabler popup will be checked on whether it has a valid bike for the currently selected project.
     *
     * @return true if the ECU disabler button should be enabled, otherwise false
     */
    private boolean determineEbikeDisablerEnabledState() {
        // Both the popup controller's DU-candidate check and the disabler-enable state last read
        // from the DU must hold.
        boolean btnEnabled = false;
        btnEnabled = this.eBikeDisablerPopupController.isDuDisablerCandidate() && this.disablerFunctionEnabled;
        return btnEnabled;
    }

    /**
     * Checks that BMS1 is not a BBP1xx, no second BMS is connected, no diagnostic service is running and the BMS1
     * software version is above the threshold. In that case the Disable Battery Button will be set to be enabled.
     * @return true if the requirements are met.
     */
    private boolean determineDisableBatteryEnabledState() {
        boolean btnEnabled = false;
        // A BBP1xx BMS1 rules the button out before its version is looked at.
        final boolean classicPlus = this.bikeIdentification.getBms1Identification().getComponentType().isBBP1xx();
        if (!classicPlus && !this.bikeIdentification.isBms2Connected() && !diagnosticServiceRunning) {
            try {
                final String swVersion = this.bikeIdentification.getBms1Identification().getSwVersion();
                // A blank version leaves the button disabled; a parse failure is logged and also
                // leaves it disabled.
                if (StringUtils.isNotBlank(swVersion)) {
                    btnEnabled = Version.parse(swVersion).compareTo(BMS_SW_VERSION_THRESHOLD) > 0;
                }
            } catch (IOException ex) {
                LOGGER.error("Failed to parse sw version", ex);
            }
        }
        return btnEnabled;
    }

    public boolean isLoadConfigEnabled() {
        return loadConfigEnabled;
    }

    private void setLoadConfigEnabled(boolean loadConfigEnabled) {
        this.loadConfigEnabled = loadConfigEnabled;
    }

    public boolean isClearCodeEnabled() {
        return clearCodeEnabled;
    }

    private void setClearCodeEnabled(boolean clearCodeEnabled) {
        this.clearCodeEnabled = clearCodeEnabled;
    }

    public boolean isOemReportEnabled() {
        return oemReportEnabled;
    }

    private void setEbikeDisablerEnabled(final boolean eBikeDisablerEnabled) {
        this.eBikeDisablerEnabled = eBikeDisablerEnabled;
    }

    public boolean isEbikeDisablerEnabled() {
        return eBikeDisablerEnabled;
    }

    private void setEbikeDisablerVisible(final boolean eBikeDisablerVisible) {
        this.eBikeDisablerVisible = eBikeDisablerVisible;
    }

    public boolean isEbikeDisablerVisible() {
        return eBikeDisablerVisible;
    }

    private void setOemReportEnabled(boolean oemReportEnabled) {
        this.oemReportEnabled = oemReportEnabled;
    }

    public boolean isOemCustomerReportEnabled() {
        return oemCustomerReportEnabled;
    }

    private void setOemCustomerReportEnabled(boolean oemCustomerReportEnabled) {
        this.oemCustomerReportEnabled = oemCustomerReportEnabled;
    }

    public boolean isIbdReportEnabled() {
        return ibdReportEnabled;
    }

    private void setIbdReportEnabled(boolean ibdReportEnabled) {
        this.ibdReportEnabled = ibdReportEnabled;
    }

    public boolean isIbdCustomerReportEnabled() {
        return ibdCustomerReportEnabled;
    }

    private void setIbdCustomerReportEnabled(boolean ibdCustomerReportEnabled) {
        this.ibdCustomerReportEnabled = ibdCustomerReportEnabled;
    }

    public boolean isIbdCustomerReportVisible() {
        return ibdCustomerReportVisible;
    }

    private void setIbdCustomerReportVisible(boolean ibdCustomerReportVisible) {
        this.ibdCustomerReportVisible = ibdCustomerReportVisible;
    }

    public boolean isIbdReportVisible() {
        return ibdReportVisible;
    }

    private void setIbdReportVisible(boolean ibdReportVisible) {
        this.ibdReportVisible = ibdReportVisible;
    }

    public boolean isOemReportVisible() {
        return oemReportVisible;
    }

    private void setOemReportVisible(boolean oemReportVisible) {
        this.oemReportVisible = oemReportVisible;
    }

    public boolean isOemCustomerReportVisible() {
        return oemCustomerReportVisible;
    }

    private void setOemCustomerReportVisible(boolean oemCustomerReportVisible) {
        this.oemCustomerReportVisible = oemCustomerReportVisible;
    }

    public BtnStateListener getListener() {
        return listener;
    }

    private void setListener(BtnStateListener listener) {
        this.listener = listener;
    }

    public boolean isClearStatisticsEnabled() {
        return clearStatisticsEnabled;
    }

    private void setClearStatisticsEnabled(boolean clearStatisticsEnabled) {
        this.clearStatisticsEnabled = clearStatisticsEnabled;
    }

    public boolean isClearStatisticsVisible() {
        return clearStatisticsVisible;
    }

    private void setClearStatisticsVisible(boolean clearStatisticsVisible) {
        this.clearStatisticsVisible = clearStatisticsVisible;
    }

    public boolean isDisableBatteryEnabled() {
        return disableBatteryEnabled;
    }

    public boolean isCrmDigitalReportVisible() {
        return crmDigitalReportVisible;
    }

    private void setCrmDigitalReportVisible(boolean crmDigitalReportVisible) {
        this.crmDigitalReportVisible = crmDigitalReportVisible;
    }

    public boolean isCrmDigitalReportEnabled() {
        return crmDigitalReportEnabled;
    }

    private void setCrmDigitalReportEnabled(boolean crmDigitalReportEnabled) {
        this.crmDigitalReportEnabled = crmDigitalReportEnabled;
    }

    public boolean isResetSensortestVisible() {
        return resetSensortestVisible;
    }

    private void setResetSensortestVisible(boolean resetSensortestVisible) {
        this.resetSensortestVisible = resetSensortestVisible;
    }

    public boolean isResetSensortestEnabled() {
        return resetSensortestEnabled;
    }

    private void setResetSensortestEnabled(boolean resetSensortestEnabled) {
        this.resetSensortestEnabled = resetSensortestEnabled;
    }

    @Override
    public void onApplicationProcessChanged(ApplicationProcessEvent event) {
        // The recompute is queued to the AWT event dispatch thread, so the flags are changed and
        // the listener notified on the GUI thread.
        EventQueue.invokeLater(() -> {
            diagnosticServiceRunning = event.getApplicationProcessManager().isReadingServiceDataActive();
            validateButtonVisibilityStates();
			validateButtonEnabledStates();
		});
	}

    public void setDisablerFunctionState(final ComplexResponse disablerFunctionLockingReponse) {
        // True only for a non-null, positive response whose text parses as true
        // (case-insensitive); null gives false. It neither revalidates nor notifies, so it takes
        // effect at the next validation.
        this.disablerFunctionEnabled = disablerFunctionLockingReponse != null && disablerFunctionLockingReponse.isPositive()
                && Boolean.parseBoolean(disablerFunctionLockingReponse.toString());
    }

    private void readDisablerFunctionState() {
        ComplexResponse cr = this.comMgr.getDuCom().readDisablerFunctionEnable();
        setDisablerFunctionState(cr);
    }
}
