/*
 * Shared controller for the BCT and BCS configuration tabs. The enum value passed in picks the
 * service-table XML, the settings key for a local flash file, and the tab texts. Subclasses call
 * onConnect on connection events; it reads four identification responses from the configuration
 * manager and posts a table refresh to the event queue. onDisconnect posts a reset to the default
 * table and disables the flash button. A flash-button click disables the button and hands
 * onFlashAction to a background thread, which flashes from a local container when the settings
 * name a loadable file, and otherwise downloads a container from the update server first.
 */
package com.valsato.beds.gui.panels.bct.bcs.configuration;

import com.valsato.beds.diagnosticdatapool.api.serviceparameter.BcsServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.BctServiceParameter;
import com.valsato.beds.gui.configtab.bike.PrepareProgrammingDialog;
import com.valsato.beds.gui.diagnostic.DiagnosticDefaultTableModel;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_DesiredReply;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.tableEvaluator.api.TableEvaluator;
import com.valsato.beds.service.tableEvaluator.impl.TableEvaluatorImpl;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.util.SerialNumberHelper;
import com.valsato.ebike.flash.FlashProcess;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.utils.ConfigUtil;

import java.awt.EventQueue;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.table.TableModel;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class provides common operations that are needed for the BCT and BCS tabs.
 */
abstract class AbstractNonEcuConfigurationTabController implements HardwareConnectionChangesListener {

   /**
    * Selects which device the controller serves; getName gives the short label used in this
    * class's log messages.
    */
   protected enum BCT_BCS_CONFIGURATION {

      /**
       * BSC is the BCS variant; its label is "Bcs".
       */
      BCT("Bct"), BSC("Bcs");

      private final String name;

      private BCT_BCS_CONFIGURATION(String name) {
         this.name = name;
      }

      public String getName() {
         return name;
      }
   }

   /** Class wide logger. */
   private static final Logger LOGGER = LoggerFactory.getLogger(AbstractNonEcuConfigurationTabController.class);

   /**
    * Also read during class initialisation to build DIAGNOSTIC_COLUMNS, so it must stay declared
    * before that array or the array's initialiser would see null.
    */
   private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
   /**
    * Environment key that populateTable sets for live data and populateDefaultTable leaves out.
    */
   private static final String ENVIRONMENT_SHOW_NEGATIVE_RESPONSE = "showNegativeResponse";

   /**
    * Columns of the diagnostic table.
    */
   private static final String[] DIAGNOSTIC_COLUMNS = { BUNDLE.getString("EBikeServiceTab.DiagnosticTable.Column.DIAGNOSTIC_PARAMETER"),
         BUNDLE.getString("EBikeServiceTab.DiagnosticTable.Column.VALUES") };

   /**
    * Fixed at construction; the constructor, setTextsInTab and getData all branch on it.
    */
   private final BCT_BCS_CONFIGURATION bctOrBcsConfiguration;

   private final AbstractNonEcuConfigurationTab bctAndBcsConfigurationTab;
   /**
    * Built once from BctServiceTable.xml or BcsServiceTable.xml and reused for both the default
    * table and the live table.
    */
   private final TableEvaluator bctAndBcsTableEvaluator;
   /**
    * Global-settings key holding the path of a local flash container, either "bctFlashFile" or
    * "bcsFlashFile".
    */
   private final String propertyNameFlashFile;
   /** Manager for the configuration options. */
   private final ConfigurationManager configurationManager;

   /** Reference to the root application. */
   private final EBikeApplication eBikeApplication;

   /** Referenz to the application process manager. */
   private final ApplicationProcessManager applicationProcessManager;

   private final RightsManager rightsManager;

   /** model which is shown by the table in the tab */
   private TableModel tableModel;

   /** Executor to run the FlashAction in a separate thread */
   private final Executor flashExecutor = Executors.newSingleThreadExecutor(new BasicThreadFactory.Builder().namingPattern("FlashThread-%d").build());

