/*
 * Holds the services the CRM panel needs and builds its controllers, listeners, dialogs and movie
 * compressor, keeping one lazily created instance for the whole application. Controllers and
 * listeners built here get this factory passed in, so they can reach the shared services through
 * its package-private getters. Progress dialogs and the movie compressor are built on first
 * request and reused afterwards, so every caller shares the same window or compressor. The first
 * getInstance call must supply the real dependencies, because it fixes them for every later
 * caller.
 */
package com.valsato.beds.gui.crm;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.gui.customcomponents.CustomProgressDialog;
import com.valsato.beds.gui.panels.bct.choosebatterytype.ChooseBatteryTypeController;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.crmclient.report.api.CrmReportController;
import com.valsato.beds.service.crmclient.report.api.CrmRetrieveReportController;
import com.valsato.beds.service.crmclient.report.impl.CrmReportControllerImpl;
import com.valsato.beds.service.crmclient.report.impl.CrmRetrieveReportControllerImpl;
import com.valsato.beds.service.ecuconnectionstate.impl.synchronization.ActionSynchronizer;
import com.valsato.beds.service.moviecompression.MovieCompressorImpl;
import com.valsato.beds.service.moviecompression.api.MovieCompressor;
import com.valsato.beds.service.moviecompression.ffmpeg.FFmpegCompressor;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.settings.global.GlobalSettingsProxy;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.bosch.utils.process.ProcessUtil;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.BatterySelectionChecker;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.MainTabbedController;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * internal factory for creation of sub componentes used for crm panel
 */
public class CrmInternalFactory {

    /**
     * One resource bundle shared by all instances; it supplies the localized titles, labels and
     * button texts set on the progress dialogs below.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Thread pool shared by the FFmpeg compressor and the movie compressor built in
     * getCrmMovieCompressor; both layers submit their work here.
     */
    private final ExecutorService crmExecutorService;
    private final TokenPluginProxy tokenPluginProxy;
    private final ServiceParameterDatapool serviceParameterDatapool;
    private final RightsManager rightsManager;
    private final EBikeApplication eBikeApplication;
    private final ChooseBatteryTypeController chooseBatteryTypeController;
    private final ApplicationProcessManager applicationProcessManager;


    private final MainTabbedController mainTabbedController;
    /**
     * Null until its getter is first called, then reused for the rest of this factory's life, so
     * settings made by one caller stay visible to the next.
     */
    private CustomProgressDialog readingBikeDataProgressDlg;
    private CustomProgressDialog receiveXmlDataProgressDlg;
    /**
     * Set only by createCrmReportController and replaced on each call, so it always refers to the
     * most recently created report controller.
     */
    private CrmReportController crmReportController;
    private CrmProgressDialog crmProgressDialog;
    private MovieCompressor crmMovieCompressor;


    /**
     * Set by the first getInstance call and returned unchanged by every later call.
     */
    private static CrmInternalFactory instance;


    /**
     * Constructor
     *
     * @param tokenPluginProxy           TokenPluginProxy
     * @param serviceParameterDatapool   ServiceParameterDatapool
     * @param mainTabbedController       MainTabbedController mainTabbedController
     * @param chooseBatteryTypeController ChooseBatteryTypeController
     * @param applicationProcessManager application process manager
     */
    private CrmInternalFactory(TokenPluginProxy tokenPluginProxy, ServiceParameterDatapool serviceParameterDatapool,
                               ChooseBatteryTypeController chooseBatteryTypeController, EBikeApplication eBikeApplication,
                               RightsManager rightsManager, ApplicationProcessManager applicationProcessManager,
                               MainTabbedController mainTabbedController) {
        this.tokenPluginProxy = tokenPluginProxy;
        this.serviceParameterDatapool = serviceParameterDatapool;
        // A cached pool grows threads on demand and reuses idle ones, so several compressions can
        // run at the same time without a fixed thread limit.
        this.crmExecutorService = Executors.newCachedThreadPool();
        this.rightsManager = rightsManager;
        this.eBikeApplication = eBikeApplication;
        this.chooseBatteryTypeController = chooseBatteryTypeController;
        this.applicationProcessManager = applicationProcessManager;


        this.mainTabbedController = mainTabbedController;
    }

    /**
     * Gives the singleton instance of a {@link CrmInternalFactory}.
     *
     * @param tokenPluginProxy            TokenPluginProxy
     * @param rightsManager               rights manager service
     * @param serviceParameterDatapool    ServiceParameterDatapool
     * @param chooseBatteryTypeController ChooseBatteryTypeController
     * @param applicationProcessManager   application process manager
     * @param mainTabbedController       MainTabbedController mainTabbedController
     * @return CrmInternalFactory
     */
    public static CrmInternalFactory getInstance(TokenPluginProxy tokenPluginProxy,
                                          RightsManager rightsManager,
                                          ServiceParameterDatapool serviceParameterDatapool,
                                          ChooseBatteryTypeController chooseBatteryTypeController,
                                          EBikeApplication eBikeApplication,
                                          ApplicationProcessManager applicationProcessManager,
                                          MainTabbedController mainTabbedController) {

        // Only the first call constructs the factory; later arguments are ignored, so passing a
        // different RightsManager on a second call still returns the factory holding the first
        // one.
        if (instance == null) {
            instance = new CrmInternalFactory(tokenPluginProxy, serviceParameterDatapool, chooseBatteryTypeController, eBikeApplication, rightsManager, applicationProcessManager, mainTabbedController);
        }

        return instance;
    }


