package com.valsato.beds.gui.panels.mapstab.dualtree;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Shows a {@link TreeTableModel} as a table: one row per visible (expanded) row of the tree.
 */
public class TreeTableModelAdapter extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    /**
     * Read directly by {@link TreeTableCreator}.
     */
    public final AbstractTreeTableModel treeTableModel;
    public final JTree tree;

    public TreeTableModelAdapter(AbstractTreeTableModel treeTableModel, TreeTableCellRenderer tree) {
        this.treeTableModel = treeTableModel;
        this.tree = tree;

        // Expanding or collapsing changes the rows of the table.
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                fireTableDataChanged();
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
                fireTableDataChanged();
            }
        });
        // Registered after the tree, so the tree has its new rows when the table asks for them.
        treeTableModel.addTreeModelListener(new TreeModelListener() {
            @Override
            public void treeNodesChanged(TreeModelEvent e) {
                fireTableDataChanged();
            }

            @Override
            public void treeNodesInserted(TreeModelEvent e) {
                fireTableDataChanged();
            }

            @Override
            public void treeNodesRemoved(TreeModelEvent e) {
                fireTableDataChanged();
            }

            @Override
            public void treeStructureChanged(TreeModelEvent e) {
                fireTableDataChanged();
            }
        });
    }

    @Override
    public int getColumnCount() {
        return treeTableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return treeTableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return treeTableModel.getColumnClass(column);
    }

    @Override
    public int getRowCount() {
        return tree.getRowCount();
    }

    private Object nodeForRow(int row) {
        TreePath path = tree.getPathForRow(row);
        return path == null ? null : path.getLastPathComponent();
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object node = nodeForRow(row);
        return node == null ? null : treeTableModel.getValueAt(node, column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        Object node = nodeForRow(row);
        return node != null && treeTableModel.isCellEditable(node, column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Object node = nodeForRow(row);
        if (node != null) {
            treeTableModel.setValueAt(value, node, column);
            // checking an area also checks its sub areas
            fireTableRowsUpdated(0, getRowCount() - 1);
        }
    }
}
