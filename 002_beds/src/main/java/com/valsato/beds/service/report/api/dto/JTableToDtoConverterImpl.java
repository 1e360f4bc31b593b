/*
 * Reads column 0 as the key and column 1 as the value on each JTable row, and returns them as the
 * two parallel lists that JTableStringModelDtoImpl's lookup expects. A table with zero rows still
 * yields two empty lists.
 */
package com.valsato.beds.service.report.api.dto;

import com.valsato.beds.service.tableEvaluator.impl.THead;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JTable;

public class JTableToDtoConverterImpl implements JTableToDtoConverter{
    @Override
    public JTableStringModelDto convertFromTable(JTable table) {
        List<List<Object>> rowEntries = new ArrayList<>();

        List<Object> keys = new ArrayList<>();
        List<Object> values = new ArrayList<>();

        JTableStringModelDto model = new JTableStringModelDtoImpl();

        for (int i=0; i<table.getRowCount(); i++) {
            Object key = null;
            // A THead key is unwrapped to its getValue() result; any other key is used as it is.
            if (table.getValueAt(i,0) instanceof THead) {
                THead tHead = (THead) table.getValueAt(i,0);
                key = tHead.getValue();
            } else {
                key = table.getValueAt(i,0);
            }
            Object value = table.getValueAt(i,1);
            // A row is kept only when both its key and its value are non-null, so the key and
            // value lists stay equal in length and stay aligned by index.
            if (Objects.nonNull(key) && Objects.nonNull(value)) {
                keys.add(key);
                values.add(value);
            }
        }
        rowEntries.add(keys);
        rowEntries.add(values);
        model.setTableModel(rowEntries);
        return model;
    }
}
