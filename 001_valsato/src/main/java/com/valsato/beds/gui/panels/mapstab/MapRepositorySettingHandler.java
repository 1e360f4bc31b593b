/*
 * Builds the local map-repository file paths from the global setting "local_map_directory" and
 * reads a cached flag telling whether BUI350 maps are supported. The path getters form a chain:
 * each one appends a single folder or file name to the result of the next, ending at
 * getLocalMapsRepositoryPath, so a blank setting makes every path getter throw the same
 * ConfigurationNotFoundException. For example, a setting of "/data" with "/" as separator yields
 * "/data/eBike_Maps/BUI27x/MapSelection.xml". The BUI350 flag lives in a static field shared by
 * all instances.
 */
package com.valsato.beds.gui.panels.mapstab;

import com.valsato.beds.settings.SettingsProxy;
import com.valsato.beds.settings.global.GlobalSettingsProxy;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapRepositorySettingHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(MapRepositorySettingHandler.class);

	public static final String BUI27X_REPOSITORY_PATH_POSTFIX = "BUI27x";
	public static final String BUI350_REPOSITORY_PATH_POSTFIX = "BUI350";

    private static final String PROPERTY_KEY_LOCAL_MAP_DIRECTORY = "local_map_directory";

    private static final String FOLDER_EBIKE_MAPS = "eBike_Maps";

    /**
     * Null means the setting has not been read yet; once resolved it is never read again for the
     * life of the class, whichever instance asks.
     */
    private static Boolean isBui350Supported = null;

    public String getBui27xMapSelectionXmlFilePath() throws ConfigurationNotFoundException {
        String bui27xPath = getLocalBui27xDirectoryPath();
        return bui27xPath + File.separator + "MapSelection.xml";
    }

    public String getBui350MapSelectionXmlFilePath() throws ConfigurationNotFoundException {
        String bui350Path = getLocalBui350DirectoryPath();
        return bui350Path + File.separator + "MapSelection.xml";
    }

    public String getLocalBui27xDirectoryPath() throws ConfigurationNotFoundException {
        String eBikeMapsPath = getLocalEBikeMapsDirectoryPath();
        return eBikeMapsPath + File.separator + BUI27X_REPOSITORY_PATH_POSTFIX;
    }

    public String getLocalBui350DirectoryPath() throws ConfigurationNotFoundException {
        String eBikeMapsPath = getLocalEBikeMapsDirectoryPath();
        return eBikeMapsPath + File.separator + BUI350_REPOSITORY_PATH_POSTFIX;
    }

    public String getLocalEBikeMapsDirectoryPath() throws ConfigurationNotFoundException {
        String repositoryPath = getLocalMapsRepositoryPath();
        return  repositoryPath + File.separator + FOLDER_EBIKE_MAPS;
    }

    /**
     * StringUtils.isBlank rejects null, empty and whitespace-only values alike; any other value is
     * returned as stored, without trimming.
     */
    public String getLocalMapsRepositoryPath() throws ConfigurationNotFoundException {
        String property = SettingsProxy.getInstance().getGlobalSettings().getProperty(PROPERTY_KEY_LOCAL_MAP_DIRECTORY);
        if(StringUtils.isBlank(property)) {
            throw new ConfigurationNotFoundException("Property '" + PROPERTY_KEY_LOCAL_MAP_DIRECTORY + "' is empty");
        }
        return property;
    }

	/**
	 * No blank check here, so storing a blank path makes every later path getter throw.
	 */
	public void setLocalMapsRepositoryPath(String newPath) throws ConfigurationNotFoundException {
	    SettingsProxy.getInstance().getGlobalSettings().setProperty(PROPERTY_KEY_LOCAL_MAP_DIRECTORY, newPath);
	}
	
    /**
     * Reads the setting lazily on the first call only; later calls return the cached value.
     */
    public boolean isBui350Supported() {
        if(isBui350Supported == null) {
            initBui350SupportedSetting();
        }
        return isBui350Supported;
    }

    /**
     * A missing "mapTabBui350Support" entry is not an error: it is caught and the flag defaults to
     * false, so only BUI27x is offered.
     */
    private static void initBui350SupportedSetting() {
        try {
            GlobalSettingsProxy globalSettings = SettingsProxy.getInstance().getGlobalSettings();
            isBui350Supported = globalSettings.getBoolean("mapTabBui350Support");
        }catch (ConfigurationNotFoundException ex) {
            LOGGER.debug("Support of BUI350 on MapTab is not configured in settings, so only BUI27x will be supported!", ex);
            isBui350Supported = false;
        }
        LOGGER.debug("Setting 'mapTabBui350Support' configuration is '{}'", isBui350Supported);
    }
}
