/*
 * Builds and switches the main window's tab set according to the connected device family (e-bike
 * display, BCT or BCS250) and the user level (OEM or IBD), and reacts to tab selection changes.
 * The constructor creates every tab component once and groups them into six MainTabbedTabs sets
 * over the same tabbed pane; only one set is installed at a time, by clearing the pane and calling
 * setTabsToMainPane. GUI-mode changes, hardware connect and disconnect events, rights changes and
 * map update notices each arrive through a listener method and rearrange or enable tabs.
 * onTabChange does the per-tab activation work and uses the shared isGuiUpdateJobRunning flag and
 * lastSelectedIndex to tell a user selection apart from a rebuild.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.gui.configtab.bike.BikeConfigurationPanel;
import com.valsato.beds.gui.configtab.bike.BikeConfigurationPanelController;
import com.valsato.beds.gui.crm.CrmInternalFactory;
import com.valsato.beds.gui.crm.CrmMainTabPanel;
import com.valsato.beds.gui.panels.bct.bcs.configuration.BcsConfigurationTab;
import com.valsato.beds.gui.panels.bct.bcs.configuration.BcsConfigurationTabController;
import com.valsato.beds.gui.panels.bct.bcs.configuration.BctConfigurationTab;
import com.valsato.beds.gui.panels.bct.bcs.configuration.BctConfigurationTabController;
import com.valsato.beds.gui.panels.bct.choosebatterytype.ChooseBatteryTypeController;
import com.valsato.beds.gui.panels.bct.tab.BctMeasurementTabPanel;
import com.valsato.beds.gui.panels.bct.tab.controller.BctMeasurementTabController;
import com.valsato.beds.gui.panels.mapstab.EBikeMapTab;
import com.valsato.beds.gui.panels.mapstab.updatecheck.MapUpdateChecker;
import com.valsato.beds.gui.service.guimanager.api.GuiManager;
import com.valsato.beds.gui.service.guimanager.api.GuiModeChangedListener;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.ecuconnectionstate.api.BctEventHandler;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.custom.CustomTab;
import com.valsato.ebike.gui.tabSettings.EBikeSettingsTab;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.event.ChangeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered with the configuration manager, the rights manager and the GUI manager as soon as it
 * is constructed, and with the map update checker once the map tab exists.
 */