   /**
    * The evaluator and flash-file key are chosen from config before any other work is done.
    */
   AbstractNonEcuConfigurationTabController(final BCT_BCS_CONFIGURATION config, final AbstractNonEcuConfigurationTab configTab, final ConfigurationManager configurationManager,
         final EBikeApplication eBikeApplication, final RightsManager rightsManager) {
      this.bctOrBcsConfiguration = config;
      this.bctAndBcsConfigurationTab = configTab;
      if (bctOrBcsConfiguration == BCT_BCS_CONFIGURATION.BCT) {
         this.bctAndBcsTableEvaluator = new TableEvaluatorImpl(
               getClass().getClassLoader().getResourceAsStream("com/valsato/beds/gui/panels/bct/bcs/configuration/BctServiceTable.xml"), BUNDLE);
         this.propertyNameFlashFile = "bctFlashFile";
      } else {
         this.bctAndBcsTableEvaluator = new TableEvaluatorImpl(
               getClass().getClassLoader().getResourceAsStream("com/valsato/beds/gui/panels/bct/bcs/configuration/BcsServiceTable.xml"), BUNDLE);
         this.propertyNameFlashFile = "bcsFlashFile";
      }
      this.configurationManager = configurationManager;
      this.eBikeApplication = eBikeApplication;
      this.applicationProcessManager = ApplicationProcessManager.getInstance();
      this.rightsManager = rightsManager;

      // init() runs inside this constructor, so it executes before the subclass constructor body;
      // subclass fields are still unset then, and nothing reached from init may depend on them.
      init();
   }

   /**
    * Each subclass applies its own rule. The BCS controller sets the button as asked, while the
    * BCT controller only enables it while firmwareUpdateAllowed is true. Called from the flash
    * thread when the update server is unreachable, and on the event queue on disconnect.
    */
   abstract void setImgBtnFlashEnabled(boolean enabled);

   /**
    * Returns the model last installed by populateDefaultTable or populateTable; each refresh
    * replaces the model rather than updating it.
    */
   TableModel getTableModel() {
      return tableModel;
   }

   /**
    * Initialize tab.
    */
   private void init() {
      setTextsInTab();
      // Runs on the event thread. Checking isEnabled and disabling at once means later clicks are
      // ignored until setImgBtnFlashEnabled or a state change enables the button again.
      bctAndBcsConfigurationTab.getFlashButton().addActionListener(e -> {
         /*
          * Disable button to prevent an auto-repeat.
          */
         if (bctAndBcsConfigurationTab.getFlashButton().isEnabled()) {
            bctAndBcsConfigurationTab.getFlashButton().setEnabled(false);
            LOGGER.info("Clicked {} flash button", bctOrBcsConfiguration.getName());
            // Moves the flash off the event thread; the executor has one thread, so flash requests
            // run one after another in submission order.
            flashExecutor.execute(this::onFlashAction);
         }
      });

      // Shows the table without device data until the first connection event.
      populateDefaultTable(bctAndBcsTableEvaluator);
   }

   private void setTextsInTab() {
      // Only the BCS branch clears the info text; the BCT info text is set by the BCT controller's
      // operation-state handling.
      if (bctOrBcsConfiguration == BCT_BCS_CONFIGURATION.BCT) {
         bctAndBcsConfigurationTab.setTitle(BUNDLE.getString("BctConfigurationTab.lblTabTitle.text"));
         bctAndBcsConfigurationTab.getFlashButton().setToolTipText(BUNDLE.getString("BctConfigurationTab.imgbtnFlashBct.toolTipText"));
      } else {
         bctAndBcsConfigurationTab.setTitle(BUNDLE.getString("BcsConfigurationTab.lblTabTitle.text"));
         bctAndBcsConfigurationTab.getFlashButton().setToolTipText(BUNDLE.getString("BcsConfigurationTab.imgbtnFlashBcs.toolTipText"));
         bctAndBcsConfigurationTab.setInfoText(null);
      }
   }

