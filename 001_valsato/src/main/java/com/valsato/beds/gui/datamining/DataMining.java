/*
 * Collects diagnostic snapshots from a connected bike or BCT system, packs them into a signed CFF2
 * container and uploads it to the update server. Hardware connect and disconnect events run one at
 * a time on a single background thread: a connect clears the previous session and reads data, and
 * a disconnect adds more snapshots to the cache and sends. Snapshots only take part in a send
 * after they are added to snapshotCache, and a successful send clears both the cache and each
 * snapshot's data. A failed send can start a timer that retries periodically, and a second timer
 * reads BCT data in cycles while a BCT system is connected. Every entry point first checks the
 * user level and the enable setting.
 */
package com.valsato.beds.gui.datamining;

import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.gui.datamining.snapshots.AbstractDataMiningSnapshot;
import com.valsato.beds.gui.datamining.snapshots.bct.Bct1DataMiningSnapshot;
import com.valsato.beds.gui.datamining.snapshots.bct.Bct2DataMiningSnapshot;
import com.valsato.beds.gui.datamining.snapshots.bct.Bct3DataMiningSnapshot;
import com.valsato.beds.gui.datamining.snapshots.connect.AbsDataMiningSnapshot;
import com.valsato.beds.gui.datamining.snapshots.connect.Bms1DataMiningSnapshot;
import com.valsato.beds.gui.datamining.snapshots.connect.Bms2DataMiningSnapshot;
import com.valsato.beds.gui.datamining.snapshots.connect.DuDataMiningSnapshot;
import com.valsato.beds.gui.datamining.snapshots.connect.SystemInformationSnapshot;
import com.valsato.beds.gui.datamining.snapshots.flashupdate.FlashUpdateSnapshot;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.ConfigurationEventListener;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.ecuconnectionstate.api.BctEventHandler;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;
import com.valsato.beds.service.ecuflash.impl.FlashResult;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_DesiredReply;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_EBikeData;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_EBikeDataGroup;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_EBikeDatum;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_Ebike;
import com.valsato.beds.service.flashcontainer.download.UtilUpdateRequestCff2;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoInfo;
import com.valsato.bosch.plugin.unitoken.crypto.SignatureHelper;
import com.valsato.bosch.utils.UnMarshalJAXB;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.updateserver.UPDATE_SERVER_URL;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.settings.SettingsFactory;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.utils.ConfigUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to collect, filter and send the DataMining data to the backend server. Implements the
 * {@linkplain ConfigurationEventListener} interface and listens for events.
 */
public class DataMining implements ConfigurationEventListener, BctEventHandler.BctOperationStateListener {

  private static final Logger LOGGER = LoggerFactory.getLogger(DataMining.class);
  /**
   * The retry timer first runs 30000 ms after it starts and then every 30000 ms at a fixed rate,
   * so a send that keeps failing is tried again at 30 s, 60 s, 90 s and so on.
   */
  private static final long INITIAL_DELAY = 30000L;
  private static final long PERIOD = 30000L;
  /**
   * One XML log file per successful send is written here, but only when the DataMining_logging
   * global setting is true.
   */
  private static final String LOG_PATH = System.getenv("DART2_HOME") + "/logs/datamining/";
  private static final String LOGGING_PROPERTY_NAME = "DataMining_logging";
  /**
   * Period of the cyclic BCT reader in ms; the first read comes 1000 ms after the timer starts,
   * then one every 60 s with a fixed delay.
   */
  private static final int CYCLIC_BCT_DATA_READER_PERIOD = 60000;

  private final ApplicationProcessManager appProcess;

  private final BikeIdentification bikeIdentification;
  private final CommunicationManager communicationManager;
  private final ConfigurationManager configurationManager;
  private final RightsManager rightsManager;
  private final UnMarshalJAXB marshallHelper = new UnMarshalJAXB();
  /**
   * Set to true when the retry timer starts and to false by stopSendFileProcess; isRunning reports
   * it.
   */
  private boolean running = false;
  /**
   * Non-null only between startRetrySendProcess and stopSendFileProcess; a null timer is the guard
   * that stops a second retry timer from being created.
   */
  private Timer timer;
  private TimerTask timerTask;

  private final UpdateServerConnection updateServerConnection;

