/*
 * Builds and drives the service panel: a row of action buttons above a tabbed pane of subtabs that
 * show diagnosis and error-code tables for the connected HMI, DU, batteries, BCT, ABS, eShift and
 * BCS. Connection, configuration, rights, GUI-mode, charging and BCT-state events arrive through
 * the implemented listener interfaces. They add, rename or remove subtabs and queue reads of
 * service parameters on the shared task queue. A queued read shows a progress dialog, suspends
 * connection-state detection, fills error-code tables from the ServiceParameterDatapool and each
 * subtab's own table through fillTable, then resumes detection and may restart a cyclic reader.
 * Report buttons start a SwingWorker that builds a report into a temporary file while the user
 * picks a target, and button states are decided by ServiceTabBtnStateController, which reports
 * back through buttonStateChanged.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.DuServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.diagnosticdatapool.impl.DatapoolUpdatesListener;
import com.valsato.beds.diagnosticdatapool.impl.ServiceParameterDatapoolFactory;
import com.valsato.beds.gui.color.GuiColors;
import com.valsato.beds.gui.crm.CrmController;
import com.valsato.beds.gui.customcomponents.LabeledImageButton;
import com.valsato.beds.gui.customcomponents.ReportProgressDialog;
import com.valsato.beds.gui.ebikedisabler.EbikeDisablerDialogController;
import com.valsato.beds.gui.ebikedisabler.EbikeDisablerPopupController;
import com.valsato.beds.gui.panels.bct.choosebatterytype.ChooseBatteryTypeController;
import com.valsato.beds.gui.panels.servicetab.bct.ChooseBatteryTypeDialog;
import com.valsato.beds.gui.panels.servicetab.controller.ServiceTabBtnStateController;
import com.valsato.beds.gui.panels.servicetab.controller.ServiceTabSubtabChangeEvent;
import com.valsato.beds.gui.panels.servicetab.subtab.AbsSubtab;
import com.valsato.beds.gui.panels.servicetab.subtab.AbstractServiceSubtab;
import com.valsato.beds.gui.panels.servicetab.subtab.Bbp2Subtab;
import com.valsato.beds.gui.panels.servicetab.subtab.BcsSubtab;
import com.valsato.beds.gui.panels.servicetab.subtab.BctSubtab;
import com.valsato.beds.gui.panels.servicetab.subtab.BmsSubTab;
import com.valsato.beds.gui.panels.servicetab.subtab.DuSubtab;
import com.valsato.beds.gui.panels.servicetab.subtab.EShiftSubtab;
import com.valsato.beds.gui.panels.servicetab.subtab.HmiSubtab;
import com.valsato.beds.gui.panels.settings.event.UnitChangeEvent;
import com.valsato.beds.gui.service.guimanager.api.GuiManager;
import com.valsato.beds.gui.service.guimanager.api.GuiModeChangedListener;
import com.valsato.beds.gui.service.guimanager.impl.GuiManagerImpl;
import com.valsato.beds.gui.utilities.BtnStateListener;
import com.valsato.beds.gui.utilities.FutureHolder;
import com.valsato.beds.report.ReportFactory;
import com.valsato.beds.report.ReportType;
import com.valsato.beds.report.api.PdfReportGenerator;
import com.valsato.beds.report.api.ReportData;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.ServiceReportGeneratorDataImpl;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.communication.api.SecurityAccessFailurePopupHandler;
import com.valsato.beds.service.communication.impl.SecurityAccessFailurePopupHandlerFactory;
import com.valsato.beds.service.communication.impl.SystemDiagnosticSessionResult;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.ConfigurationEventListener;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.ecu.data.Dtc;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.beds.service.ecuconnectionstate.api.BctEventHandler;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.ChargingStateEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.synchronization.ActionSynchronizer;
import com.valsato.beds.service.report.api.DiagnosticReportGenerator;
import com.valsato.beds.service.report.api.dto.JTableToDtoConverterImpl;
import com.valsato.beds.service.report.impl.ServiceReportDto;
import com.valsato.beds.service.report.impl.StandardErrorCodeFilterImpl;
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
import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.settings.SettingsFactory;
import com.valsato.dart2.framework.util.benchmark.Stopwatch;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.custom.CustomFileChooser;
import com.valsato.ebike.custom.ImageButton;
import com.valsato.ebike.custom.WordWrapCellRenderer;
import com.valsato.ebike.gui.genericprogress.EBikeGenericProgressBar;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.ebike.gui.testinterface.TestableJPanel;
import com.valsato.ebike.gui.testinterface.TestableJTabbedPane;
import com.valsato.ebike.utils.ConfigUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.MissingResourceException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each implemented interface is wired up during construction: the datapool listener in createGui,
 * the button-state, rights, configuration, charging and BCT listeners in registerCallbacks, and
 * the GUI-mode listener in the constructor itself. The task-queue observer role is passed along
 * with every queued read in delegateServiceParameterReadingToTaskQueue.
 */
