/*
 * Shows the diagnostic service view: a Swing panel with a row of action buttons above a tabbed
 * pane of per-ECU parameter subtabs, and it starts the reads that fill those subtabs. Events from
 * the configuration manager, rights manager, ECU connection state handler, BCT event handler, GUI
 * manager and datapool arrive through the listener interfaces and add, relabel, clear or remove
 * subtabs, mostly via EventQueue.invokeLater. Every service parameter read is queued through
 * delegateServiceParameterReadingToTaskQueue, which raises the READ_SERVICE_PARAMS process state
 * that onExecutionFinished lowers again. The systemAlreadyInitialized flag, set by the first full
 * read, makes later per-ECU reads possible and stops repeated automatic full reads until the HMI
 * disconnects. Button states flow from validateButtonStates into the button state controller, and
 * buttonStateChanged copies the controller's values onto the buttons.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.DuServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter.Ecu;
import com.valsato.beds.diagnosticdatapool.impl.DatapoolUpdatesListener;
import com.valsato.beds.diagnosticdatapool.impl.ServiceParameterDatapoolFactory;
import com.valsato.beds.gui.color.GuiColors;
import com.valsato.beds.gui.customcomponents.LabeledImageButton;
import com.valsato.beds.gui.ebikedisabler.EbikeDisablerDialogController;
import com.valsato.beds.gui.ebikedisabler.EbikeDisablerPopupController;
import com.valsato.beds.gui.panels.bct.choosebatterytype.ChooseBatteryTypeController;
import com.valsato.beds.gui.panels.diagnostictab.controller.DiagnosticTabButtonStateController;
import com.valsato.beds.gui.panels.diagnostictab.controller.DiagnosticTabSubtabChangeEvent;
import com.valsato.beds.gui.panels.diagnostictab.controller.DiagnosticTabSubtabChangeEvent.SELECTED_COMPONENT;
import com.valsato.beds.gui.panels.diagnostictab.controller.pdfreport.PdfServiceReportController;
import com.valsato.beds.gui.panels.diagnostictab.subtab.AbsSubtab;
import com.valsato.beds.gui.panels.diagnostictab.subtab.AbstractDiagnosticSubtab;
import com.valsato.beds.gui.panels.diagnostictab.subtab.Bbp2Subtab;
import com.valsato.beds.gui.panels.diagnostictab.subtab.BcsSubtab;
import com.valsato.beds.gui.panels.diagnostictab.subtab.BctSubtab;
import com.valsato.beds.gui.panels.diagnostictab.subtab.BmsSubTab;
import com.valsato.beds.gui.panels.diagnostictab.subtab.DuSubtab;
import com.valsato.beds.gui.panels.diagnostictab.subtab.EShiftSubtab;
import com.valsato.beds.gui.panels.diagnostictab.subtab.HmiSubtab;
import com.valsato.beds.gui.panels.settings.event.UnitChangeEvent;
import com.valsato.beds.gui.service.guimanager.api.GuiManager;
import com.valsato.beds.gui.service.guimanager.api.GuiManager.GuiMode;
import com.valsato.beds.gui.service.guimanager.api.GuiModeChangedListener;
import com.valsato.beds.gui.service.guimanager.impl.GuiManagerImpl;
import com.valsato.beds.gui.utilities.BtnStateListener;
import com.valsato.beds.report.ReportType;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.communication.api.SecurityAccessFailurePopupHandler;
import com.valsato.beds.service.communication.impl.SecurityAccessFailurePopupHandlerFactory;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.BikeConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent.Action;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.ecuconnectionstate.api.BctEventHandler;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.ChargingStateEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.synchronization.ActionSynchronizer;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.service.tableEvaluator.impl.TableEvaluatorImpl;
import com.valsato.beds.service.taskqueue.api.TaskCompletionEvent;
import com.valsato.beds.service.taskqueue.api.TaskExecutionObserver;
import com.valsato.beds.service.taskqueue.api.TaskQueue;
import com.valsato.beds.service.taskqueue.api.TaskType;
import com.valsato.beds.service.taskqueue.impl.TaskQueueFactory;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.Constants.EcuType;
import com.valsato.ebike.custom.ImageButton;
import com.valsato.ebike.gui.testinterface.TestableJPanel;
import com.valsato.ebike.gui.testinterface.TestableJTabbedPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GUI panel that sets up the diagnostic tab and its buttons and fills the service parameter tables of the subtabs.
 */