  /**
   * Snapshots whose data goes into the next container; a send reads only these, so a snapshot that
   * has read data but was never added is not sent.
   */
  private final Set<AbstractDataMiningSnapshot> snapshotCache = new HashSet<>();

  /**
   * Each snapshot object is created once in the constructor and reused for every connection;
   * clearAllSnapshotData resets its data between sessions.
   */
  private DuDataMiningSnapshot duDataSnapshot;
  private Bms1DataMiningSnapshot bms1DataSnapshot;
  private Bms2DataMiningSnapshot bms2DataSnapshot;
  private AbsDataMiningSnapshot absDataSnapshot;

  private Bct1DataMiningSnapshot bct1DataSnapshot;
  private Bct2DataMiningSnapshot bct2DataSnapshot;
  private Bct3DataMiningSnapshot bct3DataSnapshot;
  private SystemInformationSnapshot systemInformationSnapshot;

  private FlashUpdateSnapshot flashUpdateDataSnapshot;
  /**
   * XML of the last built container, kept so writeDataMiningFile can log exactly what was sent.
   */
  private String dataMiningXml;

  /**
   * A single worker thread, so hardware events passed to it are handled one after another in the
   * order they are submitted.
   */
  private final Executor executor =
      Executors.newSingleThreadExecutor(new BasicThreadFactory.Builder()
          .namingPattern("DataMiningThread-%d").build());

  /**
   * Holds the model-year strings; getOdxResponse returns the one stored for each constant, and it
   * is compared with the string read from the drive unit.
   */
  private enum MY {
    // @formatter:off
    UNDEFINED("undefined"),
    SMALLER("< MY17"),
    MY17("MY17"), MY18("MY18"), MY19("MY19"), MY20("MY20");

    private final String ecuResponse;

    private MY(String ecuResponse) {
      this.ecuResponse = ecuResponse;
    }

    String getOdxResponse() {
      return ecuResponse;
    }
    // @formatter:on
  }

  /**
   * Model-year strings for which bike data is not collected: UNDEFINED, SMALLER, MY17 and MY18.
   */
  private final Set<String> notAcceptedBduMYs = new HashSet<>();

  /**
   * Set by onFlashUpdateFinished and cleared after each connect; while it is true, a disconnect
   * does not cache or send anything.
   */
  private boolean wasFlashing;

  /**
   * Result of isBduMyAccepted at the last bike connect; it is also read for flash-update data
   * after a BCT connect, where it is not recomputed.
   */
  private boolean duModelYearAccepted;
  /**
   * Type of the last connected system; when it is BCT_SYSTEM, flash-update data is collected even
   * if the model year was not accepted.
   */
  private HardwareConnectionChangedEvent.HardwareSystem connectedSystemType;
  /**
   * Like the retry timer, the cyclic reader timer is non-null only while it runs, and
   * startReadingCyclicBctData uses that as its guard.
   */
  private TimerTask readBctDataTimerTask;
  private Timer readBctDataTimer;

  /**
   * Instantiates a new DataMining.
   * 
   * @param configManager DART configuration manager
   * @param commManager communication manager
   * @param rightsManagerImpl accesses user permission and rights
   * @param conn connection to update server
   */
  public DataMining(final ConfigurationManager configManager, final CommunicationManager commManager,
      final RightsManager rightsManagerImpl, final UpdateServerConnection conn) {
    this.bikeIdentification = configManager.getBikeIdentification();
    this.communicationManager = commManager;
    this.configurationManager = configManager;
    this.rightsManager = rightsManagerImpl;
    this.updateServerConnection = conn;
    this.appProcess = ApplicationProcessManager.getInstance();

    // Must come after the field assignments above, because each snapshot is built with the
    // communication and configuration managers.
    initSnapshots();
    initNotAcceptedMYs();
  }

  private void initNotAcceptedMYs() {
    // Drive unit model years for which no bike data is collected
    notAcceptedBduMYs.add(MY.UNDEFINED.getOdxResponse());
    notAcceptedBduMYs.add(MY.SMALLER.getOdxResponse());
    notAcceptedBduMYs.add(MY.MY17.getOdxResponse());
    notAcceptedBduMYs.add(MY.MY18.getOdxResponse());
  }