public class EBikeServiceTab extends TestableJPanel implements DatapoolUpdatesListener, ConfigurationEventListener,
        RightsChangedEventListener, BctEventHandler.BctOperationStateListener, EcuConnectionStateHandler.ChargingStateListener,
        BtnStateListener<ServiceTabBtnStateController>, GuiModeChangedListener, TaskExecutionObserver {

    private static final Logger LOGGER = LoggerFactory.getLogger(EBikeServiceTab.class);
    private static final long serialVersionUID = 8300342335141935022L;

    /**
     * Number of service-history slots read from the DU for a report:
     * readServiceIntervalDataForReport queries indexes 0 to 9, and each slot adds either nothing
     * or a date and an odometer string, so the list holds at most 20 entries.
     */
    private static final int MAX_ENTRIES_SERVICE_HISTORY = 10;

    /**
     * ECU names used as keys for getSubtabByEcuName, compared case-insensitively, and, uppercased,
     * as the middle part of error-text resource keys such as
     * ErrorManagerConfiguration.DU.<code>.description. BMS and BBP1 both select the first battery
     * subtab, DU and BDU both select the DU subtab.
     */
    private static final String ECU_HMI = "HMI";
    private static final String ECU_DU = "DU";
    private static final String ECU_BMS = "BMS";
    private static final String ECU_BDU = "BDU";
    private static final String ECU_BBP1 = "BBP1";
    private static final String ECU_BBP2 = "BBP2";
    private static final String ECU_BCT100 = "BCT";
    private static final String ECU_ABS = "ABS";
    private static final String ECU_BCS = "BCS";

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private static final String GENERATE_REPORT_IMAGE = "labeled-generate-report.png";

    /**
     * Message keys handed to the progress dialog through setProgress; they have no effect while no
     * progress dialog is open.
     */
    private static final String PROGRESS_TEXT_ABS = "EBikeServiceTab.progressText.ABS";
    private static final String PROGRESS_TEXT_BCS = "EBikeServiceTab.progressText.BCS";
    private static final String PROGRESS_TEXT_BCT = "EBikeServiceTab.progressText.BCT";
    // Battery progress
    private static final String PROGRESS_TEXT_BMS = "EBikeServiceTab.progressText.BMS";
    private static final String PROGRESS_TEXT_DU = "EBikeServiceTab.progressText.DU";
    private static final String PROGRESS_TEXT_ESHIFT = "EBikeServiceTab.progressText.ESHIFT";
    private static final String PROGRESS_TEXT_HMI = "EBikeServiceTab.progressText.HMI";
    private static final String PROGRESS_TEXT_ERROR_CODES = "EBikeServiceTab.progressText.ErrorCodes";
    /**
     * Prefix written in front of every trace line of createPdfReport and createDiagnosticReport.
     */
    private static final String LOG_MARKER_FOR_REPORT = "PDF Report ";
    /**
     * Characters that parseBikeID replaces with an underscore before the bike id becomes part of a
     * file name; the set includes both path separators, the dot and the NUL character.
     */
    private static final char[] INVALID_CHARS = new char[]{'|', '\\', '?', '*', '<', '\"', ':', '>', '+', '[', ']', '/', ',', '.', '\0'};
    /**
     * Single background thread, named ServiceTab-Thread-N, on which warmUpReportGenerator runs the
     * report generator warm-up.
     */
    private final transient ScheduledExecutorService boschAllInOneServiceTabExecutor = Executors.newSingleThreadScheduledExecutor(
                        new BasicThreadFactory.Builder().namingPattern("ServiceTab-Thread-%d").build()
                );
    private final transient BikeIdentification bikeIdentification;
    private final transient ConfigurationManager configurationManager;
    private final transient CommunicationManager communicationManager;
    private final transient BctEventHandler bctEventHandler;
    /**
     * Assigned in createGui rather than in the constructor body because the subtabs built there
     * receive it. It caches values read from the ECUs; resetServiceParameterCache and
     * resetDtcCache drop entries so the next access reads the ECU again.
     */
    private transient ServiceParameterDatapool serviceParameterDatapool;

    private final transient EBikeApplication eBikeApplication;
    private final transient RightsManager rightsManagerImpl;
    private final transient EcuConnectionStateHandler ecuConnectionStateHandler;
    private final transient ChooseBatteryTypeController chooseBatteryTypeController;
    private final transient EbikeDisablerPopupController ebikeDisablerPopupController;
    private final transient EbikeDisablerDialogController ebikeDisablerDialogController;
    private final transient GuiManager guiManager;

    private TestableJTabbedPane serviceTabbedPane;

    /**
     * Non-null only while the report progress dialog is showing; showReportProgressDialog and
     * closeReportProgressDialog test it, so the dialog is opened and closed at most once per
     * report.
     */
    private transient ReportProgressDialog reportProgressDlg = null;
    /**
     * Non-null while the service-tab progress dialog is open. setProgress does nothing while it is
     * null, so progress calls made outside a reading pass are ignored.
     */
    private transient EBikeGenericProgressBar progressBarDialog;
    private ImageButton imgbtnLoadConfigFromBike;
    private ImageButton imgbtnClearCode;
    private ImageButton imgbtnClearStatistics;
    private LabeledImageButton imgbtnCrmDigitalReport;
    private ImageButton imgbtnResetSensortest;
    private ImageButton imgbtnDisableBattery;
    private ImageButton imgbtnEbikeDisabler;
    private LabeledImageButton imgbtnGenerateReportOEMService;
    private LabeledImageButton imgbtnGenerateReportOEMCostumer;
    private LabeledImageButton imgbtnGenerateReportIBDDealer;
    private LabeledImageButton imgbtnGenerateReportIBDCostumer;
    private BmsSubTab subtabBaPa;
    private Bbp2Subtab subtabBBP2;
    private HmiSubtab subtabHMI;
    private DuSubtab subtabDU;
    private BctSubtab subtabBCT;
    private AbsSubtab subtabAbs;
    private EShiftSubtab subtabEShift;
    private BcsSubtab subtabBCS;
    /**
     * Change event carrying the selected subtab, the battery-tab flag, the non-CLASSIC_PLUS flag
     * and the disabled flag; validateButtonStates hands it to the button controller after updating
     * it.
     */
    private final transient ServiceTabSubtabChangeEvent buttonChangeEvent;
    /**
     * Decides which action buttons are enabled and visible and reports the result back through
     * buttonStateChanged.
     */
    private final ServiceTabBtnStateController serviceTabBtnStateController;
    /**
     * True only while setDefaultTables rebuilds the tab set; onTabChange checks it, because
     * removeAll and addTab fire change events that would otherwise start reads and button
     * validation on a half-built pane.
     */
    private boolean rebuildGUI = false;
    /**
     * Set from outside through setFocus; onSystemConnect and fillSubTabIfConnectedLately use it to
     * allow automatic reads in OEM admin mode only while the service tab is focused.
     */
    private boolean isServiceTabFocused = false;
    /**
     * Set when a full read starts in readAllServiceTabParameters and cleared when the HMI
     * disconnects in disconnectBui. While set, onSystemConnect skips its automatic full read, and
     * ECUs connecting later get a single-ECU read through fillSubTabIfConnectedLately instead.
     */
    private final AtomicBoolean systemAlreadyInitialized = new AtomicBoolean(false);
    /**
     * Holds the modal battery-type dialog only while checkBctBatterySelection is blocked in
     * setVisible; disconnectPp1 disposes it, which also ends that blocking call.
     */
    private JDialog bctBatterySelectionDialog;
    /**
     * Shows the security-access failure popup, used by clearLog for the battery in BCT mode and by
     * readServiceTabParameters after a failed diagnostic session restart.
     */
    private final SecurityAccessFailurePopupHandler securityAccessFailurePopupHandler;

    /**
     * A service function measure.
     */
    public enum Measure {
        DISTANCE,
        CIRCUMFERENCE,
        SPEED,
        TEMPERATURE
    }

    /**
     * The order of steps matters: the collaborators taken from eBikeApp must exist before
     * createGui, which builds the datapool and all subtabs from them; serviceTabBtnStateController
     * must exist before registerCallbacks adds this tab as its listener; and setDefaultTables runs
     * last because it calls validateButtonStates, which needs both buttonChangeEvent and the
     * button controller.
     */
    public EBikeServiceTab(EBikeApplication eBikeApp, ChooseBatteryTypeController chooseBatTypeController,
                           EcuConnectionStateHandler ecuConnectionStateHandle) {
        this.eBikeApplication = eBikeApp;
        this.chooseBatteryTypeController = chooseBatTypeController;
        this.ecuConnectionStateHandler = ecuConnectionStateHandle;

        this.communicationManager = eBikeApp.getCommunicationManager();
        this.bctEventHandler = eBikeApp.getBctEventHandler();
        this.configurationManager = eBikeApp.getConfigurationManager();
        this.rightsManagerImpl = eBikeApp.getRightsManager();
        this.bikeIdentification = configurationManager.getBikeIdentification();
        this.ebikeDisablerPopupController = new EbikeDisablerPopupController(bikeIdentification, communicationManager);
        this.ebikeDisablerDialogController = new EbikeDisablerDialogController(communicationManager, rightsManagerImpl);
        this.securityAccessFailurePopupHandler = SecurityAccessFailurePopupHandlerFactory.createInstance(rightsManagerImpl);

        guiManager = GuiManagerImpl.getInstance();
        createGui();
        serviceTabBtnStateController = new ServiceTabBtnStateController(communicationManager, rightsManagerImpl,
                bikeIdentification, ebikeDisablerPopupController);
        registerCallbacks();

        buttonChangeEvent = new ServiceTabSubtabChangeEvent();
        buttonChangeEvent.setListener(this);
        guiManager.addGuiModeChangedListener(this);

        // set default tables
        setDefaultTables();
    }

    /**
     * Asynchronously warms up the internal PDF generator.
     * Just delegates the request to the ReportFactory.init method.
     */
    public void warmUpReportGenerator() {
        // Hands ReportFactory.init to the tab's single-thread executor and returns immediately, so
        // the calling thread does not wait for the warm-up.
        boschAllInOneServiceTabExecutor.execute(ReportFactory::init);
    }

    /**
     * Lays out the title label and button row at the top and the subtab pane in the center. The
     * datapool is created and this tab registered for its updates before the subtabs, so every
     * subtab receives the same datapool instance. Subtabs are only created here; setDefaultTables
     * and the connect handlers decide which of them appear in the pane.
     */
    private void createGui() {

        setName("pnlServiceTab");
        setLayout(new BorderLayout(5, 0));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Top panel
        JPanel pnlServiceTop = new JPanel();
        pnlServiceTop.setName("pnlServiceTop");
        add(pnlServiceTop, BorderLayout.NORTH);
        pnlServiceTop.setLayout(new BorderLayout(5, 5));

        JLabel lblServiceFunction = new JLabel(BUNDLE.getString("EBikeServiceTab.lblServiceFunction.text"));
        lblServiceFunction.setName("lblServiceFunction");
        lblServiceFunction.setOpaque(true);
        lblServiceFunction.setBackground(GuiColors.BLUE);
        lblServiceFunction.setForeground(Color.WHITE);
        lblServiceFunction.setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, 15f));
        lblServiceFunction.setHorizontalAlignment(SwingConstants.CENTER);
        lblServiceFunction.setBorder(new EmptyBorder(10, 0, 10, 0));
        pnlServiceTop.add(lblServiceFunction, BorderLayout.CENTER);

        JPanel PanelTopButtons = new JPanel();
        PanelTopButtons.setName("pnlServiceTopButtons");
        pnlServiceTop.add(PanelTopButtons, BorderLayout.SOUTH);

        GridBagLayout gblPanelTopButtons = new GridBagLayout();
        gblPanelTopButtons.columnWidths = new int[] {59, 60, 59, 0};
        gblPanelTopButtons.rowHeights = new int[] {36, 0};
        gblPanelTopButtons.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
        gblPanelTopButtons.rowWeights = new double[] {0.0, Double.MIN_VALUE};

        setImageButtons(PanelTopButtons);

        serviceTabbedPane = new TestableJTabbedPane(SwingConstants.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
        serviceTabbedPane.setName("pnlServiceMainTab");
        ServiceParameterDatapoolFactory serviceParameterDatapoolFactory = new ServiceParameterDatapoolFactory(communicationManager, configurationManager);
        serviceParameterDatapool = serviceParameterDatapoolFactory.createServiceParameterDatapool();
        serviceParameterDatapool.registerListener(this);

        // Create sub tabs
        subtabHMI = new HmiSubtab(eBikeApplication, rightsManagerImpl, configurationManager, communicationManager, serviceParameterDatapool);
        subtabHMI.setName("pnlHmiSplit");
        subtabHMI.setDividerLocation(150);
        subtabDU = new DuSubtab(eBikeApplication, rightsManagerImpl, configurationManager, communicationManager, serviceParameterDatapool);
        subtabDU.setName("pnlDuSplit");
        subtabDU.setDividerLocation(150);
        subtabBCT = new BctSubtab(eBikeApplication, rightsManagerImpl, configurationManager, communicationManager, serviceParameterDatapool);
        subtabBCT.setName("pnlBctSplit");
        subtabBCT.setDividerLocation(150);
        subtabBaPa = new BmsSubTab(eBikeApplication, rightsManagerImpl, configurationManager, communicationManager, serviceParameterDatapool);
        subtabBaPa.setName("pnlBaPaSplit");
        subtabBaPa.setDividerLocation(150);
        subtabBBP2 = new Bbp2Subtab(eBikeApplication, rightsManagerImpl, configurationManager, communicationManager, serviceParameterDatapool);
        subtabBBP2.setName("pnlBBP2Split");
        subtabBBP2.setDividerLocation(150);
        subtabAbs = new AbsSubtab(eBikeApplication, rightsManagerImpl, configurationManager, communicationManager, serviceParameterDatapool);
        subtabAbs.setName("pnlAbsSplit");
        subtabAbs.setDividerLocation(150);
        subtabEShift = new EShiftSubtab(eBikeApplication, rightsManagerImpl, configurationManager, communicationManager, serviceParameterDatapool);
        subtabEShift.setName("pnlEShiftSplit");
        subtabEShift.setDividerLocation(150);
        subtabBCS = new BcsSubtab(eBikeApplication, rightsManagerImpl, configurationManager, communicationManager, serviceParameterDatapool);
        subtabBCS.setName("pnlBcsSplit");
        subtabBCS.setDividerLocation(150);

        add(serviceTabbedPane, BorderLayout.CENTER);
        // Every selection change reaches onTabChange, including the changes fired by removeAll and
        // addTab while the tab set is rebuilt.
        serviceTabbedPane.addChangeListener(e -> onTabChange());
    }

    /**
     * Subscribes this tab to button-state, rights, configuration, charging-state and BCT-state
     * notifications, and also subscribes the disabler popup controller to configuration events; it
     * must run after serviceTabBtnStateController is created.
     */
    private void registerCallbacks()  {
        serviceTabBtnStateController.addListener(this);
        rightsManagerImpl.addListener(this);
        configurationManager.addListener(this);
        configurationManager.addListener(ebikeDisablerPopupController);
        ecuConnectionStateHandler.subscribeChargingStateChanges(this);
        bctEventHandler.subscribeBctOperationStateChanges(this);
    }

    /**
     * Returns true at once when the BCT already reports a battery type. Otherwise it clears the
     * ActionSynchronizer, resumes connection-state detection if it was suspended, shows the modal
     * selection dialog and reads the BCT state again once the dialog closes. Only when a type was
     * chosen does it wait for jobs tracked by the synchronizer before the caller reads data;
     * without a choice it returns false and the caller stops.
     */
    private boolean checkBctBatterySelection() {
        // check if battery type of BCT is set
        boolean batterySelected = true;
        if (!isBctBatteryTypeSet()) {
            ActionSynchronizer synchronizer = ActionSynchronizer.getInstance();
            synchronizer.clear();

            // resume connection state detection while the dialog is open
            if (ecuConnectionStateHandler.isConnectionStateDetectionSuspended()) {
                ecuConnectionStateHandler.resumeConnectionStateDetection(false, false);
            }
            // open dialog for battery type selection
            this.bctBatterySelectionDialog = new ChooseBatteryTypeDialog(
                            TestableJOptionPane.getDefaultParentFrame(), true, chooseBatteryTypeController);
            bctBatterySelectionDialog.setVisible(true);
            // Cleared right after the modal dialog returns, so disconnectPp1 finds the field set
            // only while the dialog is actually open.
            this.bctBatterySelectionDialog = null;
            batterySelected = isBctBatteryTypeSet();

            if (batterySelected) {
                LOGGER.info("Wait for concurrent jobs to terminate ...");

                try {
                    // Waits at most 5000 ms; a false result means the wait timed out, which is
                    // logged but does not stop the following read.
                    boolean completed = synchronizer.waitCompletion(5000L);

                    LOGGER.info("... stop waiting. Start reading service tab data. Timeout = '{}'", !completed);
                } catch (InterruptedException e) {
                    LOGGER.error("Waiting got interrupted!", e);
                    // Restores the interrupt flag so code further up the stack still sees the
                    // interruption; the method still returns true because a battery type was
                    // selected.
                    Thread.currentThread().interrupt();
                }
            }
        }
        return batterySelected;
    }

    /**
     * Events with user level UNKNOWN are ignored. For any other level the button visibility is
     * revalidated later on the EDT through invokeLater, not on the thread that delivered the
     * event.
     */
    @Override
    public void onRightsChanged(final RightsChangedEvent event) {
        LOGGER.debug("Received rights changed event '{}'", event);

        if (event.getUserLevel() != UserLevel.UNKNOWN) {
            // button visibility
            EventQueue.invokeLater(() -> {
                LOGGER.debug("Process rights change event now from EDT");
                serviceTabBtnStateController.validateButtonVisibilityStates();
            });
        }
    }

    /**
     * Does nothing while rebuildGUI is set or when the pane has no selection. Otherwise it records
     * whether either battery subtab is selected, in BCT mode starts a read when the battery
     * diagnosis table is still empty, then starts or stops the cyclic readers for the new
     * selection and revalidates the buttons.
     */
    private void onTabChange() {
        if (!rebuildGUI) // avoid event handling while rebuilding the GUI
        {
            Component selected = serviceTabbedPane.getSelectedComponent();
            if (selected != null) {
                LOGGER.info("Change to {} ServiceSubTab.", selected.getClass().getSimpleName());
                boolean isBatteryTab = selected.equals(subtabBaPa) || selected.equals(subtabBBP2);
                buttonChangeEvent.setBatteryTab(isBatteryTab);

                // In BCT mode selecting a tab can trigger the first battery read;
                // startDiagnosticServiceWhenEmptyBct still requires a dongle and a connected BCT
                // before it queues anything.
                if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
                    if (subtabBaPa.isDiagnosisTableEmpty()) {
                        startDiagnosticServiceWhenEmptyBct();
                    }
                }
                updateCyclicDataReaderStates();
                validateButtonStates();
            }
        }
    }

    /**
     * Creates every action button disabled, with its image, tooltip and click handler, and adds
     * them left to right on a FlowLayout. The real enabled and visible states arrive later from
     * buttonStateChanged and validateButtonStates.
     */
    private void setImageButtons(JPanel panelTopButtons)  {

        panelTopButtons.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
        // refresh Button
        imgbtnLoadConfigFromBike = new ImageButton("upload-bike-config.png");
        imgbtnLoadConfigFromBike.setName("btnLoadConfigFromBike");
        imgbtnLoadConfigFromBike.addActionListener(e -> onImgbtnLoadConfigFromBikeActionEvent());
        imgbtnLoadConfigFromBike.setEnabled(false);
        imgbtnLoadConfigFromBike.setToolTipText(BUNDLE.getString("EBikeServiceTab.imgbtnLoadConfigFromBike.toolTipText"));
        panelTopButtons.add(imgbtnLoadConfigFromBike);

        // clear error log Button
        imgbtnClearCode = new ImageButton("clear-error-log.png");
        imgbtnClearCode.setName("btnClearCode");
        imgbtnClearCode.addActionListener(e -> onImgbtnClearCodeActionEvent());
        imgbtnClearCode.setEnabled(false);
        imgbtnClearCode.setToolTipText(BUNDLE.getString("EBikeServiceTab.imgbtnClearCode.toolTipText"));
        panelTopButtons.add(imgbtnClearCode);

        String generateReportToolTipText = BUNDLE.getString("EBikeServiceTab.imgbtnGenerateReport.toolTipText");

        // Generate OEM Report Service
        imgbtnGenerateReportOEMService = new LabeledImageButton(GENERATE_REPORT_IMAGE, "EBikeServiceTab.imgbtnGenerateReport.OEM.OEM.text");
        imgbtnGenerateReportOEMService.setName("btnServiceTabGenerateReportOEMService");
        imgbtnGenerateReportOEMService.setEnabled(false);
        imgbtnGenerateReportOEMService.setText("EBikeServiceTab.imgbtnGenerateReport.OEM.OEM.text");
        imgbtnGenerateReportOEMService.setToolTipText(generateReportToolTipText);
        imgbtnGenerateReportOEMService.addActionListener(e -> onImgbtnGenerateReportOEMServiceActionEvent());
        panelTopButtons.add(imgbtnGenerateReportOEMService);

        // Generate OEM Report Customer
        imgbtnGenerateReportOEMCostumer = new LabeledImageButton(GENERATE_REPORT_IMAGE, "EBikeServiceTab.imgbtnGenerateReport.OEM.Customer.text");
        imgbtnGenerateReportOEMCostumer.setName("btnServiceTabGenerateReportOEMCostumer");
        imgbtnGenerateReportOEMCostumer.setEnabled(false);
        imgbtnGenerateReportOEMCostumer.setText("EBikeServiceTab.imgbtnGenerateReport.OEM.Customer.text");
        imgbtnGenerateReportOEMCostumer.setToolTipText(generateReportToolTipText);
        imgbtnGenerateReportOEMCostumer.addActionListener(e -> onImgbtnGenerateReportOEMCostumerActionEvent());
        panelTopButtons.add(imgbtnGenerateReportOEMCostumer);

        // Generate IBD Report dealer
        imgbtnGenerateReportIBDDealer = new LabeledImageButton(GENERATE_REPORT_IMAGE, "EBikeServiceTab.imgbtnGenerateReport.IBD.Dealer.text");
        imgbtnGenerateReportIBDDealer.setName("btnServiceTabGenerateReportIBDDealer");
        imgbtnGenerateReportIBDDealer.setEnabled(false);
        imgbtnGenerateReportIBDDealer.setText("EBikeServiceTab.imgbtnGenerateReport.IBD.Dealer.text");
        imgbtnGenerateReportIBDDealer.setToolTipText(generateReportToolTipText);
        imgbtnGenerateReportIBDDealer.addActionListener(e -> onImgbtnGenerateReportIBDDealerActionEvent());
        panelTopButtons.add(imgbtnGenerateReportIBDDealer);

        // Generate IBD Report Customer
        imgbtnGenerateReportIBDCostumer = new LabeledImageButton(GENERATE_REPORT_IMAGE, "EBikeServiceTab.imgbtnGenerateReport.IBD.Customer.text");
        imgbtnGenerateReportIBDCostumer.setName("btnServiceTabGenerateReportIBDCostumer");
        imgbtnGenerateReportIBDCostumer.setEnabled(false);
        imgbtnGenerateReportIBDCostumer.setText("EBikeServiceTab.imgbtnGenerateReport.IBD.Customer.text");
        imgbtnGenerateReportIBDCostumer.setToolTipText(generateReportToolTipText);
        imgbtnGenerateReportIBDCostumer.addActionListener(e -> onImgbtnGenerateReportIBDCostumerActionEvent());
        panelTopButtons.add(imgbtnGenerateReportIBDCostumer);

        // Generate CRM Digital Report
        imgbtnCrmDigitalReport = new LabeledImageButton("crm-digital-report.png", "EBikeMainTabbed.serviceTab.text");
        imgbtnCrmDigitalReport.setName("btnCrmDigitalReport");
        imgbtnCrmDigitalReport.addActionListener(e-> onImgbtnCrmDigitalReportActionEvent());
        imgbtnCrmDigitalReport.setEnabled(false);
        imgbtnCrmDigitalReport.setToolTipText(BUNDLE.getString("Crm.ImageButton.Tooltip"));
        imgbtnCrmDigitalReport.setVisible(false); // Turn off for the first time. Re-enable if conditions are met
        panelTopButtons.add(imgbtnCrmDigitalReport);

        // reset sensor Button
        imgbtnResetSensortest = new ImageButton("reset-sensortest.png");
        imgbtnResetSensortest.setName("btnResetSensortest");
        imgbtnResetSensortest.addActionListener(e -> onImgbtnResetSensortestActionEvent());
        imgbtnResetSensortest.setEnabled(false);
        // Starts hidden; buttonStateChanged shows it when the controller reports the
        // reset-sensortest function as visible.
        imgbtnResetSensortest.setVisible(false);
        imgbtnResetSensortest.setToolTipText(BUNDLE.getString("EBikeServiceTab.imgbtnResetSensortest.toolTipText"));
        panelTopButtons.add(imgbtnResetSensortest);

        // clear statistics button
        imgbtnClearStatistics = new ImageButton("clear-statistics.png");
        imgbtnClearStatistics.setName("btnClearStatistics");
        imgbtnClearStatistics.addActionListener(e -> onImgbtnClearStatisticsActionEvent());
        imgbtnClearStatistics.setEnabled(false);
        imgbtnClearStatistics.setToolTipText(BUNDLE.getString("EBikeServiceTab.imgbtnClearStatistics.toolTipText"));
        panelTopButtons.add(imgbtnClearStatistics);

        // disable battery Button
        imgbtnDisableBattery = new ImageButton("btn_disable_battery.png");
        imgbtnDisableBattery.setName("btnDisableBattery");
        // Starts hidden; its visibility is not set by buttonStateChanged but by
        // validateButtonStates, which shows it only while a battery subtab is selected.
        imgbtnDisableBattery.setVisible(false);
        imgbtnDisableBattery.setEnabled(false);
        imgbtnDisableBattery.setToolTipText(BUNDLE.getString("DisableBattery.function.not.available"));
        imgbtnDisableBattery.addActionListener(e -> onImgbtnDisableBatteryActionEvent());
        panelTopButtons.add(imgbtnDisableBattery);

        // ebike disabler button
        imgbtnEbikeDisabler = new ImageButton("reset-drive-unit.png");
        imgbtnEbikeDisabler.setName("btnEbikeDisabler");
        imgbtnEbikeDisabler.setVisible(true);
        imgbtnEbikeDisabler.setEnabled(false);
        imgbtnEbikeDisabler.setToolTipText(BUNDLE.getString("EbikeDisabler.ImageButton.Tooltip"));
        imgbtnEbikeDisabler.addActionListener(e -> onImgbtnEbikeDisablerActionEvent());
        panelTopButtons.add(imgbtnEbikeDisabler);
    }

    /**
     * Sends the deactivation request to the first battery, reads back its deactivation state and
     * reloads the battery table. Returns true only when the request response was positive and the
     * read-back state is the string TRUE; a positive request whose read-back state is anything
     * else returns false. In BCT mode the caller opens the extended session before and restores
     * the default session after this call.
     */
    private boolean disableBattery() {

        ComplexResponse deactivateResponse = communicationManager.getBms1Com().deactivateBattery();
        String batteryDeactivationState = communicationManager.getBms1Com().readBatteryDeactivationState().toString();
        boolean deactivated = StringUtils.equals(batteryDeactivationState, "TRUE");
        subtabBaPa.fillTable(true);
        return deactivateResponse.isPositive() && deactivated; // if something is differing result should be false
    }

    /**
     * Builds a modal warning with a confirm checkbox that toggles the Deactivate button; both
     * buttons use onButtonActionEvent to set themselves as the option pane's value. The options
     * are ordered Deactivate then Cancel with Cancel as the initial value, and the caller treats a
     * result of 0, the index of Deactivate, as confirmation.
     */
    private int showBatteryDeactivationDialog() {
        // Create "Deactivate" button
        JButton okayButton = new JButton(BUNDLE.getString("Button.Text.Deactivate"));
        okayButton.setEnabled(false);
        okayButton.addActionListener(this::onButtonActionEvent);

        // Create "Cancel" button
        JButton cancelButton = new JButton(BUNDLE.getString("EBikeReportDialog.cancelButton.text"));
        cancelButton.setEnabled(true);
        cancelButton.addActionListener(this::onButtonActionEvent);
        cancelButton.requestFocusInWindow(); // give default focus to cancel button

        // Define the dialog text and the "Confirm" checkbox
        JCheckBox confirmBox = new JCheckBox(BUNDLE.getString("EBikeServiceTab.imgbtnDisableBattery.warningDialogCheckBoxText"));
        confirmBox.setForeground(Color.red);
        confirmBox.setSelected(false);
        confirmBox.setOpaque(false);
        // Deactivate becomes clickable only while the checkbox is ticked; unticking it disables
        // the button again.
        confirmBox.addActionListener(e ->  okayButton.setEnabled(confirmBox.isSelected()));

        Object[] params = {BUNDLE.getString("EBikeServiceTab.imgbtnDisableBattery.warningDialogText"), confirmBox};
        Object[] options = {okayButton, cancelButton}; // Merge buttons into the option pane

        // Show dialog modally
        return TestableJOptionPane.showOptionDialog(params, BUNDLE.getString("EBikeServiceTab.DisableBattery"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
    }

    /**
     * Walks up the parent chain from a component until it reaches the enclosing JOptionPane,
     * recursing once per container level between the two.
     */
    private JOptionPane getOptionPane(JComponent parent) {
        return !(parent instanceof JOptionPane) ? getOptionPane((JComponent)parent.getParent()) : (JOptionPane)parent;
    }

    /**
     * Sets the enable state of all buttons of the service tab.
     * @param disable whether to disable buttons or not
     */
    public void disableButtons(boolean disable) {
        // disable service function buttons
        buttonChangeEvent.setDisabled(disable);
    }

    /**
     * Clears the data of every subtab whether or not its ECU is connected, except eShift, which is
     * cleared only while an eShift is reported connected. Used before every full read and when the
     * HMI disconnects.
     */
    public void clearAllTables() {
        LOGGER.trace("Clear DU service data");
        subtabDU.clear();
        LOGGER.trace("Clear HMI service data");
        subtabHMI.clear();
        LOGGER.trace("Clear BBP1 service data");
        subtabBaPa.clear();
        LOGGER.trace("Clear BBP2 service data");
        subtabBBP2.clear();
        LOGGER.trace("Clear ABS service data");
        subtabAbs.clear();
        LOGGER.trace("Clear BCT service data");
        subtabBCT.clear();
        LOGGER.trace("Clear BCS service data");
        subtabBCS.clear();
        if (bikeIdentification.isEshiftConnected()) {
            LOGGER.trace("Clear EShift service data");
            subtabEShift.clear();
        }
    }

    /**
     * Sets the default tables related to current GUI mode.
     */
    private void setDefaultTables() {

        // Raised before rebuilding so the change events fired by removeAll and addTab are ignored
        // by onTabChange. EBIKE and BCS mode show HMI, DU and the first battery, plus the BCS tab
        // only in BCS mode; BCT mode shows BCT and the first battery; any other mode leaves the
        // pane as it was. The battery tab's title and tooltip come from the first battery's
        // component type.
        rebuildGUI = true;

        if (guiManager.isGuiInMode(GuiManager.GuiMode.EBIKE) || guiManager.isGuiInMode(GuiManager.GuiMode.BCS)) {
            subtabHMI.getUdamPanel()[0].setVisible(bikeIdentification.getHmiIdentification().getComponentType().isNyon());
            serviceTabbedPane.removeAll();
            serviceTabbedPane.addTab(BUNDLE.getString("EBikeServiceTab.TAB_HMI"), null, subtabHMI, BUNDLE.getString("EBikeServiceTab.Tab_HMI.toolTipText"));
            subtabHMI.populateDefaultTable();
            serviceTabbedPane.addTab(BUNDLE.getString("EBikeServiceTab.TAB_DU"), null, subtabDU, BUNDLE.getString("EBikeServiceTab.Tab_DU.toolTipText"));
            subtabDU.populateDefaultTable();
            serviceTabbedPane.addTab(mapBatteryLabel(bikeIdentification.getBms1Identification().getComponentType()), null, subtabBaPa, mapBatteryTooltip(bikeIdentification.getBms1Identification().getComponentType()));
            subtabBaPa.populateDefaultTable();
            if (guiManager.isGuiInMode(GuiManager.GuiMode.BCS)) {
                serviceTabbedPane.addTab(BUNDLE.getString("EBikeServiceTab.TAB_BCS"), null, subtabBCS,BUNDLE.getString("EBikeServiceTab.Tab_BCS.toolTipText"));
                subtabBCS.populateDefaultTable();
            }

        } else if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
            serviceTabbedPane.removeAll();
            serviceTabbedPane.addTab(BUNDLE.getString("EBikeServiceTab.TAB_BCT"), null, subtabBCT, BUNDLE.getString("EBikeServiceTab.Tab_BCT.toolTipText"));
            subtabBCT.populateDefaultTable();
            ComponentType bmsType = bikeIdentification.getBms1Identification().getComponentType();
            serviceTabbedPane.addTab(mapBatteryLabel(bmsType), null, subtabBaPa, mapBatteryTooltip(bmsType));
            subtabBaPa.populateDefaultTable();
        }

        // Tooltips and button states are refreshed before rebuildGUI is cleared;
        // validateButtonStates sees whichever subtab addTab left selected.
        adjustTooltipTexts();
        validateButtonStates();
        rebuildGUI = false;
    }

    /**
     * Maps each unit kind to the subtabs showing values in it: distance and speed refill DU and
     * HMI, circumference refills only DU, temperature refills both battery subtabs. An unknown
     * unit is only logged and nothing is refreshed.
     */
    public void onUnitChangeEvent(UnitChangeEvent event) {

        TableEvaluatorImpl.Unit unit = event.getUnit();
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
        }
    }

    /**
     * Refreshes the table after a distance unit change.
     */
    public void refreshAfterDistanceUnitChanged() {
        // Each refresh method posts its fillTable(false) calls to the EDT, so they can be called
        // from any thread.
        EventQueue.invokeLater(() -> {
            subtabDU.fillTable(false);
            subtabHMI.fillTable(false);
        });
    }

    /**
     * Refreshes the table after a temperature unit change.
     */
    public void refreshAfterTemperatureUnitChanged() {
        EventQueue.invokeLater(() -> {
            subtabBaPa.fillTable(false);
            subtabBBP2.fillTable(false);
        });
    }

    /**
     * Refreshes the DU table after a circumference unit change.
     */
    public void refreshAfterCircumferenceUnitChanged() {
        EventQueue.invokeLater(() -> subtabDU.fillTable(false));
    }

    /**
     * Refreshes the table after a speed unit change.
     */
    public void refreshAfterSpeedUnitChanged() {
        EventQueue.invokeLater(() -> {
            subtabDU.fillTable(false);
            subtabHMI.fillTable(false);
        });
    }

    /**
     * Callback from serviceTabBtnStateController that copies its enabled and visible flags into
     * each button. The disable-battery button only gets its enabled state and tooltip here, since
     * its visibility follows the selected subtab in validateButtonStates; its tooltip names the
     * function while enabled and says it is unavailable otherwise.
     */
    @Override
    public void buttonStateChanged(ServiceTabBtnStateController state) {
        imgbtnLoadConfigFromBike.setEnabled(state.isLoadConfigEnabled());
        imgbtnClearCode.setEnabled(state.isClearCodeEnabled());
        imgbtnClearStatistics.setEnabled(state.isClearStatisticsEnabled());
        imgbtnClearStatistics.setVisible(state.isClearStatisticsVisible());
        imgbtnGenerateReportIBDCostumer.setEnabled(state.isIbdCustomerReportEnabled());
        imgbtnGenerateReportIBDCostumer.setVisible(state.isIbdCustomerReportVisible());
        imgbtnGenerateReportIBDDealer.setEnabled(state.isIbdReportEnabled());
        imgbtnGenerateReportIBDDealer.setVisible(state.isIbdReportVisible());
        imgbtnGenerateReportOEMCostumer.setEnabled(state.isOemCustomerReportEnabled());
        imgbtnGenerateReportOEMCostumer.setVisible(state.isOemCustomerReportVisible());
        imgbtnGenerateReportOEMService.setEnabled(state.isOemReportEnabled());
        imgbtnGenerateReportOEMService.setVisible(state.isOemReportVisible());
        imgbtnGenerateReportOEMService.setEnabled(state.isOemReportEnabled());
        imgbtnGenerateReportOEMService.setVisible(state.isOemReportVisible());
        imgbtnCrmDigitalReport.setEnabled(state.isCrmDigitalReportEnabled());
        imgbtnCrmDigitalReport.setVisible(state.isCrmDigitalReportVisible());
        imgbtnResetSensortest.setEnabled(state.isResetSensortestEnabled());
        imgbtnResetSensortest.setVisible(state.isResetSensortestVisible());
        imgbtnDisableBattery.setEnabled(state.isDisableBatteryEnabled());
        imgbtnEbikeDisabler.setEnabled(state.isEbikeDisablerEnabled());
        imgbtnEbikeDisabler.setVisible(state.isEbikeDisablerVisible());
        imgbtnDisableBattery.setToolTipText((state.isDisableBatteryEnabled()) ? BUNDLE.getString("EBikeServiceTab.DisableBattery") : BUNDLE.getString("DisableBattery.function.not.available"));
    }

    /**
     * Switches the load-config and clear-code tooltips between the BCT-specific texts and the
     * default ones according to the current GUI mode.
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
     * Reads all history slots from the DU and flattens them into date and odometer strings. A
     * unit_distance setting equal to "1" selects miles; any other value, including a missing one,
     * selects kilometres. A missing settings configuration propagates as
     * ConfigurationNotFoundException, which setUpReportDto turns into an empty history.
     */
    private List<String> readServiceIntervalDataForReport() throws ConfigurationNotFoundException {
        String unitDistance = SettingsFactory.getInstance().getGlobalSettings().getProperty("unit_distance");
        boolean convertOdometerToMiles = "1".equalsIgnoreCase(unitDistance);
        List<String> serviceData = new ArrayList<>();
        for (int index = 0; index < MAX_ENTRIES_SERVICE_HISTORY; index++) {
            readServiceIntervallData(serviceData, convertOdometerToMiles, index);
        }
        return serviceData;
    }

    /**
     * Appends the slot's date and odometer only when the response is positive and its date differs
     * from "2000-00-00"; other slots add nothing. The odometer is divided by 1000 and formatted
     * with one decimal in the default locale, for example 12500 gives "12.5 km"; for miles the
     * quotient first goes through ConverterUtil.kilometerToMileWithoutRounding and gets the suffix
     * mi. A missing parameter is logged.
     */
    private void readServiceIntervallData(List<String> serviceData, boolean convertOdometerToMiles, int index) {
        ComplexResponse response = communicationManager.getDuCom().readServiceHistoryByIndex(String.valueOf(index));
        try {
            if (response.isPositive() && !StringUtils.equals(response.getParameterByName("date").getValue(), "2000-00-00")) {
                serviceData.add(response.getParameterByName("date").getValue());
                if (convertOdometerToMiles) {
                    serviceData.add(String.format("%.1f mi",
                            ConverterUtil.kilometerToMileWithoutRounding(Double.parseDouble(response.getParameterByName("odometer").getValue()) / 1000.0)));
                } else {
                    serviceData.add(String.format("%.1f km",
                            Double.parseDouble(response.getParameterByName("odometer").getValue()) / 1000.0));
                }
            }
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("Error reading and parsing service interval data", ex);
        }
    }

    /**
     * Stop all cyclic reads for HMI and ABS
     */
    public void stopAllCyclicDataReader()
    {
        // Called at the start of each reading pass and when the HMI disconnects;
        // updateCyclicDataReaderStates restarts the reader that matches the selected subtab.
        subtabHMI.stopReadingCyclicData();
        subtabAbs.stopReadingCyclicData();
    }

    /**
     * Only a WRITE_TO_BIKE action leads to a new read of the service data through
     * onConfigurationWriteToBike; other actions are only logged.
     */
    @Override
    public void onBikeConfigurationChanged(BikeConfigurationChangedEvent event) {
        LOGGER.debug("BikeConfigurationChangedEvent received: '{}'", event);

        if (event.getAction() == BikeConfigurationChangedEvent.Action.WRITE_TO_BIKE) {
            onConfigurationWriteToBike();
        }
    }

    /**
     * System connect and reconnect share one path. After the switch the button controller is
     * informed of every event, including actions the switch ignores.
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
            default:
                break;
        }
        serviceTabBtnStateController.validateOnHardwareConnectionChanged(event);
    }

    @Override
    public void onContainerConfigurationChanged(ContainerConfigurationChangedEvent event) {
        LOGGER.debug("ContainerConfigurationChangedEvent received: '{}'", event);
    }

    /**
     * Datapool notification: only the DU table is refilled, posted to the EDT.
     */
    @Override
    public void onDatapoolUpdated() {
        EventQueue.invokeLater(() -> subtabDU.fillTable(false));
    }

    /**
     * EBIKE and BCT rebuild the whole tab set, and EBIKE also resets the HMI tab title and
     * tooltip. BCS only appends the BCS tab to the tabs already present and fills its default
     * table; other modes leave the pane unchanged.
     */
    @Override
    public void onGuiModeChanged(GuiManager.GuiMode newMode, GuiManager.GuiMode oldMode) {
        switch (newMode) {
            case EBIKE:
                setDefaultTables();
                adjustHmiLabel();
                break;
            case BCT:
                setDefaultTables();
                break;
            case BCS:
                serviceTabbedPane.addTab(BUNDLE.getString("EBikeServiceTab.TAB_BCS"), null, subtabBCS, BUNDLE.getString("EBikeServiceTab.Tab_BCS.toolTipText"));
                subtabBCS.populateDefaultTable();
                break;
            default:
                break;
        }
    }

    /**
     * Task-queue callback for reads queued by delegateServiceParameterReadingToTaskQueue; it
     * clears the READ_SERVICE_PARAMS process flag that method set.
     */
    @Override
    public void onExecutionFinished(TaskCompletionEvent event) {
        ApplicationProcessManager.getInstance().setProcessState(ApplicationProcessManager.ApplicationProcess.READ_SERVICE_PARAMS, false);
    }

    private void abortReportGeneration(File tmpReport) {
        eBikeApplication.showStatusError(BUNDLE.getString("EBikeStatus.SAVE_REPORT_ERROR"));
        FileUtils.deleteQuietly(tmpReport);
    }

    public ServiceParameterDatapool getServiceParameterDatapool() {
        return serviceParameterDatapool;
    }

    /**
     * Declares the PDF sections in order, adds the service interval table unless the system type
     * is CLASSIC_PLUS, and starts generation with generateAndSave while impl still holds no device
     * data. The returned Future goes to the consumer so the dialog flow can cancel it;
     * readServiceDataFromDevice then fills impl, and waitForComplete blocks until generation ends.
     */
    private void createPdfReport(ReportType reportType, File file, Consumer<Future> reportTaskFutureConsumer) {

        LOGGER.trace("{} createPdfReport({}, {})", LOG_MARKER_FOR_REPORT, reportType, file);
        ServiceReportGeneratorDataImpl impl = new ServiceReportGeneratorDataImpl();
        PdfReportGenerator pdfGenerator = ReportFactory.builder().pdfReportGenerator();

        // pdf report document building

        pdfGenerator.createDocument(impl, reportType)
            .writeGeneralTable()
            .writeEBikeTable()
            .writeComponentTable()
            .writeErrorTable()
            .writeSettingsTable()
            .writeStatisticsTable()
            .writeEnergyUsedTable()
            .writeUdamChartTable()
            .writeServiceProtocolList();

        if (!bikeIdentification.getSystemType().equals(Constants.SystemType.CLASSIC_PLUS)) {
            pdfGenerator.writeServiceIntervalTable();
        }
        pdfGenerator.writeServiceTable();

        // start async report generation

        LOGGER.trace("{} createPdfReport({}, {}) - generateAndSave", LOG_MARKER_FOR_REPORT, reportType, file);
        Future future = pdfGenerator.generateAndSave(impl, file);
        reportTaskFutureConsumer.accept(future);

        // read service data from device

        LOGGER.trace("{} createPdfReport({}, {}) - read required data", LOG_MARKER_FOR_REPORT, reportType, file);
        readServiceDataFromDevice(impl);

        // wait for complete report generation
        LOGGER.trace("{} createPdfReport({}, {}) - wait for complete", LOG_MARKER_FOR_REPORT, reportType, file);
        pdfGenerator.waitForComplete();
    }

    /**
     * Same three-phase flow as createPdfReport with the diagnostic generator: lay out the sections
     * (BCT and battery error tables in BCT mode, the e-bike tables otherwise, then the service
     * table), start generateAndSave and hand over its Future, fill impl from device and tables,
     * then block in waitForComplete.
     */
    private void createDiagnosticReport(ReportType reportType, File file, Consumer<Future> reportTaskFutureConsumer) {

        LOGGER.trace("{} createDiagnosticReport({}, {})", LOG_MARKER_FOR_REPORT, reportType, file);
        ServiceReportGeneratorDataImpl impl = new ServiceReportGeneratorDataImpl();
        DiagnosticReportGenerator rtfGenerator = ReportFactory.builder().diagnosticReportGenerator();

        // diagnostic report document building

        rtfGenerator.createDocument(impl, reportType).addTitle();
        if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
            writeBctRtfReport(rtfGenerator);
        } else {
            writeEbikeRtfReport(rtfGenerator, bikeIdentification.isBms2Connected());
        }
        rtfGenerator.writeServiceTable();

        // start async report generation

        LOGGER.trace("{} createDiagnosticReport({}, {}) - generateAndSave", LOG_MARKER_FOR_REPORT, reportType, file);
        Future future = rtfGenerator.generateAndSave(impl, file);
        reportTaskFutureConsumer.accept(future);

        // read service data from device

        LOGGER.trace("{} createDiagnosticReport({}, {}) - read required data", LOG_MARKER_FOR_REPORT, reportType, file);
        readServiceDataFromDevice(impl);

        // wait for complete report generation

        LOGGER.trace("{} createDiagnosticReport({}, {}) - wait for complete", LOG_MARKER_FOR_REPORT, reportType, file);
        rtfGenerator.waitForComplete();
    }

    /**
     * Fills the report data through setUpReportDto and logs how long it took; this is where a
     * report's device reads happen, on the thread running generateReport.
     */
    private void readServiceDataFromDevice(ServiceReportGeneratorData data) {

        // set up ServiceReportDto from service data tables

        Stopwatch watch1 = new Stopwatch();
        watch1.start();
        setUpReportDto(data);
        watch1.stop();

        LOGGER.trace("Read data: setUpReportDto {} ms", watch1.getMillisecondsElapsed());
    }

    /**
     * Returns true without asking when no connected ECU has an empty diagnosis table or a negative
     * response. Otherwise it asks whether to continue with incomplete data, No being the default,
     * and returns true only for YES_OPTION; any other answer yields false.
     */
    private boolean checkDataForReport() {

        if(isSomeTableEmpty() || hasAnTableNegativResponse()) {
            String message = BUNDLE.getString("EBikeReport.incompleteData.text");
            String title = BUNDLE.getString("EBikeReport.incompleteData.title");
            String [] dialogOptions = new String[2];
            dialogOptions [0] = BUNDLE.getString("JOptionPane.Yes");
            dialogOptions [1] = BUNDLE.getString("JOptionPane.No");

            int response = TestableJOptionPane.showOptionDialog(message, title, JOptionPane.YES_NO_OPTION,    JOptionPane.WARNING_MESSAGE,
                           null, dialogOptions, dialogOptions[1]);
            if (response != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the SwingWorker first, so data reading and report building run in the background
     * while the user answers the incomplete-data question and picks the target file. When a file
     * is confirmed, the report progress dialog opens and the worker's done() closes it. When the
     * user declines or cancels, the worker is cancelled with interruption and the generator Future
     * in reportTaskFuture is cancelled too.
     */
    private void generateReportWithDialog(ReportType reportType) {


        ReportData<File> reportFile = ReportFactory.builder().data();
        // Receives the generator's Future through generateReport's Consumer parameter, which lets
        // this method cancel the report started inside the worker.
        FutureHolder reportTaskFuture = new FutureHolder(); // allow holding a cancelable report generation Future
        // Start reading service data in background
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground()  {
                LOGGER.trace("generateReportWithDialog({}) - doInBackground()", reportType);
                generateReport(reportType, reportFile, reportTaskFuture);
                return null;
            }

            // Runs on the EDT once the worker ends, whether it finished, failed or was cancelled,
            // and closes the progress dialog if one is open.
            protected void done() {
                LOGGER.trace("generateReportWithDialog({}) - done", reportType);
                closeReportProgressDialog();
            }
        };
        LOGGER.trace("generateReportWithDialog({}) - start report build", reportType); // Button click starts background thread
        // Start report generation asynchronously.
        // Report will be filled up with service data which will be read by the doInBackground() method in asynchronous thread.
        // once done the target report file will be stored by the generateReport() method in doInBackground() above and the done() method closes the progress dialog.
        worker.execute();
        // If required data is incomplete, the user is asked whether to generate the report anyway.
        boolean isReportDataOk=true;
        // A declined data check skips the save dialog and falls through to the cancellation at the
        // end of the method.
        if(!checkDataForReport()) {
            isReportDataOk=false;
        }
        String defaultReportFileName = getServiceReportName(bikeIdentification.getBikeId(), reportType);
        // Display save dialog and let user select target location and file name
        if(isReportDataOk && showReportFileChooseDialog(reportFile, defaultReportFileName)) {
            // Here if the user selected a target file
            LOGGER.trace("generateReportWithDialog({}) - FileChooseDialog completed", reportType);
            // Show report progress dialog and wait for worker's done() method being called.
            showReportProgressDialog();
            return;
        }
        LOGGER.trace("generateReportWithDialog({}) - FileChooseDialog canceled", reportType);
        // Here, if file choose dialog was canceled or user declined a report without all data.
        // We should cancel the background thread, cause it is not required anymore.
        worker.cancel(true);
        // Also we should cancel the asynchronous report generation, cause we will not store the report in file.
        reportTaskFuture.cancel();
    }

    /**
     * Builds the report into a temporary file named tmpReport_*.data: CUSTOMER reports use the PDF
     * generator, every other type the diagnostic generator. The temp file is moved to the chosen
     * file only when one was set and the connected component count is unchanged; otherwise a
     * warning is shown. Any exception is logged and shown as a save error, and the finally block
     * deletes the temp file, which no longer exists after a successful move.
     */
    private void generateReport(ReportType reportType, ReportData<File> file, Consumer<Future> reportTaskFutureConsumer) {
        Stopwatch watch = new Stopwatch();
        watch.start();
        LOGGER.info("generateReport(): Button click to save report for {}, {}", rightsManagerImpl.getUserLevel(), reportType.getTypeName());
        File tmpReport = null;

        try {
            // create temp report
            tmpReport = File.createTempFile("tmpReport_", ".data");

            // Counted before building and again after waitForComplete returns; for example a count
            // of 4 before and 3 after, when a component drops off during the device reads, leads
            // to the warning instead of storing the report.
            int connectedComponentsCountBeforeExecution = bikeIdentification.getAllConnectedComponentTypes().size();

            if (reportType == ReportType.CUSTOMER) {
                createPdfReport(reportType, tmpReport, reportTaskFutureConsumer);
            } else {
                createDiagnosticReport(reportType, tmpReport, reportTaskFutureConsumer);
            }

            int connectedComponentsCountAfterExecution = bikeIdentification.getAllConnectedComponentTypes().size();

            watch.stop();
            LOGGER.trace("PDF Report from Button press to select a destination took {}ms", watch.getMillisecondsElapsed());

            // Check if connected ECUs have changed
            if (connectedComponentsCountBeforeExecution == connectedComponentsCountAfterExecution) {
                // store report in user's selected file
                if(file.getValue() != null) {
                    // FileUtils.moveFile throws when the target already exists; that exception
                    // lands in the catch block and is shown as a save error.
                    FileUtils.moveFile(tmpReport, file.getValue());
                    eBikeApplication.showStatusInfo(BUNDLE.getString("EBikeStatus.SAVE_REPORT") + ": " + file.getValue());
                }
            } else {
                // abort report generation
                String message = BUNDLE.getString("EBikeReport.generatingProblem")
                                + "\n" + BUNDLE.getString("EBikeReport.checkUsbTryAgain");
                TestableJOptionPane.showMessageDialog(message, BUNDLE.getString("EBikeReport.incompleteData.title"),
                        JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to create a report of type {}", reportType, e);
            eBikeApplication.showStatusError(BUNDLE.getString("EBikeStatus.SAVE_REPORT_ERROR"));
        } finally {
            // remove temporary report file
            FileUtils.deleteQuietly(tmpReport);
        }
    }

    /**
     * Builds the default file name from today's date in yyyyMMdd form and the sanitized bike id.
     * IBD users get _Service_IBD_ or _Customer_IBD_ between them; other users get _Customer_ for
     * customer reports and a plain underscore for service reports, for example
     * yyyyMMdd_Customer_AB_12.pdf. A null bikeID leaves the id part empty, and a ReportType other
     * than SERVICE or CUSTOMER yields null.
     */
    public String getServiceReportName(String bikeID, ReportType reportType) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        Date myDate = new Date();
        String dateString = fmt.format(myDate);
        String reportName = null;
        String parsedBikeId = "";
        if(null != bikeID) {
            parsedBikeId = parseBikeID(bikeID);
        }
        if (rightsManagerImpl.isUserInLevel(UserLevel.IBD)) {
            if(ReportType.SERVICE == reportType) {
                reportName = dateString + "_Service_IBD_" + parsedBikeId + ".pdf";
            }
            if(ReportType.CUSTOMER == reportType) {
                reportName = dateString + "_Customer_IBD_" + parsedBikeId + ".pdf";
            }

        } else {
            if(ReportType.SERVICE == reportType) {
                reportName = dateString + "_" + parsedBikeId + ".pdf";
            }
            if(ReportType.CUSTOMER == reportType) {
                reportName = dateString + "_Customer_" + parsedBikeId + ".pdf";
            }
        }
        LOGGER.info("getServiceReportName(): Create report file name -> {}", reportName);
        return reportName;
    }

    /**
     * Replaces each character of INVALID_CHARS with an underscore, then every control character,
     * then everything outside printable ASCII, so "AB:12/3.x" becomes "AB_12_3_x" and a non-ASCII
     * letter also becomes an underscore. bikeID must not be null; getServiceReportName checks this
     * before calling.
     */
    public static String parseBikeID(String bikeID) {
        // replace invalid characters
        for (char invalidChar : INVALID_CHARS) {
            if(bikeID.contains(String.valueOf(invalidChar))) {
                bikeID = bikeID.replace(invalidChar,'_');
            }
        }

        // Make sure file name is valid
        String noControlChar = bikeID.replaceAll("\\p{Cntrl}", "_");
        return noControlChar.replaceAll("[^\\p{Print}]", "_");
    }

    /**
     * Shows a save dialog over the service pane, preset to the default name and a PDF filter. On
     * approve it stores the selected file in the holder and returns true; on any other result it
     * stores null and returns false. The selected file is stored as chosen, without adding an
     * extension.
     */
    private boolean showReportFileChooseDialog(ReportData<File> file, String defaultReportFileName) {

        LOGGER.trace("Open service report file choose dialog");

        JFileChooser fc = CustomFileChooser.getCustomFileChooser();
        File defaultFile = new File(defaultReportFileName);
        fc.setSelectedFile(defaultFile);

        FileNameExtensionFilter pdfFilter = new FileNameExtensionFilter("Portable Document Format (.pdf)", "pdf");
        fc.setFileFilter(pdfFilter);

        int returnVal = fc.showSaveDialog(serviceTabbedPane);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            file.setValue(fc.getSelectedFile());
            return true;
        }

        file.setValue(null);
        return false;
    }

    private void showReportProgressDialog() {

        // Keeps a second call from opening another dialog while one is still showing.
        if (reportProgressDlg == null) {
            LOGGER.debug("Open service report progress dialog");
            reportProgressDlg = new ReportProgressDialog();
            reportProgressDlg.showReportProgressDialog();
        }
    }

    private void closeReportProgressDialog() {

        if (reportProgressDlg != null) {
            LOGGER.debug("Close service report progress dialog");
            reportProgressDlg.closeReportProgressDialog();
            reportProgressDlg = null;
        }
    }

    /**
     * Collects the report content into one ServiceReportDto and, after each group, copies that
     * group into data with the matching ReportFactory set...FromDto call, while the generator
     * started by generateAndSave is already running. Groups in order: general and user settings,
     * error-code filter and charts, bike identification, diagnosis and error-code tables of every
     * subtab, DU service-interval due date, nominal energy, eMTB flag, service-configuration
     * visibility and service history.
     */
    private void setUpReportDto(ServiceReportGeneratorData data) {

        // general

        ServiceReportDto dto = new ServiceReportDto(new JTableToDtoConverterImpl())
            .setLocale(I18NUtil.getLocale())
            .setDisplayVersion(ConfigUtil.getDisplayVersion())
            .setDataPath(SettingsFactory.getInstance().getDataPath())
            .setCompanyName(getGlobalProperty("settings_userdata_companyName"))
            .setCustomerNumber(getGlobalProperty("settings_userdata_customerNumber"))
            .setCustomerEmail(getGlobalProperty("settings_userdata_customerEMail"))
            .setCustomerAddress(getGlobalProperty("settings_userdata_customerAddress"))
            .setCustomerPhoneNumber(getGlobalProperty("settings_userdata_customerPhoneNumber"))
            .setCustomerWebSite(getGlobalProperty("settings_userdata_customerWebsite"));

        ReportFactory.setGeneralValuesFromDto(data, dto);
        LOGGER.trace("Read data: setGeneralValuesFromDto");

        // filter error codes from general error log

        dto.setErrorCodeFilter(new StandardErrorCodeFilterImpl())
            .setUnitDistance(getGlobalProperty("unit_distance"))
            .setUdamChart(subtabHMI.getUdamPanel()[1].getChart())
            .setPieChartAssistModes(subtabDU.getPnlStatisticsData().getChartForServiceReport());
        ReportFactory.setServiceGeneralValuesFromDto(data, dto);

        LOGGER.trace("Read data: setServiceGeneralValuesFromDto");
        // read bike identification

        dto.setBikeIdentification(bikeIdentification);
        ReportFactory.setBikeIdentificationFromDto(data, dto);
        LOGGER.trace("Read data: setBikeIdentificationFromDto");
        // read diagnosis and error code tables of all subtabs

        dto.addDUDiagnosis(subtabDU.getDiagnosisTable())
            .addHMIDiagnosis(subtabHMI.getDiagnosisTable())
            .addBMSDiagnosis(subtabBaPa.getDiagnosisTable())
            .addBCTDiagnosis(subtabBCT.getDiagnosisTable())
            .addBCSDiagnosis(subtabBCS.getDiagnosisTable())
            .addBBP2Diagnosis(subtabBBP2.getDiagnosisTable())
            .addAbsDiagnosis(subtabAbs.getDiagnosisTable())
            .addEshift(subtabEShift.getDiagnosisTable())
            .addDUErrorCode(subtabDU.getErrorCodeTable())
            .addHMIErrorCode(subtabHMI.getErrorCodeTable())
            .addBMSErrorCode(subtabBaPa.getErrorCodeTable())
            .addBBP2ErrorCode(subtabBBP2.getErrorCodeTable())
            .addBCTErrorCode(subtabBCT.getErrorCodeTable())
            .addBCSErrorCode(subtabBCS.getErrorCodeTable())
            .addAbsErrorCode(subtabAbs.getErrorCodeTable());
        // Tables of all subtabs are passed in, including cleared ones of ECUs that are not
        // connected; the eShift subtab contributes only its diagnosis table.
        ReportFactory.setTableValuesFromDto(data, dto);
        LOGGER.trace("Read data: setTableValuesFromDto");

        // read service interval due date from DU if present

        String[] serviceIntervalDueData = {"",""};
        if (bikeIdentification.isDuConnected()) {
            ComplexResponse response = communicationManager.getDuCom().readServiceIntervalDueData();
            if(response.isPositive()) {
                try {
                    serviceIntervalDueData[0] = response.getParameterByName("date").getValue();
                    serviceIntervalDueData[1] = response.getParameterByName("odometer").getValue();
                } catch (ComplexResponse.DataAccessException ex) {
                    LOGGER.error("Error reading and parsing service interval due data from ComplexResponse", ex);
                }
            } else {
                LOGGER.error("Negative response reading service interval due data");
            }
        }
        dto.setServiceIntervalDueDate(serviceIntervalDueData);
        ReportFactory.setServiceIntervalDueDateFromDto(data, dto);
        LOGGER.trace("Read data: setServiceIntervalDueDateFromDto");
        // read and set nominal energy for BMS1 and BMS2 if connected

        List<String> nominalEnergyResponse = new ArrayList<>();
        // The first battery is always queried, so the list holds one entry, or two when a second
        // battery is connected.
        nominalEnergyResponse.add(communicationManager.getBms1Com().readNominalEnergy().toString());
        if (bikeIdentification.isBms2Connected()) {
            nominalEnergyResponse.add(communicationManager.getBms2Com().readNominalEnergy().toString());
        }

        dto.setNominalEnergyValues(nominalEnergyResponse);
        ReportFactory.setNominalEnergyFromDto(data, dto);
        LOGGER.trace("Read data: setNominalEnergyFromDto");
        // read and set eMTB mode flag from String
        boolean emtbFlag = false;
        // Only read outside BCT mode, with the DU in application mode on a VICTOR system; in every
        // other case the flag stays false.
        if(!guiManager.isGuiInMode(GuiManager.GuiMode.BCT) && bikeIdentification.getDuIdentification().isApplication() && bikeIdentification.getSystemType() == Constants.SystemType.VICTOR) {
            // A cached negative response is dropped so the following getServiceParameter call asks
            // the DU again instead of returning the cached failure.
            if (!serviceParameterDatapool.getServiceParameter(DuServiceParameter.EMTB_MODE_CONFIGURED).isPositive()) {
                serviceParameterDatapool.resetServiceParameterCache(DuServiceParameter.EMTB_MODE_CONFIGURED);
            }
            String emtbString = serviceParameterDatapool.getServiceParameter(DuServiceParameter.EMTB_MODE_CONFIGURED).toString();
            // Compared case-insensitively, so "true" and "True" also set the flag.
            emtbFlag = StringUtils.equalsIgnoreCase(emtbString, "TRUE");
        }
        dto.setEmbtFlag(emtbFlag);
        ReportFactory.setEmbtFlagFromDto(data, dto);
        LOGGER.trace("Read data: setEmbtFlagFromDto");
        // consider CFF version for service configuration

        dto.setVisibilityServiceConfiguration(isServiceConfigurationValid());
        ReportFactory.setVisibilityServiceConfigurationFromDto(data, dto);

        // Read service interval history from DU
        List<String> serviceIntervallData;
        // A missing settings configuration yields an empty history instead of aborting the report.
        try {
            serviceIntervallData = readServiceIntervalDataForReport();
        } catch(ConfigurationNotFoundException e) {
            LOGGER.error("Failed to readServiceIntervalDataForReport", e);
            serviceIntervallData = Collections.emptyList();
        }
        dto.setServiceIntervallData(serviceIntervallData);
        ReportFactory.setServiceIntervallDataFromDto(data, dto);
        LOGGER.trace("Read data: setServiceIntervallDataFromDto");
    }

    /**
     * Reads one global setting; when the settings configuration is missing it logs the key and
     * returns an empty string, so a report field shows blank text instead of the report failing.
     */
    private String getGlobalProperty(String key) {
        try {
            return SettingsFactory.getInstance().getGlobalSettings().getProperty(key);
        } catch (ConfigurationNotFoundException e) {
            LOGGER.error("Failed to read global settings property {}", key, e);
            return "";
        }
    }

    /**
     * Starts a full read without restarting the diagnostic session, and only when the token proxy
     * reports a dongle and at least one connected ECU still has an empty diagnosis table.
     */
    public void startDiagnosticServiceWhenEmpty() {
        if (TokenPluginProxy.getInstance().isDongleAvailable()) {
            if (isSomeTableEmpty()) {
                startDiagnosticService(false);
            }
        }
    }

    /**
     * Only connected ECUs count, so the empty table of an absent ECU never makes this true; in BCT
     * mode only the BCT table is checked. Example: HMI and DU connected, HMI filled and DU empty
     * gives true; only a filled HMI connected gives false.
     */
    public boolean isSomeTableEmpty() {

        if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
            boolean bctTableEmpty = bikeIdentification.isBctConnected() && subtabBCT.isDiagnosisTableEmpty();
            LOGGER.debug("isSomeTableEmpty() --> BCT='{}'", bctTableEmpty);
            return bctTableEmpty;
        } else {
            boolean hmiTableEmpty = bikeIdentification.isHmiConnected() && subtabHMI.isDiagnosisTableEmpty();
            boolean duTableEmpty = bikeIdentification.isDuConnected() && subtabDU.isDiagnosisTableEmpty();
            boolean pp1TableEmpty = bikeIdentification.isBms1Connected() && subtabBaPa.isDiagnosisTableEmpty();
            boolean pp2TableEmpty = bikeIdentification.isBms2Connected() && subtabBBP2.isDiagnosisTableEmpty();
            boolean absTableEmpty = bikeIdentification.isAbsConnected() && subtabAbs.isDiagnosisTableEmpty();
            boolean eShiftTableEmpty = bikeIdentification.isEshiftConnected() && subtabEShift.isDiagnosisTableEmpty();
            boolean bcsTableEmpty = bikeIdentification.isBcsConnected() && subtabBCS.isDiagnosisTableEmpty();

            LOGGER.debug("isSomeTableEmpty() --> HMI='{}', DU='{}', BMS1='{}', BMS2='{}', ABS='{}', ESHIFT='{}', BCS='{}'",
                    hmiTableEmpty, duTableEmpty, pp1TableEmpty, pp2TableEmpty, absTableEmpty, eShiftTableEmpty,bcsTableEmpty);
            return hmiTableEmpty || duTableEmpty || pp1TableEmpty || pp2TableEmpty || absTableEmpty || eShiftTableEmpty || bcsTableEmpty;
        }
    }

    /**
     * Always false in BCT mode. Otherwise true when the diagnosis table of any connected DU,
     * battery, ABS, eShift or BCS holds a negative response; the HMI table is not checked here.
     */
    public boolean hasAnTableNegativResponse() {
        if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
            return false;
        } else {
            boolean duTableNegativResponse = bikeIdentification.isDuConnected() && subtabDU.hasDiagnosisTableNegativeResponse();
            boolean pp1TableNegativResponse = bikeIdentification.isBms1Connected() && subtabBaPa.hasDiagnosisTableNegativeResponse();
            boolean pp2TableNegativResponse = bikeIdentification.isBms2Connected() && subtabBBP2.hasDiagnosisTableNegativeResponse();
            boolean absTableNegativResponse = bikeIdentification.isAbsConnected() && subtabAbs.hasDiagnosisTableNegativeResponse();
            boolean eShiftTableNegativResponse = bikeIdentification.isEshiftConnected() && subtabEShift.hasDiagnosisTableNegativeResponse();
            boolean bcsTableNegativResponse = bikeIdentification.isBcsConnected() && subtabBCS.hasDiagnosisTableNegativeResponse();

            LOGGER.debug("hasAnTableNegativResponse() --> DU='{}', BMS1='{}', BMS2='{}', ABS='{}', ESHIFT='{}', BCS='{}'",
                    duTableNegativResponse, pp1TableNegativResponse, pp2TableNegativResponse, absTableNegativResponse, eShiftTableNegativResponse, bcsTableNegativResponse);
            return duTableNegativResponse || pp1TableNegativResponse || pp2TableNegativResponse || absTableNegativResponse || eShiftTableNegativResponse || bcsTableNegativResponse;
        }
    }

    /**
     * BCT-mode counterpart of startDiagnosticServiceWhenEmpty: requires a dongle and a connected
     * BCT, and starts a read when either the BCT table or the first battery table is empty.
     */
    public void startDiagnosticServiceWhenEmptyBct() {

        if(TokenPluginProxy.getInstance().isDongleAvailable()) {
            if(bikeIdentification.isBctConnected() && isSomeBctTableEmpty()) {
                startDiagnosticService(false);
            }
        }
    }

    private boolean isSomeBctTableEmpty() {
        return subtabBCT.isDiagnosisTableEmpty() || subtabBaPa.isDiagnosisTableEmpty();
    }

    /**
     * Retitles the first battery tab from its component type, appending " 1" while a second
     * battery is connected so the two battery tabs can be told apart.
     */
    private void adjustBatteryLabel(ComponentType bmsType) {
        boolean dualBatteryBike = bikeIdentification.isBms2Connected();
        serviceTabbedPane.setTitleAt(serviceTabbedPane.indexOfComponent(subtabBaPa), mapBatteryLabel(bmsType) + (dualBatteryBike ? " 1" : ""));
        serviceTabbedPane.setToolTipTextAt(serviceTabbedPane.indexOfComponent(subtabBaPa), mapBatteryTooltip(bmsType));
    }

    /**
     * Falls back to the texts for ComponentType.NONE once no battery type identifies the tab.
     */
    private void resetBatteryLabelAndTooltip() {
        serviceTabbedPane.setTitleAt(serviceTabbedPane.indexOfComponent(subtabBaPa), mapBatteryLabel(ComponentType.NONE));
        serviceTabbedPane.setToolTipTextAt(serviceTabbedPane.indexOfComponent(subtabBaPa), mapBatteryTooltip(ComponentType.NONE));
    }

    private void adjustHmiLabel() {
        serviceTabbedPane.setTitleAt(serviceTabbedPane.indexOfComponent(subtabHMI), BUNDLE.getString("EBikeServiceTab.TAB_HMI"));
        serviceTabbedPane.setToolTipTextAt(serviceTabbedPane.indexOfComponent(subtabHMI), BUNDLE.getString("EBikeServiceTab.Tab_HMI.toolTipText"));
    }

    /**
     * Queues a full read of all ECUs. In BCT mode, with the BCT in application mode and the first
     * battery tab selected, the battery type must be set first; if the user closes the selection
     * dialog without one, nothing is queued. restartSession is true only for the load-config
     * button, which restarts the system diagnostic session before reading.
     */
    private void startDiagnosticService(boolean restartSession) {
        if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT) && bikeIdentification.getBctIdentification().isApplication()
                && subtabBaPa.equals(serviceTabbedPane.getSelectedComponent())) {
            // ask for the BCT battery type if not yet set; do not read service data if none was selected
            if (!checkBctBatterySelection()) {
                return;
            }
        }
        delegateServiceParameterReadingToTaskQueue(() -> readAllServiceTabParameters(restartSession));
    }

    /**
     * Marks READ_SERVICE_PARAMS as running and queues the task as SERVICE_TAB_DATA_READING with
     * this tab as observer; onExecutionFinished clears the flag when the queue reports completion.
     */
    private void delegateServiceParameterReadingToTaskQueue(Runnable task) {
        ApplicationProcessManager.getInstance().setProcessState(ApplicationProcessManager.ApplicationProcess.READ_SERVICE_PARAMS, true);
        TaskQueue taskQueue = TaskQueueFactory.getInstance();
        taskQueue.add(TaskType.SERVICE_TAB_DATA_READING, task, this);
    }

    /**
     * The initialized flag is set before reading, so ECU connect events that arrive during this
     * read already take the single-ECU path in fillSubTabIfConnectedLately. The null ECU type
     * selects the full read.
     */
    private void readAllServiceTabParameters(boolean restartSession) {
        LOGGER.info("Read diagnostic service parameters from ECUs and fill service tab tables with values");
        systemAlreadyInitialized.compareAndSet(false, true);
        readServiceTabParameters(null, restartSession);
    }

    private void readSingleServiceTabParameters(Constants.EcuType ecu) {
        LOGGER.info("Read diagnostic service parameters from ECU '{}' and fill service tab table with values delayed", ecu);
        // no restart of the system diagnostic session here
        readServiceTabParameters(ecu, false);
    }

    /**
     * Takes the shared EBikeGenericProgressBar instance, resets it to 0 and shows it, but only if
     * this tab has no progress dialog open; a further call during a reading pass keeps the open
     * one.
     */
    private void showProgressBarDialog() {
        if (progressBarDialog == null) {
            LOGGER.debug("Open service tab progress dialog");
            progressBarDialog = EBikeGenericProgressBar.getInstance();
            progressBarDialog.setName("dlgProgressBar");
            progressBarDialog.setProgressBarValue(0);
            progressBarDialog.showProgressBar();
        }
    }

    /**
     * Disposes the dialog and clears the field, which turns later setProgress calls into no-ops.
     */
    private void closeProgressBarDialog() {
        if (progressBarDialog != null) {
            LOGGER.debug("Close service tab progress dialog");
            progressBarDialog.disposeProgressBar();
            progressBarDialog = null;
        }
    }

    /**
     * Clears the error memory of the ECU behind the selected subtab, drops its cached DTCs in the
     * datapool, reads the error memory again and shows it through clearLog(DtcResponse, String). A
     * selected subtab that matches none of the branches, such as eShift, leaves everything
     * unchanged.
     */
    private void clearLog(Component component) {

        LOGGER.info("clearLog(): Clear error log Button click");

        if (component.equals(subtabHMI)) {
            communicationManager.getHmiCom().clearErrorMemory();
            serviceParameterDatapool.resetDtcCache(ServiceParameter.Ecu.HMI);
            clearLog(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.HMI), ECU_HMI);
        } else if (component.equals(subtabDU)) {
            communicationManager.getDuCom().clearErrorMemory();
            serviceParameterDatapool.resetDtcCache(ServiceParameter.Ecu.DU);
            clearLog(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.DU), ECU_DU);
        } else if (component.equals(subtabBaPa)) {
            // In BCT mode the battery gets the extended session with security access before
            // clearing and is returned to the default session afterwards; a failed access shows
            // the failure popup.
            if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
                // security access is only required for BCT and not for E-Bike
                if (communicationManager.getBms1Com().executeExtendedSessionAndSecurityAccess(rightsManagerImpl.getUserLevel()).isNegative()) {
                    securityAccessFailurePopupHandler.displaySecurityAccessFailedDialog(false, ComponentType.COMP_BBP280);
                }
            }
            communicationManager.getBms1Com().clearErrorMemory();
            serviceParameterDatapool.resetDtcCache(ServiceParameter.Ecu.BMS1);
            // The ECU name picks the error-text key prefix: BMS on CLASSIC_PLUS systems and BBP1,
            // later shortened to bbp, on all others.
            clearLog(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.BMS1), bikeIdentification.getSystemType() == Constants.SystemType.CLASSIC_PLUS ? ECU_BMS : ECU_BBP1);
            if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
                communicationManager.getBms1Com().startDefaultSession(false);
            }
        } else if (component.equals(subtabBBP2)) {
            communicationManager.getBms2Com().clearErrorMemory();
            serviceParameterDatapool.resetDtcCache(ServiceParameter.Ecu.BMS2);
            clearLog(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.BMS2), ECU_BBP2);
        } else if (component.equals(subtabBCT)) {
            communicationManager.getBctCom().clearErrorMemory();
            serviceParameterDatapool.resetDtcCache(ServiceParameter.Ecu.BCT);
            clearLog(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.BCT), ECU_BCT100);
        } else if (component.equals(subtabAbs)) {
            communicationManager.getAbsCom().clearErrorMemory();
            serviceParameterDatapool.resetDtcCache(ServiceParameter.Ecu.ABS);
            clearLog(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.ABS), ECU_ABS);
        } else if (component.equals(subtabBCS)) {
            communicationManager.getBcsCom().clearErrorMemory();
            serviceParameterDatapool.resetDtcCache(ServiceParameter.Ecu.BCS);
            clearLog(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.BCS), ECU_BCS);
        }
    }

    /**
     * Shows the freshly read error memory and the success status only when a response came back
     * and an ECU name is given; otherwise the screen stays as it was.
     */
    private void clearLog(DtcResponse readErrorMemoryResponse, String ecuName) {
        if (readErrorMemoryResponse != null && StringUtils.isNotBlank(ecuName)) {
            populateTableWithErrorCodes(readErrorMemoryResponse, ecuName);
            eBikeApplication.showStatusInfo(BUNDLE.getString("EBikeStatus.CLEAR_ERROR_MEMORY_SUCCESS"));
        }
    }

    /** Clears the DefaultTableModel related to the subtab
     * @param table the error code table to clear
     */
    private void clearErrorCodeTable(JTable table) {
        // The cast requires every error-code table to use a DefaultTableModel. Rows are removed
        // from the top one at a time until the model is empty.
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        // delete previous values
        while (model.getRowCount() > 0) {
            model.removeRow(0);
        }
    }

    /**
     * Case-insensitive lookup of the subtab for an ECU name: BMS and BBP1 map to the first
     * battery, DU and BDU to the DU subtab, and there is no entry for eShift. Any other name,
     * including the shortened "bbp", throws InvalidParameterException.
     */
    private AbstractServiceSubtab getSubtabByEcuName (String ecuName) {

        if (StringUtils.equalsIgnoreCase(ecuName, ECU_BMS) || StringUtils.equalsIgnoreCase(ecuName, ECU_BBP1)) {
            return subtabBaPa;
        } else if (StringUtils.equalsIgnoreCase(ecuName, ECU_BBP2)) {
            return subtabBBP2;
        } else if (StringUtils.equalsIgnoreCase(ecuName, ECU_HMI)) {
            return subtabHMI;
        } else if (StringUtils.equalsIgnoreCase(ecuName, ECU_DU) || StringUtils.equalsIgnoreCase(ecuName, ECU_BDU)) {
            return subtabDU;
        } else if (StringUtils.equalsIgnoreCase(ecuName, ECU_BCT100)) {
            return subtabBCT;
        } else if (StringUtils.equalsIgnoreCase(ecuName, ECU_ABS)) {
            return subtabAbs;
        } else if (StringUtils.equalsIgnoreCase(ecuName, ECU_BCS)) {
            return subtabBCS;
        } else {
            throw new InvalidParameterException("Wrong ECU parameter provided.");
        }
    }

    /**
     * Normalizes the code so the table shows it with the 0x prefix while the resource keys use it
     * without: "1A2B" and "0x1A2B" both lead to ErrorManagerConfiguration.<ECU>.1A2B.description
     * and .activity and show as 0x1A2B. A text equal to its own key counts as missing and is
     * replaced by the unknown placeholder; a MissingResourceException leaves that column null.
     * Rows go in at index 0, so the table lists codes in reverse response order.
     */
    private void populateTableRowWithErrorCode(String ecuName, DefaultTableModel model, String errorCode) {
        String description = null;
        String activity = null;

        String errorCodeNumber;
        if (errorCode.startsWith("0x")) {
            errorCodeNumber = errorCode.substring(2);
        } else {
            errorCodeNumber = errorCode;
            errorCode = "0x" + errorCode;
        }

        StringBuilder keyDescription = new StringBuilder();
        keyDescription.append("ErrorManagerConfiguration.");
        keyDescription.append(ecuName.toUpperCase());
        keyDescription.append(".");
        keyDescription.append(errorCodeNumber);
        keyDescription.append(".description");

        StringBuilder keyActivity = new StringBuilder();
        keyActivity.append("ErrorManagerConfiguration.");
        keyActivity.append(ecuName.toUpperCase());
        keyActivity.append(".");
        keyActivity.append(errorCodeNumber);
        keyActivity.append(".activity");

        try {
            description = BUNDLE.getString(keyDescription.toString());
            if (description.equals(keyDescription.toString())) {
                LOGGER.error("Missing text for error code {}", errorCode, description);
                description = BUNDLE.getString("Servicetable.errorcode.unknown.desc.placeholder");
            }
        } catch (MissingResourceException e) {
            LOGGER.error("Missing text for error code {}", errorCode, e.getMessage());
        }

        try {
            activity = BUNDLE.getString(keyActivity.toString());
            if (activity.equals(keyActivity.toString())) {
                activity = BUNDLE.getString("Servicetable.errorcode.unknown.activity.placeholder");
                LOGGER.error("Missing activity for error code {}", errorCode, activity);
            }
        } catch (MissingResourceException e) {
            LOGGER.error("Missing activity for error code {}", errorCode, e.getMessage());
        }

        model.insertRow(0, new Object[] { errorCode, description, activity });
    }

    /**
     * Looks up the table with the full ECU name before shortening BBP1 and BBP2 to "bbp", because
     * getSubtabByEcuName does not accept the short form; both batteries then share the BBP key
     * prefix. The table is cleared and every column gets a word-wrap renderer, then it shows one
     * negative-response row, one no-error row, or one row per DTC hex code. A response that is
     * neither positive nor negative also yields the no-error row.
     */
    private void populateTableWithErrorCodes(DtcResponse errorCodesResponse, String ecuName) {

        // Get the JTable related to the subtab
        JTable table = getSubtabByEcuName(ecuName).getErrorCodeTable();
        if (StringUtils.startsWithIgnoreCase(ecuName, "bbp")) {
            ecuName = "bbp";
        }

        clearErrorCodeTable(table);

        TableColumnModel cmodel = table.getColumnModel();

        Enumeration<TableColumn> columns = cmodel.getColumns();

        // Set word wrap renderer for all columns
        while (columns.hasMoreElements()) {
            TableColumn tc = columns.nextElement();
            tc.setCellRenderer(new WordWrapCellRenderer());
        }

        DefaultTableModel model = (DefaultTableModel) table.getModel();

        if (errorCodesResponse.isNegative()) {
            // The row has only two values; DefaultTableModel pads it to the column count, leaving
            // the activity cell null.
            model.insertRow(0, new Object[] { "", BUNDLE.getString("EBikeServiceTab.NEGATIVE_RESPONSE")});
            return;
        }

        List<String> returnedErrorCodes = new ArrayList<>();

        if (errorCodesResponse.isPositive()) {
            errorCodesResponse.getDtcs().stream().map(Dtc::getHexCode).forEach(returnedErrorCodes::add);
        }

        if (returnedErrorCodes.isEmpty()) {
            model.insertRow(0, new Object[] { "", BUNDLE.getString("EBikeServiceTab.ErrorCodeTable.NO_ERROR") });
            return;
        }


        for (String errorCode : returnedErrorCodes) {
            populateTableRowWithErrorCode(ecuName, model, errorCode);
        }
    }

    /**
     * Updates percent and message key of the open progress dialog and does nothing when none is
     * open, so the reading methods can report progress without checking.
     */
    private void setProgress(int percent, String messageKey) {
        if (progressBarDialog != null) {
            LOGGER.debug("Update service tab progress dialog to '{}' %", percent);
            progressBarDialog.setProgressBarValue(percent);
            progressBarDialog.setProgressMessage(messageKey);
        }
    }

    /**
     * Progress steps 10, 50, 60, 70, 80 and 90. disconnectBct first blanks the BCT and battery
     * tables, then the BCT error memory and table are filled. The battery part runs only while the
     * BCT reports IDLE_BATTERY_SET: it opens the extended session with security access, shows the
     * battery error memory under BMS for a COMP_BBP100 battery and BBP1 otherwise, fills the
     * battery table and returns the battery to the default session.
     */
    private void readBctDiagnosticValues() {

        // ReadErrorCodes - BCT
        setProgress(10, PROGRESS_TEXT_ERROR_CODES);
        disconnectBct();
        populateTableWithErrorCodes(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.BCT), ECU_BCT100);

        // BCT
        setProgress(50, PROGRESS_TEXT_BCT);
        subtabBCT.fillTable(true);

        // Battery
        setProgress(60, PROGRESS_TEXT_BMS);
        if (isBctIdleWithBatteryTypeSet()) {
            // error memories
            communicationManager.getBms1Com().executeExtendedSessionAndSecurityAccess(rightsManagerImpl.getUserLevel());
            DtcResponse dtcs = serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.BMS1);
            setProgress(70, PROGRESS_TEXT_BMS);
            populateTableWithErrorCodes(dtcs, bikeIdentification.getBms1Identification().getComponentType() == ComponentType.COMP_BBP100 ? ECU_BMS : ECU_BBP1);
            // tables
            subtabBaPa.fillTable(true);
            setProgress(80, PROGRESS_TEXT_BMS);
            communicationManager.getBms1Com().startDefaultSession(false);
        }
        setProgress(90, null);
    }

    /**
     * Advances progress by a fixed step from calcProgressIncPreEcu. Example with DU and first
     * battery connected outside BCS mode: the step is 100/5 = 20, giving 20 for error codes, 40
     * for HMI, 60 for DU and 80 for the battery. The HMI table and its UDAM data are always read
     * here; every other subtab only when its ECU is connected, and BCS only in BCS GUI mode.
     */
    private void readBcsDiagnosticValues() {

        int incPer = calcProgressIncPreEcu();
        int curPer = incPer;
        setProgress(curPer, PROGRESS_TEXT_ERROR_CODES);
        readErrorMemoryFromAllEcus();

        curPer += incPer;
        setProgress(curPer, PROGRESS_TEXT_HMI);
        subtabHMI.fillTable(true);
        subtabHMI.readAndFillUDAM();

        if (bikeIdentification.isDuConnected()) {
            curPer += incPer;
            setProgress(curPer, PROGRESS_TEXT_DU);
            subtabDU.fillTable(true);
        }

        if (bikeIdentification.isBms1Connected()) {
            curPer += incPer;
            setProgress(curPer, PROGRESS_TEXT_BMS);
            subtabBaPa.fillTable(true);
        }

        if (bikeIdentification.isBms2Connected()) {
            curPer += incPer;
            setProgress(curPer, PROGRESS_TEXT_BMS);
            subtabBBP2.fillTable(true);
        }

        if (bikeIdentification.isAbsConnected()) {
            curPer += incPer;
            setProgress(curPer, PROGRESS_TEXT_ABS);
            subtabAbs.fillTable(true);
        }

        if (bikeIdentification.isEshiftConnected()) {
            curPer += incPer;
            setProgress(curPer, PROGRESS_TEXT_ESHIFT);
            subtabEShift.fillTable(true);
        }
        if (guiManager.isGuiInMode(GuiManager.GuiMode.BCS)) {
            curPer += incPer;
            setProgress(curPer, PROGRESS_TEXT_BCS);
            subtabBCS.fillTable(true);
        }
    }

    /**
     * Clears every subtab first so values from an earlier read are not left behind, then takes the
     * e-bike path in EBIKE and BCS mode or the BCT path in BCT mode with a connected BCT; in BCT
     * mode without a BCT the tables simply stay cleared.
     */
    protected void readDiagnosticValuesFromAllEcus() {

        LOGGER.info("readDiagnosticValuesFromAllECUs(): Reading all service parameter");

        clearAllTables();

        if (guiManager.isGuiInMode(GuiManager.GuiMode.EBIKE) || guiManager.isGuiInMode(GuiManager.GuiMode.BCS)) {
            readBcsDiagnosticValues();
        } else if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
            if (bikeIdentification.isBctConnected()) {
                readBctDiagnosticValues();
            }
        }
    }

    /**
     * Starts from 3 and adds one for each connected DU, first battery, second battery, ABS, eShift
     * and BCS, then divides 100 by the count with integer division. With only the DU connected the
     * step is 100/4 = 25; with all six connected it is 100/9 = 11.
     */
    private int calcProgressIncPreEcu() {

        int numberOfEcus = 3;
        if (bikeIdentification.isDuConnected()) {
            numberOfEcus++;
        }

        if (bikeIdentification.isBms1Connected()) {
            numberOfEcus++;
        }

        if (bikeIdentification.isBms2Connected()) {
            numberOfEcus++;
        }

        if (bikeIdentification.isAbsConnected()) {
            numberOfEcus++;
        }

        if (bikeIdentification.isEshiftConnected()) {
            numberOfEcus++;
        }

        if (bikeIdentification.isBcsConnected()) {
            numberOfEcus++;
        }

        return 100 / numberOfEcus;
    }

    /**
     * Shows the error memory of each ECU whose identification reports application mode; an ECU in
     * another mode keeps its cleared table, and the eShift error memory is not read here. The DU
     * and first battery are named DU and BMS on CLASSIC_PLUS systems and BDU and BBP1 otherwise,
     * which selects the error-text key prefix.
     */
    private void readErrorMemoryFromAllEcus() {

        if (bikeIdentification.getHmiIdentification().isApplication()) {
            populateTableWithErrorCodes(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.HMI), ECU_HMI);
        }

        if (bikeIdentification.getDuIdentification().isApplication()) {
            populateTableWithErrorCodes(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.DU), bikeIdentification.getSystemType() == Constants.SystemType.CLASSIC_PLUS ? ECU_DU : ECU_BDU);
        }

        if (bikeIdentification.getBms1Identification().isApplication()) {
            populateTableWithErrorCodes(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.BMS1), bikeIdentification.getSystemType() == Constants.SystemType.CLASSIC_PLUS ? ECU_BMS : ECU_BBP1);
        }

        if (bikeIdentification.getBms2Identification().isApplication()) {
            populateTableWithErrorCodes(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.BMS2), ECU_BBP2);
        }

        if (bikeIdentification.getAbsIdentification().isApplication()) {
            populateTableWithErrorCodes(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.ABS), ECU_ABS);
        }

        if (bikeIdentification.getBcsIdentification().isApplication()) {
            populateTableWithErrorCodes(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.BCS), ECU_BCS);
        }
    }

    /**
     * Acts only in EBIKE or BCS mode while the main service tab is active. The HMI reader is
     * started with 400/400 and the ABS reader with 200/200, each only while its subtab is selected
     * and its ECU is in application mode, and stopped otherwise; in BCT mode or with another main
     * tab active nothing is started or stopped here.
     */
    void updateCyclicDataReaderStates() {

        if (guiManager.isGuiInMode(GuiManager.GuiMode.EBIKE) || guiManager.isGuiInMode(GuiManager.GuiMode.BCS)) {
            if (eBikeApplication.getApplicationPanel().getMainTabbedController().isServiceTabActive()) {

                if (serviceTabbedPane.getSelectedComponent() == subtabHMI && bikeIdentification.getHmiIdentification().isApplication()) {
                    subtabHMI.startReadingCyclicData(400L, 400L);
                } else {
                    subtabHMI.stopReadingCyclicData();
                }

                if (serviceTabbedPane.getSelectedComponent() == subtabAbs && bikeIdentification.getAbsIdentification().isApplication()) {
                    subtabAbs.startReadingCyclicData(200L, 200L);
                } else {
                    subtabAbs.stopReadingCyclicData();
                }
            }
        }
    }

    /**
     * Maps the selected subtab to the change event's component value (eShift, DU or ABS; null for
     * every other subtab and for an empty pane), shows the disable-battery button only on either
     * battery subtab, and passes the event with the non-CLASSIC_PLUS flag to the button
     * controller. With an empty pane the disable-battery button keeps its last visibility.
     */
    private void validateButtonStates() {
        Component selectedTab = serviceTabbedPane.getSelectedComponent();
        ServiceTabSubtabChangeEvent.SELECTED_COMPONENT selectedTabName = null;
        boolean isNotClassicPlus =  !bikeIdentification.getSystemType().equals(Constants.SystemType.CLASSIC_PLUS);

        if (selectedTab != null) {
            if(selectedTab.equals(subtabEShift)) {
                selectedTabName = ServiceTabSubtabChangeEvent.SELECTED_COMPONENT.PN_GEAR_BOX;
            }
            if(selectedTab.equals(subtabDU))
            {
                selectedTabName = ServiceTabSubtabChangeEvent.SELECTED_COMPONENT.SPANE_DU;
            }
            if(selectedTab.equals(subtabAbs))
            {
                selectedTabName = ServiceTabSubtabChangeEvent.SELECTED_COMPONENT.PN_ABS;
            }
            imgbtnDisableBattery.setVisible(selectedTab == subtabBaPa || selectedTab == subtabBBP2);
        }

        serviceTabBtnStateController.onServiceTabButtonStateChanged(buttonChangeEvent.setSelectedComponent(selectedTabName).setNotClassicPlus(isNotClassicPlus));
    }

    /**
     * Stricter than isBctBatteryTypeSet: true only for IDLE_BATTERY_SET, not while a test or
     * discharge is running. Every call reads the state from the BCT again.
     */
    private boolean isBctIdleWithBatteryTypeSet() {

        BctState bctState = communicationManager.getBctCom().readOperatingState();
        return bctState == BctState.IDLE_BATTERY_SET;
    }

    /**
     * Treats seven states as having a battery type: IDLE_BATTERY_SET and the running, finished and
     * error states of test and discharge. Every other state, IDLE among them, counts as unset.
     */
    private boolean isBctBatteryTypeSet() {
        boolean bctBatteryTypeSet = false;
        BctState state = communicationManager.getBctCom().readOperatingState();
        switch (state) {
            case IDLE_BATTERY_SET:
            case TEST_RUNNING:
            case TEST_FINISHED:
            case TEST_ERROR:
            case DISCHARGE_RUNNING:
            case DISCHARGE_FINISHED:
            case DISCHARGE_ERROR:
                bctBatteryTypeSet = true;
                break;
            default:
                break;
        }
        return bctBatteryTypeSet;
    }

    private String mapBatteryLabel(ComponentType componentType) {
        return BUNDLE.getString(componentType.isPowerTube() ? "ProductName.powerTube" : "EBikeServiceTab.TAB_BAPA");
    }

    private String mapBatteryTooltip(ComponentType componentType) {
        return BUNDLE.getString(componentType.isPowerTube() ? "EBikeServiceTab.powerTube.toolTipText" : "EBikeServiceTab.Tab_BaPa.toolTipText");
    }

    /**
     * With a BCT connected only IBD users get an automatic read, and only when the BCT is idle
     * with a battery type and a table is empty. Without a BCT, OEM worker mode does not read here
     * and OEM admin mode reads only while the service tab is focused; every other mode reads. A
     * full read happens once per initialization: while systemAlreadyInitialized is set the
     * callback is ignored until disconnectBui clears it.
     */
    private void onSystemConnect() {
        if (configurationManager.getBikeIdentification().getBctIdentification().isConnected()) {
            if (rightsManagerImpl.isUserInLevel(UserLevel.IBD)) {
                if (isBctIdleWithBatteryTypeSet()) {
                    startDiagnosticServiceWhenEmptyBct();
                }
            }
        } else if (!rightsManagerImpl.isModeActive(Mode.OEM_WORKER)
                && (!rightsManagerImpl.isModeActive(Mode.OEM_ADMIN) || isServiceTabFocused)) {
            if (systemAlreadyInitialized.get()) {
                LOGGER.warn("Automatic service parameter reading prevented, 'cause of non 1st time system connection callback");
                return;
            }
            startDiagnosticService(false);
        } else {
            LOGGER.debug("No reading of service parameters in OEM worker mode and not in OEM admin 'cause the service tab is not focused");
        }
    }

    /**
     * After a configuration is written to the bike, a full read without session restart reloads
     * the tables.
     */
    private void onConfigurationWriteToBike() {
        if (rightsManagerImpl.isModeActive(Mode.OEM_WORKER)) {
            // no reading for OEM worker
            return;
        }
        startDiagnosticService(false);
    }

    /**
     * Adjusts the tab set for a newly connected ECU on the EDT and, where it applies, queues a
     * single-ECU read through fillSubTabIfConnectedLately. A second battery renames the first tab
     * to its label plus " 1" and inserts the second at index 3, right after HMI, DU and the first
     * battery in the e-bike layout. An eShift connect refreshes its cached parameters instead of
     * adding a tab; connectDu adds that tab.
     */
    private void onEcuConnect(Constants.EcuType type) {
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
            EventQueue.invokeLater(()->
                {
                    int indexBCSSubtab = serviceTabbedPane.indexOfComponent(subtabBCS);
                    // indexOfComponent returns -1 when the BCS tab is absent, so ABS is appended;
                    // index 0 also leads to appending.
                    if(indexBCSSubtab > 0)
                    {
                        serviceTabbedPane.insertTab(BUNDLE.getString("EBikeServiceTab.TAB_ABS"), null, subtabAbs, BUNDLE.getString("EBikeServiceTab.Tab_ABS.toolTipText"),indexBCSSubtab);
                    }
                    else
                    {
                        serviceTabbedPane.addTab(BUNDLE.getString("EBikeServiceTab.TAB_ABS"), null, subtabAbs, BUNDLE.getString("EBikeServiceTab.Tab_ABS.toolTipText"));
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
                serviceTabbedPane.setTitleAt(serviceTabbedPane.indexOfComponent(subtabBaPa), mapBatteryLabel(bikeIdentification.getBms1Identification().getComponentType()) + " 1");
                ComponentType bms2Type = bikeIdentification.getBms2Identification().getComponentType();
                serviceTabbedPane.insertTab(mapBatteryLabel(bms2Type) + " 2", null, subtabBBP2, mapBatteryTooltip(bms2Type), 3);
            });
            fillSubTabIfConnectedLately(type);
            break;
        case BCT:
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
     * Only acts after the first full read. Because && binds tighter than ||, the condition means
     * an IBD user, or OEM admin mode with the service tab focused; in every other case no
     * single-ECU read is queued.
     */
    private void fillSubTabIfConnectedLately(Constants.EcuType ecu) {
        if (systemAlreadyInitialized.get()) {
            if (rightsManagerImpl.isUserInLevel(UserLevel.IBD) || rightsManagerImpl.isModeActive(Mode.OEM_ADMIN)
                    && isServiceTabFocused) {
                delegateServiceParameterReadingToTaskQueue(() -> readSingleServiceTabParameters(ecu));
            }
        }
    }

    /**
     * Ignored unless the identification already reports the DU connected. Then the
     * clear-statistics button is enabled and the eShift tab added when an eShift is present, both
     * on the EDT, and a DU read is queued if the system was initialized.
     */
    private void connectDu(Constants.EcuType type) {
        if (bikeIdentification.isDuConnected()) {
            EventQueue.invokeLater(() -> {
                imgbtnClearStatistics.setEnabled(true);
                if (bikeIdentification.isEshiftConnected()) {
                    serviceTabbedPane.addTab(BUNDLE.getString("EBikeServiceTab.eShift.title"), null, subtabEShift, BUNDLE.getString("EBikeServiceTab.eShift.tooltip"));
                }
            });
            fillSubTabIfConnectedLately(type);
        }
    }

    /**
     * Only acts after the first full read. The refresh runs as a task-queue read, so it also sets
     * and clears the READ_SERVICE_PARAMS flag; it refills the DU table and the eShift table from
     * the datapool.
     */
    private void refreshEshiftParameter() {
        if (systemAlreadyInitialized.get()) {
            delegateServiceParameterReadingToTaskQueue(() -> {
                LOGGER.debug("Refresh displayed eShift parameters, now that reading is allowed");
                // reset the cached eShift values to force a re-read from the ECU
                serviceParameterDatapool.resetServiceParameterCache(DuServiceParameter.AUTO_DOWN_SHIFT);
                serviceParameterDatapool.resetServiceParameterCache(DuServiceParameter.DEFAULT_GEAR);
                subtabDU.fillTable(false);
                // also refresh eShift parameters
                subtabEShift.fillTable(true);
                LOGGER.debug("Refreshed displayed eShift parameters");
            });
        }
    }

    /**
     * Posts the cleanup for the disconnected ECU to the EDT; ECU types without a case here, such
     * as ESHIFT, cause no change.
     */
    private void onEcuDisconnect(Constants.EcuType type) {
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
            break;
        }
    }

    /**
     * An HMI disconnect is handled as losing the whole system: cyclic reads stop, every table is
     * cleared and systemAlreadyInitialized is reset so the next system connect reads everything
     * again.
     */
    private void disconnectBui() {
        stopAllCyclicDataReader();
        clearAllTables();
        systemAlreadyInitialized.set(false);
    }

    /**
     * Keeps the tab but clears its data; the title and tooltip fall back to the NONE texts only
     * when no second battery remains. An open battery-type dialog is disposed, which releases the
     * modal wait in checkBctBatterySelection.
     */
    private void disconnectPp1() {
        subtabBaPa.clear();
        if (!bikeIdentification.isBms2Connected()) {
            resetBatteryLabelAndTooltip();
        }
        if (bctBatterySelectionDialog != null) {
            bctBatterySelectionDialog.dispose();
            bctBatterySelectionDialog = null;
        }
    }

    /**
     * Removes the second battery tab and recomputes the first tab's title, which drops the " 1"
     * suffix once isBms2Connected reports false.
     */
    private void disconnectPp2() {
        subtabBBP2.clear();
        serviceTabbedPane.remove(subtabBBP2);
        adjustBatteryLabel(bikeIdentification.getBms1Identification().getComponentType());
    }

    /**
     * The eShift subtab is cleared and removed together with the DU; connectDu adds it back.
     */
    private void disconnectDu() {
        subtabDU.clear();
        subtabEShift.clear();
        serviceTabbedPane.remove(subtabEShift);
    }

    /**
     * Clears the BCT and battery tables but keeps both tabs; readBctDiagnosticValues also calls it
     * to blank both tables before a read.
     */
    private void disconnectBct() {
        subtabBCT.clear();
        subtabBaPa.clear();
    }

    /**
     * Stops the ABS cyclic reader before the subtab is cleared and removed from the pane.
     */
    private void disconnectAbs() {
        subtabAbs.stopReadingCyclicData();
        subtabAbs.clear();
        serviceTabbedPane.remove(subtabAbs);
    }

    private void disconnectBcs() {
        subtabBCS.clear();
        serviceTabbedPane.remove(subtabBCS);
    }

    /**
     * Every BCT state change goes to the button controller first. IDLE_BATTERY_SET retitles the
     * battery tab from the first battery's component type; NOT_CONNECTED, CONNECTED_FBL and IDLE
     * clear the battery data as if the battery had disconnected, which also closes an open
     * battery-type dialog.
     */
    @Override
    public void onBctOperationStateChanged(BctOperationStateChangeEvent event) {
        LOGGER.debug("Received BctOperationStateChangeEvent: '{}'", event);
        serviceTabBtnStateController.onBctStateChange(event);
        BctState state = event.getOperatingState();
        switch (state) {
            case IDLE_BATTERY_SET:
                adjustBatteryLabel(bikeIdentification.getBms1Identification().getComponentType());
                break;
            case NOT_CONNECTED:
            case CONNECTED_FBL:
            case IDLE:
                disconnectPp1();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the progress dialog, suspends connection-state detection and stops cyclic readers.
     * When restartSession is set it restarts the system diagnostic session; a failure shows the
     * security-access popup for the reported ECU and reading goes on. A null type reads all ECUs,
     * any other type only that ECU, and then the matching cyclic reader restarts. Any Exception is
     * caught and logged, so detection is resumed and the dialog closed afterwards in that case
     * too.
     */
    private void readServiceTabParameters(Constants.EcuType ecuType, boolean restartSession) {
        LOGGER.debug("Service tab data gathering procedure triggered ...");
        showProgressBarDialog();
        setProgress(0, "EBikeApplication.INITIALIZING_SYSTEM");
        ecuConnectionStateHandler.suspendConnectionStateDetection(false);
        try {
            this.stopAllCyclicDataReader();
            if (restartSession) {
                SystemDiagnosticSessionResult result = communicationManager.startSystemDiagnosticSession();
                if (!result.wasSuccessful()) {
                    securityAccessFailurePopupHandler.displaySecurityAccessFailedDialog(false, result.getBadEcu());
                }
            }
            if (ecuType == null) {
                readDiagnosticValuesFromAllEcus();
            } else {
                readDiagnosticValuesFromEcu(ecuType);
            }
            updateCyclicDataReaderStates();

        } catch (Exception ex) {
            LOGGER.error("Unexpected error occurred while gathering service tab data!", ex);
        }
        ecuConnectionStateHandler.resumeConnectionStateDetection(false, false);
        closeProgressBarDialog();

        if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
            eBikeApplication.showStatusInfo(BUNDLE.getString("EBikeStatus.GET_ECU_PARAMS_BCT"));
        } else {
            eBikeApplication.showStatusInfo(BUNDLE.getString("EBikeStatus.GET_ECU_PARAMS"));
        }
        LOGGER.debug("Service tab data gathering procedure finished ...");
    }

    /**
     * Charging start disables the service buttons and charging stop enables them again; any other
     * state leaves them unchanged.
     */
    @Override
    public void onConnectedBikeChargingStateChanges(ChargingStateEvent event) {
        if (event.getState() == ChargingStateEvent.ChargingState.START_CHARGING) {
            disableButtons(true);
        } else if (event.getState() == ChargingStateEvent.ChargingState.STOP_CHARGING) {
            disableButtons(false);
        }

    }

    private boolean isServiceConfigurationValid() {
        String duVersion = bikeIdentification.getDuIdentification().getSwVersion();
        if (configurationManager.isContainerLoaded()) {
            String cffVersion = configurationManager.getContainerConfiguration().getContainerController()
                    .getBoschContainerCommonInterface().getSwVersionConnectedDu(
                            bikeIdentification.getDuIdentification().getComponentType(),
                            bikeIdentification.getSystemType(),
                            configurationManager.getContainerConfiguration().getConfiguredParId());
            if (!StringUtils.isBlank(cffVersion)) {
                duVersion = cffVersion;
            }
        }
        ComponentType compType = bikeIdentification.getDuIdentification().getComponentType();
        return !bikeIdentification.isDuConnected()
                || (Version.isAtLeast(duVersion, "1.5.0.0") && compType.isBDU2xx()) || compType.isBDU3xx()
                || compType.isBDU4xx();
    }

    /**
     * Single-ECU read used for late connections: shows the ECU's error memory and fills its table
     * with progress steps 34, 67 and 100. Types without a case here, such as the HMI types or
     * ESHIFT, read nothing and leave the progress dialog at 0.
     */
    public void readDiagnosticValuesFromEcu(Constants.EcuType type) {
        int curPer = 34;
        int incPer = 33;

        switch (type) {
        case CLASSIC_DU:
        case VICTOR_DU:
            setProgress(curPer, PROGRESS_TEXT_DU);
            populateTableWithErrorCodes(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.DU),
                    bikeIdentification.getSystemType() == Constants.SystemType.CLASSIC_PLUS ? ECU_DU : ECU_BDU);
            setProgress(curPer += incPer, PROGRESS_TEXT_DU);
            subtabDU.fillTable(true);
            setProgress(curPer += incPer, PROGRESS_TEXT_DU);
            break;
        case BAS100:
            setProgress(curPer, PROGRESS_TEXT_ABS);
            populateTableWithErrorCodes(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.ABS),
                    ECU_ABS);
            setProgress(curPer += incPer, PROGRESS_TEXT_ABS);
            subtabAbs.fillTable(true);
            setProgress(curPer += incPer, PROGRESS_TEXT_ABS);
            break;
        case CLASSIC_PP:
        case VICTOR_PP1:
            setProgress(curPer, PROGRESS_TEXT_BMS);
            populateTableWithErrorCodes(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.BMS1),
                    bikeIdentification.getSystemType() == Constants.SystemType.CLASSIC_PLUS ? ECU_BMS : ECU_BBP1);
            setProgress(curPer += incPer, PROGRESS_TEXT_BMS);
            subtabBaPa.fillTable(true);
            setProgress(curPer += incPer, PROGRESS_TEXT_BMS);
            break;
        case VICTOR_PP2:
            setProgress(curPer, PROGRESS_TEXT_BMS);
            populateTableWithErrorCodes(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.BMS2),
                    ECU_BBP2);
            setProgress(curPer += incPer, PROGRESS_TEXT_BMS);
            subtabBBP2.fillTable(true);
            setProgress(curPer += incPer, PROGRESS_TEXT_BMS);
            break;
        case BCS250:
            setProgress(curPer, PROGRESS_TEXT_BCS);
            populateTableWithErrorCodes(serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.BCS),
                    ECU_BCS);
            setProgress(curPer += incPer, PROGRESS_TEXT_BCS);
            subtabBCS.fillTable(true);
            setProgress(curPer += incPer, PROGRESS_TEXT_BCS);
            break;

        default:
            break;
        }
    }

    public void setFocus(boolean focused) {
        isServiceTabFocused = focused;
    }

    /**
     * Click handlers do nothing while this panel is disabled; this one starts a full read with
     * restart of the system diagnostic session.
     */
    private void onImgbtnLoadConfigFromBikeActionEvent() {
        if (this.isEnabled()) {
            LOGGER.debug("Clicked on bike button");
            startDiagnosticService(true);
        }
    }

    private void onImgbtnClearCodeActionEvent() {
        if (this.isEnabled()) {
            LOGGER.debug("Clicked on clear error memory button");
            clearLog(serviceTabbedPane.getSelectedComponent());
        }
    }

    /**
     * The OEM and IBD buttons share the two report types; the user level only changes the file
     * name in getServiceReportName and, in diagnostic reports, whether the BCS table is included.
     */
    private void onImgbtnGenerateReportOEMServiceActionEvent() {
        if (this.isEnabled()) {
            LOGGER.debug("PDF Clicked on OEM report button");
            generateReportWithDialog(ReportType.SERVICE);
        }
    }

    private void onImgbtnGenerateReportOEMCostumerActionEvent() {
        if (this.isEnabled()) {
            LOGGER.debug("PDF Clicked on OEM customer report button");
            generateReportWithDialog(ReportType.CUSTOMER);
        }
    }

    private void onImgbtnGenerateReportIBDDealerActionEvent() {
        if (this.isEnabled()) {
            LOGGER.debug("PDF Clicked on IBD report button");
            generateReportWithDialog(ReportType.SERVICE);
        }
    }

    private void onImgbtnGenerateReportIBDCostumerActionEvent() {
        if (this.isEnabled()) {
            LOGGER.debug("PDF Clicked on IBD customer report button");
            generateReportWithDialog(ReportType.CUSTOMER);
        }
    }

    /**
     * Builds a new CrmController from the token proxy, configuration, rights and datapool on each
     * click and starts it.
     */
    private void onImgbtnCrmDigitalReportActionEvent() {
        CrmController crmController = new CrmController(TokenPluginProxy.getInstance(),
                configurationManager,rightsManagerImpl, serviceParameterDatapool);
        crmController.start();
    }


    /**
     * Stops the ABS cyclic reader around the reset and restarts it with the same 200/200 values
     * that updateCyclicDataReaderStates uses.
     */
    private void onImgbtnResetSensortestActionEvent() {
        if (this.isEnabled()) {
            LOGGER.debug("Clicked on reset ABS sensor test button");
            subtabAbs.stopReadingCyclicData();
            subtabAbs.resetSensortest();
            subtabAbs.startReadingCyclicData(200L, 200L);
        }
    }

    private void onImgbtnClearStatisticsActionEvent() {
        if (this.isEnabled()) {
            LOGGER.debug("Clicked on clear statistics button");
            subtabDU.resetStatistics();
        }
    }

    public void refreshAfterDisablerUnlocked()
    {
        // Drops the three cached disabler values so the next reads ask the DU again. The function
        // status is read right away on the calling thread and handed to the button controller; the
        // DU table and the buttons are refreshed afterwards on the EDT.
        serviceParameterDatapool.resetServiceParameterCache(DuServiceParameter.DISABLER_FUNCTION_STATUS);
        serviceParameterDatapool.resetServiceParameterCache(DuServiceParameter.DISABLER_STATUS);
        serviceParameterDatapool.resetServiceParameterCache(DuServiceParameter.DISABLER_RECOVERY_IDENTIFIER);
        serviceTabBtnStateController.setDisablerFunctionState(serviceParameterDatapool.getServiceParameter(DuServiceParameter.DISABLER_FUNCTION_STATUS));
        EventQueue.invokeLater(() -> {
            subtabDU.fillTable(false);
            validateButtonStates();
        });
    }

    /**
     * Passes the cached recovery identifier to the disabler dialog; when the dialog reports true,
     * the disabler values are read again and the view refreshed.
     */
    private void onImgbtnEbikeDisablerActionEvent() {
        LOGGER.debug("Ebike Disabler button clicked");
        ComplexResponse disablerIdentifier = serviceParameterDatapool.getServiceParameter(DuServiceParameter.DISABLER_RECOVERY_IDENTIFIER);
        if(ebikeDisablerDialogController.showDialog(disablerIdentifier))
        {
            refreshAfterDisablerUnlocked();
        }
    }

    /**
     * Acts only when the dialog returns 0, the Deactivate option. In BCT mode the battery type
     * must be set, the extended session with security access is opened before deactivation and the
     * default session restored after it. The outcome is reported in an information or an error
     * dialog.
     */
    private void onImgbtnDisableBatteryActionEvent() {
        LOGGER.debug("Disable battery button clicked");
        int dialogResponse = showBatteryDeactivationDialog();

        if (dialogResponse == 0) {
            LOGGER.info("Disable battery...");
            boolean success;
            if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
                if (!checkBctBatterySelection()) {
                    return;
                }
                communicationManager.getBms1Com().executeExtendedSessionAndSecurityAccess(rightsManagerImpl.getUserLevel());
                success = disableBattery();
                communicationManager.getBms1Com().startDefaultSession(false);
            } else {
                success = disableBattery();
            }

            if (success) {
                LOGGER.info("battery disabled successfully");
                TestableJOptionPane.showMessageDialog(BUNDLE.getString("EBikeServiceTab.imgbtnDisableBattery.feedbackDialogTitle"),
                        BUNDLE.getString("EBikeServiceTab.DisableBattery"), JOptionPane.INFORMATION_MESSAGE);
            } else {
                LOGGER.error("disable battery failed");
                TestableJOptionPane.showMessageDialog(BUNDLE.getString("EBikeServiceTab.imgbtnDisableBattery.NegativeResponse.text"),
                        BUNDLE.getString("EBikeServiceTab.DisableBattery"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Setting the enclosing JOptionPane's value to the clicked button closes the modal dialog with
     * that button as the chosen option.
     */
    private void onButtonActionEvent(ActionEvent e) {
        // close the dialog and return the clicked button as return value
        JButton button = (JButton)e.getSource();
        JOptionPane pane = getOptionPane(button);
        pane.setValue(button);
    }

    /**
     * The BCT error table uses the BCT's own mode; the battery table is marked APP when a battery
     * component type is known and NONE otherwise.
     */
    private void writeBctRtfReport(DiagnosticReportGenerator rtfGenerator) {

        ComponentType compType = this.bikeIdentification.getBms1Identification().getComponentType();
        rtfGenerator.addBCTErrorTable(bikeIdentification.getBctIdentification().getMode(), BUNDLE.getString("EBikeServiceTab.TAB_BCT"))
                .addBmsErrorTable(compType != ComponentType.NONE ? Constants.EcuMode.APP : Constants.EcuMode.NONE, mapBatteryLabel(compType));
    }

    /**
     * Always lists HMI, DU and first battery tables, numbering the battery " 1" when a second
     * battery is present. Second battery, eShift and ABS tables follow when connected, the BCS
     * table only for a connected BCS and an IBD user, and the service interval table for systems
     * other than CLASSIC_PLUS.
     */
    private void writeEbikeRtfReport(DiagnosticReportGenerator rtfGenerator, boolean pp2Connected) {
        String optionalNumber = pp2Connected ? " 1" : "";
        rtfGenerator.addHmiErrorTable(bikeIdentification.getHmiIdentification().getMode(), BUNDLE.getString("EBikeServiceTab.TAB_HMI"))
                .addDuErrorTable(bikeIdentification.getDuIdentification().getMode(), BUNDLE.getString("EBikeServiceTab.TAB_DU"))
                .addBmsErrorTable(bikeIdentification.getBms1Identification().getMode(), mapBatteryLabel(bikeIdentification.getBms1Identification().getComponentType()) + optionalNumber);

        if (pp2Connected) {
            rtfGenerator.addBbp2ErrorTable(bikeIdentification.getBms2Identification().getMode(), mapBatteryLabel(bikeIdentification.getBms2Identification().getComponentType()) + " 2");
        }
        if(bikeIdentification.isEshiftConnected()) {
            rtfGenerator.addEshiftTableTable(Constants.EcuMode.APP, BUNDLE.getString("EBikeServiceTab.eShift.title"));
        }
        if (bikeIdentification.isAbsConnected()) {
            rtfGenerator.addAbsErrorTable(bikeIdentification.getAbsIdentification().getMode(), BUNDLE.getString("EBikeServiceTab.TAB_ABS"));
        }
        if(bikeIdentification.isBcsConnected() && rightsManagerImpl.isUserInLevel(UserLevel.IBD)) {
            rtfGenerator.addBcsErrorTable(bikeIdentification.getBcsIdentification().getMode(), BUNDLE.getString("EBikeServiceTab.TAB_BCS"));
        }
        if (bikeIdentification.getSystemType() != Constants.SystemType.CLASSIC_PLUS) {
            rtfGenerator.writeServiceIntervalTable();
        }
    }
}
