/*
 * Collects diagnostic snapshots from a connected bike or BCT system, caches them, packs them into
 * a signed CFF2 XML container and uploads it to the update server, retrying on a timer until an
 * upload succeeds. Hardware connection events run in order on one background thread. A connect
 * discards the previous cache and reads system information. A bike connect also reads the DU, BMS
 * and ABS snapshots and sends them, while a BCT connect starts a cyclic BCT2/BCT3 reader. A
 * disconnect adds the flash-update, BCT and system-info snapshots and sends them. The cache, the
 * wasFlashing and model-year flags, the last system type and two timers are shared by these paths,
 * and the cache is cleared only after a successful upload or on the next connect.
 */
package com.valsato.beds.service.datamining;

import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.datamining.snapshots.AbstractDataMiningSnapshot;
import com.valsato.beds.service.datamining.snapshots.bct.Bct1DataMiningSnapshot;
import com.valsato.beds.service.datamining.snapshots.bct.Bct2DataMiningSnapshot;
import com.valsato.beds.service.datamining.snapshots.bct.Bct3DataMiningSnapshot;
import com.valsato.beds.service.datamining.snapshots.connect.AbsDataMiningSnapshot;
import com.valsato.beds.service.datamining.snapshots.connect.Bms1DataMiningSnapshot;
import com.valsato.beds.service.datamining.snapshots.connect.Bms2DataMiningSnapshot;
import com.valsato.beds.service.datamining.snapshots.connect.DuDataMiningSnapshot;
import com.valsato.beds.service.datamining.snapshots.connect.SystemInformationSnapshot;
import com.valsato.beds.service.datamining.snapshots.flashupdate.FlashUpdateSnapshot;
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
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoInfo;
import com.valsato.bosch.plugin.unitoken.crypto.SignatureHelper;
import com.valsato.bosch.utils.UnMarshalJAXB;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.updateserver.UPDATE_SERVER_URL;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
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
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as a hardware-connection listener and as a BCT operation-state listener in the
 * constructor; both callbacks do nothing unless data mining is allowed when the event arrives.
 */