  private void initSnapshots() {
    duDataSnapshot = new DuDataMiningSnapshot(communicationManager, configurationManager);
    bms1DataSnapshot = new Bms1DataMiningSnapshot(communicationManager, configurationManager);
    bms2DataSnapshot = new Bms2DataMiningSnapshot(communicationManager, configurationManager);
    absDataSnapshot = new AbsDataMiningSnapshot(communicationManager, configurationManager);
    systemInformationSnapshot = new SystemInformationSnapshot();
    flashUpdateDataSnapshot = new FlashUpdateSnapshot(communicationManager, configurationManager);
    bct1DataSnapshot = new Bct1DataMiningSnapshot(communicationManager, configurationManager);
    bct2DataSnapshot = new Bct2DataMiningSnapshot(communicationManager, configurationManager);
    bct3DataSnapshot = new Bct3DataMiningSnapshot(communicationManager, configurationManager);
  }

  /**
   * Does nothing if a retry timer already exists, so repeated failed sends do not stack timers.
   */
  private void startRetrySendProcess() {
    if (timer == null) {
      running = true;
      timer = new Timer("DataMiningTimer");
      timerTask = new DataMiningTimerTask(this);
      timer.scheduleAtFixedRate(timerTask, INITIAL_DELAY, PERIOD);
      LOGGER.debug("DataMiningTimer startet");
    }
  }

  /**
   * Stop send file process.
   */
  public void stopSendFileProcess() {
    // running is cleared even when no timer exists, so isRunning reports false after any stop.
    running = false;
    if (timer != null) {
      // The task is cancelled before the timer, and both are set to null so the next
      // startRetrySendProcess creates fresh instances.
      timerTask.cancel();
      timerTask = null;
      timer.cancel();
      timer = null;
      LOGGER.debug("DataMiningTimer stopped");
    }
  }

  /**
   * Fills only the DU, BMS1, BMS2 and ABS snapshots; addBikeSnapshotsToCache must still be called
   * before their data is sent.
   */
  private synchronized void readBikeSnapshotData() {
    duDataSnapshot.readData();
    bms1DataSnapshot.readData();
    bms2DataSnapshot.readData();
    absDataSnapshot.readData();
  }

  /**
   * Builds the container header from the bike identification, adds one data group per cached
   * snapshot that has data, signs the result and writes it to a temporary file.
   */
  private File createDataFile() {
    LOGGER.debug("Creating DataMining Data Container...");

    Cff2_Ebike cff2Container =
        UtilUpdateRequestCff2.createRequestCff2Ebike(ConfigUtil.getDisplayVersion(),
            Cff2_DesiredReply.FULL, bikeIdentification.getApplicationId(),
            bikeIdentification.getDuIdentification(), bikeIdentification.getBms1Identification(),
            bikeIdentification.getHmiIdentification(), bikeIdentification.getAbsIdentification());
    // The request part created by the factory is cleared before marshalling, so it appears in
    // neither the signed string nor the final XML.
    cff2Container.setRequest(null);

    final Cff2_EBikeData cff2BikeData = new Cff2_EBikeData();
    // A snapshot whose map is null or empty adds no group; every group that is added goes into the
    // same single Cff2_EBikeData.
    for (final AbstractDataMiningSnapshot snapshot : snapshotCache) {
      final Map<String, Object> dataGroup = snapshot.getData();
      if (dataGroup != null && !dataGroup.isEmpty()) {
        final Cff2_EBikeDataGroup group = new Cff2_EBikeDataGroup();
        final List<Cff2_EBikeDatum> list =
            dataGroup.entrySet().stream().map(this::createBikeDatum).collect(Collectors.toList());
        group.getEbikeDatum().addAll(list);
        // Runs once per added group, so the id is replaced each time and only the last UUID
        // remains; if no group is added, the id and version are never set.
        cff2BikeData.setId(UUID.randomUUID().toString());
        cff2BikeData.setVersion(1);
        cff2BikeData.getEbikeDataGroup().add(group);
      }
    }
    // The bike data is attached even when it holds no groups.
    cff2Container.setEbikeData(Arrays.asList(cff2BikeData));

    // Add signature and salt value
    LOGGER.info("Create bike structure for Request CFF2");
    // The container is marshalled once to compute an RSA signature over its check string with the
    // PKCS8 key; the signature map is stored as salt values, so they must be added before the
    // final marshal.
    final String localRequestCff = marshallHelper.marshallToString(cff2Container);
    final Map<String, String> map =
        new SignatureHelper().createRsaSignature(CryptoInfo.getCheckString(localRequestCff),
            CryptoInfo.getPkcs8());
    UtilUpdateRequestCff2.addSaltValue(cff2Container, map);
    // The second marshal uses the CFF2 schema loaded from the classpath, and its result is the XML
    // that is sent and logged.
    dataMiningXml = marshallHelper.marshallToString(cff2Container,
        marshallHelper.getSchema(cff2Container.getClass().getClassLoader().getResourceAsStream(
            "schemas/Container_File_Format_v2_Schema.xsd")));
    return UtilUpdateRequestCff2.createTempRequestCff2(dataMiningXml);
  }