   /**
    * On flash action. Method will be called when clicking the flash button
    */
   private void onFlashAction() {
      // A local container is tried first. The settings value must be non-empty, name an existing
      // non-directory file, and load through the container controller. Any failed step, or missing
      // global settings, is logged and falls through to the update-server download below.
      try {
         String flashFile = SettingsProxy.getInstance().getGlobalSettings().getProperty(propertyNameFlashFile);
         if (StringUtils.isNotEmpty(flashFile)) {
            File container = new File(flashFile);
            if (container.exists() && !container.isDirectory()) {
               if (configurationManager.getContainerConfiguration().getContainerController().getContainerFromFileSystem(container, false)) {
                  LOGGER.debug("Using local container for {} flashing {}", bctOrBcsConfiguration.getName(), flashFile);
                  flashFirmware(true);
                  // Returning here skips the server check and the download.
                  return;
               } else {
                  LOGGER.warn("Loading container {} from {} FlashFile property failed", flashFile, bctOrBcsConfiguration.getName());
               }
            } else {
               LOGGER.warn("{} FlashFile property points to unvalid file: {}", bctOrBcsConfiguration.getName(), flashFile);
            }
         } else {
            LOGGER.debug("{} FlashFile property not set", bctOrBcsConfiguration.getName());
         }
      } catch (ConfigurationNotFoundException ex) {
         LOGGER.warn("Global settings not available", ex);
      }

      // When the server is unreachable, the button is handed back to the subclass to re-enable;
      // for BCT that only succeeds while a firmware update is allowed.
      if (!new UpdateServerConnection().isServerAvailable(true)) {
         LOGGER.error("Update server not available on download bct flash data");
         setImgBtnFlashEnabled(true);
         return;
      }

      LOGGER.debug("Download a container from the update server for {} flashing", bctOrBcsConfiguration.getName());
      // Receives this controller and the container controller, and is passed as the last argument
      // of the download call.
      NonEcuContainerDownloadController containerDownloadController = new NonEcuContainerDownloadController(eBikeApplication, this,
            configurationManager.getContainerConfiguration().getContainerController());
      // Requests a FULL container for the display version, system type and application id, sending
      // the BCT, DU, BMS1, HMI, ABS and BCS identifications; a true result leads to flashing with
      // the downloaded container.
      if (configurationManager.getContainerConfiguration().getContainerController().getCff2ContainerFromInternet(ConfigUtil.getDisplayVersion(),
            Cff2_DesiredReply.FULL, configurationManager.getBikeIdentification().getSystemType(), configurationManager.getBikeIdentification().getApplicationId(),
            configurationManager.getBikeIdentification().getBctIdentification(), configurationManager.getBikeIdentification().getDuIdentification(),
            configurationManager.getBikeIdentification().getBms1Identification(), configurationManager.getBikeIdentification().getHmiIdentification(),
            configurationManager.getBikeIdentification().getAbsIdentification(), configurationManager.getBikeIdentification().getBcsIdentification(), true,
            containerDownloadController)) {
         flashFirmware(false);
      } else {
         LOGGER.error("Downloading Container for {}-Flashing failed.", bctOrBcsConfiguration.getName());
      }
   }

   /**
    * useLocalContainer only picks the process state: true records FLASH_EBIKE, false records
    * FLASH_EBIKE_DIRECT. The state is set before the data-mining check and before the
    * configuration snapshot is taken for the flash process.
    */
   private void flashFirmware(boolean useLocalContainer) {
      ApplicationProcessManager.getInstance().setProcessState(
            useLocalContainer ? ApplicationProcessManager.ApplicationProcess.FLASH_EBIKE : ApplicationProcessManager.ApplicationProcess.FLASH_EBIKE_DIRECT, true);
      holdOnTillDataMiningIsFinished();

      FlashProcess flashProcess = new FlashProcess(eBikeApplication, configurationManager.createBikeConfigurationSnapshot(), rightsManager);
      flashProcess.flashFirmware(false, false, false, false);
   }

   /**
    * Only wait if DataMining is active.
    */
   private void holdOnTillDataMiningIsFinished() {
      // With no active data-mining process, the dialog is skipped and flashing proceeds at once.
      if (applicationProcessManager.isProcessActive(ApplicationProcessManager.ApplicationProcess.DATA_MINING)) {
         PrepareProgrammingDialog dialog = new PrepareProgrammingDialog(eBikeApplication);
         dialog.show();
      }
   }