    /**
     * @return TokenPluginProxy
     */
    TokenPluginProxy getTokenPluginProxy() {
        return tokenPluginProxy;
    }

    EBikeApplication getEBikeApplication() {
        return eBikeApplication;
    }

    RightsManager getRightsManager() {
        return rightsManager;
    }

    ConfigurationManager getConfigurationManager() {
        // Not cached: it asks the application each time, so it reflects whatever configuration
        // manager the application holds when called.
        return eBikeApplication.getConfigurationManager();
    }

    /**
     * @return ServiceParameterDatapool
     */
    ServiceParameterDatapool getServiceParameterDatapool() {
        return serviceParameterDatapool;
    }

    MainTabbedController getMainTabbedController() {
        return mainTabbedController;
    }


    CrmLatestsServiceCases createCrmLatestsServiceCases(GlobalSettingsProxy globalSettings) {
        return new CrmLatestsServiceCases(globalSettings);
    }

    CrmManualConfigurationDialog createCrmManualConfigurationDialog(CrmManualConfigurationDialogController crmManualConfigurationDialogController) {
        return new CrmManualConfigurationDialog(crmManualConfigurationDialogController);
    }

    CrmManualConfigurationDialogModel createCrmManualConfigurationModel() {
        return new CrmManualConfigurationDialogModel();
    }

    CrmManualConfigurationDialogController createCrmManualConfigurationDialogController(CrmMainMaskPanelController crmMainMaskPanelController) {
        // Passing this lets the dialog controller pull further components and services from the
        // same factory instead of receiving them one by one.
        return new CrmManualConfigurationDialogController(this, crmMainMaskPanelController);
    }

    CrmMainMaskPanel createCrmMainMaskPanel(final CrmMainMaskPanelController crmMainMaskPanelController) {
        // The panel receives the shared compressor, so every mask panel created here uses the same
        // compressor and thread pool.
        return new CrmMainMaskPanel(crmMainMaskPanelController, getCrmMovieCompressor());
    }

    CrmMainMaskPanelController createCrmMainMaskPanelController(final CrmMainTabPanelController crmMainTabPanelController) {
        return new CrmMainMaskPanelController(crmMainTabPanelController, this);
    }

    CrmMainTabPanelController createCrmMainTabPanelController(CrmMainTabPanel crmMainTabPanel) {
        // Unlike the other controllers, this one also gets the application process manager, which
        // the factory passes through without using itself.
        return new CrmMainTabPanelController(this, crmMainTabPanel, applicationProcessManager);
    }


    CrmBctCheckInitialized createBctChecker() {
        return new CrmBctCheckInitialized(this);
    }

    /**
     * Create a {@link CrmReportController} which fetches all the data about the ECU and prepares request.
     *
     * @return crm report controller
     */
    CrmReportController createCrmReportController() {
        // Each call builds a new controller and overwrites the stored one, so an earlier
        // controller is no longer returned by getLatestCreatedCrmReportController.
        this.crmReportController = new CrmReportControllerImpl();
        return crmReportController;
    }

    BatterySelectionChecker createBatterySelectionChecker() {
        // A new checker on each call, wired to the services the application returns at that moment
        // plus the process-wide ActionSynchronizer instance.
        return new BatterySelectionChecker(eBikeApplication.getEcuConnectionStateHandler(),
                eBikeApplication.getCommunicationManager(),
                chooseBatteryTypeController,
                eBikeApplication.getBctEventHandler(),
                eBikeApplication.getConfigurationManager(),
                ActionSynchronizer.getInstance());
    }

    /**
     * Retrieving {@link CrmReportController} which fetches all the data about the ECU and prepares request.
     * If no instance has been created an empty {@link Optional} will be returned.
     *
     * @return crm report controller
     */
    Optional<CrmReportController> getLatestCreatedCrmReportController() {
        // Empty until createCrmReportController has run at least once; afterwards it holds the
        // controller from the latest call.
        return Optional.ofNullable(crmReportController);
    }

    CrmReportServerListenerImpl createCrmReportServerListener(final CrmMainMaskPanelController crmMainMaskPanelController,
                                                              final CrmAttachmentController crmAttachmentController,
                                                              final CrmMainTabPanelController crmMainTabPanelController) {
        // This listener and the one from createCrmReportAliveServerListenerOnReportSending get the
        // same CrmProgressDialog, so both update and close one shared window.
        return new CrmReportServerListenerImpl(crmMainMaskPanelController, crmAttachmentController, getCrmProgressDialog(), crmMainTabPanelController);
    }

    CrmReportAliveServerListenerOnStartImpl createCrmReportAliveServerListenerOnActivation(CrmMainTabPanelController crmMainTabPanelController) {
        return new CrmReportAliveServerListenerOnStartImpl(crmMainTabPanelController, this);
    }