  private Cff2_EBikeDatum createBikeDatum(final Map.Entry<String, Object> entry) {
    final Cff2_EBikeDatum cff2BikeDatum = new Cff2_EBikeDatum();

    cff2BikeDatum.setKey(entry.getKey());

    cff2BikeDatum.setVersion(1);
    // A null value becomes "", a blank value is kept unchanged, and any other value is trimmed;
    // for example, " 42 " becomes "42" while "   " stays "   ".
    cff2BikeDatum.setValue(entry.getValue() == null ? "" : StringUtils
        .isBlank(entry.getValue().toString()) ? entry.getValue().toString() : entry.getValue()
        .toString().trim());

    return cff2BikeDatum;
  }

  private synchronized boolean sendFile() {
    // While flashing is active, no container is built and false is returned, so the caller treats
    // it as a failed send and may retry.
    if (!appProcess.isFlashingActive()) {
      final File dataMiningCff2 = createDataFile();
      LOGGER.info("Sending DataMining Container...");
      // The server's result is passed back to sendData as the success flag.
      return updateServerConnection.sendFile(
          UPDATE_SERVER_URL.get(UPDATE_SERVER_URL.ABS_DATA_MINING).toString(), dataMiningCff2);
    } else {
      LOGGER.debug("DataMining data not sent. Current flash process in progress");
      return false;
    }
  }

  /**
   * Send data.
   * 
   * @param retry if set to true the sending process is repeated periodically by a timer while the
   *        sending is not completed.
   * @return true if send was successfull
   */
  public synchronized boolean sendData(boolean retry) {
    LOGGER.debug("Send DataMining triggered to send all cached data with retry={}", retry);
    // True only if at least one cached snapshot reports data; when none does, nothing is sent and
    // any retry timer is stopped.
    if (isDataToSend()) {
      LOGGER.debug("Try to send DataMining data to server...");
      // The && means sendFile is only tried after the availability check succeeds.
      if (updateServerConnection.isServerAvailable() && sendFile()) {
        LOGGER.info("DataMining Container succesfully sent.");
        if (isDataMiningLoggingEnabled()) {
          writeDataMiningFile();
        }
        // Clears the cache only after a successful send, so after a failure the same snapshots are
        // sent again on the next try.
        cleanUp();
        stopSendFileProcess();
        return true;
      } else {
        LOGGER.error("DataMining Container could not be sent.");
        // With retry false, as on application close, a failure is only logged and no timer is
        // started.
        if (retry) {
          LOGGER.debug("Countinous retry of sending DataMining container each {}ms will be triggered...",
              PERIOD);
          startRetrySendProcess();
        }
      }
    } else {
      LOGGER.debug("No DataMining data to send");
      // Stops retries once a previous send has cleared the cache, or when nothing was cached.
      stopSendFileProcess();
    }
    return false;
  }

  public boolean isRunning() {
    return running;
  }

  /**
   * Needs both the general permission and an accepted drive-unit model year from the last bike
   * connect.
   */
  private boolean isBikeDataMiningAllowed() {
    return (isDataMiningAllowed() && duModelYearAccepted);
  }

  /**
   * For a BCT system the model year is not required; for a bike it is.
   */
  private boolean isFlashUpdateDataMiningAllowed() {
    return (isDataMiningAllowed()
        && (connectedSystemType == HardwareConnectionChangedEvent.HardwareSystem.BCT_SYSTEM || duModelYearAccepted));
  }

