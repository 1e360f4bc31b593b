package com.valsato.beds.gui.panels.mapstab.dualtree;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tree column of a {@link TreeTable}: a tree as tall as the table that paints, for each table
 * row, the one tree row of the same index.
 */
public class TreeTableCellRenderer extends JTree implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    private final TreeTable treeTable;
    private int visibleRow;

    public TreeTableCellRenderer(TreeTable treeTable, AbstractTreeTableModel model) {
        super(model);
        this.treeTable = treeTable;
        setRootVisible(false);
        setShowsRootHandles(true);
        // Tree and table rows must have the same height to line up.
        setRowHeight(treeTable.getRowHeight());
        DefaultTreeCellRenderer cellRenderer = new DefaultTreeCellRenderer();
        cellRenderer.setOpaque(false);
        cellRenderer.setBackgroundNonSelectionColor(null);
        setCellRenderer(cellRenderer);
    }

    /**
     * Also selects the tree rows of rows selected in the table.
     */
    @Override
    public void setSelectionModel(TreeSelectionModel selectionModel) {
        super.setSelectionModel(selectionModel);
        if (selectionModel instanceof TreeTableSelectionModel) {
            ListSelectionModel rows = ((TreeTableSelectionModel) selectionModel).getListSelectionModel();
            rows.addListSelectionListener(e -> {
                int row = rows.getMinSelectionIndex();
                TreePath path = row < 0 ? null : getPathForRow(row);
                if (!e.getValueIsAdjusting() && path != null && !path.equals(getSelectionPath())) {
                    setSelectionPath(path);
                }
            });
        }
    }

    /**
     * @return the node shown in the given table row, or null
     */
    public TreeTableNode getTreeTableNode(int row) {
        TreePath path = getPathForRow(row);
        return path == null ? null : (TreeTableNode) path.getLastPathComponent();
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, 0, w, treeTable.getHeight());
    }

    @Override
    public void paint(Graphics g) {
        g.translate(0, -visibleRow * getRowHeight());
        super.paint(g);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        visibleRow = row;
        return this;
    }

    /**
     * A click on the expand handle left of a node, or a double click, opens or closes it.
     *
     * @param event mouse event in table coordinates
     * @param cellX left edge of the tree column in the table
     */
    void toggleOnClick(MouseEvent event, int cellX) {
        int row = treeTable.rowAtPoint(event.getPoint());
        java.awt.Rectangle bounds = getRowBounds(row);
        if (bounds != null && (event.getX() - cellX < bounds.x || event.getClickCount() == 2)) {
            if (isExpanded(row)) {
                collapseRow(row);
            } else {
                expandRow(row);
            }
        }
    }
}