public class MainTabbedController implements RightsChangedEventListener, MapUpdateChecker.MapUptodateListener, GuiModeChangedListener, HardwareConnectionChangesListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(MainTabbedController.class);

    private final MainTabbedPanel mainTabbed;
    private final EBikeApplication eBikeApplication;
    private final RightsManager rightsManager;
    private final CommunicationManager communicationManager;
    private final BctEventHandler bctEventHandler;
    private final EcuConnectionStateHandler ecuConnectionStateHandler;
    private final ConfigurationManager configurationManager;
    private final GuiManager guiManager;
    private final ApplicationProcessManager applicationProcessManager;
    private final ChooseBatteryTypeController chooseBatteryTypeController;

    // Tabs
    private transient BikeConfigurationPanel bikeConfigurationTab;
    private transient BctConfigurationTab bctConfigurationTab;
    private transient BcsConfigurationTab bcsConfigurationTab;
    private transient DiagnosticTab diagnosticTab;
    private transient EBikeMapTab eBikeMapTab;
    private transient EBikeSettingsTab eBikeSettingsTab;
    private transient EBikeSupportTab eBikeSupportTab;
    private transient BctMeasurementTabPanel bctMeasurementTab;
    private transient CrmMainTabPanel crmMainTabPanel;

    /**
     * Each set lists the same shared tab instances in its own order, so a tab's index depends on
     * which set is installed.
     */
    private MainTabbedTabs oemTabs;
    private MainTabbedTabs ibdTabs;
    private MainTabbedTabs bctOemTabs;
    private MainTabbedTabs bctIbdTabs;
    private MainTabbedTabs bcsOemTabs;
    private MainTabbedTabs bcsIbdTabs;

    /**
     * Index of the tab selected before the current change event, used to detect leaving the BCT
     * measurement tab or the CRM tab. It is read against the currently installed set, so after a
     * rebuild it may refer to a position in the previous set.
     */
    private int lastSelectedIndex = 0;

    /**
     * True while a whole set is being reinstalled; removeAll and the re-adding fire change events,
     * and onTabChange skips its activation work for those events.
     */
    private boolean isGuiUpdateJobRunning = false;

    public MainTabbedController(EBikeApplication application, MainTabbedPanel panel, RightsManager rightsManager,
            CommunicationManager communicationManager, BctEventHandler bctEventHandler,
            EcuConnectionStateHandler ecuConnectionStateHandler, ConfigurationManager configurationManager,
            ChooseBatteryTypeController chooseBatteryTypeController, GuiManager guiManager, ApplicationProcessManager applicationProcessManager) {
        this.eBikeApplication = application;
        this.mainTabbed = panel;
        this.rightsManager = rightsManager;
        this.communicationManager = communicationManager;
        this.bctEventHandler = bctEventHandler;
        this.ecuConnectionStateHandler = ecuConnectionStateHandler;
        this.configurationManager = configurationManager;
        this.chooseBatteryTypeController = chooseBatteryTypeController;
        this.guiManager = guiManager;
        this.applicationProcessManager = applicationProcessManager;
        // Listeners are registered before the tabs are built; createTabbedPaneElements must run
        // after createTabs, because Arrays.asList captures the tab fields' values at that moment
        // and would otherwise hold nulls.
        registerCallbacks();
        createTabs();
        createTabbedPaneElements();
    }

    /**
     * Creates the tabbed panes for each gui state.
     */
    private void createTabbedPaneElements() {
        // The IBD sets add the CRM tab at position 2, and the e-bike and BCS IBD sets also hold
        // the map tab. Position 0 is the configuration tab matching the device family.
        oemTabs = new MainTabbedTabs(mainTabbed.getTabbedPane(),
                Arrays.asList(bikeConfigurationTab, diagnosticTab, eBikeSettingsTab, eBikeSupportTab));
        ibdTabs = new MainTabbedTabs(mainTabbed.getTabbedPane(),
                Arrays.asList(bikeConfigurationTab, diagnosticTab, crmMainTabPanel, eBikeMapTab, eBikeSettingsTab, eBikeSupportTab));
        bctOemTabs = new MainTabbedTabs(mainTabbed.getTabbedPane(),
                Arrays.asList(bctConfigurationTab, diagnosticTab, bctMeasurementTab, eBikeSettingsTab, eBikeSupportTab));
        bctIbdTabs = new MainTabbedTabs(mainTabbed.getTabbedPane(),
                Arrays.asList(bctConfigurationTab, diagnosticTab, crmMainTabPanel, bctMeasurementTab, eBikeSettingsTab, eBikeSupportTab));
        bcsOemTabs = new MainTabbedTabs(mainTabbed.getTabbedPane(),
                Arrays.asList(bcsConfigurationTab, diagnosticTab, eBikeSettingsTab, eBikeSupportTab));
        bcsIbdTabs = new MainTabbedTabs(mainTabbed.getTabbedPane(),
                Arrays.asList(bcsConfigurationTab, diagnosticTab, crmMainTabPanel, eBikeMapTab, eBikeSettingsTab, eBikeSupportTab));
    }

    private void registerCallbacks() {
        this.configurationManager.addListener(this);
        this.rightsManager.addListener(this);
        this.guiManager.addGuiModeChangedListener(this);
    }


    /**
     * Loads the tabs matching the user level and registers the tab change
     * and mouse click listeners on the tabbed pane.
     *
     * @return the main tabbed panel
     */
    public MainTabbedPanel loadDefaultTabs() {
        // Clears whatever is installed before adding the set for the user level; any level other
        // than IBD gets the OEM set.
        mainTabbed.getTabbedPane().removeAll();
        if (rightsManager.isUserInLevel(UserLevel.IBD)) {
            ibdTabs.setTabsToMainPane();
        } else {
            oemTabs.setTabsToMainPane();
        }
        // Both listeners are added on each call of this method.
        mainTabbed.getTabbedPane().addChangeListener(this::onTabChange);
        mainTabbed.getTabbedPane().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // tabForCoordinate gives -1 when the click lies outside every tab, which is
                // filtered out next.
                int clickedInd = mainTabbed.getTabbedPane().getUI().tabForCoordinate(mainTabbed.getTabbedPane(), e.getX(), e.getY());
                if (clickedInd >= 0) {
                    Component comp = mainTabbed.getTabbedPane().getTabComponentAt(clickedInd);
                    // Only tabs whose header component is a CustomTab are logged, including
                    // disabled ones, so clicks on greyed-out tabs also show up in the log.
                    if (comp instanceof CustomTab) {
                        LOGGER.debug("USER clicked on EBikeMainTabbed_Old on index {} which is {} and has state enabled {}",
                                clickedInd, ((CustomTab) comp).getName(), mainTabbed.getTabbedPane().isEnabledAt(clickedInd));
                    }
                }
            }
        });
        return mainTabbed;
    }

    private void createTabs() {
        createConfigurationTab();
        createBctConfigurationTab();
        createBcsConfigurationTab();
        // The diagnostic tab must exist before the CRM factory, which takes its service parameter
        // datapool, and the configuration tab (built first) must exist before the settings tab,
        // which takes its controller through getBikeConfigTabController.
        diagnosticTab = new DiagnosticTab(eBikeApplication, chooseBatteryTypeController, ecuConnectionStateHandler, rightsManager);
        CrmInternalFactory crmFactory = CrmInternalFactory.getInstance(TokenPluginProxy.getInstance(), rightsManager, diagnosticTab.getServiceParameterDatapool(),
                chooseBatteryTypeController, eBikeApplication, ApplicationProcessManager.getInstance(), this);
        crmMainTabPanel = new CrmMainTabPanel(crmFactory);
        eBikeSettingsTab = new EBikeSettingsTab(eBikeApplication, rightsManager, getBikeConfigTabController());
        eBikeSupportTab = new EBikeSupportTab(eBikeApplication, rightsManager);
        bctMeasurementTab = new BctMeasurementTabPanel();
        BctMeasurementTabController bctMeasurementTabController = new BctMeasurementTabController(bctMeasurementTab, eBikeApplication, chooseBatteryTypeController, rightsManager);
        // Panel and controller reference each other, so the panel is created empty and gets its
        // controller afterwards.
        bctMeasurementTab.setController(bctMeasurementTabController);
        // Built last; createMapTab also registers this controller for map up-to-date events.
        createMapTab();
    }

    private void createConfigurationTab() {
        BikeConfigurationPanelController bikeConfigurationTabController = new BikeConfigurationPanelController(eBikeApplication, rightsManager);
        bikeConfigurationTab = new BikeConfigurationPanel(eBikeApplication, bikeConfigurationTabController, rightsManager);
        // The controller is created before the panel it controls and is linked to it afterwards,
        // giving a two-way reference.
        bikeConfigurationTabController.setPanel(bikeConfigurationTab);
    }

    private void createBctConfigurationTab() {
        bctConfigurationTab = new BctConfigurationTab();
        BctConfigurationTabController bctConfigurationTabController = new BctConfigurationTabController(bctConfigurationTab, eBikeApplication, configurationManager, rightsManager);
        bctConfigurationTab.setController(bctConfigurationTabController);
        // The BCT configuration controller receives BCT operation-state changes directly from the
        // event handler, not through this class.
        bctEventHandler.subscribeBctOperationStateChanges(bctConfigurationTabController);
    }

    private void createBcsConfigurationTab() {
        bcsConfigurationTab = new BcsConfigurationTab();
        BcsConfigurationTabController bcsConfigurationTabController = new BcsConfigurationTabController(bcsConfigurationTab, eBikeApplication, configurationManager, rightsManager);
        bcsConfigurationTab.setController(bcsConfigurationTabController);
    }

    public void createMapTab() {
        this.eBikeMapTab = new EBikeMapTab(eBikeApplication, communicationManager, configurationManager, ecuConnectionStateHandler, ApplicationProcessManager.getInstance(), rightsManager);
        // Public, so it can be called again; each call replaces the map tab field and registers
        // this listener with the new tab's checker. The tab sets built earlier keep the instance
        // they captured.
        eBikeMapTab.getMapUpdateChecker().registerForMapsUptodateStateChangeEvents(this);
    }

    private void loadEBikeTabs() {
        isGuiUpdateJobRunning = true;
        mainTabbed.getTabbedPane().removeAll();
        // Compares the level with equals, whereas loadDefaultTabs and loadBcsTab ask
        // isUserInLevel.
        if (rightsManager.getUserLevel().equals(UserLevel.IBD)) {
            ibdTabs.setTabsToMainPane();
        } else {
            oemTabs.setTabsToMainPane();
        }
        isGuiUpdateJobRunning = false;
    }

    private void loadBctTabs() {
        isGuiUpdateJobRunning = true;
        mainTabbed.getTabbedPane().removeAll();
        if (rightsManager.getUserLevel().equals(UserLevel.IBD)) {
            bctIbdTabs.setTabsToMainPane();
        } else {
            bctOemTabs.setTabsToMainPane();
        }
        // The tooltip call is made on the BCT OEM set for the diagnostic tab, whichever BCT set
        // was installed.
        bctOemTabs.setSpecialToolTipText(diagnosticTab);
        // Selects the BCT configuration tab and enables every tab while the flag is still set, so
        // this selection triggers no activation work.
        switchToComponentTab(bctConfigurationTab);
        isGuiUpdateJobRunning = false;
    }

    private void loadBcsTab() {
        isGuiUpdateJobRunning = true;
        mainTabbed.getTabbedPane().removeAll();
        if (rightsManager.isUserInLevel(UserLevel.IBD)) {
            bcsIbdTabs.setTabsToMainPane();
        } else {
            bcsOemTabs.setTabsToMainPane();
        }
        // Same pattern as loadBctTabs: rebuild, select the BCS configuration tab and enable all
        // tabs while the flag suppresses onTabChange side effects.
        switchToComponentTab(bcsConfigurationTab);
        isGuiUpdateJobRunning = false;
    }


    /**
     * Runs on the event dispatch thread, posted by onHardwareConnectionChanged. ECU types not
     * listed leave the tabs unchanged.
     */
    private void onEcuConnect(Constants.EcuType type, Constants.EcuMode mode) {
        switch (type) {
            case BCT:
                arrangeTabsForBct(mode);
                break;
            case BCS250:
                arrangeTabForBcs();
                break;
            case BUI21X:
            case BUI25X:
            case BUI270:
            case BUI275:
            case BUI330:
            case BUI350:
            case COBI:
                // Display units only cause a rearrangement when the GUI manager reports that the
                // GUI mode has changed.
                arrangeTabsForEBike(guiManager.hasGuiModeChanged());
                break;
            default:
                break;
        }
    }

    /**
     * Expects the BCT set to be installed: indexOfComponent returns -1 for a tab not in the pane,
     * and JTabbedPane.setEnabledAt rejects index -1.
     */
    private void arrangeTabsForBct(Constants.EcuMode mode) {
        // The measurement tab is enabled only when the ECU reports APP mode; any other mode
        // disables it.
        mainTabbed.getTabbedPane().setEnabledAt(mainTabbed.getTabbedPane().indexOfComponent(bctMeasurementTab), mode == Constants.EcuMode.APP);
        BctState bctState = communicationManager.getBctCom().readOperatingState();
        // When the BCT reports a finished test, a test error or a finished discharge, the
        // measurement tab is opened so the result is visible; every other state opens the
        // configuration tab.
        if ((bctState == BctState.TEST_FINISHED) || (bctState == BctState.TEST_ERROR) || (bctState == BctState.DISCHARGE_FINISHED)) {
            mainTabbed.getTabbedPane().setSelectedIndex(mainTabbed.getTabbedPane().indexOfComponent(bctMeasurementTab));
        } else {
            mainTabbed.getTabbedPane().setSelectedIndex(mainTabbed.getTabbedPane().indexOfComponent(bctConfigurationTab));
        }
    }

    private void arrangeTabForBcs() {
        mainTabbed.getTabbedPane().setEnabledAt(mainTabbed.getTabbedPane().indexOfComponent(bcsConfigurationTab), true);
        mainTabbed.getTabbedPane().setSelectedIndex(mainTabbed.getTabbedPane().indexOfComponent(bcsConfigurationTab));
    }

    private void arrangeTabsForEBike(boolean guiModeChanged) {
        if (guiModeChanged){
            // Reads level and mode from the rights manager at call time, not from the connect
            // event.
            arrangeTabsByUserLevel(rightsManager.getUserLevel(), rightsManager.getMode());
        }
    }

    private void arrangeTabsByUserLevel(UserLevel userLevel, Mode oemMode) {
        // Levels other than OEM and IBD leave the installed tabs unchanged.
        if (userLevel.equals(UserLevel.OEM)) {
            arrangeTabsByOemMode(oemMode);
        } else if (userLevel.equals(UserLevel.IBD)) {
            arrangeTabsByIBDMode();
        }
    }

    /**
     * Unlike loadEBikeTabs this rebuild does not set isGuiUpdateJobRunning, so change events fired
     * while the set is reinstalled run the full onTabChange handling.
     */
    private void arrangeTabsByOemMode(Mode oemMode) {
        mainTabbed.getTabbedPane().removeAll();
        oemTabs.setTabsToMainPane();
        // OEM_ADMIN gets the configuration tab selected with every tab enabled; OEM_WORKER is
        // restricted to the configuration tab alone; any other mode keeps the freshly added set as
        // the tab set leaves it.
        if (oemMode.equals(Mode.OEM_ADMIN)) {
            switchToComponentTab(bikeConfigurationTab);
        } else if (oemMode.equals(Mode.OEM_WORKER)) {
            disableAllComponentWithoutComponent(bikeConfigurationTab);
        }
    }


    private void arrangeTabsByIBDMode() {
        mainTabbed.getTabbedPane().removeAll();
        ibdTabs.setTabsToMainPane();
        // IBD users always land on the configuration tab with every tab enabled.
        switchToComponentTab(bikeConfigurationTab);
    }

    /**
     * Switches the main tab to a different tab
     *
     * @param component component (tab) to which we should go
     */
    private void switchToComponentTab(Component component) {
        LOGGER.debug("switchToComponentTab() Method was called with component {}", component.getName());
        // Selecting first and enabling afterwards; the loop enables every tab in the pane, not
        // only the target, undoing any earlier disableAllComponentWithoutComponent.
        mainTabbed.getTabbedPane().setSelectedIndex(mainTabbed.getTabbedPane().indexOfComponent(component));
        for (int i = 0; i < mainTabbed.getTabbedPane().getTabCount(); i++) {
            mainTabbed.getTabbedPane().setEnabledAt(i, true);
        }
    }

    /**
     * Disables all tabs and enables the support tab only.
     */
    public void switchToSupportTabAndDisableTheOtherTabs() {
        // Leaves only the support tab usable and selected; switchToComponentTab re-enables the
        // rest.
        disableAllComponentWithoutComponent(eBikeSupportTab);
    }

    /**
     * Switches to the diagnostic tab
     */
    public void switchToDiagnosticTab() {
        switchToComponentTab(diagnosticTab);
    }

    /**
     * Disable all but not the specified component (tab)
     *
     * @param componentNotInList component which should still be displayed
     */
    private void disableAllComponentWithoutComponent(Component componentNotInList) {
        // Every tab is disabled first, then the target is selected and re-enabled; JTabbedPane
        // allows programmatic selection of a disabled tab, so the order works.
        for (int i = 0; i < mainTabbed.getTabbedPane().getTabCount(); i++) {
            mainTabbed.getTabbedPane().setEnabledAt(i, false);
        }
        mainTabbed.getTabbedPane().setSelectedIndex(mainTabbed.getTabbedPane().indexOfComponent(componentNotInList));
        mainTabbed.getTabbedPane().setEnabledAt(mainTabbed.getTabbedPane().indexOfComponent(componentNotInList), true);
    }

    private void onEcuDisconnect(Constants.EcuType type) {
        // Like connect events, disconnects are handled on the EDT. disableMeasurementTab
        // additionally posts its work to the EDT.
        if ((type.equals(Constants.EcuType.BCT)) && (guiManager.isGuiInMode(GuiManager.GuiMode.BCT))) {
            // A BCT disconnect only matters while the GUI is in BCT mode; otherwise the
            // measurement tab is not installed.
            disableMeasurementTab();
        }
        if (type.equals(Constants.EcuType.BCS250)) {
            // A BCS250 disconnect swaps the BCS set back to the e-bike set for the user level.
            quitBcsConnection();
        }
    }

    private void disableMeasurementTab() {
        EventQueue.invokeLater(() -> {
            // If the measurement tab is selected, the selection moves to the settings tab first so
            // the disabled tab is not left selected; the settings tab is in both BCT sets.
            if (bctMeasurementTab.equals(mainTabbed.getTabbedPane().getSelectedComponent())) {
                mainTabbed.getTabbedPane().setSelectedComponent(eBikeSettingsTab);
            }
            mainTabbed.getTabbedPane().setEnabledAt(mainTabbed.getTabbedPane().indexOfComponent(bctMeasurementTab), false);
        });

    }

    private void quitBcsConnection() {
        isGuiUpdateJobRunning = true;
        // Example: in the BCS IBD set index 3 is the map tab and index 3 of the IBD set is the map
        // tab too; in the BCS OEM set index 2 is the settings tab, as in the OEM set.
        int index = mainTabbed.getTabbedPane().getSelectedIndex();
        mainTabbed.getTabbedPane().removeAll();
        // The set matching the user level is restored. Positions in each BCS set match the
        // restored set, except that position 0 holds a different configuration tab. So the same
        // index reopens the same tab.
        if (rightsManager.isUserInLevel(UserLevel.IBD)) {
            ibdTabs.setTabsToMainPane();
        } else {
            oemTabs.setTabsToMainPane();
        }
        mainTabbed.getTabbedPane().setSelectedIndex(index);
        isGuiUpdateJobRunning = false;
    }

    private void updateMapTabIcon(boolean isAlternativeIcon) {
        // The icon is updated only for IBD users outside BCT mode, and only in the two IBD sets
        // that contain the map tab; the BCT IBD set has none.
        if (rightsManager.getUserLevel().equals(UserLevel.IBD) && !guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
            LOGGER.debug("Update MapTab icon");
            ibdTabs.updateTabIcon(eBikeMapTab, isAlternativeIcon);
            bcsIbdTabs.updateTabIcon(eBikeMapTab, isAlternativeIcon);
        }
    }

    /**
     * If a new tab is entered on maintabbedpane
     *
     * @param e ChangeEvent
     */
    private void onTabChange(ChangeEvent e) {
        // removeAll leaves no selection and fires a change; such events return here without
        // updating lastSelectedIndex.
        if (null == mainTabbed.getTabbedPane().getSelectedComponent()) {
            return;
        }
        // While the BMS type is being set in the BCT, any selection is forced back to the
        // measurement tab. That re-selection fires another event that takes the same branch, and
        // lastSelectedIndex is not updated on this path.
        if (applicationProcessManager.isProcessActive(ApplicationProcessManager.ApplicationProcess.SET_BMS_TYPE_IN_BCT)) {
            mainTabbed.getTabbedPane().setSelectedComponent(bctMeasurementTab);
            return;
        }
        int selectedIndex = mainTabbed.getTabbedPane().getSelectedIndex();
        Component selectedComponent = mainTabbed.getTabbedPane().getSelectedComponent();

        if (!isGuiUpdateJobRunning) {
            LOGGER.info("Change to {} Tab.",
                    mainTabbed.getTabbedPane().getSelectedComponent().getClass().getSimpleName());

            // End BCT-Measurement
            if ((lastSelectedIndex == mainTabbed.getTabbedPane().indexOfComponent((bctMeasurementTab))) && (guiManager.isGuiInMode(GuiManager.GuiMode.BCT))) {
                onBctMeasurementFinishedTabFocusLost();
            }
            // Call on Activation for the BCS/EBike-Configuration Tab
            if ((selectedComponent.getClass() == bikeConfigurationTab.getClass()) || (selectedComponent.getClass() == bctConfigurationTab.getClass()) || (selectedComponent.getClass() == bcsConfigurationTab.getClass())) {
                bikeConfigurationTab.getController().onActivation();
                // In BCS mode, reaching a configuration tab other than the BCS one reinstalls the
                // BCS set, which reselects the BCS configuration tab with the update flag set.
                if (guiManager.isGuiInMode(GuiManager.GuiMode.BCS) && selectedComponent.getClass() != bcsConfigurationTab.getClass()) {
                    loadBcsTab();
                }
            }
            handleDiagnosticTabAfterTabChange(selectedComponent);
            if (selectedComponent.getClass() == crmMainTabPanel.getClass()) {
                crmMainTabPanel.onTabGetActive();
            } else if (lastSelectedIndex == mainTabbed.getTabbedPane().indexOfComponent(crmMainTabPanel) ||  mainTabbed.getTabbedPane().indexOfComponent(crmMainTabPanel) == -1) {
                crmMainTabPanel.onTabGetInactive();
            }
            if (selectedComponent.getClass() == eBikeMapTab.getClass() && !guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
                // Map repository consistency is checked on entry to the map tab, except in BCT
                // mode.
                eBikeMapTab.ensureMapsRepositoryConsistency();
            }
            if (rightsManager.isUserInLevel(UserLevel.IBD) && selectedComponent.getClass() == eBikeSettingsTab.getClass()) {
                eBikeSettingsTab.refreshDisplayedMapsRepositoryPath();
            }

            // The application is told the new index even when it is the same tab class in a
            // different set.
            eBikeApplication.onTabChanged(selectedIndex);
        }


        // Updated for rebuild events too, so the next user selection compares against the index
        // the rebuild left selected.
        lastSelectedIndex = selectedIndex;
    }

    /**
     * Tells the diagnostic tab whether it holds the focus and, on entry, starts its service in the
     * variant for the GUI mode: e-bike and BCS share one, BCT has its own, and other modes start
     * nothing.
     */
    private void handleDiagnosticTabAfterTabChange(Component selectedComponent) {
        if (selectedComponent.getClass() == diagnosticTab.getClass()) {
            diagnosticTab.setFocus(true);
            if (guiManager.isGuiInMode(GuiManager.GuiMode.EBIKE) || (guiManager.isGuiInMode(GuiManager.GuiMode.BCS))) {
                diagnosticTab.startDiagnosticServiceWhenEmpty();
            } else if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
                diagnosticTab.startDiagnosticServiceWhenEmptyBct();
            }
        } else {
            diagnosticTab.setFocus(false);
        }
    }

    private void onBctMeasurementFinishedTabFocusLost() {
        // Only DISCHARGE_FINISHED is confirmed to the BCT; TEST_FINISHED and TEST_ERROR are left
        // as they are when the tab is left.
        if (communicationManager.getBctCom().readOperatingState() ==
                BctState.DISCHARGE_FINISHED) {
            communicationManager.getBctCom().confirmMeasurementFinished();
        }
    }

    @Override
    public void onMapsUptodateStateChange(boolean newMapsOnServer) {
        // newMapsOnServer true requests the alternative map tab icon.
        updateMapTabIcon(newMapsOnServer);
    }

    @Override
    public void onGuiModeChanged(GuiManager.GuiMode newMode, GuiManager.GuiMode oldMode) {
        // Only the new mode decides which set is loaded; other modes keep the current tabs.
        switch (newMode) {
            case EBIKE:
                loadEBikeTabs();
                break;
            case BCT:
                loadBctTabs();
                break;
            case BCS:
                loadBcsTab();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
        // Both handlers are posted with EventQueue.invokeLater, so the tab changes run on the
        // Swing event dispatch thread whatever thread delivers the event; other actions are
        // ignored.
        switch (event.getAction()) {
            case ECU_CONNECTED:
                EventQueue.invokeLater(() -> onEcuConnect(event.getComponent(), event.getMode()));
                break;
            case ECU_DISCONNECTED:
                EventQueue.invokeLater(() -> onEcuDisconnect(event.getComponent()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRightsChanged(RightsChangedEvent event) {
        LOGGER.debug("Received rights changed event '{}'", event);
        // Events with UNKNOWN level are dropped before reaching the EDT.
        if (event.getUserLevel() != UserLevel.UNKNOWN) {
            EventQueue.invokeLater(() -> {
                LOGGER.debug("Process rights change event now from EDT");
                // The GUI mode is checked when the posted task runs, not when the event arrived,
                // so a mode switch in between suppresses the rearrangement.
                if (guiManager.isGuiInMode(GuiManager.GuiMode.EBIKE)) {
                    arrangeTabsByUserLevel(event.getUserLevel(), event.getMode());
                }
            });
        }
    }

    public MainTabbedPanel getEBikeMainTabbed() {
        return mainTabbed;
    }

    public BikeConfigurationPanel getBikeConfigTab() {
        return bikeConfigurationTab;
    }

    public BikeConfigurationPanelController getBikeConfigTabController() {
        // Delegates to the panel, so it needs createConfigurationTab to have run; createTabs
        // relies on that order when building the settings tab.
        return bikeConfigurationTab.getController();
    }

    public BctConfigurationTab getBctConfigTab() {
        return bctConfigurationTab;
    }

    public BcsConfigurationTab getBcsConfigTab() {
        return bcsConfigurationTab;
    }

    public DiagnosticTab getDiagnosticTab() {
        return diagnosticTab;
    }

    public EBikeMapTab getMapTab() {
        return eBikeMapTab;
    }

    public BctMeasurementTabPanel getBctMeasurementTab() {
        return bctMeasurementTab;
    }

    public EBikeSettingsTab getSettingsTab() {
        return eBikeSettingsTab;
    }

    public EBikeSupportTab getSupportTab() {
        return eBikeSupportTab;
    }

    public boolean isBikeConfigurationTabActive() {
        // Identity comparison with the bike configuration panel instance; the BCT and BCS
        // configuration tabs return false.
        return mainTabbed.getTabbedPane().getSelectedComponent() == bikeConfigurationTab;
    }
}