  private boolean isDataMiningAllowed() {
    // The user must be at least the IBD level and the DataMining.enabled setting must be true.
    return rightsManager.isUserInLevel(UserLevel.IBD) && isDataMiningEnabled();
  }

  private boolean isBduMyAccepted() {
    if (notAcceptedBduMYs.isEmpty()) {
      return true;
    } else {
      // Without a connected drive unit the model year cannot be read, so the check fails.
      if (configurationManager.getBikeIdentification().isDuConnected()) {
        try {
          // Example: a read "MY19" is not in notAcceptedBduMYs and is accepted, while "MY18" is
          // rejected; a failed read also gives false.
          String modelYear = communicationManager.getDuCom().readModelYear().getString();
          return !notAcceptedBduMYs.contains(modelYear);
        } catch (ComplexResponse.DataAccessException ex) {
          LOGGER.error("Parsing model year response failed", ex);
          return false;
        }
      } else {
        return false;
      }
    }
  }

  /**
   * Each snapshot's data is cleared before the references are dropped, so data cannot carry over
   * into a later send.
   */
  private void clearAllSnapshotData() {
    snapshotCache.forEach(s -> s.clearData());
    snapshotCache.clear();
  }

  /**
   * Clears all cached snapshot data.
   */
  private void cleanUp() {
    clearAllSnapshotData();
  }

  /**
   * Stops at the first snapshot that has data; an empty cache gives false.
   */
  private boolean isDataToSend() {
    boolean dataRead = false;
    for (final AbstractDataMiningSnapshot snapshot : snapshotCache) {
      if (snapshot.hasData()) {
        dataRead = true;
        break;
      }
    }

    return dataRead;
  }

  /**
   * The model year is read again on every bike connect before it decides whether bike data is
   * collected.
   */
  private void onBikeConnect() {
    LOGGER.debug("Connect of bike system detected");
    duModelYearAccepted = isBduMyAccepted();

    if (isBikeDataMiningAllowed()) {
      // The DATA_MINING process state is true only while the bike snapshots are read and cached,
      // and is reset before sending.
      appProcess.setProcessState(ApplicationProcessManager.ApplicationProcess.DATA_MINING, true);
      readBikeSnapshotData();
      addBikeSnapshotsToCache();
      appProcess.setProcessState(ApplicationProcessManager.ApplicationProcess.DATA_MINING, false);
      // Sends right away with retry, so an unreachable server starts the 30 s retry timer.
      sendData(true);
    }
  }

  private void onBikeDisconnect() {
    LOGGER.debug("Disconnect of bike system detected");
  }

  /**
   * BCT data is read by the timer; nothing is sent on connect.
   */
  private void onBctConnect() {
    LOGGER.debug("Connect of bct system detected");
    startReadingCyclicBctData();
  }

  /**
   * The reader stops before bct2 and bct3 are cached, so onSystemDisconnect sends their latest
   * readings.
   */
  private void onBctDisconnect() {
    LOGGER.debug("Disconnect of bct system detected");
    stopReadingCyclicBctData();
    addBct2AndBct3SnapshotsToCache();
  }

  /**
   * Caches the flash update and system info snapshots and sends the data, unless a flash update
   * took place.
   */
  private void onSystemDisconnect() {
    // After a flash, nothing is cached or sent here; the data stays until the next connect clears
    // it.
    if (!wasFlashing) {
      addFlashUpdateSnapshotToCache();
      addSystemInfoSnapshotsToCache();
      sendData(true);
    }
  }

  /**
   * Sets the previous SW version to be used by Data Mining snapshots.
   */
  private void onSystemConnect() {
    // Stops any retry still running and drops data from the previous session before new data is
    // read.
    stopSendFileProcess();
    clearAllSnapshotData();
    // The current SW version is taken at connect time, before any flash in this session can change
    // it.
    flashUpdateDataSnapshot.setPreviousSwVersion();
    systemInformationSnapshot.readData();
  }

  /**
   * Handles the connection.
   * 
   * @param event is the incoming event.
   */
  private void onHardwareSystemConnect(final HardwareConnectionChangedEvent event) {
    // Stored before onSystemConnect so the type is known by later flash checks.
    connectedSystemType = event.getSystemType();
    onSystemConnect();

    if (event.getSystemType() == HardwareConnectionChangedEvent.HardwareSystem.BIKE_SYSTEM) {
      onBikeConnect();
    } else if (event.getSystemType() == HardwareConnectionChangedEvent.HardwareSystem.BCT_SYSTEM) {
      onBctConnect();
    }
  }

