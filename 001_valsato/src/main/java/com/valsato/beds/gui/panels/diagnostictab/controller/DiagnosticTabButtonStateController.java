/*
 * Derives enabled and visible flags for the diagnostic tab's buttons from connection, rights,
 * GUI-mode and sub-tab state, and reports them to one BtnStateListener. Input arrives from
 * hardware connection events (registered on the ConfigurationManager), application process events
 * (registered on ApplicationProcessManager), and direct calls to onBctStateChange and
 * onDiagnosticTabButtonStateChanged. Each handler updates raw flags such as hmiConnected,
 * bctConnected, bctIdle, bctFbl, disabled and diagnosticServiceRunning, recomputes the shared
 * enabled flag, then runs the visibility and enabled passes, which end in fireStateChanged so the
 * listener can read the getters. Only process-state events are moved onto the AWT event queue; the
 * other handlers run on the caller's thread.
 */
package com.valsato.beds.gui.panels.diagnostictab.controller;

import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.gui.ebikedisabler.EbikeDisablerPopupController;
import com.valsato.beds.gui.panels.diagnostictab.controller.DiagnosticTabSubtabChangeEvent.SELECTED_COMPONENT;
import com.valsato.beds.gui.service.guimanager.api.GuiManager;
import com.valsato.beds.gui.service.guimanager.impl.GuiManagerImpl;
import com.valsato.beds.gui.utilities.BtnStateListener;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessStateChangedEvent;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessStateChangesListener;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only fields not marked transient belong to the serialized form; the managers, the popup
 * controller and the bike identification are left out.
 */
