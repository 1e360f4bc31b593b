/*
 * Table data held as nested lists, plus a lookup of values by key.
 */
package com.valsato.beds.service.report.api.dto;

import java.util.List;

public interface JTableStringModelDto {
    List<List<Object>> getTableModel();

    void setTableModel(List<List<Object>> tableModel);

    String getValueForKey(String key);
}
