/*
 * Swing panel that shows a single-column, read-only string table and, when built with showChart,
 * an energy pie chart beside it. The table fills the centre of a BorderLayout and the chart sits
 * on the east side. Each setChartData call swaps that chart and also builds a second chart that is
 * kept only for the service report. Table methods work on the DefaultTableModel created in the
 * constructor, and row changes resize the panel from row height times row count. The chart getters
 * return null until a chart exists, which never happens when showChart is false.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.gui.panels.diagnostictab.subtab.AbstractDiagnosticSubtab;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.util.PnTableWithChart;
import com.valsato.ebike.custom.StatisticsTableCellRenderer;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.jfree.chart.JFreeChart;

public class PnTableWithChartImpl extends TestableJPanel implements PnTableWithChart {

	private static final long serialVersionUID = 8221850568801765023L;

	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

	private final JTable table;
	private final boolean isChartVisible;

	private EnergyPieChart panelChart;
	private EnergyPieChartServiceReport panelChartServiceReport;

	public PnTableWithChartImpl(AbstractDiagnosticSubtab subtab, boolean showChart) {
		super();
		// Fixed for the panel's lifetime: it picks the column header here and decides whether
		// setChartData does anything.
		isChartVisible = showChart;

		setLayout(new BorderLayout());
		setName("pnlTableWithChart");

		// definition table
		table = new JTable();
		table.setName("tblData");

		table.setRowHeight(20);
		table.setIntercellSpacing(new Dimension(0, 1));

        if (isChartVisible) {
            // set columns visible if chart is existing
            table.setShowVerticalLines(true);
            table.setModel(getStatisticsTableModel(
                    new String[]{BUNDLE.getString("EBikeServiceTab.DiagnosticTable.Column.VALUES")}));

            // Creates the initial, empty charts so that the chart getters have something to return
            // before real data arrives.
            setChartData(new String[]{}, false);
        } else {
            table.setShowVerticalLines(false);
            table.setModel(getStatisticsTableModel(
                    new String[]{BUNDLE.getString("EBikeServiceTab.DiagnosticTable.Column.DIAGNOSTIC_PARAMETER")}));
        }

		// Fills the new model with the ten blank starting rows.
		setTableData(new String[] {});

		// Takes effect because the model reports String as its column class.
		table.setDefaultRenderer(String.class, new StatisticsTableCellRenderer(subtab));

		GridBagConstraints gbcTableData = new GridBagConstraints();
		gbcTableData.fill = GridBagConstraints.BOTH;
		gbcTableData.gridx = 0;
		gbcTableData.gridy = 0;

		add(table, BorderLayout.CENTER);

		// Fixed height of 180 pixels. Later calls to setRowNumber or setRowHeight resize the panel
		// from the row count instead.
		setSize(getWidth(), 180);
	}

	@Override
	public void setTableVisible(boolean visible) {
		table.setVisible(visible);
	}

	@Override
	public void setRowNumber(int rows) {
		// The cast holds as long as the model is the one built by getStatisticsTableModel.
		DefaultTableModel model = (DefaultTableModel) table.getModel();

		int rowCount = model.getRowCount();

		// Trims rows from the end or pads with blank rows. With 10 rows, a call with 7 removes
		// rows 9, 8 and 7, and a call with 12 appends two empty rows. Equal counts change nothing.
		if (rows < model.getRowCount()) {
			while (model.getRowCount() > rows) {
				model.removeRow(model.getRowCount() - 1);
			}
		} else if (rows > model.getRowCount()) {
			for (int n = rowCount; n < rows; n++) {
				model.addRow(new String[] { "" });
			}
		}
		table.setModel(model);

		resizePanel();
	}

	@Override
	public TableModel getTableModel() {

		if (table != null) {
			return table.getModel();
		}

		return null;
	}

	@Override
	public int getRowCount() {
		return table.getRowCount();
	}

	@Override
	public Object getValueAt(int row, int column) {
		return table.getValueAt(row, column);
	}

	@Override
	public void setRowHeight(int height) {
		table.setRowHeight(height);

		resizePanel();
	}

	@Override
	public void clearTable() {
		setTableData(new String[] {});
	}

	@Override
	public void setTableData(String[] data) {

		DefaultTableModel model = (DefaultTableModel) table.getModel();

		// Resets to 10 rows, or one per entry when there are more. With 3 entries, rows 0 to 2 hold
		// the data and rows 3 to 9 are blank; null entries are also shown as blank.
		model.setRowCount(Math.max(10, data.length));

		for (int n = 0; n < data.length; n++) {
			if (data[n] != null) {
				model.setValueAt(data[n], n, 0);
			} else {
				model.setValueAt("", n, 0);
			}
		}

		for (int m = data.length; m < 10; m++) {
			model.setValueAt("", m, 0);
		}

		table.setModel(model);

		// The height goes back to the fixed 180, not the value resizePanel would compute.
		setSize(getWidth(), 180);
	}

    @Override
    public void setChartData(String[] data, boolean emtbModeConfigured) {
        if (isChartVisible) {
            // Each call builds new chart panels. Only the diagnostic chart is added to this panel,
            // in place of the previous one; the service report chart is only kept for
            // getChartForServiceReport.
            if (panelChart != null) {
                remove(panelChart);
            }
            panelChart = new EnergyPieChart(data, emtbModeConfigured);
            panelChart.setName("pnlChart");
            panelChartServiceReport = new EnergyPieChartServiceReport(data, emtbModeConfigured);
            panelChartServiceReport.setName("pnlChartServiceReport");

            GridBagConstraints gbcPanelChart = new GridBagConstraints();
            gbcPanelChart.fill = GridBagConstraints.VERTICAL;
            gbcPanelChart.weighty = 1;
            gbcPanelChart.gridx = 1;
            gbcPanelChart.gridy = 0;

            add(panelChart, BorderLayout.EAST);
            // Needed after swapping the chart component so that the layout places the new one.
            revalidate();
        }
    }

	private void resizePanel() {
		// With the default row height of 20 and 10 rows this gives 200 pixels. The width is kept.
		int height = table.getRowHeight() * table.getModel().getRowCount();
		setSize(getWidth(), height);
	}

	private TableModel getStatisticsTableModel(String[] columnName) {
		// An anonymous DefaultTableModel with one String column in which no cell can be edited.
		// Both arrays hold one entry, so only column index 0 is valid.
		return new javax.swing.table.DefaultTableModel(new Object[][] {}, columnName) {

			private static final long serialVersionUID = -6313560975922162760L;
			Class[] columnTypes = new Class[] { java.lang.String.class };
			boolean[] columnEditables = new boolean[] { false };

			@Override
            public Class getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}

			@Override
            public boolean isCellEditable(int row, int column) {
				return columnEditables[column];
			}
		};
	}

	@Override
	public JFreeChart getChartForServiceReport() {

		// Each call hides the border and clears the title of the stored service report chart
		// itself before returning it.
		if (panelChartServiceReport != null) {
			panelChartServiceReport.getChart().setBorderVisible(false);
			panelChartServiceReport.getChart().setTitle("");
			return panelChartServiceReport.getChart();
		}

		return null;
	}

	@Override
	public JFreeChart getChartDiagnosticTab() {

		if (panelChart != null) {
			return panelChart.getChart();
		}

		return null;
	}

	@Override
	public Object getValueWsdl() {
		// Hands out the JTable itself, not a value read from it.
		return this.table;
	}
}