  private void onHardwareSystemDisconnect(final HardwareConnectionChangedEvent event) {
    if (event.getSystemType() == HardwareConnectionChangedEvent.HardwareSystem.BIKE_SYSTEM) {
      onBikeDisconnect();
    } else if (event.getSystemType() == HardwareConnectionChangedEvent.HardwareSystem.BCT_SYSTEM) {
      onBctDisconnect();
    }
    // Runs after the type-specific handler, so snapshots cached there are included in this send.
    onSystemDisconnect();
  }

  @Override
  public void onHardwareConnectionChanged(final HardwareConnectionChangedEvent event) {
    LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
    // Events are dropped entirely when data mining is not allowed; otherwise they are handled on
    // the executor thread.
    if (isDataMiningAllowed()) {
      // Handled asynchronously on the data mining thread, not on the caller's thread.
      executor.execute(() -> {
        switch (event.getAction()) {
          case SYSTEM_CONNECTED:
          case SYSTEM_RECONNECTED:
            onHardwareSystemConnect(event);
            // Cleared only after the connect handling is done, so each new session starts without
            // the flash flag.
            wasFlashing = false;
            break;
          case SYSTEM_DISCONNECTED:
            onHardwareSystemDisconnect(event);
            break;
          default:
            break;
        }
      });
    }
  }

  @Override
  public void onContainerConfigurationChanged(final ContainerConfigurationChangedEvent event) {
    LOGGER.debug("ContainerConfigurationChangedEvent received: '{}'", event);
    // not needed
  }

  @Override
  public void onBikeConfigurationChanged(final BikeConfigurationChangedEvent event) {
    LOGGER.debug("BikeConfigurationChangedEvent received: '{}'", event);
    // not needed
  }

  /**
   * A missing setting is logged and treated as disabled.
   */
  public static boolean isDataMiningEnabled() {
    boolean enabled = false;
    try {
      enabled =
          SettingsFactory.getInstance().getInternalSettings().getBoolean("DataMining.enabled");
    } catch (final ConfigurationNotFoundException ex) {
      LOGGER.error("Configuration could not be found: ", ex);
    }
    return enabled;
  }

  /**
   * A missing logging setting gives a warning and false, so logging is off by default.
   */
  private boolean isDataMiningLoggingEnabled() {
    boolean enabled = false;
    try {
      enabled = SettingsFactory.getInstance().getGlobalSettings().getBoolean(LOGGING_PROPERTY_NAME);
    } catch (final ConfigurationNotFoundException ex) {
      LOGGER.warn("Configuration for logging data mining not set: {}", ex.getMessage());
    }
    return enabled;
  }

  private void writeDataMiningFile() {
    try {
      // The file name ends with the current time in milliseconds, which gives each send its own
      // file.
      FileUtils.write(new File(LOG_PATH + "data_mining_log_" + new Date().getTime() + ".log"),
          dataMiningXml);
    } catch (IOException ex) {
      LOGGER.error("Failed to copy data mining file into log location {}", LOG_PATH, ex);
    }
  }

  /**
   * Collect remaining data and send to backend on closing of application.
   */
  public void onApplicationClosed() {
    // Caches the flash-update, BCT and system-info snapshots and sends once without retry; the
    // bike snapshots are sent only if they were cached earlier.
    if (this.isDataMiningAllowed()) {
      addFlashUpdateSnapshotToCache();
      addBct2AndBct3SnapshotsToCache();
      addSystemInfoSnapshotsToCache();
      sendData(false);
    }
  }

  /**
   * Collect flash update relevant information after flashing finished.
   */
  public void onFlashUpdateFinished(FlashResult result) {
    // wasFlashing is set even when the flash data itself is not collected, so the next disconnect
    // still skips its send.
    if (this.isDataMiningAllowed()) {
      wasFlashing = true;
      if (isFlashUpdateDataMiningAllowed()) {
        // The statistics must be set before readData so the snapshot can include them.
        flashUpdateDataSnapshot.setFlashStatistics(result.getStatistics());
        flashUpdateDataSnapshot.readData();
      }
    }
  }

