package com.valsato.beds.gui.panels.mapstab.dualtree;

import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultTreeSelectionModel;

/**
 * Selection model shared by the tree column and the table: the tree selects paths, the table
 * selects rows of the same list selection model.
 */
public class TreeTableSelectionModel extends DefaultTreeSelectionModel {

    private static final long serialVersionUID = 1L;

    public TreeTableSelectionModel() {
        setSelectionMode(SINGLE_TREE_SELECTION);
    }

    /**
     * @return the row selection of the selected paths, to be used as the table's selection model
     */
    public ListSelectionModel getListSelectionModel() {
        return listSelectionModel;
    }
}
