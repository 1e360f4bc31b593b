package com.valsato.beds.gui.panels.mapstab.dualtree;

import com.valsato.beds.gui.panels.mapstab.parser.MapData;

/**
 * User object of a {@link TreeTableNode}: the map of one row for both display types. The first map
 * names the row; the other map is the same area for the other display type, or null.
 */
public class TreeTableNodeObject {

    private final MapData mapData;
    private final MapData mapDataOtherBUI;
    private final boolean bui27xMapExists;
    private final boolean bui350MapExists;
    private boolean bui27xChecked;
    private boolean bui350Checked;

    /**
     * @param mapData the map naming the row
     * @param mapDataOtherBUI the same area for the other display type, or null
     * @param isBUI27x true if the area has a BUI27x map
     * @param isBUI350 true if the area has a BUI350 map
     */
    public TreeTableNodeObject(MapData mapData, MapData mapDataOtherBUI, boolean isBUI27x, boolean isBUI350) {
        this.mapData = mapData;
        this.mapDataOtherBUI = mapDataOtherBUI;
        this.bui27xMapExists = isBUI27x;
        this.bui350MapExists = isBUI350;
    }

    MapData getMapData() {
        return mapData;
    }

    MapData getMapDataOtherBUI() {
        return mapDataOtherBUI;
    }

    boolean doesBui27xMapExist() {
        return bui27xMapExists;
    }

    boolean doesBui350MapExist() {
        return bui350MapExists;
    }

    boolean isBui27xChecked() {
        return bui27xChecked;
    }

    void setBui27xChecked(boolean checked) {
        bui27xChecked = checked;
    }

    boolean isBui350Checked() {
        return bui350Checked;
    }

    void setBui350Checked(boolean checked) {
        bui350Checked = checked;
    }

    @Override
    public String toString() {
        return mapData.getAreaName();
    }
}
