/*
 * Builds customer PDF reports and dealer/service diagnostic reports for the connected bike and
 * saves them where the user chooses. A SwingWorker starts building the report into a temporary
 * file while the user is still picking a destination; cancelling the chooser cancels both the
 * worker and the generator's Future. Each report method first sets up its generator, starts
 * generateAndSave with an empty data object, hands that Future out for cancellation, then fills
 * the data from the device via the data delegator and waits for completion. The finished file is
 * moved to the chosen path only if the number of connected components did not change while the
 * report was built.
 */
package com.valsato.beds.gui.panels.diagnostictab.controller.pdfreport;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.gui.customcomponents.ReportProgressDialog;
import com.valsato.beds.gui.service.guimanager.api.GuiManager;
import com.valsato.beds.gui.utilities.FutureHolder;
import com.valsato.beds.report.ReportFactory;
import com.valsato.beds.report.ReportType;
import com.valsato.beds.report.api.PdfReportGenerator;
import com.valsato.beds.report.api.ReportData;
import com.valsato.beds.report.api.ReportGeneratorData;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.ServiceReportGeneratorDataImpl;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.report.api.DiagnosticReportGenerator;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.util.benchmark.Stopwatch;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.gui.DiagnosticTab;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.ebike.gui.testinterface.TestableJTabbedPane;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;

