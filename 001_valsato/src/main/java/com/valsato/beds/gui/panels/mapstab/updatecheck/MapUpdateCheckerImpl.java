/*
 * Runs a one-time background comparison of local map versions against the update server and
 * notifies listeners when the server has newer maps. A rights change to the IBD user level
 * schedules the check on the injected executor. The check first scans the local repository trees
 * for any map entry, then compares the version of the first entry in the local and downloaded
 * MapSelection lists for BUI27x and, when supported, BUI350. If either server version is higher,
 * listeners receive true, while resetUpdateAvailableState sends them false. Download, parsing and
 * number errors are logged and count as up to date; a ConfigurationNotFoundException aborts the
 * whole check with a warning.
 */
package com.valsato.beds.gui.panels.mapstab.updatecheck;

import com.valsato.beds.gui.panels.mapstab.MapDownloadController;
import com.valsato.beds.gui.panels.mapstab.MapRepositorySettingHandler;
import com.valsato.beds.gui.panels.mapstab.exception.FileDownloadFailedException;
import com.valsato.beds.gui.panels.mapstab.exception.XmlFileParsingException;
import com.valsato.beds.gui.panels.mapstab.parser.MapData;
import com.valsato.beds.gui.panels.mapstab.parser.MapXmlFileParser;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MapUpdateCheckerImpl implements MapUpdateChecker {

    private static final Logger LOGGER = LoggerFactory.getLogger(MapUpdateCheckerImpl.class);
    /**
     * Kept in registration order and notified in that order; duplicates are kept, so a listener
     * added twice is notified twice and one unregister call removes only one entry.
     */
    private final List<MapUptodateListener> mapUpdateListener = new ArrayList<>();
    /**
     * Flips to true on the first IBD rights event and is never reset, so the check runs at most
     * once per instance, even if it then fails or finds nothing.
     */
    private final AtomicBoolean isCheckDone = new AtomicBoolean(false);
    private final MapDownloadController mapDownloadController;
    private final ScheduledExecutorService executor;
    private final MapXmlFileParser mapXmlFileParser;
    /**
     * Consulted before any BUI350 repository or server work, so BUI350 files are only touched when
     * it reports support.
     */
    private final MapRepositorySettingHandler settingHandler = new MapRepositorySettingHandler();

    MapUpdateCheckerImpl(MapDownloadController mapDownloadController,
                         ScheduledExecutorService executor,
                         MapXmlFileParser mapXmlFileParser,
                         RightsManager rightsManager) {
        this.mapDownloadController = mapDownloadController;
        this.executor = executor;
        this.mapXmlFileParser = mapXmlFileParser;
    	// Because registration happens in the constructor, rights events can start the check as
    	// soon as this object is built.
    	rightsManager.addListener(this);
    }

    @Override
    public void onRightsChanged(RightsChangedEvent event) {
        LOGGER.debug("Received rights changed event '{}'", event);
        // compareAndSet lets only one IBD event schedule the check, even if several arrive from
        // different threads; events for other user levels leave the flag false, so a later IBD
        // event can still trigger it.
        if ((event.getUserLevel() == UserLevel.IBD) && isCheckDone.compareAndSet(false, true)) {
            // Runs off the caller's thread, since the check parses files and downloads from the
            // server.
            executor.execute(this::checkLocalMapsUpToDateState);
        }
    }

    private void checkLocalMapsUpToDateState() {
        try {
            checkLocalMapsUptodateStateTry();
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.warn("Please configure the local map repository to enable the automatic map update check!", ex);
        }
    }

    private void checkLocalMapsUptodateStateTry() throws ConfigurationNotFoundException {
        LOGGER.info("Check if server maps have a newer version then the local ones ...");
        // When the repository has no maps, the server comparison is skipped and nothing is
        // downloaded.
        if (doesRepositoryContainMaps()) {
            executeCheck();
        } else {
            LOGGER.info("Local maps repository does not contain any maps");
        }
    }

    private boolean doesRepositoryContainMaps() throws ConfigurationNotFoundException {
        // Short-circuit: when the BUI27x tree already has a map, the BUI350 tree is never parsed.
        return doesBui27xRepositoryContainMaps()
                || (settingHandler.isBui350Supported() && doesBui350RepositoryContainMaps());
    }

    private boolean doesBui27xRepositoryContainMaps() throws ConfigurationNotFoundException {
        try {
            DefaultMutableTreeNode tree = mapXmlFileParser.createBui27xTreeFromRepository();
            return doesTreeContainMaps(tree);
        } catch (XmlFileParsingException ex) {
            LOGGER.warn("Map update check for BUI27x not possible", ex);
        }
        return false;
    }

    private boolean doesBui350RepositoryContainMaps() throws ConfigurationNotFoundException {
        try {
            DefaultMutableTreeNode tree = mapXmlFileParser.createBui350TreeFromRepository();
            return doesTreeContainMaps(tree);
        } catch (XmlFileParsingException ex) {
            LOGGER.warn("Map update check for BUI350 not possible", ex);
        }
        return false;
    }

    /**
     * Depth-first search that returns at the first map found at any depth below parent; parent
     * itself is not tested, and children that are not DefaultMutableTreeNode are skipped.
     */
    private boolean doesTreeContainMaps(DefaultMutableTreeNode parent) {
        Enumeration children = parent.children();
        while (children.hasMoreElements()) {
            Object childObject = children.nextElement();
            if (childObject instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) childObject;
                if (isMap(child) || doesTreeContainMaps(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isMap(DefaultMutableTreeNode element) {
        // A node counts as a map only if its user object is MapData with a size above zero; a
        // MapData of size 0.0 or a node holding a plain string is not a map.
        return (element.getUserObject() instanceof MapData) ? ((MapData) element.getUserObject()).getMapSize() > 0.0 : false;
    }

    private void executeCheck() throws ConfigurationNotFoundException {
        // Both results are computed before combining so each is logged; when BUI350 is unsupported
        // its check is skipped and counts as current.
        boolean bui27xMapsOutdated = areLocalBui27xMapsOutdated();
        boolean bui350MapsOutdated = settingHandler.isBui350Supported()
                ? areLocalBui350MapsOutdated()
                : false;
        processCheckResult(bui27xMapsOutdated, bui350MapsOutdated);
    }

    private void processCheckResult(boolean bui27xMapsOutdated, boolean bui350MapsOutdated) {
        // Only an outdated result notifies listeners; an up-to-date result fires nothing.
        if (!bui27xMapsOutdated && !bui350MapsOutdated) {
            LOGGER.info("Local maps are up to date");
        } else {
            LOGGER.info("Local maps are outdated! BUI27x='{}' BUI350='{}'", bui27xMapsOutdated, bui350MapsOutdated);
            fireMapsUp2dateStateChangeEvent(true);
        }
    }

    /**
     * Download failures and corrupt or non-numeric versions are logged and reported as not
     * outdated, so a BUI27x problem does not stop the BUI350 check; configuration errors still
     * propagate.
     */
    private boolean areLocalBui27xMapsOutdated() throws ConfigurationNotFoundException {
        try {
            return areLocalBui27xMapsOutdatedTry();
        } catch (FileDownloadFailedException ex) {
            LOGGER.warn("MapSelection.xml file for BUI27x could not be downloaded from update server", ex);
        } catch (XmlFileParsingException | NumberFormatException ex) {
            LOGGER.warn("MapSelection.xml file for BUI27x either from hard disk or from update server is corrupt", ex);
        }
        return false;
    }

    private boolean areLocalBui27xMapsOutdatedTry()
            throws FileDownloadFailedException, NumberFormatException, XmlFileParsingException,
            ConfigurationNotFoundException {
        String localMapVersion = getLocalMapsVersionBui27x();
        // A blank local version, such as from an empty list, returns false without contacting the
        // server. Padded text such as " 12 " passes this test but then fails in parseInt and is
        // caught by the caller.
        if (StringUtils.isNotBlank(localMapVersion)) {
            String serverMapVersion = getServerBui27xMapVersion();
            LOGGER.debug("BUI27X: localMapVersion='{}' serverMapVersion='{}'", localMapVersion, serverMapVersion);
            return determineUpToDateState(localMapVersion, serverMapVersion);
        }
        return false;
    }

    /**
     * Same error handling as the BUI27x variant, applied to the BUI350 files.
     */
    private boolean areLocalBui350MapsOutdated() throws ConfigurationNotFoundException {
        try {
            return areLocalBui350MapsOutdatedTry();
        } catch (FileDownloadFailedException ex) {
            LOGGER.warn("MapSelection.xml file for BUI350 could not be downloaded from update server", ex);
        } catch (XmlFileParsingException | NumberFormatException ex) {
            LOGGER.warn("MapSelection.xml file for BUI350 either from hard disk or from update server is corrupt", ex);
        }
        return false;
    }

    private boolean areLocalBui350MapsOutdatedTry()
            throws FileDownloadFailedException, NumberFormatException, XmlFileParsingException,
            ConfigurationNotFoundException {
        String localMapVersion = getLocalMapsVersionBui350();
        if (StringUtils.isNotBlank(localMapVersion)) {
            String serverMapVersion = getServerBui350MapVersion();
            LOGGER.debug("BUI350: localMapVersion='{}' serverMapVersion='{}'", localMapVersion, serverMapVersion);
            return determineUpToDateState(localMapVersion, serverMapVersion);
        }
        return false;
    }

    private String getLocalMapsVersionBui27x() throws ConfigurationNotFoundException, XmlFileParsingException {
        List<MapData> list = mapXmlFileParser.parseBUI27xMapSelectionXmlFromRepository();
        return getMapVersionFromMapsList(list);
    }

    private String getLocalMapsVersionBui350() throws ConfigurationNotFoundException, XmlFileParsingException {
        List<MapData> list = mapXmlFileParser.parseBUI350MapSelectionXmlFromRepository();
        return getMapVersionFromMapsList(list);
    }

    private String getServerBui27xMapVersion() throws FileDownloadFailedException, XmlFileParsingException {
        // The controller downloads the server file and returns its path, which is then parsed into
        // map entries.
        String filePath = mapDownloadController.downloadBui27xMapSelectionXmlFile();
        List<MapData> list = mapXmlFileParser.parseBui27xMapSelectionXml(filePath);
        return getMapVersionFromMapsList(list);
    }

    private String getServerBui350MapVersion() throws FileDownloadFailedException, XmlFileParsingException {
        String filePath = mapDownloadController.downloadBui350MapSelectionXmlFile();
        List<MapData> list = mapXmlFileParser.parseBui350MapSelectionXml(filePath);
        return getMapVersionFromMapsList(list);
    }

    /**
     * The first entry's version stands for the whole list. An empty list gives an empty string,
     * which is skipped as blank on the local side and fails parsing on the server side.
     */
    private String getMapVersionFromMapsList(List<MapData> list) {
        if (list.size() > 0) {
            return list.get(0).getMapVersion();
        }
        return "";
    }

    /**
     * Returns true when the server number is strictly greater, meaning the local maps are
     * outdated: local "12" with server "13" gives true, while "13" with "13" and "14" with "13"
     * both give false. Non-numeric text throws NumberFormatException.
     */
    private boolean determineUpToDateState(String localMapVersionStr, String serverMapVersionStr) throws NumberFormatException {
        Integer localMapVersion = Integer.parseInt(localMapVersionStr);
        Integer serverMapVersion = Integer.parseInt(serverMapVersionStr);
        return serverMapVersion > localMapVersion;
    }

    private void fireMapsUp2dateStateChangeEvent(boolean newMapsAvailableOnServer) {
        LOGGER.debug("Fire MapsUp2dateStateChangeEvent newMapsAvailableOnServer='{}'", newMapsAvailableOnServer);
        // Listeners run synchronously on the calling thread, which is the executor thread for a
        // check and the caller's thread for a reset.
        mapUpdateListener.forEach(t -> t.onMapsUptodateStateChange(newMapsAvailableOnServer));
    }

    @Override
    public void resetUpdateAvailableState() {
        // Only notifies listeners; it does not rerun the check, since isCheckDone stays set.
        fireMapsUp2dateStateChangeEvent(false);
    }

    @Override
    public void registerForMapsUptodateStateChangeEvents(MapUptodateListener listener) {
        mapUpdateListener.add(listener);
    }

    @Override
    public void unregisterForMapsUptodateStateChangeEvents(MapUptodateListener listener) {
        mapUpdateListener.remove(listener);
    }

}
