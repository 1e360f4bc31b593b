package com.valsato.ebike.gui;

import com.valsato.beds.report.chart.ChartConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;

/**
 * Diagramm mit klassifizierten Modedata (%)
 * 
 */
public class EnergyPieChartServiceReport extends ChartPanel {

	private static final long serialVersionUID = -2715941944338450796L;

	/**
	 * creates dataset with values from the array
	 * 
	 * @param data               the strings with the values
	 * @param emtbModeConfigured defines sport string or "eMTB"
	 * @return the dataset
	 */
	private static PieDataset createDataset(String[] data, boolean emtbModeConfigured) {
		// Delegates so that the report and the panel build the same sections in the same key
		// order.
		return EnergyPieChart.createDataset(data, emtbModeConfigured);
	}

	/**
	 * This method creates a PieChart with labels
	 * 
	 * @param dataset the dataset with the values for each section
	 * @return the PieChart
	 */
	private static JFreeChart createChart(PieDataset dataset) {

		// create a chart
		JFreeChart chart = ChartFactory.createPieChart(null, dataset, false, true, false);

		// define Plot
		PiePlot plot = EnergyPieChart.definePlot(chart);

		// define labels of Plot
		EnergyPieChart.definePlotLabels(plot, ChartConstants.FONT_SANS_REG_26);

		// defines colors of Plot
		definePlotColors(plot);

		return chart;
	}

	/**
	 * Defines color of modes
	 * 
	 * @param plot chart's diagram
	 */
	private static void definePlotColors(PiePlot plot) {

		PieDataset dataset = plot.getDataset();
		int datasetKeysAmount = dataset.getKeys().size();

		// modes
		if (datasetKeysAmount >= 4) {
			// Same position rule as EnergyPieChart: colors follow the key index, so a skipped mode
			// shifts the palette for every mode after it.
			plot.setSectionPaint(dataset.getKey(0), ChartConstants.COLOR_BLUE_LIGHT);// eco
			plot.setSectionPaint(dataset.getKey(1), ChartConstants.COLOR_BLUE);// tour
			plot.setSectionPaint(dataset.getKey(2), ChartConstants.COLOR_GRAY_LIGHT);// sport
			plot.setSectionPaint(dataset.getKey(3), ChartConstants.COLOR_GRAY);// turbo

			// user-defined modes
			if (datasetKeysAmount >= 8) {
				plot.setSectionPaint(dataset.getKey(4), ChartConstants.COLOR_GRAY_DARK);// user1
				plot.setSectionPaint(dataset.getKey(5), ChartConstants.COLOR_TURQUOISE);// user2
				plot.setSectionPaint(dataset.getKey(6), ChartConstants.COLOR_GREEN_LIGHT);// user3
				plot.setSectionPaint(dataset.getKey(7), ChartConstants.COLOR_GREEN_DARK);// user4
			}
		}
	}

	/**
	 * creates a PieChart from the strings
	 * 
	 * @param data               strings for the single sections
	 * @param emtbModeConfigured defines sport string or "eMTB"
	 */
	public EnergyPieChartServiceReport(String[] data, boolean emtbModeConfigured) {
		super(createChart(createDataset(data, emtbModeConfigured)));
	}

}
