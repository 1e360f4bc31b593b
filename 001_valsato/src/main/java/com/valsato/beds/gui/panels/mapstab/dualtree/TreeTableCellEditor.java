package com.valsato.beds.gui.panels.mapstab.dualtree;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editor of the tree column: the column is never edited, mouse presses on it open and close the
 * areas of the tree.
 */
public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

    private static final long serialVersionUID = 1L;

    private final TreeTableCellRenderer tree;
    private final TreeTable treeTable;

    public TreeTableCellEditor(TreeTableCellRenderer tree, TreeTable treeTable) {
        this.tree = tree;
        this.treeTable = treeTable;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        return tree;
    }

    @Override
    public Object getCellEditorValue() {
        return null;
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        if (event instanceof MouseEvent) {
            MouseEvent mouseEvent = (MouseEvent) event;
            int column = treeTable.columnAtPoint(mouseEvent.getPoint());
            if (column >= 0 && mouseEvent.getID() == MouseEvent.MOUSE_PRESSED) {
                tree.toggleOnClick(mouseEvent, treeTable.getCellRect(0, column, true).x);
            }
        }
        return false;
    }
}
