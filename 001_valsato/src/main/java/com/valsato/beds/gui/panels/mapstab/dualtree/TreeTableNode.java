package com.valsato.beds.gui.panels.mapstab.dualtree;

import com.valsato.beds.gui.panels.mapstab.parser.MapData;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node of the dual map tree: one area with its BUI27x and BUI350 maps and the check state of both
 * table columns.
 */
public class TreeTableNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    public TreeTableNode(TreeTableNodeObject nodeObject) {
        super(nodeObject);
    }

    private TreeTableNodeObject getNodeObject() {
        return (TreeTableNodeObject) getUserObject();
    }

    public MapData getMapData() {
        return getNodeObject().getMapData();
    }

    public MapData getMapDataOtherBUI() {
        return getNodeObject().getMapDataOtherBUI();
    }

    public boolean doesBui27xMapExist() {
        return getNodeObject().doesBui27xMapExist();
    }

    public boolean doesBui350MapExist() {
        return getNodeObject().doesBui350MapExist();
    }

    public boolean isBui27xMapInRepository() {
        MapData map = getMap(true);
        return map != null && map.isInRepository();
    }

    public boolean isBui350MapInRepository() {
        MapData map = getMap(false);
        return map != null && map.isInRepository();
    }

    /**
     * @return the map of the given display type, or null if the node has none
     */
    private MapData getMap(boolean bui27x) {
        MapData map = getMapData();
        if (map != null && map.isBui27xMap() == bui27x) {
            return map;
        }
        map = getMapDataOtherBUI();
        return (map != null && map.isBui27xMap() == bui27x) ? map : null;
    }

    public boolean isBUI27xChecked() {
        return getNodeObject().isBui27xChecked();
    }

    public void setBUI27xChecked(boolean checked) {
        getNodeObject().setBui27xChecked(checked);
    }

    public boolean isBUI350Checked() {
        return getNodeObject().isBui350Checked();
    }

    public void setBUI350Checked(boolean checked) {
        getNodeObject().setBui350Checked(checked);
    }

    public List<TreeTableNode> getChildren() {
        List<TreeTableNode> result = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            result.add((TreeTableNode) getChildAt(i));
        }
        return result;
    }
}
