package com.valsato.ebike.common.util;

import javax.swing.table.TableModel;

import org.jfree.chart.JFreeChart;

/**
 * A statistics table with a chart of its values, placed as a cell value in the diagnostic tables
 * and read by the reports.
 */
public interface PnTableWithChart {

    void setTableVisible(boolean visible);

    void setRowNumber(int rows);

    TableModel getTableModel();

    int getRowCount();

    Object getValueAt(int row, int column);

    void setRowHeight(int height);

    void clearTable();

    void setTableData(String[] data);

    void setChartData(String[] data, boolean emtbModeConfigured);

    JFreeChart getChartForServiceReport();

    JFreeChart getChartDiagnosticTab();

    Object getValueWsdl();
}
