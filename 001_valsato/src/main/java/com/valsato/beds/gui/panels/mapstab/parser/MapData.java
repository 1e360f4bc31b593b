package com.valsato.beds.gui.panels.mapstab.parser;

/**
 * One entry of a MapSelection.xml: a map file or an area folder of the maps repository. Folders
 * have no size (0.0). The URL is the server URL of the map file as read from the xml; once the map
 * is found in the local repository it is the local file path.
 */
public class MapData {

    private final String mapId;
    private final String areaName;
    /**
     * An integer string, so that string comparison, equals and Integer.parseInt agree.
     */
    private final String mapVersion;
    private final boolean bui27xMap;
    private double mapSize;
    private String mapUrl;
    private boolean inRepository;

    /**
     * An empty entry, e.g. for the invisible root of a tree.
     */
    public MapData() {
        this("", "", 0.0, "", "", true);
    }

    MapData(String mapId, String areaName, double mapSize, String mapVersion, String mapUrl, boolean bui27xMap) {
        this.mapId = mapId;
        this.areaName = areaName;
        this.mapSize = mapSize;
        this.mapVersion = mapVersion;
        this.mapUrl = mapUrl;
        this.bui27xMap = bui27xMap;
    }

    public String getMapId() {
        return mapId;
    }

    public String getAreaName() {
        return areaName;
    }

    /**
     * @return size in MB
     */
    public double getMapSize() {
        return mapSize;
    }

    public void setMapSize(double mapSize) {
        this.mapSize = mapSize;
    }

    public String getMapVersion() {
        return mapVersion;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    /**
     * @return true for a map of the BUI27x displays, false for the BUI350
     */
    public boolean isBui27xMap() {
        return bui27xMap;
    }

    public boolean isInRepository() {
        return inRepository;
    }

    public void updateIsInRepositoryState(boolean inRepository) {
        this.inRepository = inRepository;
    }

    /**
     * Trees show the area name.
     */
    @Override
    public String toString() {
        return areaName;
    }
}
