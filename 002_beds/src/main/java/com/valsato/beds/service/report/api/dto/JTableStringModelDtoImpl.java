/*
 * Holds a converted table as two parallel lists, with keys in the first and values in the second
 * at matching indexes. A plain key matches its own text. A chart key is matched through its inner
 * table's first column.
 */
package com.valsato.beds.service.report.api.dto;

import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.util.PnTableWithChart;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.table.TableModel;

public class JTableStringModelDtoImpl implements JTableStringModelDto{

    private List<List<Object>> tableModel = new ArrayList<>();

    public List<List<Object>> getTableModel() {
        return tableModel;
    }

    public void setTableModel(List<List<Object>> tableModel) {
        this.tableModel = tableModel;
    }


    @Override
    public String getValueForKey(String key) {
        // The outer list needs at least one inner list, or get(0) throws. Matching trims the text,
        // ignores case, and returns the first hit.
        for (int i = 0; i< tableModel.get(0).size(); i++) {
            Object o = tableModel.get(0).get(i);
            if (o instanceof PnTableWithChart) {
                PnTableWithChart pieChart = (PnTableWithChart) o;
                TableModel tableModelPie=pieChart.getTableModel();
                for (int j=0; j<tableModelPie.getRowCount(); j++) {
                    String value = tableModelPie.getValueAt(j, 0).toString();
                    if (value.trim().equalsIgnoreCase(key)) {
                        return getValueForAtIndex(i,j);
                    }
                }
            } else {

                String value = o instanceof ComplexResponse ? ((ComplexResponse) o).toString() : o.toString();
                if (value.trim().equalsIgnoreCase(key)) {

                    // A null value does not stop the search, so a later equal key can still match.
                    Object ob = tableModel.get(1).get(i);
                    if (Objects.nonNull(ob)) {
                        return ob instanceof ComplexResponse ? ((ComplexResponse) ob).toString() : ob.toString().trim();
                    }
                }

            }
        }

        // If no key matches, the result is an empty string, never null.
        return "";
    }

    private String getValueFor(PnTableWithChart pieChart, int j) {


        TableModel tableModelPie=pieChart.getTableModel();

        return ((String)tableModelPie.getValueAt(j, 0)).trim();

    }

    /**
     * Returns column 0, row j of the value-side chart, or an empty string when the value at index
     * i is not a chart.
     */
    private String getValueForAtIndex(int i, int j) {

        Object val = tableModel.get(1).get(i);
        if (val instanceof PnTableWithChart) {
            return getValueFor((PnTableWithChart)val, j);
        }
        return "";
    }
}
