package com.valsato.beds.gui.panels.mapstab.dualtree;

/**
 * Model of the dual map tree table: column 0 is the area tree, columns 1 and 2 the BUI27x and
 * BUI350 maps of the area. In the DELETE and DOWNLOAD states those columns are check boxes,
 * shown where the renderers show them; in the DISPLAY state they only mark existing maps.
 */
public class TreeTableDataModel extends AbstractTreeTableModel {

    /**
     * DISPLAY: the repository view of the map tab. DELETE, DOWNLOAD: the selection dialogs.
     */
    public enum DISPLAY_STATES {
        DISPLAY, DELETE, DOWNLOAD
    }

    private static final String[] COLUMN_NAMES = { "Map", "BUI 27x", "BUI 350" };
    private static final String MAP_EXISTS_MARK = "\u2713";

    private DISPLAY_STATES state = DISPLAY_STATES.DISPLAY;

    public TreeTableDataModel(TreeTableNode root) {
        super(root);
    }

    public void setState(DISPLAY_STATES state) {
        this.state = state;
    }

    public void setRoot(TreeTableNode root) {
        this.root = root;
        fireTreeStructureChanged();
    }

    @Override
    public int getChildCount(Object parent) {
        return ((TreeTableNode) parent).getChildCount();
    }

    @Override
    public Object getChild(Object parent, int index) {
        return ((TreeTableNode) parent).getChildAt(index);
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        if (column == 0) {
            return TreeTableModel.class;
        }
        return state == DISPLAY_STATES.DISPLAY ? String.class : Boolean.class;
    }

    @Override
    public Object getValueAt(Object node, int column) {
        TreeTableNode treeNode = (TreeTableNode) node;
        switch (column) {
            case 0:
                return treeNode;
            case 1:
                if (state == DISPLAY_STATES.DISPLAY) {
                    return treeNode.doesBui27xMapExist() ? MAP_EXISTS_MARK : "";
                }
                return treeNode.isBUI27xChecked();
            case 2:
                if (state == DISPLAY_STATES.DISPLAY) {
                    return treeNode.doesBui350MapExist() ? MAP_EXISTS_MARK : "";
                }
                return treeNode.isBUI350Checked();
            default:
                return null;
        }
    }

    /**
     * A check box is editable where its renderer shows it: DELETE for maps of the repository,
     * DOWNLOAD also for maps the server offers.
     */
    @Override
    public boolean isCellEditable(Object node, int column) {
        if (column == 0) {
            return true;
        }
        TreeTableNode treeNode = (TreeTableNode) node;
        boolean bui27x = column == 1;
        switch (state) {
            case DELETE:
                return bui27x ? treeNode.doesBui27xMapExist() : treeNode.doesBui350MapExist();
            case DOWNLOAD:
                return bui27x ? treeNode.doesBui27xMapExist() || treeNode.isBui27xMapInRepository()
                        : treeNode.doesBui350MapExist() || treeNode.isBui350MapInRepository();
            default:
                return false;
        }
    }

    /**
     * Checking an area checks its sub areas too, so all its maps are selected.
     */
    @Override
    public void setValueAt(Object aValue, Object node, int column) {
        TreeTableNode treeNode = (TreeTableNode) node;
        boolean checked = Boolean.TRUE.equals(aValue);
        if (column == 1) {
            treeNode.setBUI27xChecked(checked);
        } else if (column == 2) {
            treeNode.setBUI350Checked(checked);
        }
        for (TreeTableNode child : treeNode.getChildren()) {
            setValueAt(aValue, child, column);
        }
    }
}