public class DiagnosticTab extends TestableJPanel implements DatapoolUpdatesListener, RightsChangedEventListener, BctEventHandler.BctOperationStateListener, EcuConnectionStateHandler.ChargingStateListener,
        BtnStateListener<DiagnosticTabButtonStateController>, GuiModeChangedListener, TaskExecutionObserver, BikeConfigurationChangesListener, HardwareConnectionChangesListener, SubTabProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(DiagnosticTab.class);
    private static final long serialVersionUID = 8300342335141935022L;
    /**
     * Shared bundle for all tab titles, tooltips and status texts; lookups go through keys, so a
     * missing key surfaces when a tab or button is built.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    /**
     * Image shared by all four report buttons, which differ only in label key and report type.
     */
    private static final String GENERATE_REPORT_IMAGE = "labeled-generate-report.png";
    private final transient BikeIdentification bikeIdentification;
    private final transient ConfigurationManager configurationManager;
    private final transient CommunicationManager communicationManager;
    private final transient BctEventHandler bctEventHandler;
    /**
     * Not final because it is created inside createGui, after the constructor has started; the
     * subtabs, the table manager and the report controller all share this one instance.
     */
    private transient ServiceParameterDatapool serviceParameterDatapool;
    private final transient EBikeApplication eBikeApplication;
    private final transient RightsManager rightsManagerImpl;
    private final transient EcuConnectionStateHandler ecuConnectionStateHandler;
    private final transient EbikeDisablerPopupController ebikeDisablerPopupController;
    private final transient EbikeDisablerDialogController ebikeDisablerDialogController;
    private final transient GuiManager guiManager;

    /**
     * Used by the disable battery button lambda, which reads the field only at click time, so
     * creating it after createGui is allowed.
     */
    private final transient BatteryDisabler batteryDisabler;
    private final transient BatterySelectionChecker batterySelectionChecker;
    /**
     * Performs the actual parameter and DTC reads that fill the subtabs; this class only decides
     * when to queue them.
     */
    private final transient DiagnosticTabTableManager diagnosticTabTableManager;
    private final transient CyclicDataReadingManager cyclicDataReadingManager;

    /**
     * The same subtab instances are added, removed and re-added here over the panel's life; tabs
     * are never rebuilt from new objects.
     */
    private TestableJTabbedPane diagnosticTabbedPane;
    private ImageButton imgbtnLoadConfigFromBike, imgbtnClearCode, imgbtnClearStatistics, imgbtnResetSensortest, imgbtnDisableBattery, imgbtnEbikeDisabler;
    private LabeledImageButton imgbtnGenerateReportOEMService, imgbtnGenerateReportOEMCostumer, imgbtnGenerateReportIBDDealer, imgbtnGenerateReportIBDCostumer;
    private BmsSubTab subtabBaPa;
    private Bbp2Subtab subtabBBP2;
    private HmiSubtab subtabHMI;
    private DuSubtab subtabDU;
    private BctSubtab subtabBCT;
    private AbsSubtab subtabAbs;
    private EShiftSubtab subtabEShift;
    private BcsSubtab subtabBCS;
    /**
     * One mutable event reused for every button evaluation; its setters return the event itself,
     * so flags set earlier (battery tab, disabled) persist into later evaluations.
     */
    private final transient DiagnosticTabSubtabChangeEvent buttonChangeEvent;
    private final DiagnosticTabButtonStateController diagnosticTabButtonStateController;

    /**
     * True while setDefaultTables rebuilds the tabs, so that the change events fired by removeAll
     * and addTab do not start reads or button evaluations halfway through.
     */
    private boolean rebuildGUI = false;
    /**
     * Set by setFocus; in OEM admin mode reads only start while the diagnostic tab is shown.
     */
    private boolean isDiagnosticTabFocused = false;

    /**
     * Becomes true the first time a queued full read runs and false again when the HMI
     * disconnects; per-ECU late reads require it, and automatic full reads on system connect are
     * skipped while it is true.
     */
    private final AtomicBoolean systemAlreadyInitialized = new AtomicBoolean(false);
    private final SecurityAccessFailurePopupHandler securityAccessFailurePopupHandler;
    private final transient PdfServiceReportController pdfReportController;

    /**
     * Create the panel.
     */
    public DiagnosticTab(EBikeApplication eBikeApp, ChooseBatteryTypeController chooseBatTypeController, EcuConnectionStateHandler ecuConnectionStateHandle, RightsManager rightsManager) {
        // The order of construction matters: createGui must run first because it creates the
        // datapool and subtabs that the cyclic reading manager, table manager and battery disabler
        // receive, and buttonChangeEvent must exist before setDefaultTables because
        // validateButtonStates writes to it.
        eBikeApplication = eBikeApp;
        ecuConnectionStateHandler = ecuConnectionStateHandle;
        communicationManager = eBikeApp.getCommunicationManager();
        bctEventHandler = eBikeApp.getBctEventHandler();
        configurationManager = eBikeApp.getConfigurationManager();
        rightsManagerImpl = rightsManager;
        bikeIdentification = configurationManager.getBikeIdentification();
        ebikeDisablerPopupController = new EbikeDisablerPopupController(bikeIdentification, communicationManager, configurationManager);
        ebikeDisablerDialogController = new EbikeDisablerDialogController(communicationManager, rightsManagerImpl);
        securityAccessFailurePopupHandler = SecurityAccessFailurePopupHandlerFactory.createInstance(rightsManagerImpl);
        batterySelectionChecker = new BatterySelectionChecker(ecuConnectionStateHandler, communicationManager, chooseBatTypeController, bctEventHandler, configurationManager,
                ActionSynchronizer.getInstance());
        guiManager = GuiManagerImpl.getInstance();

        // Builds the buttons and the empty tabbed pane; no tab is added yet, that happens in
        // setDefaultTables for the current GUI mode.
        createGui();

        cyclicDataReadingManager = new CyclicDataReadingManager(subtabHMI, subtabAbs, bikeIdentification, configurationManager);
        diagnosticTabTableManager = DiagnosticTabTableManagerFactory.createInstance(ecuConnectionStateHandler, communicationManager, securityAccessFailurePopupHandler,
                eBikeApplication, bikeIdentification, serviceParameterDatapool, cyclicDataReadingManager, rightsManager, configurationManager, this);
        batteryDisabler = new BatteryDisabler(communicationManager, subtabBaPa, batterySelectionChecker);

        diagnosticTabButtonStateController = new DiagnosticTabButtonStateController(communicationManager, rightsManagerImpl, bikeIdentification, ebikeDisablerPopupController,
                configurationManager);
        // The controller must exist before this call, since the first registration adds this panel
        // as its listener.
        registerCallbacks();

        buttonChangeEvent = new DiagnosticTabSubtabChangeEvent();
        buttonChangeEvent.setListener(this);
        guiManager.addGuiModeChangedListener(this);

        // Fills the tabbed pane for the GUI mode active at construction; later mode changes arrive
        // through onGuiModeChanged.
        setDefaultTables();
        pdfReportController = new PdfServiceReportController(this, rightsManager, eBikeApp, diagnosticTabbedPane, guiManager, serviceParameterDatapool);
    }

    /**
     * Warms up the report generator.
     */
    public void warmUpReportGenerator() {
        // Delegates to the report controller created at the end of the constructor, so it must not
        // be called during construction.
        pdfReportController.warmUpReportGenerator();
    }

    /**
     * Builds the static layout: a title label and the button row in the north area, the tabbed
     * pane in the center, and all eight subtabs, which all receive the same rights manager,
     * configuration manager, communication manager and datapool.
     */
    private void createGui() {
        setName("pnlDiagnosticTab");
        setLayout(new BorderLayout(5, 0));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        final JPanel pnlTop = new JPanel();
        pnlTop.setName("pnlTop");
        add(pnlTop, BorderLayout.NORTH);
        pnlTop.setLayout(new BorderLayout(5, 5));

        final JLabel lblTitle = new JLabel(BUNDLE.getString("EBikeServiceTab.lblServiceFunction.text"));
        lblTitle.setName("lblTitle");
        lblTitle.setOpaque(true);
        lblTitle.setBackground(GuiColors.BLUE);
        lblTitle.setForeground(Color.WHITE);
        lblTitle.setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, 15));
        lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lblTitle.setBorder(new EmptyBorder(10, 0, 10, 0));
        pnlTop.add(lblTitle, BorderLayout.CENTER);

        final JPanel pnlTopButtons = new JPanel();
        pnlTopButtons.setName("pnlTopButtons");
        pnlTop.add(pnlTopButtons, BorderLayout.SOUTH);
        final GridBagLayout gblPanelTopButtons = new GridBagLayout();
        gblPanelTopButtons.columnWidths = new int[] {59, 60, 59, 0};
        gblPanelTopButtons.rowHeights = new int[] {36, 0};
        gblPanelTopButtons.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
        gblPanelTopButtons.rowWeights = new double[] {0.0, Double.MIN_VALUE};
        setImageButtons(pnlTopButtons);

        diagnosticTabbedPane = new TestableJTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
        diagnosticTabbedPane.setName("pnlMainTab");

        // The datapool is created once here and this panel registers for its updates, which refill
        // the DU table through onDatapoolUpdated.
        ServiceParameterDatapoolFactory serviceParameterDatapoolFactory = new ServiceParameterDatapoolFactory(communicationManager, configurationManager);
        serviceParameterDatapool = serviceParameterDatapoolFactory.createServiceParameterDatapool();
        serviceParameterDatapool.registerListener(this);

        subtabHMI = new HmiSubtab(rightsManagerImpl, configurationManager, communicationManager, serviceParameterDatapool);
        subtabHMI.setName("pnlHmiSplit");
        // Every subtab gets the same split divider position of 150 pixels so the layout does not
        // jump when switching tabs.
        subtabHMI.setDividerLocation(150);

        subtabDU = new DuSubtab(rightsManagerImpl, configurationManager, communicationManager, serviceParameterDatapool);
        subtabDU.setName("pnlDuSplit");
        subtabDU.setDividerLocation(150);

        subtabBCT = new BctSubtab(rightsManagerImpl, configurationManager, communicationManager, serviceParameterDatapool);
        subtabBCT.setName("pnlBctSplit");
        subtabBCT.setDividerLocation(150);

        subtabBaPa = new BmsSubTab(rightsManagerImpl, configurationManager, communicationManager, serviceParameterDatapool);
        subtabBaPa.setName("pnlBaPaSplit");
        subtabBaPa.setDividerLocation(150);

        subtabBBP2 = new Bbp2Subtab(rightsManagerImpl, configurationManager, communicationManager, serviceParameterDatapool);
        subtabBBP2.setName("pnlBBP2Split");
        subtabBBP2.setDividerLocation(150);

        subtabAbs = new AbsSubtab(rightsManagerImpl, configurationManager, communicationManager, serviceParameterDatapool);
        subtabAbs.setName("pnlAbsSplit");
        subtabAbs.setDividerLocation(150);

        subtabEShift = new EShiftSubtab(rightsManagerImpl, configurationManager, communicationManager, serviceParameterDatapool);
        subtabEShift.setName("pnlEShiftSplit");
        subtabEShift.setDividerLocation(150);

        subtabBCS = new BcsSubtab(rightsManagerImpl, configurationManager, communicationManager, serviceParameterDatapool);
        subtabBCS.setName("pnlBcsSplit");
        subtabBCS.setDividerLocation(150);

        add(diagnosticTabbedPane, BorderLayout.CENTER);
        // Registered after all subtabs exist; the listener still fires during later tab rebuilds,
        // which onTabChange filters with rebuildGUI.
        diagnosticTabbedPane.addChangeListener((e) -> onTabChange());
    }

    /**
     * All notifications / callbacks will be registered here.
     */
    private void registerCallbacks() {
        // Subscribes this panel to button state, rights, configuration, charging and BCT operation
        // events; the handlers below run on whatever thread delivers them, hence their use of
        // invokeLater for Swing work.
        diagnosticTabButtonStateController.addListener(this);
        rightsManagerImpl.addListener(this);
        configurationManager.addListener(this);
        ecuConnectionStateHandler.subscribeChargingStateChanges(this);
        bctEventHandler.subscribeBctOperationStateChanges(this);
    }

    /**
     * Ignores events whose user level is UNKNOWN, and otherwise re-evaluates button visibility and
     * the parameter tables on the event dispatch thread because both touch Swing components.
     */
    @Override
    public void onRightsChanged(final RightsChangedEvent event) {
        LOGGER.debug("Received rights changed event '{}'", event);
        if (event.getUserLevel() != UserLevel.UNKNOWN) {
            // Buttons keep their last state while the user level is unknown
            EventQueue.invokeLater(() -> {
                LOGGER.debug("Process rights change event now from EDT");
                diagnosticTabButtonStateController.validateButtonVisibilityStates();
                evaluateTableSettings();
            });
        }
    }

    /**
     * Updates the tables of the subtabs used in the current GUI mode.
     */
    private void evaluateTableSettings() {
        // In BCT mode only the BCT table is updated, even though the battery subtab is also shown
        // there; in every other mode all seven e-bike subtab tables are updated, including ones
        // not currently added as tabs.
        if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
            subtabBCT.updateTable();
        } else {
            subtabHMI.updateTable();
            subtabDU.updateTable();
            subtabBaPa.updateTable();
            subtabBBP2.updateTable();
            subtabAbs.updateTable();
            subtabEShift.updateTable();
            subtabBCS.updateTable();
        }
    }

    /**
     * Runs on each tab selection change outside a rebuild: it marks whether a battery tab (BMS1 or
     * BMS2) is selected, may start a BCT read, tells the cyclic reader about the new subtab, and
     * re-evaluates the buttons.
     */
    private void onTabChange() {
        if (!rebuildGUI) { // Suppress action when GUI is rebuilt
            final Component selected = diagnosticTabbedPane.getSelectedComponent();
            if (selected != null) {
                LOGGER.info("Change to {} DiagnosticSubTab.", selected.getClass().getSimpleName());
                boolean isBatteryTab = selected.equals(subtabBaPa) || selected.equals(subtabBBP2);
                buttonChangeEvent.setBatteryTab(isBatteryTab);
                // In BCT mode, selecting any tab while the BMS1 table is still empty tries a read;
                // the called method further requires the dongle and a connected BCT.
                if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT) && subtabBaPa.isDiagnosisTableEmpty()) {
                    startDiagnosticServiceWhenEmptyBct();
                }

                // The cyclic reader is told about each new selection so it can follow the subtab
                // being shown.
                cyclicDataReadingManager.onSubTabChange(selected);
                validateButtonStates();
            }
        }
    }

    /**
     * Creates the eight buttons in a left-aligned flow row; all start disabled, and only
     * buttonStateChanged enables them later from the controller's state.
     */
    private void setImageButtons(final JPanel pnlTopButtons) {
        pnlTopButtons.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));

        imgbtnLoadConfigFromBike = new ImageButton("upload-bike-config.png");
        imgbtnLoadConfigFromBike.setName("btnLoadConfigFromBike");
        imgbtnLoadConfigFromBike.addActionListener(e -> onImgbtnLoadConfigFromBikeActionEvent());
        imgbtnLoadConfigFromBike.setEnabled(false);
        imgbtnLoadConfigFromBike.setToolTipText(BUNDLE.getString("EBikeServiceTab.imgbtnLoadConfigFromBike.toolTipText"));
        pnlTopButtons.add(imgbtnLoadConfigFromBike);

        imgbtnClearCode = new ImageButton("clear-error-log.png");
        imgbtnClearCode.setName("btnClearCode");
        imgbtnClearCode.addActionListener(e -> onImgbtnClearCodeActionEvent());
        imgbtnClearCode.setEnabled(false);
        imgbtnClearCode.setToolTipText(BUNDLE.getString("EBikeServiceTab.imgbtnClearCode.toolTipText"));
        pnlTopButtons.add(imgbtnClearCode);

        String generateReportToolTipText = BUNDLE.getString("EBikeServiceTab.imgbtnGenerateReport.toolTipText");
        imgbtnGenerateReportOEMService = new LabeledImageButton(GENERATE_REPORT_IMAGE, "EBikeServiceTab.imgbtnGenerateReport.OEM.OEM.text");
        imgbtnGenerateReportOEMService.setName("btnGenerateReportOEMService");
        imgbtnGenerateReportOEMService.setEnabled(false);
        imgbtnGenerateReportOEMService.setText("EBikeServiceTab.imgbtnGenerateReport.OEM.OEM.text");
        imgbtnGenerateReportOEMService.setToolTipText(generateReportToolTipText);
        imgbtnGenerateReportOEMService.addActionListener(e -> onImgbtnGenerateReportOEMServiceActionEvent());
        pnlTopButtons.add(imgbtnGenerateReportOEMService);

        imgbtnGenerateReportOEMCostumer = new LabeledImageButton(GENERATE_REPORT_IMAGE, "EBikeServiceTab.imgbtnGenerateReport.OEM.Customer.text");
        imgbtnGenerateReportOEMCostumer.setName("btnGenerateReportOEMCostumer");
        imgbtnGenerateReportOEMCostumer.setEnabled(false);
        imgbtnGenerateReportOEMCostumer.setText("EBikeServiceTab.imgbtnGenerateReport.OEM.Customer.text");
        imgbtnGenerateReportOEMCostumer.setToolTipText(generateReportToolTipText);
        imgbtnGenerateReportOEMCostumer.addActionListener(e -> onImgbtnGenerateReportOEMCustomerActionEvent());
        pnlTopButtons.add(imgbtnGenerateReportOEMCostumer);

        imgbtnGenerateReportIBDDealer = new LabeledImageButton(GENERATE_REPORT_IMAGE, "EBikeServiceTab.imgbtnGenerateReport.IBD.Dealer.text");
        imgbtnGenerateReportIBDDealer.setName("btnGenerateReportIBDDealer");
        imgbtnGenerateReportIBDDealer.setEnabled(false);
        imgbtnGenerateReportIBDDealer.setText("EBikeServiceTab.imgbtnGenerateReport.IBD.Dealer.text");
        imgbtnGenerateReportIBDDealer.setToolTipText(generateReportToolTipText);
        imgbtnGenerateReportIBDDealer.addActionListener(e -> onImgbtnGenerateReportIBDDealerActionEvent());
        pnlTopButtons.add(imgbtnGenerateReportIBDDealer);

        imgbtnGenerateReportIBDCostumer = new LabeledImageButton(GENERATE_REPORT_IMAGE, "EBikeServiceTab.imgbtnGenerateReport.IBD.Customer.text");
        imgbtnGenerateReportIBDCostumer.setName("btnGenerateReportIBDCostumer");
        imgbtnGenerateReportIBDCostumer.setEnabled(false);
        imgbtnGenerateReportIBDCostumer.setText("EBikeServiceTab.imgbtnGenerateReport.IBD.Customer.text");
        imgbtnGenerateReportIBDCostumer.setToolTipText(generateReportToolTipText);
        imgbtnGenerateReportIBDCostumer.addActionListener(e -> onImgbtnGenerateReportIBDCustomerActionEvent());
        pnlTopButtons.add(imgbtnGenerateReportIBDCostumer);

        imgbtnResetSensortest = new ImageButton("reset-sensortest.png");
        imgbtnResetSensortest.setName("btnResetSensortest");
        imgbtnResetSensortest.addActionListener(e -> onImgbtnResetSensortestActionEvent());
        imgbtnResetSensortest.setEnabled(false);
        // The sensor test reset button starts hidden, as does the disable battery button;
        // validateButtonStates and buttonStateChanged decide later whether they appear.
        imgbtnResetSensortest.setVisible(false);
        imgbtnResetSensortest.setToolTipText(BUNDLE.getString("EBikeServiceTab.imgbtnResetSensortest.toolTipText"));
        pnlTopButtons.add(imgbtnResetSensortest);

        imgbtnClearStatistics = new ImageButton("clear-statistics.png");
        imgbtnClearStatistics.setName("btnClearStatistics");
        imgbtnClearStatistics.addActionListener(e -> onImgbtnClearStatisticsActionEvent());
        imgbtnClearStatistics.setEnabled(false);
        imgbtnClearStatistics.setToolTipText(BUNDLE.getString("EBikeServiceTab.imgbtnClearStatistics.toolTipText"));
        pnlTopButtons.add(imgbtnClearStatistics);


        imgbtnDisableBattery = new ImageButton("btn_disable_battery.png");
        imgbtnDisableBattery.setName("btnDisableBattery");
        imgbtnDisableBattery.setVisible(false);
        imgbtnDisableBattery.setEnabled(false);
        imgbtnDisableBattery.setToolTipText(BUNDLE.getString("DisableBattery.function.not.available"));
        // The BCT connection and the user level are read at click time, not at construction, so
        // the disabler always acts on the current state.
        imgbtnDisableBattery.addActionListener(e -> batteryDisabler.onButtonPressed(bikeIdentification.isBctConnected(), rightsManagerImpl.getUserLevel()));
        pnlTopButtons.add(imgbtnDisableBattery);

        imgbtnEbikeDisabler = new ImageButton("reset-drive-unit.png");
        imgbtnEbikeDisabler.setName("btnEbikeDisabler");
        imgbtnEbikeDisabler.setVisible(true);
        imgbtnEbikeDisabler.setEnabled(false);
        imgbtnEbikeDisabler.setToolTipText(BUNDLE.getString("EbikeDisabler.ImageButton.Tooltip"));
        imgbtnEbikeDisabler.addActionListener(e -> onImgbtnEbikeDisablerActionEvent());
        pnlTopButtons.add(imgbtnEbikeDisabler);
    }

    /**
     * Only records the flag on the shared event object; it takes effect the next time
     * validateButtonStates passes that event to the controller.
     */
    public void disableButtons(boolean disable) {
        buttonChangeEvent.setDisabled(disable);
    }

    /**
     * Rebuilds the tab set for the current GUI mode: EBIKE and BCS modes get HMI, DU and battery
     * tabs (plus BCS in BCS mode), BCT mode gets BCT and battery tabs, and any other mode leaves
     * the tabs as they are while still adjusting tooltips and buttons.
     */
    private void setDefaultTables() {
        rebuildGUI = true;

        if (!guiManager.isGuiInMode(GuiManager.GuiMode.EBIKE) && !guiManager.isGuiInMode(GuiManager.GuiMode.BCS)) {
            if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
                diagnosticTabbedPane.removeAll();

                diagnosticTabbedPane.addTab(BUNDLE.getString("EBikeServiceTab.TAB_BCT"), null, subtabBCT, BUNDLE.getString("EBikeServiceTab.Tab_BCT.toolTipText"));
                subtabBCT.populateDefaultTable();

                ComponentType bmsType = bikeIdentification.getBms1Identification().getComponentType();
                diagnosticTabbedPane.addTab(mapBatteryLabel(bmsType), null, subtabBaPa, mapBatteryTooltip(bmsType));
                subtabBaPa.populateDefaultTable();
            }
        } else {
            // The first UDAM panel of the HMI subtab is shown only when the identified HMI is a
            // Nyon type; it is set before the HMI tab is re-added.
            subtabHMI.getUdamPanel()[0].setVisible(bikeIdentification.getHmiIdentification().getComponentType().isNyon());
            diagnosticTabbedPane.removeAll();
            diagnosticTabbedPane.addTab(BUNDLE.getString("EBikeServiceTab.TAB_HMI"), null, subtabHMI, BUNDLE.getString("EBikeServiceTab.Tab_HMI.toolTipText"));
            subtabHMI.populateDefaultTable();

            // Du tab is always added
            diagnosticTabbedPane.addTab(BUNDLE.getString("EBikeServiceTab.TAB_DU"), null, subtabDU, BUNDLE.getString("EBikeServiceTab.Tab_DU.toolTipText"));
            subtabDU.populateDefaultTable();


            // The battery tab title depends on the BMS1 component type, for example a power tube
            // battery gets the power tube label instead of the generic battery label.
            diagnosticTabbedPane.addTab(mapBatteryLabel(bikeIdentification.getBms1Identification().getComponentType()), null, subtabBaPa,
                    mapBatteryTooltip(bikeIdentification.getBms1Identification().getComponentType()));
            subtabBaPa.populateDefaultTable();

            if (guiManager.isGuiInMode(GuiManager.GuiMode.BCS)) {
                addBcsTab();
            }
        }

        adjustTooltipTexts();
        validateButtonStates();
        // Reset only after validateButtonStates, so the tab change events fired by the rebuild are
        // all ignored by onTabChange.
        rebuildGUI = false;
    }

    /**
     * Maps the changed unit to the subtabs whose tables show values in it; an unknown unit is only
     * logged and no table is refilled.
     */
    public void onUnitChangeEvent(final UnitChangeEvent event) {
        final TableEvaluatorImpl.Unit unit = event.getUnit();
        switch (unit) {
        case CIRCUMFERENCE:
            refreshAfterCircumferenceUnitChanged();
            break;
        case DISTANCE:
            refreshAfterDistanceUnitChanged();
            break;
        case SPEED:
            refreshAfterSpeedUnitChanged();
            break;
        case TEMPERATURE:
            refreshAfterTemperatureUnitChanged();
            break;
        default:
            LOGGER.warn("unit could not be refreshed {}", unit);
            break;
        }
    }

    /**
     * Distance values appear in the DU and HMI tables, so both are refilled on the event dispatch
     * thread; fillTable(false) is used by each of these unit refreshes.
     */
    public void refreshAfterDistanceUnitChanged() {
        EventQueue.invokeLater(() -> {
            subtabDU.fillTable(false);
            subtabHMI.fillTable(false);
        });
    }

    /**
     * Temperatures are shown in the two battery tables, BMS1 and BMS2.
     */
    public void refreshAfterTemperatureUnitChanged() {
        EventQueue.invokeLater(() -> {
            subtabBaPa.fillTable(false);
            subtabBBP2.fillTable(false);
        });
    }

    /**
     * Wheel circumference appears only in the DU table.
     */
    public void refreshAfterCircumferenceUnitChanged() {
        EventQueue.invokeLater(() -> subtabDU.fillTable(false));
    }

    public void refreshAfterSpeedUnitChanged() {
        EventQueue.invokeLater(() -> {
            subtabDU.fillTable(false);
            subtabHMI.fillTable(false);
        });
    }

    /**
     * Copies each enable and visibility flag from the controller onto its button; the disable
     * battery tooltip switches between the action text and a not available text according to the
     * same enabled flag, and its visibility is left to validateButtonStates.
     */
    @Override
    public void buttonStateChanged(DiagnosticTabButtonStateController buttonStateController) {

        imgbtnLoadConfigFromBike.setEnabled(buttonStateController.isLoadConfigEnabled());
        imgbtnClearCode.setEnabled(buttonStateController.isClearCodeEnabled());

        imgbtnClearStatistics.setEnabled(buttonStateController.isClearStatisticsEnabled());
        imgbtnClearStatistics.setVisible(buttonStateController.isClearStatisticsVisible());
        imgbtnGenerateReportIBDCostumer.setEnabled(buttonStateController.isIbdCustomerReportEnabled());
        imgbtnGenerateReportIBDCostumer.setVisible(buttonStateController.isIbdCustomerReportVisible());
        imgbtnGenerateReportIBDDealer.setEnabled(buttonStateController.isIbdReportEnabled());
        imgbtnGenerateReportIBDDealer.setVisible(buttonStateController.isIbdReportVisible());
        imgbtnGenerateReportOEMCostumer.setEnabled(buttonStateController.isOemCustomerReportEnabled());
        imgbtnGenerateReportOEMCostumer.setVisible(buttonStateController.isOemCustomerReportVisible());
        imgbtnGenerateReportOEMService.setEnabled(buttonStateController.isOemReportEnabled());
        imgbtnGenerateReportOEMService.setVisible(buttonStateController.isOemReportVisible());
        imgbtnGenerateReportOEMService.setEnabled(buttonStateController.isOemReportEnabled());
        imgbtnGenerateReportOEMService.setVisible(buttonStateController.isOemReportVisible());
        imgbtnResetSensortest.setEnabled(buttonStateController.isResetSensortestEnabled());
        imgbtnResetSensortest.setVisible(buttonStateController.isResetSensortestVisible());
        imgbtnDisableBattery.setEnabled(buttonStateController.isDisableBatteryEnabled());
        imgbtnEbikeDisabler.setEnabled(buttonStateController.isEbikeDisablerEnabled());
        imgbtnEbikeDisabler.setVisible(buttonStateController.isEbikeDisablerVisible());
        imgbtnDisableBattery.setToolTipText(buttonStateController.isDisableBatteryEnabled() ? BUNDLE.getString("EBikeServiceTab.DisableBattery")
                : BUNDLE.getString("DisableBattery.function.not.available"));
    }

    /**
     * BCT mode uses separate tooltip keys for the load and clear buttons, since in that mode they
     * act on the BCT and battery rather than on the bike.
     */
    private void adjustTooltipTexts() {
        if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
            imgbtnLoadConfigFromBike.setToolTipText(BUNDLE.getString("EBikeServiceTab.imgbtnLoadConfigFromBike.bct.toolTipText"));
            imgbtnClearCode.setToolTipText(BUNDLE.getString("EBikeServiceTab.imgbtnClearCode.bct.toolTipText"));
        } else {
            imgbtnLoadConfigFromBike.setToolTipText(BUNDLE.getString("EBikeServiceTab.imgbtnLoadConfigFromBike.toolTipText"));
            imgbtnClearCode.setToolTipText(BUNDLE.getString("EBikeServiceTab.imgbtnClearCode.toolTipText"));
        }
    }

    /**
     * Only WRITE_TO_BIKE actions lead to a new read; other configuration actions are logged and
     * otherwise ignored.
     */
    @Override
    public void onBikeConfigurationChanged(BikeConfigurationChangedEvent event) {
        LOGGER.debug("BikeConfigurationChangedEvent received: '{}'", event);
        if (event.getAction() == Action.WRITE_TO_BIKE) {
            onConfigurationWriteToBike();
        }
    }

    /**
     * SYSTEM_CONNECTED and SYSTEM_RECONNECTED are handled alike, while per-ECU connect and
     * disconnect events go to the ECU-specific handlers with the event's component type.
     */
    @Override
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
        switch (event.getAction()) {
        case SYSTEM_CONNECTED:
        case SYSTEM_RECONNECTED:
            onSystemConnect();
            break;
        case ECU_CONNECTED:
            onEcuConnect(event.getComponent());
            break;
        case ECU_DISCONNECTED:
            onEcuDisconnect(event.getComponent());
            break;
        default: // other cases not relevant
            break;
        }
    }

    /**
     * Each datapool update refills only the DU table, on the event dispatch thread.
     */
    @Override
    public void onDatapoolUpdated() {
        EventQueue.invokeLater(() -> subtabDU.fillTable(false));
    }

    /**
     * EBIKE and BCT rebuild the tabs completely; switching to BCS from BCT also rebuilds, because
     * the BCT tab set differs, while switching to BCS from any other mode only appends the BCS tab
     * to the existing e-bike tabs.
     */
    @Override
    public void onGuiModeChanged(GuiMode newMode, GuiMode oldMode) {
        switch (newMode) {
        case EBIKE:
            setDefaultTables();
            adjustHmiLabel();
            break;
        case BCT:
            setDefaultTables();
            break;
        case BCS:
            if (oldMode == GuiMode.BCT) {
                // Reset complete GUI if we switch between BCT (with BMS) and BCS
                setDefaultTables();
            } else {
                addBcsTab();
            }
            break;
        default:
            // Other modes not relevant for this class
            break;
        }
    }

    /**
     * Swing's addTab first removes a component that is already in the pane, so calling this twice
     * moves the BCS tab to the end instead of duplicating it.
     */
    private void addBcsTab() {
        diagnosticTabbedPane.addTab(BUNDLE.getString("EBikeServiceTab.TAB_BCS"), null, subtabBCS, BUNDLE.getString("EBikeServiceTab.Tab_BCS.toolTipText"));
        subtabBCS.populateDefaultTable();
    }

    /**
     * Called for completed queued tasks because this panel is passed as observer in
     * delegateServiceParameterReadingToTaskQueue; it lowers the process state raised there.
     */
    @Override
    public void onExecutionFinished(TaskCompletionEvent event) {
        ApplicationProcessManager.getInstance().setProcessState(ApplicationProcessManager.ApplicationProcess.READ_SERVICE_PARAMS, false);
    }

    /**
     * Returns the single datapool created in createGui and shared with all subtabs.
     */
    public ServiceParameterDatapool getServiceParameterDatapool() {
        return serviceParameterDatapool;
    }

    /**
     * Kinds of measured values.
     */
    public enum Measure {
        /**
         * The same four quantities whose unit changes onUnitChangeEvent handles.
         */
        DISTANCE, CIRCUMFERENCE, SPEED, TEMPERATURE
    }

    /**
     * Starts the reading of diagnostic service parameters when a dongle is available and some table is empty.
     */
    public void startDiagnosticServiceWhenEmpty() {
        // Needs both an available dongle and at least one empty table of a connected ECU before a
        // full automatic read is queued.
        if (TokenPluginProxy.getInstance().isDongleAvailable() && isSomeTableEmpty()) {
            startDiagnosticService(false);
        }
    }

    /**
     * Checks if some parameter tables are empty.
     */
    public boolean isSomeTableEmpty() {
        // In BCT mode only the BCT table counts, and only when a BCT is connected. Otherwise an
        // empty table counts only for a connected ECU: for example, a connected HMI with an empty
        // table gives true, while an empty BMS2 table with no second battery connected is ignored.
        if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
            boolean bctTableEmpty = bikeIdentification.isBctConnected() && subtabBCT.isDiagnosisTableEmpty();
            LOGGER.debug("isSomeTableEmpty() --> BCT='{}'", bctTableEmpty);
            return bctTableEmpty;
        }

        final boolean hmiTableEmpty = bikeIdentification.isHmiConnected() && subtabHMI.isDiagnosisTableEmpty();
        final boolean duTableEmpty = bikeIdentification.isDuConnected() && subtabDU.isDiagnosisTableEmpty();
        final boolean pp1TableEmpty = bikeIdentification.isBms1Connected() && subtabBaPa.isDiagnosisTableEmpty();
        final boolean pp2TableEmpty = bikeIdentification.isBms2Connected() && subtabBBP2.isDiagnosisTableEmpty();
        final boolean absTableEmpty = bikeIdentification.isAbsConnected() && subtabAbs.isDiagnosisTableEmpty();
        final boolean eShiftTableEmpty = bikeIdentification.isEshiftConnected() && subtabEShift.isDiagnosisTableEmpty();
        final boolean bcsTableEmpty = bikeIdentification.isBcsConnected() && subtabBCS.isDiagnosisTableEmpty();
        LOGGER.debug(
                "isSomeTableEmpty() --> HMI='{}', DU='{}', BMS1='{}', BMS2='{}', ABS='{}', ESHIFT='{}', BCS='{}'", hmiTableEmpty, duTableEmpty, pp1TableEmpty, pp2TableEmpty, absTableEmpty,
                eShiftTableEmpty, bcsTableEmpty);
        return hmiTableEmpty || duTableEmpty || pp1TableEmpty || pp2TableEmpty || absTableEmpty || eShiftTableEmpty || bcsTableEmpty;
    }

    /**
     * Unlike isSomeTableEmpty in BCT mode, this check also treats an empty battery table as a
     * reason to read.
     */
    public void startDiagnosticServiceWhenEmptyBct() {
        if (TokenPluginProxy.getInstance().isDongleAvailable() && bikeIdentification.isBctConnected() && isSomeBctTableEmpty()) {
            startDiagnosticService(false);
        }
    }

    private boolean isSomeBctTableEmpty() {
        return subtabBCT.isDiagnosisTableEmpty() || subtabBaPa.isDiagnosisTableEmpty();
    }

    /**
     * Appends " 1" when a second battery is connected, so a power tube on a dual battery bike
     * becomes the power tube label followed by " 1". The battery subtab must already be in the
     * pane, since indexOfComponent gives -1 otherwise and setTitleAt rejects that index.
     */
    private void adjustBatteryLabel(ComponentType bmsType) {
        boolean dualBatteryBike = bikeIdentification.isBms2Connected();

        diagnosticTabbedPane.setTitleAt(diagnosticTabbedPane.indexOfComponent(subtabBaPa), mapBatteryLabel(bmsType) + (dualBatteryBike ? " 1" : ""));
        diagnosticTabbedPane.setToolTipTextAt(diagnosticTabbedPane.indexOfComponent(subtabBaPa), mapBatteryTooltip(bmsType));
    }

    /**
     * Restores the title and tooltip that mapBatteryLabel and mapBatteryTooltip produce for
     * ComponentType.NONE, dropping any number suffix.
     */
    private void resetBatteryLabelAndTooltip() {
        diagnosticTabbedPane.setTitleAt(diagnosticTabbedPane.indexOfComponent(subtabBaPa), mapBatteryLabel(ComponentType.NONE));
        diagnosticTabbedPane.setToolTipTextAt(diagnosticTabbedPane.indexOfComponent(subtabBaPa), mapBatteryTooltip(ComponentType.NONE));
    }

    /**
     * Resets the HMI tab title and tooltip to the fixed bundle texts.
     */
    private void adjustHmiLabel() {
        diagnosticTabbedPane.setTitleAt(diagnosticTabbedPane.indexOfComponent(subtabHMI), BUNDLE.getString("EBikeServiceTab.TAB_HMI"));
        diagnosticTabbedPane.setToolTipTextAt(diagnosticTabbedPane.indexOfComponent(subtabHMI), BUNDLE.getString("EBikeServiceTab.Tab_HMI.toolTipText"));
    }

    /**
     * Queues the reading of the service parameters and the filling of the tables.
     *
     * @param restartSession
     *            <code>true</code>: reading started manually by the load button
     *            <code>false</code>: reading triggered automatically
     */
    private void startDiagnosticService(final boolean restartSession) {
        // BCT: bms application only allowed, when a battery was selected!
        if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)
                && bikeIdentification.getBctIdentification().isApplication()
                && subtabBaPa.equals(diagnosticTabbedPane.getSelectedComponent())
                && !batterySelectionChecker.ensureBatteryIsSelected()) {
            // In BCT mode with the BCT in its application, reading while the battery tab is
            // selected needs a chosen battery type; if ensureBatteryIsSelected reports none,
            // nothing is queued.
            return;
        }

        // The initialized flag is set when the task runs, not when it is queued; compareAndSet
        // makes it a no-op after the first run.
        delegateServiceParameterReadingToTaskQueue(() -> {
            systemAlreadyInitialized.compareAndSet(false, true);
            diagnosticTabTableManager.readParametersAndPopulateTables(restartSession);
        });
    }

    /**
     * The process state is raised before the task is queued so it already shows while the task
     * waits; this panel is passed as the observer whose onExecutionFinished lowers it.
     */
    private void delegateServiceParameterReadingToTaskQueue(Runnable task) {
        ApplicationProcessManager.getInstance().setProcessState(ApplicationProcessManager.ApplicationProcess.READ_SERVICE_PARAMS, true);
        TaskQueue taskQueue = TaskQueueFactory.getInstance();
        taskQueue.add(TaskType.DIAGNOSTIC_TAB_DATA_READING, task, this);
    }

    /**
     * Will delete the error memory at the ECU and triggers the reading of the DTC table.
     */
    private void clearErrorMemoryLog(final Component component) {
        // Dispatches on the selected subtab: the ECU's error memory is cleared, its cached DTCs
        // are reset so the following read does not reuse old codes, and the DTC table is read
        // again. A selected tab not handled here, such as the eShift subtab, gets no action.
        LOGGER.info("readDtcsAndPopulateTable(): Clear error log Button click");
        if (component.equals(subtabHMI)) {
            communicationManager.getHmiCom().clearErrorMemory();
            serviceParameterDatapool.resetDtcCache(Ecu.HMI);
            readDtcsAndPopulateTable(component);
        } else if (component.equals(subtabDU)) {
            communicationManager.getDuCom().clearErrorMemory();
            serviceParameterDatapool.resetDtcCache(Ecu.DU);
            readDtcsAndPopulateTable(component);
        } else if (component.equals(subtabBaPa)) {

            // In BCT mode the battery first needs an extended session with security access for the
            // current user level; a negative answer shows the failure dialog, after which the
            // clear is still sent.
            if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)
                    && communicationManager.getBms1Com().executeExtendedSessionAndSecurityAccess(rightsManagerImpl.getUserLevel()).isNegative()) {
                securityAccessFailurePopupHandler.displaySecurityAccessFailedDialog(false, ComponentType.COMP_BBP280);
            }

            communicationManager.getBms1Com().clearErrorMemory();
            serviceParameterDatapool.resetDtcCache(Ecu.BMS1);
            readDtcsAndPopulateTable(component);

            if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
                // Returns the battery to its default session after the BCT clear and reread.
                communicationManager.getBms1Com().startDefaultSession(false);
            }

        } else if (component.equals(subtabBBP2)) {
            communicationManager.getBms2Com().clearErrorMemory();
            serviceParameterDatapool.resetDtcCache(Ecu.BMS2);
            readDtcsAndPopulateTable(component);
        } else if (component.equals(subtabBCT)) {
            communicationManager.getBctCom().clearErrorMemory();
            serviceParameterDatapool.resetDtcCache(Ecu.BCT);
            readDtcsAndPopulateTable(component);
        } else if (component.equals(subtabAbs)) {
            communicationManager.getAbsCom().clearErrorMemory();
            serviceParameterDatapool.resetDtcCache(Ecu.ABS);
            readDtcsAndPopulateTable(component);
        } else if (component.equals(subtabBCS)) {
            communicationManager.getBcsCom().clearErrorMemory();
            serviceParameterDatapool.resetDtcCache(Ecu.BCS);
            readDtcsAndPopulateTable(component);
        }
    }

    /**
     * Triggers the reading of the DTC table and shows the status message for a cleared error memory.
     *
     * @param subtab
     *            Component Tab for which DTC codes must be read out
     */
    private void readDtcsAndPopulateTable(final Component subtab) {
        // Only AbstractDiagnosticSubtab instances have a DTC table; the success status is shown
        // right after the read call returns, without looking at its outcome.
        if (subtab != null && subtab instanceof AbstractDiagnosticSubtab) {
            diagnosticTabTableManager.readDtcsAndPopulateTable(((AbstractDiagnosticSubtab)subtab));
            eBikeApplication.showStatusInfo(BUNDLE.getString("EBikeStatus.CLEAR_ERROR_MEMORY_SUCCESS"));
        }
    }

    /**
     * Maps the selected tab to a component kind for the controller: eShift gives PN_GEAR_BOX, DU
     * gives SPANE_DU, ABS gives PN_ABS and either battery gives PN_BMS, while HMI, BCT and BCS
     * leave it null. The system type is also passed, as a flag for anything other than
     * CLASSIC_PLUS.
     */
    private void validateButtonStates() {
        Component selectedTab = diagnosticTabbedPane.getSelectedComponent();
        SELECTED_COMPONENT selectedComponent = null;
        boolean isNotClassicPlus = !bikeIdentification.getSystemType().equals(Constants.SystemType.CLASSIC_PLUS);

        if (selectedTab != null) {
            if (selectedTab.equals(subtabEShift)) {
                selectedComponent = SELECTED_COMPONENT.PN_GEAR_BOX;
            }

            if (selectedTab.equals(subtabDU)) {
                selectedComponent = SELECTED_COMPONENT.SPANE_DU;
            }

            if (selectedTab.equals(subtabAbs)) {
                selectedComponent = SELECTED_COMPONENT.PN_ABS;
            }

            if (selectedTab.equals(subtabBaPa) || selectedTab.equals(subtabBBP2)) {
                selectedComponent = SELECTED_COMPONENT.PN_BMS;
            }

            // The disable battery button shows only on the two battery tabs; with no tab selected
            // its visibility stays as it was.
            imgbtnDisableBattery.setVisible(selectedTab == subtabBaPa || selectedTab == subtabBBP2);
        }


        diagnosticTabButtonStateController
                .onDiagnosticTabButtonStateChanged(buttonChangeEvent.setSelectedComponent(selectedComponent).setNotClassicPlus(isNotClassicPlus));
    }

    /**
     * Queries the BCT for its operating state over the communication manager at call time rather
     * than using a cached event state.
     */
    private boolean isBctIdleWithBatteryTypeSet() {
        BctState bctState = communicationManager.getBctCom().readOperatingState();
        return bctState == BctState.IDLE_BATTERY_SET;
    }

    /**
     * Translates the battery type to the correct tab label.
     *
     * @param componentType
     *            a battery component type
     * @return Label of BaPa or PowerTube
     */
    public String mapBatteryLabel(ComponentType componentType) {
        // Power tube batteries get their own product name as tab title; every other battery type
        // gets the generic battery tab title.
        return BUNDLE.getString(componentType.isPowerTube() ? "ProductName.powerTube" : "EBikeServiceTab.TAB_BAPA");
    }

    /**
     * Translates the battery type to the correct tool tip.
     *
     * @param componentType
     *            A battery component type
     * @return Tooltip of BaPa or PowerTube
     */
    private String mapBatteryTooltip(ComponentType componentType) {
        // Uses the same power tube check as mapBatteryLabel so title and tooltip always match.
        return BUNDLE.getString(componentType.isPowerTube() ? "EBikeServiceTab.powerTube.toolTipText" : "EBikeServiceTab.Tab_BaPa.toolTipText");
    }

    /*                                            Callback handling                                              */

    private void onSystemConnect() {
        // With a BCT connected, only IBD users with a BCT idle and a battery type set get an
        // automatic read, and the e-bike rules below are skipped in every case.
        if (configurationManager.getBikeIdentification().getBctIdentification().isConnected()) {
            if (rightsManagerImpl.isUserInLevel(UserLevel.IBD) && isBctIdleWithBatteryTypeSet()) {
                startDiagnosticServiceWhenEmptyBct();
            }

            return;
        }

        // OEM workers never get an automatic read on connect, and OEM admins only when the
        // diagnostic tab is focused.
        if (rightsManagerImpl.isModeActive(Mode.OEM_WORKER) || (rightsManagerImpl.isModeActive(Mode.OEM_ADMIN) && !isDiagnosticTabFocused)) {
            LOGGER.debug("No reading of service parameters in OEM worker mode and not in OEM admin 'cause the diagnostic tab is not focused");
            return;
        }

        // Only the first connect after start or after an HMI disconnect triggers a full read.
        if (systemAlreadyInitialized.get()) {
            LOGGER.warn("Automatic service parameter reading prevented, 'cause of non 1st time system connection callback");
            return;
        }

        startDiagnosticService(false);
    }

    /**
     * A write to the bike queues a full reread for everyone except OEM workers; unlike
     * onSystemConnect it does not check whether the system was already read.
     */
    private void onConfigurationWriteToBike() {
        if (rightsManagerImpl.isModeActive(Mode.OEM_WORKER)) { // No reading in OEM worker mode
            return;
        }

        startDiagnosticService(false);
    }

    /**
     * HMI types only reset the HMI label, DU types go through connectDu, and battery, ABS and BCS
     * types adjust their tabs and then try a late read of that one ECU; a BCT clears the status
     * line and eShift refreshes its parameters. Tab changes are queued on the event dispatch
     * thread, while the late read is requested from the calling thread.
     */
    private void onEcuConnect(final EcuType type) {
        switch (type) {
        case BUI21X:
        case BUI25X:
        case BUI270:
        case BUI275:
        case BUI330:
        case BUI350:
        case COBI:
            EventQueue.invokeLater(this::adjustHmiLabel);
            break;
        case CLASSIC_DU:
        case VICTOR_DU:
            connectDu(type);
            break;
        case BAS100:
            EventQueue.invokeLater(() -> {
                // ABS is placed just before the BCS tab when BCS is present beyond the first
                // position: with tabs HMI, DU, battery and BCS, BCS is at index 3, ABS is inserted
                // at 3 and BCS moves to 4. Otherwise ABS is appended.
                int indexBCSSubtab = diagnosticTabbedPane.indexOfComponent(subtabBCS);
                if (indexBCSSubtab > 0) {
                    diagnosticTabbedPane.insertTab(BUNDLE.getString("EBikeServiceTab.TAB_ABS"), null, subtabAbs, BUNDLE.getString("EBikeServiceTab.Tab_ABS.toolTipText"),
                            indexBCSSubtab);
                } else {
                    diagnosticTabbedPane.addTab(BUNDLE.getString("EBikeServiceTab.TAB_ABS"), null, subtabAbs, BUNDLE.getString("EBikeServiceTab.Tab_ABS.toolTipText"));
                }
                subtabAbs.populateDefaultTable();
            });
            fillSubTabIfConnectedLately(type);
            break;
        case CLASSIC_PP:
        case VICTOR_PP1:
            EventQueue.invokeLater(() -> adjustBatteryLabel(bikeIdentification.getBms1Identification().getComponentType()));
            fillSubTabIfConnectedLately(type);
            break;
        case VICTOR_PP2:
            EventQueue.invokeLater(() -> {
                // A second battery renames the first battery tab with " 1" and inserts the second
                // one with " 2" at fixed index 3, which is directly after HMI, DU and the first
                // battery in e-bike mode.
                diagnosticTabbedPane.setTitleAt(diagnosticTabbedPane.indexOfComponent(subtabBaPa), mapBatteryLabel(bikeIdentification.getBms1Identification().getComponentType()) + " 1");
                ComponentType bms2Type = bikeIdentification.getBms2Identification().getComponentType();
                diagnosticTabbedPane.insertTab(mapBatteryLabel(bms2Type) + " 2", null, subtabBBP2, mapBatteryTooltip(bms2Type), 3);
            });
            fillSubTabIfConnectedLately(type);
            break;
        case BCT:
            // Replaces the status text with a single blank once a BCT connects.
            EventQueue.invokeLater(() -> eBikeApplication.showStatusInfo(" "));
            break;
        case BCS250:
            fillSubTabIfConnectedLately(type);
            break;
        case ESHIFT:
            refreshEshiftParameter();
            break;
        default:
            break;
        }
    }

    /**
     * Reads only the given ECU, and only after a full read has already run, for IBD users or for
     * OEM admins while the diagnostic tab is focused; before the first full read the full read
     * covers the ECU instead.
     */
    private void fillSubTabIfConnectedLately(final EcuType ecu) {
        if (systemAlreadyInitialized.get() && (rightsManagerImpl.isUserInLevel(UserLevel.IBD) ||
                (rightsManagerImpl.isModeActive(Mode.OEM_ADMIN) && isDiagnosticTabFocused))) {

            delegateServiceParameterReadingToTaskQueue(() -> diagnosticTabTableManager.readParametersAndPopulateTables(ecu, false));
        }
    }

    /**
     * Acts only when the bike identification already reports the DU; the eShift tab is added
     * alongside it when an eShift is identified, and the clear statistics button is enabled
     * directly.
     */
    private void connectDu(final EcuType type) {
        if (bikeIdentification.isDuConnected()) {
            EventQueue.invokeLater(() -> {
                imgbtnClearStatistics.setEnabled(true);
                // if eShift adjust GUI
                if (bikeIdentification.isEshiftConnected()) {
                    diagnosticTabbedPane.addTab(BUNDLE.getString("EBikeServiceTab.eShift.title"), null, subtabEShift, BUNDLE.getString("EBikeServiceTab.eShift.tooltip"));
                }
            });

            fillSubTabIfConnectedLately(type);
        }
    }

    /**
     * Resets the cached auto down shift and default gear values so the refills fetch them again;
     * the refills run inside the queued task rather than through invokeLater, and nothing happens
     * before the first full read.
     */
    private void refreshEshiftParameter() {
        if (systemAlreadyInitialized.get()) {

            delegateServiceParameterReadingToTaskQueue(() -> {
                LOGGER.debug("Refresh displayed eShift parameters, now that reading is allowed");
                serviceParameterDatapool.resetServiceParameterCache(DuServiceParameter.AUTO_DOWN_SHIFT);
                serviceParameterDatapool.resetServiceParameterCache(DuServiceParameter.DEFAULT_GEAR);
                subtabDU.fillTable(false);
                subtabEShift.fillTable(true);
                LOGGER.debug("Refreshed displayed eShift parameters");
            });
        }
    }

    /**
     * Each disconnect is handled on the event dispatch thread; ECU types not listed leave the tabs
     * unchanged.
     */
    private void onEcuDisconnect(final EcuType type) {
        switch (type) {
        case BUI21X:
        case BUI25X:
        case BUI270:
        case BUI275:
        case BUI330:
        case BUI350:
        case COBI:
            EventQueue.invokeLater(this::disconnectBui);
            break;
        case CLASSIC_DU:
        case VICTOR_DU:
            EventQueue.invokeLater(this::disconnectDu);
            break;
        case BAS100:
            EventQueue.invokeLater(this::disconnectAbs);
            break;
        case CLASSIC_PP:
        case VICTOR_PP1:
            EventQueue.invokeLater(this::disconnectPp1);
            break;
        case VICTOR_PP2:
            EventQueue.invokeLater(this::disconnectPp2);
            break;
        case BCT:
            EventQueue.invokeLater(this::disconnectBct);
            break;
        case BCS250:
            EventQueue.invokeLater(this::disconnectBcs);
            break;
        default:
            break; // Other components are of no interest in disconnect case
        }
    }

    /**
     * Losing the HMI resets the initialized flag, so the next system connect performs a full
     * automatic read again.
     */
    private void disconnectBui() {
        systemAlreadyInitialized.set(false);
    }

    /**
     * The label is kept while a second battery is still connected, because the tab title then
     * still needs to tell the two batteries apart.
     */
    private void disconnectPp1() {
        subtabBaPa.clear();

        if (!bikeIdentification.isBms2Connected()) {
            resetBatteryLabelAndTooltip();
        }
    }

    /**
     * Removes the second battery tab and relabels the first one; adjustBatteryLabel drops the " 1"
     * suffix once the identification no longer reports a second battery.
     */
    private void disconnectPp2() {
        subtabBBP2.clear();
        diagnosticTabbedPane.remove(subtabBBP2);
        adjustBatteryLabel(bikeIdentification.getBms1Identification().getComponentType());
    }

    /**
     * The eShift subtab depends on the DU, so it is cleared and removed together with the DU
     * table.
     */
    private void disconnectDu() {
        subtabDU.clear();
        subtabEShift.clear();
        diagnosticTabbedPane.remove(subtabEShift);
    }

    /**
     * BCT and battery tables are cleared, but both tabs stay in the pane.
     */
    private void disconnectBct() {
        subtabBCT.clear();
        subtabBaPa.clear();
    }

    /**
     * The ABS tab is removed and added again on the next ABS connect.
     */
    private void disconnectAbs() {
        subtabAbs.clear();
        diagnosticTabbedPane.remove(subtabAbs);
    }

    /**
     * The BCS tab is removed here and added again by addBcsTab or by a tab rebuild.
     */
    private void disconnectBcs() {
        subtabBCS.clear();
        diagnosticTabbedPane.remove(subtabBCS);
    }

    /**
     * The controller gets each BCT state first; states without a usable battery (not connected,
     * connected in FBL, idle) clear the battery table, and a set battery type relabels the battery
     * tab from the BMS1 identification.
     */
    @Override
    public void onBctOperationStateChanged(final BctOperationStateChangeEvent event) {
        LOGGER.debug("Received BctOperationStateChangeEvent: '{}'", event);
        this.diagnosticTabButtonStateController.onBctStateChange(event);

        final BctState state = event.getOperatingState();
        switch (state) {
        case NOT_CONNECTED:
        case CONNECTED_FBL:
        case IDLE:
            EventQueue.invokeLater(this::disconnectPp1);
            break;
        case IDLE_BATTERY_SET:
            EventQueue.invokeLater(() -> adjustBatteryLabel(bikeIdentification.getBms1Identification().getComponentType()));
            break;
        default: // other BCT states are of no interest in this context
            break;
        }
    }

    /**
     * Starting to charge disables the buttons and stopping enables them; any other charging state
     * leaves the flag as it is.
     */
    @Override
    public void onConnectedBikeChargingStateChanges(final ChargingStateEvent event) {
        if (event.getState() == ChargingStateEvent.ChargingState.START_CHARGING) {
            disableButtons(true);
        } else if (event.getState() == ChargingStateEvent.ChargingState.STOP_CHARGING) {
            disableButtons(false);
        }
    }

    /**
     * Sets the focus when user switches to a tab.
     *
     * @param focused
     *            <code>true</code> if the diagnostic tab is focused.
     */
    public void setFocus(final boolean focused) {
        // The stored flag gates OEM admin reads in onSystemConnect and
        // fillSubTabIfConnectedLately; the cyclic reader gets the same focus change.
        this.isDiagnosticTabFocused = focused;
        cyclicDataReadingManager.onDiagnosticTabFocusChange(focused);
    }

    /**
     * Every handler below except the e-bike disabler first checks that this panel is enabled, not
     * only the button; the load button passes true as a manual restart of the session.
     */
    private void onImgbtnLoadConfigFromBikeActionEvent() {
        if (isEnabled()) {
            LOGGER.debug("Clicked on bike button");
            startDiagnosticService(true);
        }
    }

    private void onImgbtnClearCodeActionEvent() {
        if (isEnabled()) {
            LOGGER.debug("Clicked on clear error memory button");
            clearErrorMemoryLog(diagnosticTabbedPane.getSelectedComponent());
        }
    }

    /**
     * The OEM service and IBD dealer buttons both create the SERVICE report type.
     */
    private void onImgbtnGenerateReportOEMServiceActionEvent() {
        if (isEnabled()) {
            LOGGER.debug("PDF Clicked on OEM report button");
            pdfReportController.generateReportWithDialog(ReportType.SERVICE);
        }
    }

    private void onImgbtnGenerateReportOEMCustomerActionEvent() {
        if (isEnabled()) {
            LOGGER.debug("PDF Clicked on OEM customer report button");
            generateCustomerReportWithDialog();
        }
    }


    private void onImgbtnGenerateReportIBDDealerActionEvent() {
        if (isEnabled()) {
            LOGGER.debug("PDF Clicked on IBD report button");
            pdfReportController.generateReportWithDialog(ReportType.SERVICE);
        }
    }

    private void onImgbtnGenerateReportIBDCustomerActionEvent() {
        if (isEnabled()) {
            LOGGER.debug("PDF Clicked on IBD customer report button");
            generateCustomerReportWithDialog();
        }
    }

    /**
     * In BCT mode the customer report covers only the battery, otherwise the full customer report
     * is generated.
     */
    private void generateCustomerReportWithDialog() {
        if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
            pdfReportController.generateReportWithDialog(ReportType.CUSTOMER_BMS_ONLY);
        } else {
            pdfReportController.generateReportWithDialog(ReportType.CUSTOMER);
        }
    }

    /**
     * Cyclic polling is suspended around the ABS sensor test reset so polling reads do not run
     * between the reset steps, and it is resumed right afterwards.
     */
    private void onImgbtnResetSensortestActionEvent() {
        if (isEnabled()) {
            LOGGER.debug("Clicked on reset ABS sensor test button");
            cyclicDataReadingManager.suspendPolling();
            subtabAbs.resetSensortest();
            cyclicDataReadingManager.resumePolling();
        }
    }

    private void onImgbtnClearStatisticsActionEvent() {
        if (isEnabled()) {
            LOGGER.debug("Clicked on clear statistics button");
            subtabDU.resetStatistics();
        }
    }

    /**
     * Refreshes the disabler data shown after the disabler function was unlocked.
     */
    public void refreshAfterDisablerUnlocked() {
        // The three disabler values are reset first so that the following lookup and the DU refill
        // do not reuse values from before the unlock; the function status goes to the controller
        // on the calling thread, while table and buttons are updated on the event dispatch thread.
        serviceParameterDatapool.resetServiceParameterCache(DuServiceParameter.DISABLER_FUNCTION_STATUS);
        serviceParameterDatapool.resetServiceParameterCache(DuServiceParameter.DISABLER_STATUS);
        serviceParameterDatapool.resetServiceParameterCache(DuServiceParameter.DISABLER_RECOVERY_IDENTIFIER);
        diagnosticTabButtonStateController.setDisablerFunctionState(serviceParameterDatapool.getServiceParameter(DuServiceParameter.DISABLER_FUNCTION_STATUS));
        EventQueue.invokeLater(() -> {
            subtabDU.fillTable(false);
            validateButtonStates();
        });
    }

    private void onImgbtnEbikeDisablerActionEvent() {
        LOGGER.debug("Ebike Disabler button clicked");
        // The recovery identifier is taken from the datapool as currently stored; only when the
        // dialog reports success are the disabler values refreshed.
        ComplexResponse disablerIdentifier = serviceParameterDatapool.getServiceParameter(DuServiceParameter.DISABLER_RECOVERY_IDENTIFIER);
        if (ebikeDisablerDialogController.showDialog(disablerIdentifier)) {
            refreshAfterDisablerUnlocked();
        }
    }

    /**
     * These getters expose the subtab instances created in createGui; the same objects persist
     * across tab rebuilds, so callers always see the tables currently in use.
     */
    @Override
    public HmiSubtab getHmiTab() {
        return subtabHMI;
    }

    @Override
    public BctSubtab getBctTab() {
        return subtabBCT;
    }

    @Override
    public DuSubtab getDuTab() {
        return subtabDU;
    }

    @Override
    public BmsSubTab getBms1Tab() {
        return subtabBaPa;
    }

    @Override
    public Bbp2Subtab getBms2Tab() {
        return subtabBBP2;
    }

    @Override
    public AbsSubtab getAbsTab() {
        return subtabAbs;
    }

    @Override
    public BcsSubtab getBcsTab() {
        return subtabBCS;
    }

    @Override
    public EShiftSubtab getEshiftTab() {
        return subtabEShift;
    }
}