public class DiagnosticTabButtonStateController implements Serializable, ApplicationProcessStateChangesListener, HardwareConnectionChangesListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(DiagnosticTabButtonStateController.class);
    /**
     * Serial version unique identifier
     */
    public static final long serialVersionUID = 1L;

    /**
     * BMS software version that must be exceeded to allow disabling the battery.
     */
    private static final transient Version BMS_SW_VERSION_THRESHOLD = new Version(new Integer[]{1,
            7,
            1,
            0});

    private final transient GuiManager guiManager;

    private final transient RightsManager rightsManager;

    private final transient EbikeDisablerPopupController eBikeDisablerPopupController;

    /**
     * Written only by validateButtonEnabledStates and its helpers, and read by the listener
     * through the public getters.
     */
    private boolean loadConfigEnabled, clearCodeEnabled, clearStatisticsEnabled, oemReportEnabled,
            oemCustomerReportEnabled, ibdReportEnabled, ibdCustomerReportEnabled, resetSensortestEnabled;

    /**
     * Visibility flags set by validateButtonVisibilityStates, except eBikeDisablerEnabled, which
     * the enabled pass sets.
     */
    private boolean ibdCustomerReportVisible, ibdReportVisible, oemReportVisible, oemCustomerReportVisible,
            clearStatisticsVisible, eBikeDisablerEnabled, eBikeDisablerVisible, resetSensortestVisible;

    private boolean disableBatteryEnabled = false;

    private BtnStateListener listener;

    /**
     * enabled is always recomputed as !disabled && (hmiConnected || bctConnected || bctFbl).
     * diagnosticServiceRunning mirrors isReadingServiceDataActive and blocks most buttons while it
     * is true.
     */
    private boolean diagnosticServiceRunning, disabled, enabled, duConnected;

    /**
     * Null until the first sub-tab event; null matches none of the component checks, so
     * component-specific buttons stay hidden.
     */
    private SELECTED_COMPONENT selectedComponent;

    private boolean notClassicPlus, bctConnected, hmiConnected, bctIdle, bctFbl;

    private final transient CommunicationManager comMgr;

    /**
     * Read from the drive unit when a VICTOR_DU connects, and cleared when any drive unit
     * disconnects.
     */
    private boolean disablerFunctionEnabled = false;

    private final transient BikeIdentification bikeIdentification;

    public DiagnosticTabButtonStateController(final CommunicationManager comMgr, final RightsManager rightsMan,
                                              final BikeIdentification bikeIdentification, final EbikeDisablerPopupController eBikeDisablerPopupController,
                                              final ConfigurationManager configurationManager) {
        this.bikeIdentification = bikeIdentification;
        this.rightsManager = rightsMan;
        this.comMgr = comMgr;
        this.eBikeDisablerPopupController = eBikeDisablerPopupController;
        this.guiManager = GuiManagerImpl.getInstance();

        // Registering here means events can reach the handlers as soon as the constructor has run.
        ApplicationProcessManager.getInstance()
                .addListener(this);
        configurationManager.addListener(this);
    }

    /**
     * Replaces any earlier listener rather than adding one, so only the latest is notified; null
     * turns notifications off.
     */
    public void addListener(final BtnStateListener listener) {
        setListener(listener);
    }

    private void fireStateChanged() {
        if (this.listener != null) {
            listener.buttonStateChanged(this);
        }
    }

    @Override
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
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
                // System (re)connects change no component flags and only recompute enabled. For
                // example, with disabled false and only bctFbl true, enabled becomes true.
                this.enabled = !this.disabled && (this.hmiConnected || this.bctConnected || this.bctFbl);
                break;
            default:
                break;
        }
        // Reread from the manager so the enabled pass below uses the current process state.
        diagnosticServiceRunning = ApplicationProcessManager.getInstance()
                .isReadingServiceDataActive();
        // With no HMI and no BCT (connected or FBL), visibility keeps its previous values and only
        // the enabled flags are recomputed.
        if (this.hmiConnected || this.bctConnected || this.bctFbl) {
            validateButtonVisibilityStates();
        }

        validateButtonEnabledStates();
    }

    /**
     * Only flips component flags; enabled is not recomputed here. The listener is notified at once
     * and again after the caller's validation passes.
     */
    private void onEcuConnect(HardwareConnectionChangedEvent event) {
        switch (event.getComponent()) {
            case BUI21X:
            case BUI25X:
            case BUI270:
            case BUI275:
            case BUI330:
            case BUI350:
            case COBI:
                this.hmiConnected = true;
                break;
            case CLASSIC_DU:
                this.duConnected = true;
                this.notClassicPlus = false;
                break;
            case VICTOR_DU:
                this.duConnected = true;
                this.notClassicPlus = true;
                // A synchronous read over the DU communication, done on the thread that delivered
                // the event.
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

    private void onEcuDisconnect(HardwareConnectionChangedEvent event) {
        switch (event.getComponent()) {
            case BUI21X:
            case BUI25X:
            case BUI270:
            case BUI275:
            case BUI330:
            case BUI350:
            case COBI:
                this.hmiConnected = false;
                break;
            case CLASSIC_DU:
            case VICTOR_DU:
                this.duConnected = false;
                // After any drive unit disconnects, notClassicPlus falls back to true and the
                // disabler function counts as off.
                this.notClassicPlus = true;
                this.disablerFunctionEnabled = false;
                break;
            case BCT:
                this.bctConnected = false;
                this.bctFbl = false;
                break;
            default:
                break;
        }

        fireStateChanged();
        // Runs after fireStateChanged, so that first notification still carries the previous
        // enabled value; the caller's enabled pass then uses the new one.
        this.enabled = !this.disabled && (this.hmiConnected || this.bctConnected || this.bctFbl);
    }

    /**
     * Maps the BCT operating state to three flags. For example, TEST_RUNNING gives connected but
     * not idle, so load config, the report buttons and battery deactivation all turn off through
     * the bctIdle checks.
     */
    public void onBctStateChange(BctOperationStateChangeEvent event) {
        BctState state = event.getOperatingState();
        switch (state) {
            case CONNECTED_FBL:
                // In FBL, bctConnected is false, but bctFbl keeps enabled true, so the report and
                // load-config checks take their non-BCT branches.
                this.bctConnected = false;
                this.bctIdle = false;
                this.bctFbl = true;
                break;
            case IDLE_BATTERY_SET:
                // Fall through
            case IDLE:
                this.bctIdle = true;
                this.bctConnected = true;
                this.bctFbl = false;
                break;
            case TEST_RUNNING:
                // Fall through
            case DISCHARGE_RUNNING:
                // Fall through
            case TEST_FINISHED:
                // Fall through
            case DISCHARGE_FINISHED:
                // Fall through
            case TEST_ERROR:
                // Fall through
            case DISCHARGE_ERROR:
                this.bctConnected = true;
                this.bctIdle = false;
                this.bctFbl = false;
                break;
            // Any state not listed counts as a disconnected BCT.
            default:
                this.bctConnected = false;
                this.bctIdle = false;
                this.bctFbl = false;
                break;
        }

        // As in the other places, a connected HMI or a connected or FBL BCT
        // enables the buttons.
        this.enabled = !this.disabled && (this.hmiConnected || this.bctConnected || this.bctFbl);
        // Unlike the hardware path, visibility is recomputed here whatever is connected.
        validateButtonVisibilityStates();
        validateButtonEnabledStates();
    }

    public void onDiagnosticTabButtonStateChanged(DiagnosticTabSubtabChangeEvent event) {
        LOGGER.debug("{}", event);
        // The event's listener replaces the current one; a null listener in the event silences
        // later notifications.
        this.addListener(event.getListener());
        this.disabled = event.isDisabled();
        this.enabled = !this.disabled && (this.hmiConnected || this.bctConnected || this.bctFbl);
        this.selectedComponent = event.getSelectedComponent();
        // Overwrites the value set by drive-unit connect and disconnect until the next such event.
        this.notClassicPlus = event.isNotClassicPlus();
        validateButtonVisibilityStates();
        validateButtonEnabledStates();
    }

    private boolean validateCustomerReportVisibleConditions() {
        // True when no BCT is connected; with a BCT, true only if BMS1 is connected and the PN_BMS
        // sub-tab is selected.
        return !this.bikeIdentification.isBctConnected() || (this.bikeIdentification.isBms1Connected() && this.selectedComponent == SELECTED_COMPONENT.PN_BMS);
    }

    public void validateButtonVisibilityStates() {
        // OEM users see the OEM pair and everyone else sees the IBD pair, so exactly one report
        // button of each pair is shown. Each customer variant also needs
        // validateCustomerReportVisibleConditions.
        boolean oem = rightsManager.isUserInLevel(UserLevel.OEM);
        this.setOemReportVisible(oem);
        this.setOemCustomerReportVisible(oem && validateCustomerReportVisibleConditions());
        this.setIbdReportVisible(!oem);
        this.setIbdCustomerReportVisible(!oem && validateCustomerReportVisibleConditions());

        setEbikeDisablerVisible(guiManager.isGuiInMode(GuiManager.GuiMode.EBIKE) && this.selectedComponent == SELECTED_COMPONENT.SPANE_DU);
        // Beyond what the disabler button needs, clear statistics also requires notClassicPlus.
        setClearStatisticsVisible(this.selectedComponent == SELECTED_COMPONENT.SPANE_DU && notClassicPlus && guiManager.isGuiInMode(GuiManager.GuiMode.EBIKE));
        setResetSensortestVisible(this.selectedComponent == SELECTED_COMPONENT.PN_ABS);

        fireStateChanged();
    }

    private void validateButtonEnabledStates() {
        setLoadConfigEnabled(determineLoadConfigEnabledState());
        // Clear code deliberately shares the load-config rule.
        setClearCodeEnabled(determineLoadConfigEnabledState());
        // Ignores the BCT idle state and needs a drive unit together with the shared enabled flag.
        setClearStatisticsEnabled(duConnected && enabled && !diagnosticServiceRunning);
        setEbikeDisablerEnabled(enabled && !diagnosticServiceRunning && determineEbikeDisablerEnabledState());
        validateReportButtonsEnabledStates();
        // Does not use the enabled flag. Because && short-circuits, the ABS identification is only
        // queried when an ABS is connected.
        setResetSensortestEnabled(bikeIdentification.isAbsConnected() && bikeIdentification.getAbsIdentification()
                .isApplication()
                && !diagnosticServiceRunning);

        validateBatteryDeactivationButtonEnabledStates();
        fireStateChanged();
    }

    /**
     * Updates whether the battery deactivation button is enabled; with a BCT connected it additionally
     * requires the BCT to be idle.
     */
    private void validateBatteryDeactivationButtonEnabledStates() {
        if (bctConnected) {
            this.setDisableBatteryEnabled(bctIdle && determineDisableBatteryEnabledState());
        } else {
            this.setDisableBatteryEnabled(determineDisableBatteryEnabledState());
        }
    }

    private void validateReportButtonsEnabledStates() {
        boolean oem = rightsManager.isUserInLevel(UserLevel.OEM);
        // With a BCT connected, only bctIdle and the user level count; enabled and
        // diagnosticServiceRunning are ignored. For example, an OEM user with an idle BCT gets
        // both OEM buttons enabled and both IBD buttons disabled.
        if (bctConnected) {
            setIbdReportEnabled(!oem && bctIdle);
            setIbdCustomerReportEnabled(!oem && bctIdle);
            setOemReportEnabled(oem && bctIdle);
            setOemCustomerReportEnabled(oem && bctIdle);
        } else {
            setIbdReportEnabled(this.enabled && !this.diagnosticServiceRunning && !oem);
            setIbdCustomerReportEnabled(this.enabled && !this.diagnosticServiceRunning && !oem);
            setOemReportEnabled(this.enabled && !this.diagnosticServiceRunning && oem);
            setOemCustomerReportEnabled(this.enabled && !this.diagnosticServiceRunning && oem);
        }
    }

    private void setDisableBatteryEnabled(final boolean enabled) {
        this.disableBatteryEnabled = enabled;
    }

    private boolean determineLoadConfigEnabledState() {
        // With a BCT connected, only its idle state decides, even while a diagnostic service is
        // running.
        if (!bctConnected) {
            return this.enabled && !this.diagnosticServiceRunning;
        } else {
            return bctIdle;
        }
    }

    private boolean determineEbikeDisablerEnabledState() {
        // Needs both the popup controller's candidate check and the function state read from the
        // drive unit.
        return eBikeDisablerPopupController.isDuDisablerCandidate() && disablerFunctionEnabled;
    }

    private boolean determineDisableBatteryEnabledState() {
        // Stays false unless BMS1 is not a BBP1xx type, no BMS2 is connected, no service is
        // running, and the BMS1 software version compares strictly above the threshold. A version
        // equal to the threshold gives a compareTo of 0, so it stays false.
        boolean btnEnabled = false;
        final boolean classicPlus = bikeIdentification.getBms1Identification()
                .getComponentType()
                .isBBP1xx();
        if (!classicPlus && !bikeIdentification.isBms2Connected() && !this.diagnosticServiceRunning) {
            try {
                String swVersion = bikeIdentification.getBms1Identification()
                        .getSwVersion();
                // A blank or null version skips parsing and leaves the button disabled.
                if (StringUtils.isNotBlank(swVersion)) {
                    btnEnabled = (Version.parse(swVersion))
                            .compareTo(BMS_SW_VERSION_THRESHOLD) > 0;
                }
            } catch (IOException ex) {
                // A version that cannot be parsed is logged and leaves the button disabled.
                LOGGER.error("Failed to parse sw version",
                        ex);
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

    private void setClearStatisticsVisible(final boolean clearStatisticsVisible) {
        this.clearStatisticsVisible = clearStatisticsVisible;
    }

    /**
     * @return true if the disable battery button is enabled, else false
     */
    public boolean isDisableBatteryEnabled() {
        return disableBatteryEnabled;
    }

    public boolean isResetSensortestVisible() {
        return resetSensortestVisible;
    }

    private void setResetSensortestVisible(final boolean resetSensortestVisible) {
        this.resetSensortestVisible = resetSensortestVisible;
    }

    public boolean isResetSensortestEnabled() {
        return resetSensortestEnabled;
    }

    private void setResetSensortestEnabled(final boolean resetSensortestEnabled) {
        this.resetSensortestEnabled = resetSensortestEnabled;
    }

    @Override
    public void onApplicationProcessStateChanged(final ApplicationProcessStateChangedEvent event) {
        LOGGER.debug("ApplicationProcessStateChangedEvent received: '{}'", event);
        // Runs the flag update and both passes on the AWT event thread, so the listener is
        // notified there. The process manager is taken from the event, not from the singleton.
        EventQueue.invokeLater(() -> {
            LOGGER.trace("Process ApplicationProcessStateChangedEvent from AWT");
            diagnosticServiceRunning = event.getApplicationProcessManager()
                    .isReadingServiceDataActive();
            validateButtonVisibilityStates();
            validateButtonEnabledStates();
        });
    }

    /**
     * True only for a non-null, positive response whose toString parses as "true", ignoring case.
     * No pass is triggered, so the value takes effect at the next validateButtonEnabledStates.
     */
    public void setDisablerFunctionState(final ComplexResponse disablerFunctionLockingReponse) {
        disablerFunctionEnabled = disablerFunctionLockingReponse != null && disablerFunctionLockingReponse.isPositive() && Boolean.parseBoolean(disablerFunctionLockingReponse.toString());
    }

    private void readDisablerFunctionState() {
        final ComplexResponse cr = comMgr.getDuCom()
                .readDisablerFunctionEnable();
        setDisablerFunctionState(cr);
    }
}