    CrmReportAliveServerListenerOnReportSendingImpl createCrmReportAliveServerListenerOnReportSending(CrmMainTabPanelController crmMainTabPanelController) {
        return new CrmReportAliveServerListenerOnReportSendingImpl(getCrmProgressDialog(), crmMainTabPanelController);
    }

    CrmReportLoading createCrmRetrieveReportListener(CrmMainTabPanelController crmMainTabPanelController,
                                                                 CrmMainMaskPanelController crmMainMaskPanelController) {
        return new CrmReportLoading(this,crmMainTabPanelController,crmMainMaskPanelController);
    }

    CrmRetrieveReportController createCrmRetrieveReportController() {
        // Unlike the report controller, a new retrieve controller is returned on every call and
        // not remembered by the factory.
        return new CrmRetrieveReportControllerImpl();
    }

    /**
     * @return CustomProgressDialog
     */
    CustomProgressDialog getReadingBikeDataProgressDialog() {
        if (readingBikeDataProgressDlg == null) {
            readingBikeDataProgressDlg = new CustomProgressDialog();
            // The button is hidden and window closing does nothing, so the user cannot dismiss
            // this dialog; only code can hide it.
            readingBikeDataProgressDlg.getButton().setVisible(false);
            readingBikeDataProgressDlg.setTitle(BUNDLE.getString("Crm.ProvideReport"));
            // Only this dialog sets a label text; the XML receive dialog leaves its label
            // unchanged.
            readingBikeDataProgressDlg.getlabel().setText(BUNDLE.getString("EBikeServiceTab.report.progressDialog"));
            // An indeterminate bar is used because no progress amount is reported while bike data
            // is read.
            readingBikeDataProgressDlg.getProgressBar().setIndeterminate(true);
            readingBikeDataProgressDlg.setResizable(false);
            readingBikeDataProgressDlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            readingBikeDataProgressDlg.setModal(true);
            // Application-modal, so while it is shown the user cannot interact with other windows
            // of the application, and Swing blocks the thread that shows it until the dialog is
            // hidden.
            readingBikeDataProgressDlg.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            readingBikeDataProgressDlg.setLocationRelativeTo(TestableJOptionPane.getDefaultParentFrame());
            // Packing after all texts are set sizes the dialog to fit the title and label.
            readingBikeDataProgressDlg.pack();
        }
        return readingBikeDataProgressDlg;
    }


    CustomProgressDialog getReceiveXmlDataProgressDialog() {
        if (receiveXmlDataProgressDlg == null) {
            receiveXmlDataProgressDlg = new CustomProgressDialog();
            // Unlike the reading dialog, this one shows a button labelled with the cancel text, so
            // the user has a way to stop receiving the XML data.
            receiveXmlDataProgressDlg.getButton().setVisible(true);
            receiveXmlDataProgressDlg.getButton().setText(BUNDLE.getString("FileChooser.cancelButtonText"));
            receiveXmlDataProgressDlg.setTitle(BUNDLE.getString("Crm.ProvideReport"));
            receiveXmlDataProgressDlg.getProgressBar().setIndeterminate(true);
            receiveXmlDataProgressDlg.setResizable(false);
            // Closing the window does nothing, so the cancel button is the only way for the user
            // to end this dialog.
            receiveXmlDataProgressDlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            receiveXmlDataProgressDlg.setModal(true);
            receiveXmlDataProgressDlg.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            receiveXmlDataProgressDlg.setLocationRelativeTo(TestableJOptionPane.getDefaultParentFrame());
            receiveXmlDataProgressDlg.pack();

        }
        return receiveXmlDataProgressDlg;
    }

    CrmProgressDialog getCrmProgressDialog() {
       if (crmProgressDialog == null) {
           // The default parent frame serves both as the owner passed to the dialog and as the
           // reference for centering it.
           JFrame frame = TestableJOptionPane.getDefaultParentFrame();
           crmProgressDialog = new CrmProgressDialog(frame);
           crmProgressDialog.setLocationRelativeTo(frame);
           // Closing the window is turned into a click on the cancel button, so the close box
           // follows the same cancel path; if the button is hidden or disabled, the listener does
           // nothing.
           crmProgressDialog.addWindowListener(new WindowAdapter() {

               @Override
               public void windowClosing(WindowEvent e) {
                   JButton cancel = crmProgressDialog.getCancelButton();
                   if (cancel.isVisible() && cancel.isEnabled()) {
                       cancel.doClick();
                   }
               }

           });
       }
       return crmProgressDialog;
    }


    MovieCompressor getCrmMovieCompressor() {
        if (crmMovieCompressor == null) {
            // Both compressor layers get the same executor, so FFmpeg process work and the
            // compressor's own tasks run on one shared pool created in the constructor.
            FFmpegCompressor fFmpegCompressor = new FFmpegCompressor(new ProcessUtil(), crmExecutorService);
            crmMovieCompressor = new MovieCompressorImpl(crmExecutorService, fFmpegCompressor);
        }
        return crmMovieCompressor;
    }
}