   /**
    * This runs on whatever thread delivers the connection event. Like onDisconnect, it posts the
    * table model to the event queue, so a reset posted by an earlier disconnect cannot overwrite it.
    */
   void onConnect() {
      LOGGER.debug("Fill {} config tab table", bctOrBcsConfiguration.getName());
      final Map<String, ComplexResponse> data = new HashMap<>();
      // Identification responses are read on the calling thread; only building the table goes to
      // the event queue.
      getData(data);
      EventQueue.invokeLater(() -> populateTable(data));
   }

   private void getData(final Map<String, ComplexResponse> data) {
      if (bctOrBcsConfiguration == BCT_BCS_CONFIGURATION.BCT) {
         getBctData(data);
      } else {
         getBcsData(data);
      }
   }

   /**
    * Four entries keyed by parameter text. The BCT serial number goes through SerialNumberHelper,
    * while the BCS one is stored as received.
    */
   private void getBctData(final Map<String, ComplexResponse> data) {
      final EcuIdentification bctIdentification = configurationManager.getBikeIdentification().getBctIdentification();
      data.put(BctServiceParameter.PART_NUMBER.getText(), bctIdentification.getPartNumberResponse());
      data.put(BctServiceParameter.SERIAL_NUMBER.getText(), SerialNumberHelper.getSerialnumberBct(bctIdentification.getSerialNumberResponse()));
      data.put(BctServiceParameter.HW_VERSION.getText(), bctIdentification.getHwVersionResponse());
      data.put(BctServiceParameter.SW_VERSION.getText(), bctIdentification.getSwVersionResponse());
   }

   private void getBcsData(final Map<String, ComplexResponse> data) {
      final EcuIdentification bcsIdentification = configurationManager.getBikeIdentification().getBcsIdentification();
      data.put(BcsServiceParameter.PART_NUMBER.getText(), bcsIdentification.getPartNumberResponse());
      data.put(BcsServiceParameter.SERIAL_NUMBER.getText(), bcsIdentification.getSerialNumberResponse());
      data.put(BcsServiceParameter.HW_VERSION.getText(), bcsIdentification.getHwVersionResponse());
      data.put(BcsServiceParameter.SW_VERSION.getText(), bcsIdentification.getSwVersionResponse());
   }

   void onDisconnect() {
      // Resetting the table and disabling the button happen in one event-queue task, so both take
      // effect together relative to other posted refreshes.
      EventQueue.invokeLater(() -> {
         populateDefaultTable(bctAndBcsTableEvaluator);
         setImgBtnFlashEnabled(false);
      });
   }

   private void populateDefaultTable(final TableEvaluator tableEvaluator) {
      final Map<String, Object> environment = new HashMap<>();
      // Evaluated with an empty environment and no parameter values, unlike populateTable.
      final List<TableEvaluatorImpl.TableEntry> result = tableEvaluator.evaluateTable(environment, null, false, null);

      tableModel = getDiagnosticTableModel(result);
      bctAndBcsConfigurationTab.getTable().setModel(tableModel);
   }

   /**
    * Each entry becomes a two-cell row of caption and value, matching DIAGNOSTIC_COLUMNS; for
    * example, four entries give a 4 by 2 array. An empty list gives a model with the two columns
    * and no rows.
    */
   private TableModel getDiagnosticTableModel(final List<TableEvaluatorImpl.TableEntry> data) {
      final TableEvaluatorImpl.TableEntry[] resultArray = data.toArray(new TableEvaluatorImpl.TableEntry[0]);

      final List<Object[]> dataList = new LinkedList<>();
      for (int i = 0; i < data.size(); i++) {
         dataList.add(new Object[] { resultArray[i].getCaption(), resultArray[i].getValue() });
      }
      return new DiagnosticDefaultTableModel(dataList.toArray(new Object[0][]), DIAGNOSTIC_COLUMNS);
   }

   private void populateTable(final Map<String, ComplexResponse> parameterValues) {
      final Map<String, Object> environment = new HashMap<>();
      environment.put(ENVIRONMENT_SHOW_NEGATIVE_RESPONSE, "");

      // The connection-time responses are evaluated against the same table definition used for the
      // default view.
      final List<TableEvaluatorImpl.TableEntry> result = bctAndBcsTableEvaluator.evaluateTable(environment, parameterValues, false, null);

      tableModel = getDiagnosticTableModel(result);
      bctAndBcsConfigurationTab.getTable().setModel(tableModel);
   }
}
