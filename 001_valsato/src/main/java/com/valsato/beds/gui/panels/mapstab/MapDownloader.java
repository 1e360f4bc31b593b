/*
 * Runs one map download session, meant for a background thread. run shows the start state, creates
 * a progress updater, downloads each map in turn, reports the outcome, then resets the buttons and
 * the DOWNLOAD_MAP process state. Each map is fetched synchronously with the updater as listener.
 * On success the file is copied into the BUI27x or BUI350 local repository chosen by the map. That
 * repository is first cleaned at most once per instance, when the version check reports a
 * difference, and is given its MapSelection.xml at most once. Per-map failures are counted rather
 * than thrown, so later maps still download. abortDownloading sets the shared cancel flag and
 * cancels the file in progress.
 */
package com.valsato.beds.gui.panels.mapstab;

import com.valsato.beds.gui.panels.mapstab.exception.FileDownloadFailedException;
import com.valsato.beds.gui.panels.mapstab.parser.MapData;
import com.valsato.beds.gui.panels.mapstab.parser.MapXmlFileParser;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.gui.EBikeApplication;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Download in background thread for EBike Maps.
 */
public class MapDownloader implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(MapDownloader.class);

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Directory markers in the map URL; everything after the first occurrence becomes the local
     * relative target path.
     */
    public static final String REMOTE_REPOSITORY_BUI27X_DIRECTORY = "/Map/";
    public static final String REMOTE_REPOSITORY_BUI350_DIRECTORY = "/Map_BUI350/";


    private final EBikeMapTab mapTab;
    private final EBikeApplication eBikeApplication;
    private final ApplicationProcessManager applicationProcessManager;
    private final UpdateServerConnection updateServerConnection;
    private final MapTabController mapTabController;
    private final MapTabBtnStateChangeEvent buttonChangeEvent;
    private final MapXmlFileParser mapXmlFileParser;

    // map downloading information
    private final MapRepositorySettingHandler settingHandler = new MapRepositorySettingHandler();
    private final List<MapData> mapsToBeDownloaded;
    private final MapsVersionComparisionResult versionCheckResult;
    private final XmlDownloadResult xmlDownloadResult;
    /**
     * Created in prepareMapsDownload; every file download and finalizeMapsDownload rely on it
     * being set before them.
     */
    private MapDownloadProgressUpdater mapDownloadProgressUpdater;

    // download status for ui
    private int numDownloadErrors = 0;
    /**
     * One-shot flags, one pair per group: they are set when the check methods return true, so the
     * reset and the selection copy each happen once per instance.
     */
    private boolean bui27xMapsRepositoryResetDone = false;
    private boolean bui350MapsRepositoryResetDone = false;
    private boolean bui27xMapSelectionXmlCopied = false;
    private boolean bui350MapSelectionXmlCopied = false;


    MapDownloader(
        List<MapData> maps, MapsVersionComparisionResult versionCheckResult, XmlDownloadResult xmlDownloadResult,
        EBikeApplication eBikeApplication, ApplicationProcessManager applicationProcessManager,
        UpdateServerConnection updateServerConnection,
        MapTabController mapTabController, EBikeMapTab eBikeMapTab, MapXmlFileParser mapXmlFileParser,
        MapTabBtnStateChangeEvent buttonChangeEvent
    ) {
        this.mapsToBeDownloaded = maps;
        this.versionCheckResult = versionCheckResult;
        this.xmlDownloadResult = xmlDownloadResult;
        this.eBikeApplication = eBikeApplication;
        this.applicationProcessManager = applicationProcessManager;
        this.updateServerConnection = updateServerConnection;
        this.mapTab = eBikeMapTab;
        this.mapTabController = mapTabController;
        this.buttonChangeEvent = buttonChangeEvent;
        this.mapXmlFileParser = mapXmlFileParser;
    }


    @Override
    public void run() {
        LOGGER.info("Thread {} started", MapDownloader.class.getSimpleName());

        // The order is needed: the updater must exist before downloadMaps passes it on, and
        // finalizeMapsDownload cancels it.
        prepareMapsDownload();

        downloadMaps();

        // Reached whether the loop ended normally, by cancellation or by a configuration failure,
        // because downloadMaps catches that checked exception.
        processDownloadResult();

        finalizeMapsDownload();

        LOGGER.info("Thread {} finished", MapDownloader.class.getSimpleName());
    }


    private void prepareMapsDownload() {
        updateGuiToMapDownloadState();
        initializeProgressUpdater();
    }

    private void updateGuiToMapDownloadState() {
        // change button states and update progress bars
        mapTabController.onMapDownloadStart();

        eBikeApplication.showStatusInfo(BUNDLE.getString("EbikeMapTab.status.download.start"));
    }


    private void initializeProgressUpdater() {
        mapDownloadProgressUpdater = new MapDownloadProgressUpdater(mapTab);
        // set complete size
        double sizeOfAllMaps = computeSizeOfAllMaps();
        mapDownloadProgressUpdater.setCompleteSize(sizeOfAllMaps);
    }


    private double computeSizeOfAllMaps() {
        // Sums the map sizes; an empty list gives 0.0.
        return mapsToBeDownloaded.stream()
            .map(MapData::getMapSize)
            .reduce((sum, element) -> sum + element)
            .orElse(0.0);
    }


    private void downloadMaps() {
        try {
            downloadMapsTry();

        } catch (ConfigurationNotFoundException ex) {
            // The exception ends the loop, and the whole list size is counted as failed, including
            // any map copied before the exception.
            LOGGER.error("Downloading maps not possible, 'cause of unconfigured target directory", ex);
            incrementDownloadFailureCounter(mapsToBeDownloaded.size());
        }
    }

    private void downloadMapsTry() throws ConfigurationNotFoundException {
        // download all maps in the list to be downloaded
        for (int i = 0; i < mapsToBeDownloaded.size() && !buttonChangeEvent.isCancelInProgress(); i++) {
            MapData map = mapsToBeDownloaded.get(i);
            LOGGER.info("Start download of map file: {}", map.getMapUrl());
            updateGuiForIndividualMapDownload(map);
            downloadMap(map);
        }
    }


    private void updateGuiForIndividualMapDownload(MapData map) {
        updateMapDownloadProgressLabelText(map);
        mapDownloadProgressUpdater.setFileSize(map.getMapSize());
    }


    private void updateMapDownloadProgressLabelText(MapData map) {
        // Position is 1-based: with three maps and the second one current, the label receives 2
        // and 3.
        int currentFileNumber = mapsToBeDownloaded.indexOf(map) + 1;
        int totalFileNumber = mapsToBeDownloaded.size();
        String mapName = map.getAreaName();
        String deviceExtension = getDeviceExtensionText(map);

        // update map download progress label with status text
        String labelText = String.format(BUNDLE.getString("EBikeMapTab.lbl_DownloadProgress.text.download"),
            currentFileNumber, totalFileNumber, mapName + deviceExtension);

        mapTab.setMapDownloadProgressLabelText(labelText);
    }

    private String getDeviceExtensionText(MapData map) {
        // The group suffix is added only when BUI350 is supported, because only then can maps of
        // both groups appear in one list.
        if (settingHandler.isBui350Supported()) {
            return map.isBui27xMap() ? " (BUI27x)" : " (BUI350)";
        }

        return "";
    }


    private void downloadMap(MapData map) throws ConfigurationNotFoundException {
        try {
            downloadMapTry(map);
        } catch (IOException | FileDownloadFailedException ex) {
            // One failed map is logged, shown with its area name, and counted, and the loop
            // continues; ConfigurationNotFoundException passes through to downloadMaps.
            LOGGER.error("Download of map '" + map.getMapUrl() + "' failed", ex);
            eBikeApplication.showStatusError(BUNDLE.getString("EBikeMapTab.status.download.error") + map.getAreaName());
            incrementDownloadFailureCounter(1);
        }
    }

    private void downloadMapTry(MapData map)
        throws ConfigurationNotFoundException, IOException, FileDownloadFailedException
    {
        // download map synchronously
        String pathDownloadedMap = updateServerConnection.downloadFileSync(map.getMapUrl(), mapDownloadProgressUpdater);

        // Cancellation is checked before the returned path, so an aborted file is neither copied
        // nor counted as failed.
        if (updateServerConnection.isDownloadCanceled()) {
            LOGGER.info("Download was aborted.");

        } else if (StringUtils.isNotBlank(pathDownloadedMap)) {
            onMapDownloadSuccess(map, pathDownloadedMap);

        } else {
            // A blank path without cancellation becomes an exception, so downloadMap counts it as
            // one failure.
            throw new FileDownloadFailedException("Error while downloading map file: '" + map.getMapUrl() + "'");
        }
    }


    private void onMapDownloadSuccess(MapData map, String pathDownloadedMap)
        throws ConfigurationNotFoundException, IOException
    {
        LOGGER.info("Successful download of map file: {}", map.getMapUrl());
        // Target name and local source path are paired so copyFileToRepository can route the file
        // by its map's group.
        String targetName = extractFileNameWithRelativePath(map);
        DownloadedMapFile file = new DownloadedMapFile(pathDownloadedMap, targetName, map);

        // reset the local repository of the map's group once, if its maps version differs
        if (isRepositoryResetNecessary(map)) {
            resetRepository(map);
        }

        // initialize the repository of the map's group once with the downloaded map selection data
        if (isRepositoryInitializationNecessary(map)) {
            copyMapSelectionXml(map);
        }

        // copy downloaded map to the target repository
        copyFileToRepository(file);
    }


    private boolean isRepositoryResetNecessary(MapData map) {
        // The first map of a group whose versions differ returns true and sets the flag; later
        // maps of that group return false, so the repository is cleaned once before its first
        // copy.
        if (map.isBui27xMap() && versionCheckResult.doBui27xMapsVersionDiffer() && !bui27xMapsRepositoryResetDone) {
            bui27xMapsRepositoryResetDone = true;
            return true;

        } else if (!map.isBui27xMap() && versionCheckResult.doBui350MapsVersionDiffer() && !bui350MapsRepositoryResetDone)
        {
            bui350MapsRepositoryResetDone = true;
            return true;
        }

        return false;
    }

    private void resetRepository(MapData map) throws IOException, ConfigurationNotFoundException {
        LOGGER.debug("Reset local maps repository (BUI27x: '{}', BUI350: '{}')",
            map.isBui27xMap(), !map.isBui27xMap());
        if (map.isBui27xMap()) {
            mapXmlFileParser.cleanBui27xMapsRepository();
        } else {
            mapXmlFileParser.cleanBui350MapsRepository();
        }
    }


    /**
     * Unlike the reset, this does not depend on the version check: the first successful map of
     * each group triggers the copy.
     */
    private boolean isRepositoryInitializationNecessary(MapData map) {
        if (map.isBui27xMap() && !bui27xMapSelectionXmlCopied) {
            bui27xMapSelectionXmlCopied = true;
            return true;

        } else if (!map.isBui27xMap() && !bui350MapSelectionXmlCopied) {
            bui350MapSelectionXmlCopied = true;
            return true;
        }

        return false;
    }


    private void copyMapSelectionXml(MapData map) throws IOException, ConfigurationNotFoundException {
        LOGGER.debug("Initialize local maps repository (BUI27x: '{}', BUI350: '{}')",
            map.isBui27xMap(), !map.isBui27xMap());
        if (map.isBui27xMap()) {
            // Copies the selection file that was downloaded earlier for this group and stores it
            // under the fixed name MapSelection.xml.
            mapXmlFileParser.copyFileToBui27xRepository(
                xmlDownloadResult.getBui27xDownloadResult().getXmlMapSelection(), "MapSelection.xml"
            );
        } else {
            mapXmlFileParser.copyFileToBui350Repository(
                xmlDownloadResult.getBui350DownloadResult().getXmlMapSelection(), "MapSelection.xml"
            );
        }
    }

    private void copyFileToRepository(DownloadedMapFile map) throws ConfigurationNotFoundException, IOException {
        if (map.getData().isBui27xMap()) {
            mapXmlFileParser.copyFileToBui27xRepository(map.getSourcePath(), map.getTargetName());
        } else {
            mapXmlFileParser.copyFileToBui350Repository(map.getSourcePath(), map.getTargetName());
        }
    }


    /**
     * Method creates the target file name, which is used to create the target location for downloaded map files.
     * The file name is everything after the first 'directory' in the file url.
     * The directory depends on the map type which was selected for the downloader.
     * 
     * @param map data of the map file to be downloaded
     *
     * @return target file name of the map file in the local map repository
     */
    private String extractFileNameWithRelativePath(MapData map) {
        String directory = getDeviceSpecificDirectoryName(map);

        // get file name with relative path
        String url = map.getMapUrl();
        // Example: a URL ending in /Map/EU/de.img with marker /Map/ gives EU/de.img, then
        // EU\de.img where the separator is a backslash.
        int index = url.indexOf(directory);
        String result = url.substring(index + directory.length());

        // replace slash by separator char
        return result.replace('/', File.separatorChar);
    }

    private String getDeviceSpecificDirectoryName(MapData map) {
        return map.isBui27xMap() ? REMOTE_REPOSITORY_BUI27X_DIRECTORY : REMOTE_REPOSITORY_BUI350_DIRECTORY;
    }


    private void processDownloadResult() {
        // Cancellation takes precedence over the error count, so an aborted run shows the abort
        // text even if earlier maps failed.
        if (buttonChangeEvent.isCancelInProgress()) {
            updateGuiUponDownloadAborted();

        } else if (numDownloadErrors == 0) {
            updateGuiUponDownloadSuccess();

        } else {
            updateGuiUponDownloadFailure();
        }
    }

    private void updateGuiUponDownloadAborted() {
        // show abort text in progress label and status bar (no progress update)
        mapTab.setMapDownloadProgressLabelText(BUNDLE.getString("EBikeMapTab.lbl_DownloadProgress.text.abort"));
        eBikeApplication.showStatusInfo(BUNDLE.getString("EbikeMapTab.status.download.abort"));
    }

    private void updateGuiUponDownloadSuccess() {
        // update progress labels
        mapTab.setMapDownloadProgressLabelText(BUNDLE.getString("EBikeMapTab.lbl_DownloadProgress.text.success"));
        eBikeApplication.showStatusInfo(BUNDLE.getString("EBikeMapTab.status.download.success"));

        // fill progress bars
        mapTab.updateMapDownloadFileProgressBarValue(100);
        mapTab.updateMapDownloadTotalProgressBarValue(100);
    }

    private void updateGuiUponDownloadFailure() {
        // update map download progress label with amount of failed downloads
        mapTab.setMapDownloadProgressLabelText(String.format(
            BUNDLE.getString("EBikeMapTab.lbl_DownloadProgress.text.error"),
            numDownloadErrors,
            mapsToBeDownloaded.size()
        ));

        // show status info about error(s)
        eBikeApplication.showStatusError(String.format(BUNDLE.getString("EBikeMapTab.status.download.partialError"),
            numDownloadErrors, mapsToBeDownloaded.size()));
    }


    private void finalizeMapsDownload() {
        // disable listener
        mapDownloadProgressUpdater.cancel();

        // change button states and update progress bars
        mapTabController.onMapDownloadFinished();

        // Reset map download state
        applicationProcessManager.setProcessState(ApplicationProcessManager.ApplicationProcess.DOWNLOAD_MAP, false);
    }


    private void incrementDownloadFailureCounter(int value) {
        numDownloadErrors += value;
    }

    // ======= methods to handle user events ======================================================

    void abortDownloading() {
        // Called while run is in progress; the flag both ends the loop and selects the abort
        // message in processDownloadResult.
        LOGGER.info("User aborts the map download");

        // enable cancel feature, to stop download after current download
        mapTabController.onMapTabButtonChanged(
            buttonChangeEvent.setCancelInProgress(true)
        );

        // cancel the currently running file download
        updateServerConnection.cancelCurrentDownload();
    }



    /**
     * Pairs the local path returned by the download with its repository-relative target name and
     * its map data.
     */
    private static class DownloadedMapFile {

        private final String sourcePath;
        private final String targetName;
        private final MapData data;


        DownloadedMapFile(String sourcePath, String targetName, MapData data) {
            this.sourcePath = sourcePath;
            this.targetName = targetName;
            this.data = data;
        }


        String getSourcePath() {
            return sourcePath;
        }


        String getTargetName() {
            return targetName;
        }


        MapData getData() {
            return data;
        }

    }

}