public class DataMining implements BctEventHandler.BctOperationStateListener, HardwareConnectionChangesListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(DataMining.class);
    /**
     * Delay before the first retry and the interval between retries, both 30 s.
     */
    private static final long INITIAL_DELAY = 30000L;
    private static final long PERIOD = 30000L;
    /**
     * Built from the DART2_HOME environment variable; if that is unset, getenv returns null and
     * the path begins with the text "null".
     */
    private static final String LOG_PATH = System.getenv("DART2_HOME") + "/logs/datamining/";
    /**
     * Global-settings key read by isDataMiningLoggingEnabled to decide whether each uploaded XML
     * is also written under LOG_PATH.
     */
    private static final String LOGGING_PROPERTY_NAME = "DataMining_logging";

    /**
     * Application version passed into every container built by createDataFile.
     */
    private final String TOOL_APPLICATION_VERSION;
    /**
     * Period of the cyclic BCT2/BCT3 reader in ms (60 s); the first read happens 1 s after start.
     */
    private static final int CYCLIC_BCT_DATA_READER_PERIOD = 60000;

    private final ApplicationProcessManager appProcess;
    private final BikeIdentification bikeIdentification;
    private final CommunicationManager communicationManager;
    private final ConfigurationManager configurationManager;
    private final RightsManager rightsManager;
    private final UnMarshalJAXB marshallHelper = new UnMarshalJAXB();

    private boolean running = false;
    private Timer timer;
    private TimerTask timerTask;

    private final UpdateServerConnection updateServerConnection;

    /**
     * Snapshots queued for the next upload. As a HashSet it keeps a snapshot only once, however
     * often it is added. It is emptied after a successful send or when a new system connects.
     */
    private final Set<AbstractDataMiningSnapshot> snapshotCache = new HashSet<>();

    /**
     * Snapshot objects are created once in initSnapshots and reused for the life of this instance;
     * only their data is cleared, never the objects.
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
     * XML of the last container built, kept so writeDataMiningFile can log exactly what was
     * uploaded.
     */
    private String dataMiningXml;

    /**
     * Single worker thread, so connection events are handled one after another in arrival order
     * and away from the notifying thread.
     */
    private final Executor executor = Executors.newSingleThreadExecutor(
            new BasicThreadFactory.Builder()
                    .namingPattern("DataMiningThread-%d")
                    .build());

    /**
     * Model-year strings that block bike data mining; they are compared with the string the DU
     * returns from readModelYear.
     */
    private final Set<String> notAcceptedBduMYs = new HashSet<>();
    private enum MY {
        UNDEFINED("undefined"), SMALLER("< MY17"), MY17("MY17"), MY18("MY18"), MY19("MY19"), MY20("MY20");

        private final String ecuResponse;

        MY(String response) {
            this.ecuResponse = response;
        }

        /**
         * Gets the model year text as reported by the ECU.
         */
        String getOdxResponse() {
            return this.ecuResponse;
        }
    }

    private boolean wasFlashing;
    private boolean duModelYearAccepted;
    private HardwareConnectionChangedEvent.HardwareSystem connectedSystemType;


    private TimerTask readBctDataTimerTask;
    private Timer readBctDataTimer;

    public DataMining(ConfigurationManager configManager, CommunicationManager commManager, RightsManager rightsManager,
                      BctEventHandler bctEventHandler, UpdateServerConnection conn, String toolApplicationVersion) {
        this.bikeIdentification = configManager.getBikeIdentification();
        this.communicationManager = commManager;
        this.configurationManager = configManager;
        this.rightsManager = rightsManager;
        this.updateServerConnection = conn;
        this.TOOL_APPLICATION_VERSION = toolApplicationVersion;

        this.appProcess = ApplicationProcessManager.getInstance();

        initSnapshots();
        initNotAcceptedMYs();

        configManager.addListener(this);
        bctEventHandler.subscribeBctOperationStateChanges(this);
    }

    /**
     * MY19 and MY20 are left out, so those years and any string not in this set are accepted.
     */
    private void initNotAcceptedMYs(){
        notAcceptedBduMYs.add(MY.UNDEFINED.getOdxResponse());
        notAcceptedBduMYs.add(MY.SMALLER.getOdxResponse());
        notAcceptedBduMYs.add(MY.MY17.getOdxResponse());
        notAcceptedBduMYs.add(MY.MY18.getOdxResponse());
    }

    /**
     * Snapshots are only created here; one enters the upload cache only through the add...ToCache
     * methods.
     */
    private void initSnapshots() {
        // DUSnapshot
        duDataSnapshot = new DuDataMiningSnapshot(communicationManager, configurationManager);
        //BMS1Snapshot
        bms1DataSnapshot = new Bms1DataMiningSnapshot(communicationManager, configurationManager);

        //BMS2Snapshot
        bms2DataSnapshot = new Bms2DataMiningSnapshot(communicationManager, configurationManager);

        //ABSSnapshot
        absDataSnapshot = new AbsDataMiningSnapshot(communicationManager, configurationManager);

        systemInformationSnapshot = new SystemInformationSnapshot();

        //UpdateDataSnapshot
        flashUpdateDataSnapshot = new FlashUpdateSnapshot(communicationManager, configurationManager);

        //BCT1Snapshot
        bct1DataSnapshot = new Bct1DataMiningSnapshot(communicationManager, configurationManager);

        //BCT2Snapshot
        bct2DataSnapshot = new Bct2DataMiningSnapshot(communicationManager, configurationManager);

        //BCT3Snapshot
        bct3DataSnapshot = new Bct3DataMiningSnapshot(communicationManager, configurationManager);
    }

    /**
     * Creates a timer only when none exists, so repeated failed sends do not stack timers; the
     * first retry runs 30 s later and then every 30 s at a fixed rate.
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
     * Cancels the task and the timer and nulls both, so a later startRetrySendProcess can create
     * fresh ones; with no timer it only clears the running flag.
     */
    public void stopSendFileProcess() {
        running = false;

        if (timer != null) {
            timerTask.cancel();
            timerTask = null;
            timer.cancel();
            timer = null;
            LOGGER.debug("DataMiningTimer stopped");
        }
    }

    /**
     * Fills the four bike snapshots but does not cache them; addBikeSnapshotsToCache has to follow
     * for the data to be uploaded.
     */
    private synchronized void readBikeSnapshotData() {
        duDataSnapshot.readData();
        bms1DataSnapshot.readData();
        bms2DataSnapshot.readData();
        absDataSnapshot.readData();
    }


    /**
     * Each cached snapshot with a non-empty map becomes one data group with one datum per map
     * entry, and all groups go into a single EBikeData. The container is then marshalled, signed,
     * marshalled again against the schema and written to a temporary file.
     */
    private File createDataFile() {
        LOGGER.debug("Creating DataMining Data Container...");

        Cff2_Ebike cff2Container = UtilUpdateRequestCff2.createRequestCff2Ebike(TOOL_APPLICATION_VERSION,
                Cff2_DesiredReply.FULL,
                bikeIdentification.getApplicationId(),
                bikeIdentification.getDuIdentification(),
                bikeIdentification.getBms1Identification(),
                bikeIdentification.getHmiIdentification(),
                bikeIdentification.getAbsIdentification());
        // Drops the request section that the helper built, leaving the identification and data
        // parts.
        cff2Container.setRequest(null);

        Cff2_EBikeData cff2BikeData = new Cff2_EBikeData();
        // iterate over all different snaphots in cache to add each data group to ecu data
        for (final AbstractDataMiningSnapshot snapshot : snapshotCache) {
            final Map<String, Object> dataGroup = snapshot.getData();
            // Snapshots with a null or empty map add no group; if all are empty the container
            // still holds one EBikeData with no groups, no id and no version.
            if (dataGroup != null && !dataGroup.isEmpty()) {
                final Cff2_EBikeDataGroup group = new Cff2_EBikeDataGroup();
                final List<Cff2_EBikeDatum> list = dataGroup.entrySet().stream().
                        map(this::createBikeDatum).collect(Collectors.toList());
                group.getEbikeDatum().addAll(list);
                // A new UUID is assigned for every group added, so the id that remains is the one
                // set for the last group.
                cff2BikeData.setId(UUID.randomUUID().toString());
                cff2BikeData.setVersion(1);
                cff2BikeData.getEbikeDataGroup().add(group);
            }
        }
        cff2Container.setEbikeData(Arrays.asList(cff2BikeData));
        // create the file for request
        LOGGER.info("Create bike structure for Request CFF2");
        // This first, schema-less marshalling only feeds the RSA signature. The signature map is
        // passed to addSaltValue, and the container is marshalled again with the CFF2 schema from
        // the classpath; that second string is what is stored and sent.
        final String localRequestCff = marshallHelper.marshallToString(cff2Container);
        final Map<String, String> map = new SignatureHelper().createRsaSignature(
                CryptoInfo.getCheckString(localRequestCff), CryptoInfo.getPkcs8());
        UtilUpdateRequestCff2.addSaltValue(cff2Container, map);
        dataMiningXml = marshallHelper
                .marshallToString(cff2Container, marshallHelper.getSchema(cff2Container.getClass().getClassLoader()
                        .getResourceAsStream("schemas/Container_File_Format_v2_Schema.xsd")));
        return UtilUpdateRequestCff2.createTempRequestCff2(dataMiningXml);
    }

    /**
     * Value rule: null becomes an empty string, a blank value is kept untrimmed, anything else is
     * trimmed; for example " 12.5 " becomes "12.5" while "   " stays "   ".
     */
    private Cff2_EBikeDatum createBikeDatum(Map.Entry<String, Object> entry) {
        final Cff2_EBikeDatum cff2BikeDatum = new Cff2_EBikeDatum();
        cff2BikeDatum.setKey(entry.getKey());
        cff2BikeDatum.setVersion(1);
        cff2BikeDatum.setValue(entry.getValue() == null ? "" : StringUtils.isBlank(entry.getValue().toString()) ? entry
                .getValue().toString() : entry.getValue().toString().trim());
        return cff2BikeDatum;
    }

    /**
     * While flashing is active no container is built and false is returned, so sendData treats
     * this like a failed upload and may start the retry timer.
     */
    private synchronized boolean sendFile() {
        if (!appProcess.isFlashingActive()) {
            File dataMiningCff2 = createDataFile();
            LOGGER.info("Sending DataMining Container...");
            return updateServerConnection.sendFile(UPDATE_SERVER_URL.get(UPDATE_SERVER_URL.ABS_DATA_MINING).toString(),
                    dataMiningCff2);
        } else {
            LOGGER.debug("DataMining data not sent. Current flash process in progress");
            return false;
        }
    }

    /**
     * With nothing cached it stops any retry and returns false. If the server is reachable and the
     * upload succeeds, it optionally logs, clears the cache, stops the timer and returns true.
     * Otherwise it returns false and, only when retry is true, starts the retry timer.
     */
    public synchronized boolean sendData(boolean retry) {
        LOGGER.debug("Send DataMining triggered to send all cached data with retry={}", retry);
        if (!isDataToSend()) {
            LOGGER.debug("No DataMining data to send");
            stopSendFileProcess();
            return false;
        }

        LOGGER.debug("Try to send DataMining data to server...");
        if (updateServerConnection.isServerAvailable()) {
            if (sendFile()) {
                LOGGER.info("DataMining Container succesfully sent.");
                // Logging happens before cleanUp, and dataMiningXml holds the container that
                // sendFile has just built.
                if (isDataMiningLoggingEnabled()) {
                    writeDataMiningFile();
                }
                cleanUp();
                stopSendFileProcess();
                return true;
            }
        }

        LOGGER.error("DataMining Container could not be sent.");
        if (retry) {
            LOGGER.debug("Countinous retry of sending DataMining container each {}ms will be triggered...", PERIOD);
            startRetrySendProcess();
        }
        return false;
    }

    /**
     * True from startRetrySendProcess until stopSendFileProcess; it is never set elsewhere.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Bike snapshots need the IBD user level, the enabled setting and a DU model year accepted on
     * the last bike connect.
     */
    private boolean isBikeDataMiningAllowed() {
        return isDataMiningAllowed() && duModelYearAccepted;
    }

    /**
     * On a BCT system the flash-update snapshot is allowed whatever the model year; otherwise it
     * needs an accepted DU model year.
     */
    private boolean isFlashUpdateDataMiningAllowed() {
        return isDataMiningAllowed() && (connectedSystemType == HardwareConnectionChangedEvent.HardwareSystem.BCT_SYSTEM
                || duModelYearAccepted);
    }

    private boolean isDataMiningAllowed() {
        return rightsManager.isUserInLevel(UserLevel.IBD) && isDataMiningEnabled();
    }

    /**
     * Returns true when no years are blocked, false when no DU is connected or the model year
     * cannot be read, otherwise true unless the year is listed; for example "MY18" gives false and
     * "MY20" gives true.
     */
    private boolean isBduMyAccepted() {
        if (notAcceptedBduMYs.isEmpty()) {
            return true;
        }
        if (configurationManager.getBikeIdentification().isDuConnected()) {
            try {
                String modelYear = communicationManager.getDuCom().readModelYear().getString();
                return !notAcceptedBduMYs.contains(modelYear);
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Parsing model year response failed", ex);
                return false;
            }
        }
        return false;
    }

    /**
     * Clears the data of cached snapshots and then empties the cache; snapshots not in the cache
     * keep whatever data they hold.
     */
    private void clearAllSnapshotData() {
        snapshotCache.forEach(AbstractDataMiningSnapshot::clearData);
        snapshotCache.clear();
    }

    private void cleanUp() {
        clearAllSnapshotData();
    }

    /**
     * Stops at the first cached snapshot that reports data; an empty cache gives false.
     */
    private boolean isDataToSend() {
        boolean dataRead = false;
        for (AbstractDataMiningSnapshot snapshot : snapshotCache) {
            if (snapshot.hasData()) {
                dataRead = true;
                break;
            }
        }
        return dataRead;
    }

    /**
     * The model year is read first because isBikeDataMiningAllowed depends on it. The DATA_MINING
     * process state is set only around the reads and caching, and the send follows with retry
     * enabled.
     */
    private void onBikeConnect() {
        LOGGER.debug("Connect of bike system detected");
        duModelYearAccepted = isBduMyAccepted();
        if (isBikeDataMiningAllowed()) {
            appProcess.setProcessState(ApplicationProcessManager.ApplicationProcess.DATA_MINING, true);
            readBikeSnapshotData();
            addBikeSnapshotsToCache();
            appProcess.setProcessState(ApplicationProcessManager.ApplicationProcess.DATA_MINING, false);
            sendData(true);
        }
    }

    private void onBikeDisconnect() {
        LOGGER.debug("Disconnect of bike system detected");
    }

    /**
     * BCT data is only read cyclically here; it is cached when the BCT disconnects or the
     * application closes.
     */
    private void onBctConnect() {
        LOGGER.debug("Connect of bct system detected");
        startReadingCyclicBctData();
    }

    /**
     * The reader is stopped before caching so no further reads change BCT2/BCT3 after they are
     * queued.
     */
    private void onBctDisconnect() {
        LOGGER.debug("Disconnect of bct system detected");
        stopReadingCyclicBctData();
        addBct2AndBct3SnapshotsToCache();
    }

    /**
     * Skipped after a flash update; wasFlashing is reset only when the next connect has been
     * handled.
     */
    private void onSystemDisconnect() {
        if (!wasFlashing) {
            addFlashUpdateSnapshotToCache();
            addSystemInfoSnapshotsToCache();
            sendData(true);
        }
    }

    /**
     * Stops retries and clears the cache first, so unsent data from the previous system is dropped
     * before the new system is read.
     */
    private void onSystemConnect() {
        stopSendFileProcess();
        clearAllSnapshotData();
        flashUpdateDataSnapshot.setPreviousSwVersion();
        systemInformationSnapshot.readData();
    }

    /**
     * Blocks the worker thread until READ_SERVICE_PARAMS finishes or the wait times out, delaying
     * every later queued event as well.
     */
    private void onHardwareSystemConnect(HardwareConnectionChangedEvent event) {
        // Wait until reading the service parameters has finished
        ApplicationProcessManager.getInstance().
                waitForApplicationProcessFinishedWithTimeout(
                        ApplicationProcessManager.ApplicationProcess.READ_SERVICE_PARAMS);
        
        onHardwareSystemConnectAction(event);
    }

    /**
     * connectedSystemType is set before anything else so isFlashUpdateDataMiningAllowed sees the
     * new system; other system types get only the common connect steps.
     */
    private void onHardwareSystemConnectAction(HardwareConnectionChangedEvent event) {
        connectedSystemType = event.getSystemType();
        onSystemConnect();

        if (event.getSystemType() == HardwareConnectionChangedEvent.HardwareSystem.BIKE_SYSTEM) {
            onBikeConnect();
        } else if (event.getSystemType() == HardwareConnectionChangedEvent.HardwareSystem.BCT_SYSTEM) {
            onBctConnect();
        }
    }

    /**
     * The type-specific step runs first so that on a BCT disconnect BCT2/BCT3 are already cached
     * when onSystemDisconnect sends.
     */
    private void onHardwareSystemDisconnect(HardwareConnectionChangedEvent event) {
        if (event.getSystemType() == HardwareConnectionChangedEvent.HardwareSystem.BIKE_SYSTEM) {
            onBikeDisconnect();
        } else if (event.getSystemType() == HardwareConnectionChangedEvent.HardwareSystem.BCT_SYSTEM) {
            onBctDisconnect();
        }
        onSystemDisconnect();
    }

    @Override
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
        if (isDataMiningAllowed()) {
            executor.execute(() -> onHardwareConnectionChangedDelegated(event));
        }
    }

    /**
     * wasFlashing is reset only after the connect handling finishes; actions not listed are
     * ignored.
     */
    private void onHardwareConnectionChangedDelegated(HardwareConnectionChangedEvent event) {
        switch (event.getAction()) {
        case SYSTEM_CONNECTED:
        case SYSTEM_RECONNECTED:
            onHardwareSystemConnect(event);
            wasFlashing = false;
            break;
        case SYSTEM_DISCONNECTED:
            onHardwareSystemDisconnect(event);
            break;
        default:
            break;
        }
    }

    /**
     * Reads "DataMining.enabled" from the internal settings; a missing configuration logs an error
     * and gives false.
     */
    public static boolean isDataMiningEnabled() {
        boolean enabled = false;
        try {
            enabled = SettingsProxy.getInstance().getInternalSettings().getBoolean("DataMining.enabled");
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Configuration could not be found: ", ex);
        }
        return enabled;
    }

    /**
     * A missing global setting logs a warning and disables logging.
     */
    private boolean isDataMiningLoggingEnabled() {
        boolean enabled = false;
        try {
            enabled = SettingsProxy.getInstance().getGlobalSettings().getBoolean(LOGGING_PROPERTY_NAME);
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.warn("Configuration for logging data mining not set: {}", ex.getMessage());
        }
        return enabled;
    }

    /**
     * The file name holds the current time in milliseconds; an IOException is only logged, so the
     * send still counts as successful.
     */
    private void writeDataMiningFile() {
        try {
            FileUtils.writeStringToFile(new File(LOG_PATH + "data_mining_log_" + new Date().getTime() + ".log"),
                    dataMiningXml, StandardCharsets.ISO_8859_1);
        } catch (IOException ex) {
            LOGGER.error("Failed to copy data mining file into log location {}", LOG_PATH, ex);
        }
    }

    /**
     * Queues the flash-update, BCT and system-info snapshots and makes one send attempt with retry
     * disabled, so no timer is started on close.
     */
    public void onApplicationClosed() {
        if (isDataMiningAllowed()) {
            addFlashUpdateSnapshotToCache();
            addBct2AndBct3SnapshotsToCache();
            addSystemInfoSnapshotsToCache();
            sendData(false);
        }
    }

    /**
     * wasFlashing is set even when the flash snapshot is not read, so the next disconnect sends
     * nothing; the statistics are set before readData.
     */
    public void onFlashUpdateFinished(final FlashResult result) {
        if (isDataMiningAllowed()) {
            wasFlashing = true;
            if (isFlashUpdateDataMiningAllowed()) {
                flashUpdateDataSnapshot.setFlashStatistics(result.getStatistics());
                flashUpdateDataSnapshot.readData();
            }
            handleBctFlashUpdateFinished();
        }
    }

    /**
     * The reader is stopped only when both the timer and its task exist.
     */
    private void handleBctFlashUpdateFinished() {
        // after a BCT update the cyclic reading of bct data is stopped if it is running
        if (readBctDataTimer != null && readBctDataTimerTask != null) {
            LOGGER.debug("special handling after BCT update - Stop reading cyclic bct data");
            stopReadingCyclicBctData();
        }
    }

    private void addFlashUpdateSnapshotToCache() {
        LOGGER.debug("Add bike update data snapshot to cache");
        snapshotCache.add(flashUpdateDataSnapshot);
    }

    /**
     * Cyclic reading pauses during a measurement; onBctMeasurementFinished restarts it.
     */
    public void onBctMeasurementStart() {
        if (isDataMiningAllowed()) {
            LOGGER.debug("Bct measurement start detected");
            stopReadingCyclicBctData();
        }
    }

    /**
     * Reads and caches BCT1, sends with retry and then resumes the cyclic reader; a successful
     * send empties the cache.
     */
    private void onBctMeasurementFinished() {
        LOGGER.debug("Bct measurement finished detected");
        bct1DataSnapshot.readData();
        LOGGER.debug("Add bct1 data snapshot to cache");
        snapshotCache.add(bct1DataSnapshot);
        sendData(true);
        startReadingCyclicBctData();
    }

    /**
     * TEST_FINISHED triggers the measurement-finished path; the idle and discharge-finished states
     * only start the cyclic reader, which does nothing if it is already running.
     */
    @Override
    public void onBctOperationStateChanged(BctOperationStateChangeEvent event) {
        LOGGER.debug("Received BctOperationStateChangeEvent: '{}'", event);
        if (isDataMiningAllowed()) {
            BctState state = event.getOperatingState();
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
     * Starts only when no reader timer exists. The task reads BCT2/BCT3 with fixed delay, 1 s
     * after start and then every 60 s, and skips a cycle while flashing is active. The readings
     * are not cached here.
     */
    private void startReadingCyclicBctData() {
        if (readBctDataTimer == null) {
            readBctDataTimer = new Timer("CyclicBctDataMiningReader");
            readBctDataTimerTask = new TimerTask() {
                
                @Override
                public void run() {
                    if (!appProcess.isFlashingActive()) {
                        bct2DataSnapshot.readData();
                        bct3DataSnapshot.readData();
                    } else {
                        LOGGER.debug("BCT data mining skipped, 'cause flashing is active");
                    }
                }
            };
            readBctDataTimer.schedule(readBctDataTimerTask, 1000L, CYCLIC_BCT_DATA_READER_PERIOD);
        }
    }

    /**
     * Both references are nulled so startReadingCyclicBctData can create a new timer later.
     */
    private void stopReadingCyclicBctData() {
        if ((readBctDataTimerTask != null)) {
            readBctDataTimerTask.cancel();
            readBctDataTimerTask = null;
        }
        if ((readBctDataTimer != null)) {
            readBctDataTimer.cancel();
            readBctDataTimer = null;
        }
    }

    /**
     * Adding a snapshot that is already cached has no effect because the cache is a set.
     */
    private void addBikeSnapshotsToCache() {
        LOGGER.debug("Add bike data snapshots to cache");
        snapshotCache.add(duDataSnapshot);
        snapshotCache.add(bms1DataSnapshot);
        snapshotCache.add(bms2DataSnapshot);
        snapshotCache.add(absDataSnapshot);
    }

    private void addBct2AndBct3SnapshotsToCache() {
        LOGGER.debug("Add bct2 and bct3 data snapshots to cache");
        snapshotCache.add(bct2DataSnapshot);
        snapshotCache.add(bct3DataSnapshot);
    }
    
    private void addSystemInfoSnapshotsToCache() {
        LOGGER.debug("Add os system info data snapshots to cache");
        snapshotCache.add(systemInformationSnapshot);
    }

    /**
     * Constant name returned to whichever implemented interface declares this method.
     */
    @Override
    public String getOrderingName() {
        return "DataMining";
    }
}