  private void addFlashUpdateSnapshotToCache() {
    LOGGER.debug("Add bike update data snapshot to cache");
    snapshotCache.add(flashUpdateDataSnapshot);
  }

  /**
   * Stops cyclic reading of BCT data.
   */
  public void onBctMeasurementStart() {
    // Stopping the reader keeps cyclic reads from running during a measurement;
    // onBctMeasurementFinished restarts it.
    if (this.isDataMiningAllowed()) {
      LOGGER.debug("Bct measurement start detected");
      stopReadingCyclicBctData();
    }
  }

  /**
   * Runs on the thread that delivered the BCT event, not on the executor.
   */
  private void onBctMeasurementFinished() {
    LOGGER.debug("Bct measurement finished detected");
    bct1DataSnapshot.readData();
    LOGGER.debug("Add bct1 data snapshot to cache");
    snapshotCache.add(bct1DataSnapshot);
    sendData(true);

    // Restarts after sending, so no cyclic reads happen between the measurement and the send.
    startReadingCyclicBctData();
  }

  @Override
  public void onBctOperationStateChanged(BctOperationStateChangeEvent event) {
    LOGGER.debug("Received BctOperationStateChangeEvent: '{}'", event);
    if (this.isDataMiningAllowed()) {
      BctState state = event.getOperatingState();
      // After TEST_FINISHED a send follows; IDLE, IDLE_BATTERY_SET and DISCHARGE_FINISHED only
      // start the cyclic reader, which does nothing if it is already running.
      switch (state) {
        case TEST_FINISHED:
          onBctMeasurementFinished();
          break;
        case IDLE:
        case IDLE_BATTERY_SET:
        case DISCHARGE_FINISHED:
          startReadingCyclicBctData();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Reads only bct2 and bct3 data; the results are not cached, so a later disconnect or
   * application close must add them.
   */
  private void startReadingCyclicBctData() {
    if (readBctDataTimer == null) {
      readBctDataTimer = new Timer("CyclicBctDataMiningReader");
      readBctDataTimerTask = new TimerTask() {
        @Override
        public void run() {
          // Reads are skipped while flashing is active, but the timer keeps running and tries
          // again at the next period.
          if (!appProcess.isFlashingActive()) {
            bct2DataSnapshot.readData();
            bct3DataSnapshot.readData();
          } else {
            LOGGER.debug("BCT data mining skipped, 'cause flashing is active");
          }
        }
      };

      // Fixed-delay schedule: the first read after 1 s, then one 60 s after the previous run.
      readBctDataTimer.schedule(readBctDataTimerTask, 1000, CYCLIC_BCT_DATA_READER_PERIOD);
    }
  }

  /**
   * Each timer reference is null-checked on its own, so calling this when nothing runs is
   * harmless.
   */
  private void stopReadingCyclicBctData() {
    if (readBctDataTimerTask != null) {
      readBctDataTimerTask.cancel();
      readBctDataTimerTask = null;
    }
    if (readBctDataTimer != null) {
      readBctDataTimer.cancel();
      readBctDataTimer = null;
    }
  }

  /**
   * Adding a snapshot already in the set leaves the set unchanged, so repeated connects do not
   * duplicate groups.
   */
  private void addBikeSnapshotsToCache() {
    LOGGER.debug("Add bike data snapshots to cache");
    snapshotCache.add(duDataSnapshot);
    snapshotCache.add(bms1DataSnapshot);
    snapshotCache.add(bms2DataSnapshot);
    snapshotCache.add(absDataSnapshot);
  }

  /**
   * Called on BCT disconnect and on application close, both before a send.
   */
  private void addBct2AndBct3SnapshotsToCache() {
    LOGGER.debug("Add bct2 and bct3 data snapshots to cache");
    snapshotCache.add(bct2DataSnapshot);
    snapshotCache.add(bct3DataSnapshot);
  }

  /**
   * The system information is read at each connect, and this snapshot is added only on disconnect
   * or application close.
   */
  private void addSystemInfoSnapshotsToCache() {
    LOGGER.debug("Add os system info data snapshots to cache");
    snapshotCache.add(systemInformationSnapshot);
  }
}