import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfServiceReportController
{
   private static final Logger LOGGER = LoggerFactory.getLogger(PdfServiceReportController.class);
   private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

   private final GuiManager guiManager;
   private final BikeIdentification bikeIdentification;
   private final DiagnosticTab diagnosticTab;
   private final RightsManager rightsManager;
   private final EBikeApplication eBikeApplication;
   private final CommunicationManager communicationManager;
   private final ConfigurationManager configurationManager;

   // Serial thread executor to execute tasks appropriately to their required order.
   private final ScheduledExecutorService  boschAllInOneDiagnosticTabExecutor              = Executors
         .newSingleThreadScheduledExecutor(new BasicThreadFactory.Builder().namingPattern("DiagnosticTab-Thread-%d").build());

   /**
    * Shared helper for data checks, file naming and the file chooser; it is also passed to
    * delegatorData.
    */
   private final PdfServiceReportControllerDelegatorCommon delegatorCommon;
   /**
    * Fills a ServiceReportGeneratorData from the device for a given report type and user level.
    */
   private final PdfServiceReportControllerDelegatorData delegatorData;

   /**
    * Null means no progress dialog is open; the show and close methods use it as their guard.
    */
   private ReportProgressDialog reportProgressDlg           = null;

   /**
    * Communication and configuration managers and the bike identification come from
    * eBikeApplication. delegatorCommon must be built before delegatorData, because delegatorData
    * takes it as an argument.
    */
   public PdfServiceReportController(final DiagnosticTab diagnosticTab, final RightsManager rightsManager,
                                     final EBikeApplication eBikeApplication, final TestableJTabbedPane diagnosticTabbedPane,
                                     final GuiManager guiManager, final ServiceParameterDatapool serviceParameterDatapool)
   {
      this.diagnosticTab = diagnosticTab;
      this.rightsManager = rightsManager;
      this.eBikeApplication = eBikeApplication;
      communicationManager = eBikeApplication.getCommunicationManager();
      this.guiManager = guiManager;
      configurationManager = eBikeApplication.getConfigurationManager();
      bikeIdentification = configurationManager.getBikeIdentification();

      delegatorCommon = new PdfServiceReportControllerDelegatorCommon(guiManager, diagnosticTabbedPane, diagnosticTab, bikeIdentification, communicationManager);
      delegatorData = new PdfServiceReportControllerDelegatorData(delegatorCommon, bikeIdentification, diagnosticTab, communicationManager, guiManager, serviceParameterDatapool, configurationManager);
   }


   /**
    * Runs ReportFactory.init on the single-thread executor so the caller does not block on it.
    */
   public void warmUpReportGenerator()
   {
      // Init report
      boschAllInOneDiagnosticTabExecutor.execute(ReportFactory::init);
   }

   /**
    * The worker is started before the file chooser is shown, so generation overlaps with the user
    * picking a file. reportFile is passed to both the chooser and generateReport, which reads its
    * value only after generation to decide whether to move the result.
    */
   public void generateReportWithDialog(final ReportType reportType)
   {
      final ReportData<File> reportFile = ReportFactory.builder().data();
      // Receives the generator's Future from generateReport (as a Consumer<Future>), so the cancel
      // branch can stop the generator as well as the worker.
      final FutureHolder reportTaskFuture = new FutureHolder();

      // Inner class because of access to reportType
      final SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>()
      {

         @Override
         protected Void doInBackground()
         {
            LOGGER.trace("generateReportWithDialog({}) - doInBackground()", reportType);
            PdfServiceReportController.this.generateReport(reportType, reportFile, reportTaskFuture);

            return null;
         }

         @Override
         protected void done()
         {
            LOGGER.trace("generateReportWithDialog({}) - done", reportType);
            // done() runs on the event dispatch thread, even after a cancel. The modal file chooser
            // dispatches events, so done() can run before the dialog is opened; the dialog is then
            // not opened, as the worker is already done.
            PdfServiceReportController.this.closeReportProgressDialog();
         }
      };

      LOGGER.trace("generateReportWithDialog({}) - start report build", reportType);
      // From here the background build runs concurrently with the data check and the chooser
      // below.
      worker.execute();

      boolean isReportDataOk = true;

      if (delegatorCommon.checkDataForReport() == false)
      {
         isReportDataOk = false;
      }
      // The suggested file name depends on the bike id, the report type and whether the user is at
      // IBD level.
      String defaultReportFileName = delegatorCommon.getServiceReportName(bikeIdentification.getBikeId(), reportType, rightsManager.isUserInLevel(UserLevel.IBD));

      // Short-circuit: if the data check failed, the chooser is never shown and the else branch
      // aborts the build. A false return from the chooser also leads to the abort.
      if (isReportDataOk && delegatorCommon.showReportFileChooseDialog(reportFile, defaultReportFileName))
      {
         // show the progress dialog while the report is being built
         LOGGER.trace("generateReportWithDialog({}) - FileChooseDialog canceled", reportType);
         // Shows the progress dialog only if the build is still running; otherwise done() has
         // already closed, or never needed, a dialog.
         if (!worker.isDone())
         {
            showReportProgressDialog();
         }
      }
      else
      {
         LOGGER.trace("generateReportWithDialog({}) - FileChooseDialog completed", reportType);
         // abort report build
         worker.cancel(true);
         // If generateReport has already registered the generator's Future, this cancels it.
         // Cancelling the worker alone would only interrupt the background thread.
         reportTaskFuture.cancel();
      }
   }

   /**
    * Builds the report into a temporary file, then moves it to the user's chosen file. Any
    * exception is logged and shown as a status error instead of being thrown, so the worker always
    * finishes normally.
    */
   private void generateReport(final ReportType reportType, final ReportData<File> file, Consumer<Future> reportTaskFutureConsumer)
   {
      final Stopwatch watch = new Stopwatch();
      watch.start();

      LOGGER.info("generateReport(): Button click to save report for {}, {}", rightsManager.getUserLevel(), reportType.getTypeName());

      File tmpReport = null;

      try
      {
         tmpReport = File.createTempFile("tmpReport_", ".data");

         // Taken before generation and compared afterwards to detect a component connecting or
         // disconnecting mid-report. For example, 3 components before and 2 after means the data
         // may be partial, so a warning is shown and nothing is saved.
         int connectedComponentsCountBeforeExecution = bikeIdentification.getAllConnectedComponentTypes().size();
         // CUSTOMER variants produce a PDF and DEALER_SERVICE/SERVICE a diagnostic report; any
         // other type writes nothing into the temporary file.
         switch (reportType)
         {
            case CUSTOMER:
            case CUSTOMER_BMS_ONLY:
               createPdfReport(reportType, tmpReport, reportTaskFutureConsumer);
               break;
            case DEALER_SERVICE:
            case SERVICE:
               createDiagnosticReport(reportType, tmpReport, reportTaskFutureConsumer);
               break;
            default:
               break;
         }
         int connectedComponentsCountAfterExecution = bikeIdentification.getAllConnectedComponentTypes().size();

         watch.stop();
         LOGGER.trace("PDF Report from Button press to select a destination took {}ms", watch.getMillisecondsElapsed());

         if (connectedComponentsCountBeforeExecution == connectedComponentsCountAfterExecution)
         {
            // A null value means no destination was set, so the temporary report is simply
            // discarded in finally.
            if (file.getValue() != null)
            {
               // After a successful move the temporary file no longer exists, so the delete in
               // finally has nothing left to remove.
               FileUtils.moveFile(tmpReport, file.getValue());
               eBikeApplication.showStatusInfo(BUNDLE.getString("EBikeStatus.SAVE_REPORT") + ": " + file.getValue());
            }
         }
         else
         {
            String message = BUNDLE.getString("EBikeReport.generatingProblem") + "\n" + BUNDLE.getString("EBikeReport.checkUsbTryAgain");
            TestableJOptionPane.showMessageDialog(message, BUNDLE.getString("EBikeReport.incompleteData.title"), 2);
         }
      }
      catch (Exception e)
      {
         LOGGER.error("Failed to create a report of type {}", reportType, e);
         eBikeApplication.showStatusError(BUNDLE.getString("EBikeStatus.SAVE_REPORT_ERROR"));
      }
      finally
      {
         // Runs on success, mismatch or exception alike. It removes any leftover temporary file,
         // and tolerates tmpReport being null when createTempFile failed.
         FileUtils.deleteQuietly(tmpReport);
      }
   }

   /**
    * Does nothing if a dialog is already open, so repeated calls never stack dialogs.
    */
   private void showReportProgressDialog()
   {
      if (reportProgressDlg == null)
      {
         LOGGER.debug("Open service report progress dialog");
         reportProgressDlg = new ReportProgressDialog();
         reportProgressDlg.showReportProgressDialog(BUNDLE.getString("EBikeServiceTab.report.progressDialog"));
      }
   }

   /**
    * Resetting the field to null lets a later showReportProgressDialog open a fresh dialog.
    */
   private void closeReportProgressDialog()
   {
      if (reportProgressDlg != null)
      {
         LOGGER.debug("Close service report progress dialog");
         reportProgressDlg.closeReportProgressDialog();
         reportProgressDlg = null;
      }
   }

   /**
    * Fills data in place through the data delegator, scoped by report type and the current user
    * level; the stopwatch only times this step for the trace log.
    */
   private void readServiceDataFromDevice(final ServiceReportGeneratorData data, final ReportType type)
   {
      Stopwatch watch1 = new Stopwatch();
      watch1.start();

      delegatorData.setUpReportDto(data, type, rightsManager.getUserLevel());

      watch1.stop();
      LOGGER.trace("Read data: setUpReportDto {} ms", watch1.getMillisecondsElapsed());
   }

   /**
    * Order matters: generateAndSave is started with still-empty data, its Future is handed out
    * before the slow device read so a cancel can reach it, and waitForComplete comes last so the
    * temporary file is finished before generateReport moves it.
    */
   private void createPdfReport(ReportType reportType, File file, Consumer<Future> reportTaskFutureConsumer)
   {
      LOGGER.trace("createPdfReport({}, {})", reportType, file);

      final ServiceReportGeneratorDataImpl data = new ServiceReportGeneratorDataImpl();

      PdfReportGenerator pdfGenerator;
      // CUSTOMER_BMS_ONLY gets the reduced battery layout; every other type reaching here gets the
      // full bike layout.
      if (reportType == ReportType.CUSTOMER_BMS_ONLY)
      {
         pdfGenerator = createPdfReportGeneratorBatteryOnly(reportType);
      }
      else
      {
         pdfGenerator = createPdfReportGeneratorBike(reportType);
      }

      LOGGER.trace("createPdfReport({}, {}) - generateAndSave", reportType, file);
      final Future reportTaskFuture = pdfGenerator.generateAndSave(data, file);
      reportTaskFutureConsumer.accept(reportTaskFuture);

      LOGGER.trace("createPdfReport({}, {}) - read required data", reportType, file);
      readServiceDataFromDevice(data, reportType);

      LOGGER.trace("createPdfReport({}, {}) - wait for complete", reportType, file);
      pdfGenerator.waitForComplete();
   }

   // write the right report for each component
   private PdfReportGenerator createPdfReportGeneratorBike(final ReportType reportType)
   {
      // Init the report generator
      PdfReportGenerator pdfGenerator = ReportFactory.builder().pdfReportGenerator();

      // Tables are requested in this chained order, followed by the optional and trailing sections
      // below.
      pdfGenerator.createDocument(reportType)
            .writeGeneralTable()
            .writeEBikeTable()
            .writeComponentTable()
            .writeErrorTable()
            .writeSettingsTable()
            .writeStatisticsTable();

      // The ABS statistics table is added only when an ABS unit is connected.
      if (bikeIdentification.isAbsConnected())
      {
         pdfGenerator.writeAbsStatisticTable();
      }

      pdfGenerator.writeEnergyUsedTable().writeUdamChartTable().writeServiceProtocolList();
      // CLASSIC_PLUS systems get no service interval table; all other system types do.
      if (!bikeIdentification.getSystemType().equals(Constants.SystemType.CLASSIC_PLUS))
      {
         pdfGenerator.writeServiceIntervalTable();
      }
      pdfGenerator.writeServiceTable();

      return pdfGenerator;
   }

   // pdf report for a battery only
   private PdfReportGenerator createPdfReportGeneratorBatteryOnly(final ReportType reportType)
   {
      // Init the report generator
      PdfReportGenerator pdfGenerator = ReportFactory.builder().pdfReportGenerator();

      // A battery-only subset: no eBike, settings, energy, chart or service interval tables, and
      // no dependence on which components are connected.
      pdfGenerator.createDocument(reportType)
            .writeGeneralTable()
            .writeComponentTable()
            .writeErrorTable()
            .writeStatisticsTable()
            .writeServiceProtocolList()
            .writeServiceTable();

      return pdfGenerator;
   }

   /**
    * Follows the same start, register Future, read data, wait sequence as createPdfReport, using
    * the diagnostic generator instead of the PDF one.
    */
   private void createDiagnosticReport(ReportType reportType, File file, Consumer<Future> reportTaskFutureConsumer)
   {
      LOGGER.trace("createDiagnosticReport({}, {})", reportType, file);

      final ServiceReportGeneratorDataImpl data = new ServiceReportGeneratorDataImpl();

      // Init the report generator
      DiagnosticReportGenerator rtfGenerator = ReportFactory.builder().diagnosticReportGenerator();

      rtfGenerator.createDocument(reportType).addTitle();
      // In BCT mode only the BCT and battery sections are written; otherwise the eBike component
      // set is written, with a second battery section if BMS2 is connected.
      if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT))
      {
         writeBctRtfReport(rtfGenerator);
      }
      else
      {
         writeEbikeRtfReport(rtfGenerator, bikeIdentification.isBms2Connected());
      }

      // The service table is written last in both modes.
      rtfGenerator.writeServiceTable();

      LOGGER.trace("createDiagnosticReport({}, {}) - generateAndSave", reportType, file);
      final Future reportTaskFuture = rtfGenerator.generateAndSave(data, file);
      reportTaskFutureConsumer.accept(reportTaskFuture);

      LOGGER.trace("createDiagnosticReport({}, {}) - read required data", reportType, file);
      readServiceDataFromDevice(data, reportType);

      LOGGER.trace("createDiagnosticReport({}, {}) - wait for complete", reportType, file);
      rtfGenerator.waitForComplete();
   }

   /**
    * The BCT section uses the BCT's own mode. The battery gets mode APP whenever its component
    * type is anything other than NONE, and NONE otherwise; its label comes from the diagnostic
    * tab.
    */
   private void writeBctRtfReport(DiagnosticReportGenerator rtfGenerator)
   {
      final ComponentType compType = bikeIdentification.getBms1Identification().getComponentType();
      rtfGenerator
            .addBctComponent(bikeIdentification.getBctIdentification().getMode(), BUNDLE.getString("EBikeServiceTab.TAB_BCT"))
            .addBmsComponent(
                  compType != ComponentType.NONE
                        ? Constants.EcuMode.APP : Constants.EcuMode.NONE,
                  diagnosticTab.mapBatteryLabel(compType));
   }

   /**
    * pp2Connected carries bikeIdentification.isBms2Connected(). HMI, drive unit and first battery
    * are always written; eShift, ABS and BCS depend on connection and, for BCS, on IBD user level.
    */
   private void writeEbikeRtfReport(DiagnosticReportGenerator rtfGenerator, boolean pp2Connected)
   {
      // With two batteries, labels are numbered. For example, a battery label "PowerTube" becomes
      // "PowerTube 1" here and the second becomes "PowerTube 2"; with one battery the label stays
      // unchanged.
      final String optionalNumber = pp2Connected ? " 1" : "";
      rtfGenerator.addHmiComponent(bikeIdentification.getHmiIdentification().getMode(), BUNDLE.getString("EBikeServiceTab.TAB_HMI"))
            .addDuComponent(bikeIdentification.getDuIdentification().getMode(), BUNDLE.getString("EBikeServiceTab.TAB_DU"))
            .addBmsComponent(bikeIdentification.getBms1Identification().getMode(), diagnosticTab.mapBatteryLabel(bikeIdentification.getBms1Identification().getComponentType())
                  + optionalNumber);
      if (pp2Connected)
      {
         rtfGenerator
               .addBbp2Component(bikeIdentification.getBms2Identification().getMode(), diagnosticTab.mapBatteryLabel(bikeIdentification.getBms2Identification().getComponentType())
                     + " 2");
      }

      if (bikeIdentification.isEshiftConnected())
      {
         // eShift is always added with mode APP rather than a mode read from an identification.
         rtfGenerator.addEshiftComponent(Constants.EcuMode.APP, BUNDLE.getString("EBikeServiceTab.eShift.title"));
      }

      if (bikeIdentification.isAbsConnected())
      {
         rtfGenerator.addAbsComponent(bikeIdentification.getAbsIdentification().getMode(), BUNDLE.getString("EBikeServiceTab.TAB_ABS"));
      }

      // BCS is included only when it is connected and the user is at IBD level.
      if (bikeIdentification.isBcsConnected() && rightsManager.isUserInLevel(UserLevel.IBD))
      {
         rtfGenerator.addBcsComponent(bikeIdentification.getBcsIdentification().getMode(), BUNDLE.getString("EBikeServiceTab.TAB_BCS"));
      }

      // Service intervals are written for every system type except CLASSIC_PLUS.
      if (bikeIdentification.getSystemType() != Constants.SystemType.CLASSIC_PLUS)
      {
         rtfGenerator.writeServiceIntervalTable();
      }

   }
}
