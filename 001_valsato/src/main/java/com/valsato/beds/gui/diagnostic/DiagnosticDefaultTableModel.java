package com.valsato.beds.gui.diagnostic;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the diagnosis tables: every column is reported as String, so the String renderer
 * of the table draws all cells, and no cell is editable by the user. Cells are changed through
 * setValueAt in code only.
 */
public class DiagnosticDefaultTableModel extends DefaultTableModel {
    private static final long serialVersionUID = 3617412298016232871L;

    public DiagnosticDefaultTableModel(Object[][] data, String[] columnNames) {
        super(data, columnNames);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
