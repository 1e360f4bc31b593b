/*
 * Runs the map download from one button press to the hand-off of the actual file transfer. It
 * first checks that the update server is reachable. A worker thread then fetches the content and
 * map-selection XML for BUI27x, and for BUI350 too when the setting supports it, and builds a
 * single-tree or dual-tree selection dialog from them. It compares the version of the selected
 * maps with the local repository, asks for confirmation when they differ, and keeps only new or
 * outdated maps. Those are passed to a MapDownloader on a second worker thread. The DOWNLOAD_MAP
 * process state is set when the catalog download starts and cleared on the handled failure and
 * cancel paths, while the download button stays disabled until the catalog phase ends.
 */
package com.valsato.beds.gui.panels.mapstab;

import static com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager.ApplicationProcess.DOWNLOAD_MAP;
import static com.valsato.dart2.bosch.updateserver.UPDATE_SERVER_URL.MAP_BUI27X_DOWNLOAD;
import static com.valsato.dart2.bosch.updateserver.UPDATE_SERVER_URL.MAP_BUI350_DOWNLOAD;

import com.valsato.beds.gui.panels.mapstab.displaydialog.MapDisplayDialog;
import com.valsato.beds.gui.panels.mapstab.displaydialog.MapDisplayDialogFactory;
import com.valsato.beds.gui.panels.mapstab.dualtree.TreeTableNode;
import com.valsato.beds.gui.panels.mapstab.exception.FileDownloadFailedException;
import com.valsato.beds.gui.panels.mapstab.exception.XmlFileParsingException;
import com.valsato.beds.gui.panels.mapstab.parser.MapData;
import com.valsato.beds.gui.panels.mapstab.parser.MapXmlFileParser;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.bosch.updateserver.UPDATE_SERVER_URL;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapDownloadController {

  /**
   * Log output from this class appears under the EBikeMapTab logger name, not under this class's
   * name.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(EBikeMapTab.class);
  private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

  /**
   * Package-private, so other classes in this package can build the same file name. The base URLs
   * from getUrlBui27x/getUrlBui350 are joined to it with no separator in between.
   */
  static final String MAP_SELECTION_XML = "MapSelection.xml";
  private static final String CONTENT_XML = "content.xml";

  private final UpdateServerConnection updateServerConnection;
  private final EBikeApplication eBikeApplication;
  private final ApplicationProcessManager applicationProcessManager;
  private final MapXmlFileParser mapXmlFileParser;
  private final MapTabController mapTabController;
  private final EBikeMapTab mapTab;
  private final MapTabBtnStateChangeEvent buttonChangeEvent;
  private final MapDisplayDialogFactory displayDialogFactory;
  /**
   * Created here rather than injected. It is asked both for the repository path and for BUI350
   * support, and both catalog download and dialog creation depend on its answer.
   */
  private final MapRepositorySettingHandler settingHandler = new MapRepositorySettingHandler();
  /**
   * Assigned only in downloadSelectedMaps and replaced on every new download, so an abort always
   * targets the most recent MapDownloader. It must be set before onAbordDownloadButtonPressed is
   * called.
   */
  private MapDownloader mapDownloader;

  MapDownloadController(EBikeMapTab eBikeMapTab,
                        MapTabController mapTabController,
                        MapTabBtnStateChangeEvent buttonChangeEvent,
                        UpdateServerConnection updateServerConnection,
                        EBikeApplication eBikeApplication,
                        ApplicationProcessManager applicationProcessManager,
                        MapDisplayDialogFactory displayDialogFactory,
                        MapXmlFileParser mapXmlFileParser) {
    this.updateServerConnection = updateServerConnection;
    this.eBikeApplication = eBikeApplication;
    this.applicationProcessManager = applicationProcessManager;
    this.mapTabController = mapTabController;
    this.mapTab = eBikeMapTab;
    this.buttonChangeEvent = buttonChangeEvent;
    this.displayDialogFactory = displayDialogFactory;
    this.mapXmlFileParser = mapXmlFileParser;
  }

  /**
   * Handles the download of maps to the MAPS repository.
   */
  void onMapsDownloadButtonPressed() {
    LOGGER.info("Maps download button pressed");
    updateMapsDownloadButtonEnableState(false);  // disable at start and re-enabled at end of computation

    // When the server is unreachable, the button is re-enabled at once and DOWNLOAD_MAP is never
    // touched, so there is no process state to reset.
    if (updateServerConnection.isServerAvailable(true)) {
      // Progress bars are zeroed before the worker starts, so values from an earlier download are
      // not shown during the new one.
      prepareGuiForMapsDownload();
      downloadMapCatalog();
    } else {
      LOGGER.warn("Update server not available on map download");
      updateMapsDownloadButtonEnableState(true);
    }
  }

  /**
   * Every press gets a fresh single-thread executor. The call to shutdown lets the submitted task
   * run to completion and then lets the thread end, so no pool stays alive between presses.
   */
  private void downloadMapCatalog() {
    ExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(
        new BasicThreadFactory.Builder()
            .namingPattern("MapDownloadButtonPressedProcessor-%d")
            .build());
    scheduler.submit(this::downloadMapCatalogDelegated);
    scheduler.shutdown();
  }

  private void updateMapsDownloadButtonEnableState(boolean newState) {
    // Converts an enable flag into a "pressed" flag. Disabling (false) reports
    // setDownloadButtonPressed(true), and enabling reports false.
    mapTabController.onMapTabButtonChanged(buttonChangeEvent.setDownloadButtonPressed(!newState));
  }

  /**
   * Before maps download, update GUI: reset {@link JProgressBar}s.
   */
  private void prepareGuiForMapsDownload() {
    mapTab.updateMapDownloadFileProgressBarValue(0);
    mapTab.updateMapDownloadTotalProgressBarValue(0);
  }

  /**
   * Delegated for map download from server.
   */
  private void downloadMapCatalogDelegated() {
    // Runs on the worker thread, so any popup opened from here goes through openPopup's hand-off
    // to the event thread. Both catch branches end in uponExceptionCaughtDuringMapCatalogDownload,
    // so the button comes back after any of these failures.
    try {
      XmlDownloadResult xmlDownloadResult = downloadMapsCatalogFromServer();
      onMapsCatalogSuccessfullyDownloaded(xmlDownloadResult);

    } catch (ConfigurationNotFoundException e) {
      openPopup(
          "EBikeMapTab.mapRepositoryMissing.optionPane.title",
          "EBikeMapTab.mapRepositoryMissing.optionPane.message");

      uponExceptionCaughtDuringMapCatalogDownload();

    } catch (FileDownloadFailedException e) {
      // The tag set in downloadFile picks the popup. Both content.xml downloads share CONTEXT_XML,
      // so the message does not say whether BUI27x or BUI350 failed. For any other tag no popup
      // appears, but the cleanup still runs.
      FileDownloadFailedException.FAILED_FILE failedFile = e.getFailedFile();
      if (failedFile == FileDownloadFailedException.FAILED_FILE.CONTEXT_XML) {
        openPopup(
            "EBikeMapTab.mapContentMissing.optionPane.title",
            "EBikeMapTab.mapContentMissing.optionPane.message");

      } else if (failedFile == FileDownloadFailedException.FAILED_FILE.MAP_SELECTION_XML) {
        openPopup(
            "EBikeMapTab.mapSelectionMissing.optionPane.title",
            "EBikeMapTab.mapSelectionMissing.optionPane.message");
      }

      uponExceptionCaughtDuringMapCatalogDownload();
    }
  }

  /**
   * Both steps are needed on every catalog failure. Without them DOWNLOAD_MAP would remain active
   * and the download button would stay disabled.
   */
  private void uponExceptionCaughtDuringMapCatalogDownload() {
    applicationProcessManager.setProcessState(DOWNLOAD_MAP, false);
    updateMapsDownloadButtonEnableState(true);
  }

  /**
   * Do Process after successful download of content.xml and MapSelection.xml from server.
   * Show candidates of possible maps to user and download confirmed maps.
   *
   * @param result Download result containing the BUI27x / BUI350 xml files.
   */
  private void onMapsCatalogSuccessfullyDownloaded(XmlDownloadResult result) {
    try {
      // Both exceptions caught below end in the same "content missing" popup. These include a
      // blank remote version, which doMapVersionsDiffer reports as a parsing error.
      onMapsCatalogDownloadedTry(result);

    } catch (XmlFileParsingException | ConfigurationNotFoundException ex) {
      LOGGER.warn("Failed parsing downloaded XML content from update server!", ex);
      openPopup(
          "EBikeMapTab.mapContentMissing.optionPane.title",
          "EBikeMapTab.mapContentMissing.optionPane.message");

      applicationProcessManager.setProcessState(DOWNLOAD_MAP, false);
    }
    // Re-enables the button after success and failure alike. On success this happens right after
    // MapDownloader has been submitted, not after it finishes.
    updateMapsDownloadButtonEnableState(true);
  }

  /**
   * Handles Map Download dialog and initiation of map download.
   *
   * @throws ConfigurationNotFoundException If local repository not set.
   * @throws XmlFileParsingException        If parsing of local content files failed.
   */
  private void onMapsCatalogDownloadedTry(XmlDownloadResult result)
      throws ConfigurationNotFoundException, XmlFileParsingException {
    MapDisplayDialog mapDialog = createDownloadDialog(result);

    // The server is checked only after OK, because && short-circuits. If the server has gone away
    // while the dialog was open, the run is handled like a cancel.
    if (mapDialog.showMapDialog() == JOptionPane.OK_OPTION
        && updateServerConnection.isServerAvailable(true)) {
      onUserFinishedMapSelection(result, mapDialog.getSelectedMapsFromTree());

    } else {
      // cancel download
      LOGGER.info("User closed maps download selection dialog");
      applicationProcessManager.setProcessState(DOWNLOAD_MAP, false);
    }
  }

  private MapDisplayDialog createDownloadDialog(XmlDownloadResult result)
      throws XmlFileParsingException, ConfigurationNotFoundException {
    // The dual-tree branch reads getBui350DownloadResult(), which is null when BUI350 was
    // unsupported during the catalog download. It therefore relies on isBui350Supported answering
    // the same way both times.
    if (settingHandler.isBui350Supported()) {
      TreeTableNode tree = mapXmlFileParser.createDualTreeFromContentXml(
          result.getBui27xDownloadResult().getXmlContent(),
          result.getBui27xDownloadResult().getXmlMapSelection(),
          result.getBui350DownloadResult().getXmlContent(),
          result.getBui350DownloadResult().getXmlMapSelection());

      return displayDialogFactory.createDownloadDialogDualTree(tree);
    } else {
      DefaultMutableTreeNode tree = mapXmlFileParser.createSingleTreeFromContentXml(
          result.getBui27xDownloadResult().getXmlContent(),
          result.getBui27xDownloadResult().getXmlMapSelection());

      return displayDialogFactory.createDownloadDialogSingleTree(tree);
    }
  }

  /**
   * Process after user finished map selection @ dialog.
   *
   * @param downloadResult Download result  containing the BUI27x / BUI350 xml files.
   * @param selectedMaps   List of maps selected by user.
   * @throws ConfigurationNotFoundException If local repository not set.
   * @throws XmlFileParsingException        If parsing of local content files failed.
   */
  private void onUserFinishedMapSelection(XmlDownloadResult downloadResult,
                                          List<MapData> selectedMaps)
      throws ConfigurationNotFoundException, XmlFileParsingException {
    // Versions are checked only for device types that occur in the selection (see
    // checkMapsVersionDifferences). The reset dialog therefore appears only when a selected device
    // group has a different version.
    MapsVersionComparisionResult comparisionResult = checkMapsVersionDifferences(selectedMaps);

    if (comparisionResult.doesAnyMapsVersionDiffer()) {
      int dialogResult = showRepositoryResetDialog(comparisionResult);
      LOGGER.info("User pressed button '{}' on map selection dialog", dialogResult);

      // Only OK_OPTION continues with the filtered selection. Any other dialog result stops the
      // download here.
      if (dialogResult != JOptionPane.OK_OPTION) {
        applicationProcessManager.setProcessState(DOWNLOAD_MAP, false);
        return;
      }
    }

    // Filtering uses the comparison result. A map already in the repository is downloaded again
    // only when its device group's version changed.
    List<MapData> mapsForDownload = filterMapsSelection(selectedMaps, comparisionResult);
    if (mapsForDownload.isEmpty()) {
      // Nothing is new or outdated, so no MapDownloader is created and the process ends here.
      applicationProcessManager.setProcessState(DOWNLOAD_MAP, false);

    } else {
      // The update-available state is reset before the transfer starts, and only when at least one
      // map will actually be downloaded.
      mapTab.getMapUpdateChecker().resetUpdateAvailableState();
      downloadSelectedMaps(mapsForDownload, comparisionResult, downloadResult);
    }
  }

  /**
   * 1. Take all maps selected by user, including the maps currently present in local repository.<br>
   * 2. Filter out maps which are out-dated or not present.
   *
   * @param selectedMaps         The maps selected by user at map download dialog.
   * @param comparisionResult    Comparison results of local & remote map version.
   * @return List with maps which shall be downloaded from server.
   */
  private List<MapData> filterMapsSelection(List<MapData> selectedMaps,
                                            MapsVersionComparisionResult comparisionResult) {

    LOGGER.debug("Maps selected by user: {}", selectedMaps);
    List<MapData> result = new ArrayList<>();

    // Example: A is a BUI27x map in the repository and B is a BUI350 map not in it. With equal
    // BUI27x versions the result is [B]. With differing BUI27x versions it is [A, B], in selection
    // order.
    for (MapData map : selectedMaps) {
      if (!map.isInRepository() || isExistingMapOutdated(map, comparisionResult)) {
        result.add(map);
      }
    }

    LOGGER.debug("Maps to be downloaded: {}", result);
    return result;
  }

  private boolean isExistingMapOutdated(MapData map,
                                        MapsVersionComparisionResult comparisionResult) {
    // Any map that is not BUI27x counts as BUI350. Each map is tested only against its own group's
    // difference flag.
    return (comparisionResult.doBui27xMapsVersionDiffer() && map.isBui27xMap())
        || (comparisionResult.doBui350MapsVersionDiffer() && !map.isBui27xMap());
  }

  /**
   * Download maps selected by the user.
   *
   * @param selectedMaps      The maps selected by the user via dialog
   * @param comparisonResult  The map version comparison result.
   * @param downloadResult    The map download result containing download content.xml & MapSelection.xml.
   */
  private void downloadSelectedMaps(List<MapData> selectedMaps,
                                    MapsVersionComparisionResult comparisonResult,
                                    XmlDownloadResult downloadResult) {

    // The downloader gets the shared process manager, button event and tab. DOWNLOAD_MAP is left
    // set here, and this controller does not clear it on this path.
    mapDownloader = new MapDownloader(selectedMaps, comparisonResult, downloadResult, eBikeApplication,
            applicationProcessManager, updateServerConnection, mapTabController, mapTab,
            mapXmlFileParser, buttonChangeEvent);
    // Same pattern as downloadMapCatalog: a per-download executor that shuts down once
    // MapDownloader has run.
    ExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(
        new BasicThreadFactory.Builder()
            .namingPattern("MapDownloader-%d")
            .build());
    scheduler.submit(mapDownloader);
    scheduler.shutdown();
  }

  private boolean areBui27xMapsSelected(List<MapData> selectedMaps) {
    // anyMatch gives false for an empty selection. In that case no BUI27x comparison happens and
    // no local file is parsed.
    return selectedMaps.stream().anyMatch(MapData::isBui27xMap);
  }

  private boolean areBui350MapsSelected(List<MapData> selectedMaps) {
    return selectedMaps.stream().anyMatch(map -> !map.isBui27xMap());
  }

  /**
   * Compare versions: BUI27x, BUI350 - limit to the device types of the maps selected by the user.
   *
   * @param selectedMaps Maps selected by the user from the download dialog.
   * @return Comparison results.
   * @throws ConfigurationNotFoundException If local repository not set.
   * @throws XmlFileParsingException        If parsing of local content files failed.
   */
  private MapsVersionComparisionResult checkMapsVersionDifferences(
      List<MapData> selectedMaps) throws ConfigurationNotFoundException, XmlFileParsingException {
    // Because && short-circuits, the local repository is parsed, and a blank remote version can
    // throw, only when maps of that type are selected. Example: only BUI350 maps selected gives
    // (false, result of the BUI350 check).
    boolean bui27xVersionsDiffer = areBui27xMapsSelected(selectedMaps)
        && doBui27xVersionsDiffer(selectedMaps);

    boolean bui350VersionsDiffer = areBui350MapsSelected(selectedMaps)
        && doBui350VersionsDiffer(selectedMaps);

    return new MapsVersionComparisionResult(bui27xVersionsDiffer, bui350VersionsDiffer);
  }

  private boolean doBui27xVersionsDiffer(List<MapData> selectedMaps)
      throws XmlFileParsingException, ConfigurationNotFoundException {
    // The server version comes from the first BUI27x map in the selection. The other selected
    // BUI27x maps are not compared.
    String serverMapVersion = getMapVersionFromList(selectedMaps, MapData::isBui27xMap);
    String localMapVersion = getLocalMapVersionBui27x();

    LOGGER.debug("Compare BUI27x map versions: local='{}', server='{}'", localMapVersion, serverMapVersion);
    return doMapVersionsDiffer(localMapVersion, serverMapVersion);
  }

  private boolean doBui350VersionsDiffer(List<MapData> selectedMaps)
      throws XmlFileParsingException, ConfigurationNotFoundException {
    String serverMapVersion = getMapVersionFromList(selectedMaps, mapData -> !mapData.isBui27xMap());
    String localMapVersion = getLocalMapVersionBui350();

    LOGGER.debug("Compare BUI350 map versions: local='{}', server='{}'", localMapVersion, serverMapVersion);
    return doMapVersionsDiffer(localMapVersion, serverMapVersion);
  }

  /**
   * A parse failure yields "". doMapVersionsDiffer then reads this as "no local maps", so no reset
   * is offered. ConfigurationNotFoundException is not caught here and reaches
   * onMapsCatalogSuccessfullyDownloaded.
   */
  private String getLocalMapVersionBui27x() throws ConfigurationNotFoundException {
    String localMapVersion = "";

    try {
      List<MapData> list = mapXmlFileParser.parseBUI27xMapSelectionXmlFromRepository();
      localMapVersion = getMapVersionFromList(list, MapData::isBui27xMap);
    } catch (XmlFileParsingException ex) {
      LOGGER.warn("Local maps version for BUI27x is unknown!", ex);
    }

    return localMapVersion;
  }

  /**
   * Same fallback as the BUI27x variant, but it reads the BUI350 selection file from the
   * repository.
   */
  private String getLocalMapVersionBui350() throws ConfigurationNotFoundException {
    String localMapVersion = "";

    try {
      List<MapData> list = mapXmlFileParser.parseBUI350MapSelectionXmlFromRepository();
      localMapVersion = getMapVersionFromList(list, mapData -> !mapData.isBui27xMap());
    } catch (XmlFileParsingException ex) {
      LOGGER.warn("Local maps version for BUI350 is unknown!", ex);
    }

    return localMapVersion;
  }

  /**
   * Returns the version of the first element that matches the filter, or "" when the list is empty
   * or nothing matches. Callers treat "" as blank.
   */
  private String getMapVersionFromList(List<MapData> list, Predicate<MapData> filter) {
    if (!list.isEmpty()) {
      Optional<MapData> first = list.stream().filter(filter).findFirst();

      if (first.isPresent()) {
        return first.get().getMapVersion();
      }
    }

    return "";
  }

  private boolean doMapVersionsDiffer(String local, String remote) throws XmlFileParsingException {
    // A blank remote version stops the flow. The exception is caught in
    // onMapsCatalogSuccessfullyDownloaded, which shows the content-missing popup and clears
    // DOWNLOAD_MAP.
    if (StringUtils.isBlank(remote)) {
      throw new XmlFileParsingException(
              "Remote maps version '" + remote + "' must be valid to download maps!");
    }

    if (StringUtils.isBlank(local)) {
      // assume no maps exist in local repository
      LOGGER.warn("Assume no local maps exist, as localMapsVersion='{}'", local);
      return false;
    }

    // This is an exact string comparison with no version ordering. "2.1" against "2.1" gives
    // false, and "2.1" against "2.10" gives true, and a newer local version also counts as
    // different.
    return !local.equals(remote);
  }

  private int showRepositoryResetDialog(MapsVersionComparisionResult result) {
    String deviceText;
    // Only called when at least one group differs, so the final else means only BUI27x differs.
    // The both-differ case must be tested first, or it would be shown as BUI350 only.
    if (result.doBothMapsVersionDiffer()) {
      deviceText = "BUI27x & BUI350";
    } else if (result.doBui350MapsVersionDiffer()) {
      deviceText = "BUI350";
    } else {
      deviceText = "BUI27x";
    }

    // The localized message is used as a String.format pattern with the device text as its one
    // argument.
    String message = String.format(
            BUNDLE.getString("EBikeMapTab.newMapVersion.optionPane.message"),
            deviceText
    );
    String title = BUNDLE.getString("EBikeMapTab.newMapVersion.optionPane.title");

    return TestableJOptionPane.showConfirmDialog(message, title, JOptionPane.OK_CANCEL_OPTION);
  }

  /**
   * Downloads for the supported devices the respective xml files from server.
   *
   * @return Result of download ({@link XmlDownloadResult}).
   * @throws ConfigurationNotFoundException if local MAPS repository is not set.
   * @throws FileDownloadFailedException    if one of the xml files failed downloading from server.
   */
  private XmlDownloadResult downloadMapsCatalogFromServer()
      throws ConfigurationNotFoundException, FileDownloadFailedException {
    // Set before the config check so that the ConfigurationNotFoundException path, which clears
    // it, always finds it set.
    applicationProcessManager.setProcessState(DOWNLOAD_MAP, true);
    // Runs before any network request, so a missing repository fails without any download.
    checkMapsRepositoryConfig();

    // BUI27x files are always fetched. The first failing file throws, and later downloads are
    // skipped.
    String contentXml = downloadBui27xContentXmlFile();
    String mapSelectionXml = downloadBui27xMapSelectionXmlFile();
    XmlDownloadResultDevice bui27xDownloadResult = new XmlDownloadResultDevice(contentXml, mapSelectionXml);

    // Stays null without BUI350 support. createDownloadDialog reads it only when support is
    // reported.
    XmlDownloadResultDevice bui350DownloadResult = null;
    if (settingHandler.isBui350Supported()) {
      contentXml = downloadBui350ContentXmlFile();
      mapSelectionXml = downloadBui350MapSelectionXmlFile();
      bui350DownloadResult = new XmlDownloadResultDevice(contentXml, mapSelectionXml);
    }

    return new XmlDownloadResult(bui27xDownloadResult, bui350DownloadResult);
  }

  private void checkMapsRepositoryConfig() throws ConfigurationNotFoundException {
    // will throw exception if configuration missing
    settingHandler.getLocalMapsRepositoryPath();
  }

  private String downloadBui27xContentXmlFile() throws FileDownloadFailedException {
    return downloadFile(getUrlBui27x() + CONTENT_XML, FileDownloadFailedException.FAILED_FILE.CONTEXT_XML);
  }

  private String downloadBui350ContentXmlFile() throws FileDownloadFailedException {
    return downloadFile(getUrlBui350() + CONTENT_XML, FileDownloadFailedException.FAILED_FILE.CONTEXT_XML);
  }

  public String downloadBui27xMapSelectionXmlFile() throws FileDownloadFailedException {
    return downloadFile(getUrlBui27x() + MAP_SELECTION_XML, FileDownloadFailedException.FAILED_FILE.MAP_SELECTION_XML);
  }

  public String downloadBui350MapSelectionXmlFile() throws FileDownloadFailedException {
    return downloadFile(getUrlBui350() + MAP_SELECTION_XML, FileDownloadFailedException.FAILED_FILE.MAP_SELECTION_XML);
  }

  /**
   * A null, empty or whitespace-only result from downloadFileSync counts as a file missing on the
   * server. The returned string is passed on unchanged.
   */
  private String downloadFile(String url, FileDownloadFailedException.FAILED_FILE file) throws FileDownloadFailedException {
    String pathDownloadedFile = updateServerConnection.downloadFileSync(url);

    if (StringUtils.isBlank(pathDownloadedFile)) {
      throw new FileDownloadFailedException("File missing on server: " + url, file);
    }

    LOGGER.debug("'{}' downloaded successfully!", url);
    return pathDownloadedFile;
  }

  /**
   * Displays {@link JOptionPane} message.
   *
   * @param titleKey   Message title bundle key
   * @param messageKey Message content bundle key
   */
  private void openPopup(String titleKey, String messageKey) {
    // Swing dialogs belong on the event thread. Calling invokeAndWait from that thread itself
    // throws an Error, so the current thread is checked first.
    if (SwingUtilities.isEventDispatchThread()) {
      openPopupFromCurrentThread(titleKey, messageKey);
    } else {
      delegateOpeningPopupToEDT(titleKey, messageKey);
    }
  }

  private void delegateOpeningPopupToEDT(String titleKey, String messageKey) {
    try {
      // invokeAndWait blocks the worker until the popup is closed. The cleanup after openPopup,
      // such as re-enabling the button, therefore runs only after the user dismisses it.
      SwingUtilities.invokeAndWait(() -> openPopupFromCurrentThread(titleKey, messageKey));

    } catch (InvocationTargetException ex) {
      LOGGER.warn("Waiting skipped!", ex);
    } catch (InterruptedException in) {
      // Restores the interrupt flag that the caught InterruptedException cleared, so code further
      // along the worker thread can still see it.
      Thread.currentThread().interrupt();
      LOGGER.warn("Waiting skipped!", in);
    }
  }

  private void openPopupFromCurrentThread(String titleKey, String messageKey) {
    // Both bundle keys are resolved at display time and shown as an error dialog. The title key is
    // passed second.
    TestableJOptionPane.showMessageDialog(
        BUNDLE.getString(messageKey),
        BUNDLE.getString(titleKey),
        JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Handles the click on the map tab abort download button.
   */
  void onAbordDownloadButtonPressed() {
    // Forwards to the most recently created downloader, which is set only once a selection has
    // reached downloadSelectedMaps.
    mapDownloader.abortDownloading();
  }

  private String getUrlBui27x() {
    // The configured URL is returned as a string. Because file names are appended directly, it
    // must already end with the path separator.
    return UPDATE_SERVER_URL.get(MAP_BUI27X_DOWNLOAD).toString();
  }

  private String getUrlBui350() {
    return UPDATE_SERVER_URL.get(MAP_BUI350_DOWNLOAD).toString();
  }

}
