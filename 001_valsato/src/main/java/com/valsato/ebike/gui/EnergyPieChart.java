package com.valsato.ebike.gui;

import com.valsato.beds.service.ecu.impl.du.AssistanceMode;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.util.ConverterUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.block.ColumnArrangement;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/**
 * Diagramm mit klassifizierten Modedata (%)
 * 
 */
public class EnergyPieChart extends ChartPanel {

	private static final long serialVersionUID = -2715941944338450796L;

	/**
	 * The bundle and all mode texts are read once, when the class loads. Charts built later keep
	 * these texts even if the language changes.
	 */
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
	private static final String TEXT_ECO = BUNDLE.getString("PieChart.ECO");
	private static final String TEXT_TOUR = BUNDLE.getString("PieChart.TOUR");
	private static final String TEXT_SPORT = BUNDLE.getString("PieChart.SPORT");
	private static final String TEXT_TURBO = BUNDLE.getString("PieChart.TURBO");
	private static final String TEXT_EMTB = BUNDLE.getString("PieChart.EMTB");
	private static final String TEXT_UDAM_1 = BUNDLE.getString("PieChart.UDAM1");
	private static final String TEXT_UDAM_2 = BUNDLE.getString("PieChart.UDAM2");
	private static final String TEXT_UDAM_3 = BUNDLE.getString("PieChart.UDAM3");
	private static final String TEXT_UDAM_4 = BUNDLE.getString("PieChart.UDAM4");

	/**
	 * Fixed sample values that are not read from any input. They sum to 172.4, and the chart shows
	 * each one as a share of that sum.
	 */
	private static PieDataset createDataset() {
		// create DefaultPieDataset
		DefaultPieDataset dataset = new DefaultPieDataset();
		// add values to dataset
		dataset.setValue(TEXT_ECO, new Double(43.2));
		dataset.setValue(TEXT_TOUR, new Double(10.0));
		dataset.setValue(TEXT_SPORT, new Double(27.5));
		dataset.setValue(TEXT_TURBO, new Double(17.5));
		dataset.setValue(TEXT_UDAM_1, new Double(11.0));
		dataset.setValue(TEXT_UDAM_2, new Double(7.4));
		dataset.setValue(TEXT_UDAM_3, new Double(25.4));
		dataset.setValue(TEXT_UDAM_4, new Double(30.4));

		return dataset;
	}

	/**
	 * creates dataset with values from the array
	 * 
	 * @param data               array of strings
	 * @param emtbModeConfigured defines sport string or "eMTB"
	 * @return the dataset
	 */
	protected static PieDataset createDataset(String[] data, boolean emtbModeConfigured) {
		// create DefaultPieDataset
		DefaultPieDataset dataset = new DefaultPieDataset();
		// number of modes
		if (data.length > 3) {
			// exclude error values like -.-
			// if ECO, TOUR, SPORT(or eMTB) or TURBO is not activated the value will be -.-
			// if not NumberFormatException will be thrown
			if (ConverterUtils.isDouble(data[AssistanceMode.ECO.ordinal()]))
				dataset.setValue(TEXT_ECO, Double.parseDouble(data[AssistanceMode.ECO.ordinal()]));
			// Array positions come from AssistanceMode ordinals, so reordering that enum changes
			// which entry feeds each section. Sections are added in this order, and the color
			// methods rely on that key order.
			if (ConverterUtils.isDouble(data[AssistanceMode.TOUR.ordinal()]))
				dataset.setValue(TEXT_TOUR, Double.parseDouble(data[AssistanceMode.TOUR.ordinal()]));
			if (ConverterUtils.isDouble(data[AssistanceMode.SPORT.ordinal()])) {
				// change sport to eMTB if flag set
				String modeName = emtbModeConfigured ? TEXT_EMTB : TEXT_SPORT;
				// Keys are the display texts. Setting a key that already exists replaces its
				// value, so two modes with the same text would merge into one section.
				dataset.setValue(modeName, Double.parseDouble(data[AssistanceMode.SPORT.ordinal()]));
			}
			if (ConverterUtils.isDouble(data[AssistanceMode.TURBO.ordinal()]))
				dataset.setValue(TEXT_TURBO, Double.parseDouble(data[AssistanceMode.TURBO.ordinal()]));
		}
		// User modes need at least eight entries; with four to seven entries only the standard
		// modes appear. With fewer than four entries the dataset stays empty.
		if (data.length > 7) {
			if (ConverterUtils.isDouble(data[AssistanceMode.USER1.ordinal()]))
				dataset.setValue(TEXT_UDAM_1, Double.parseDouble(data[AssistanceMode.USER1.ordinal()]));
			if (ConverterUtils.isDouble(data[AssistanceMode.USER2.ordinal()]))
				dataset.setValue(TEXT_UDAM_2, Double.parseDouble(data[AssistanceMode.USER2.ordinal()]));
			if (ConverterUtils.isDouble(data[AssistanceMode.USER3.ordinal()]))
				dataset.setValue(TEXT_UDAM_3, Double.parseDouble(data[AssistanceMode.USER3.ordinal()]));
			if (ConverterUtils.isDouble(data[AssistanceMode.USER4.ordinal()]))
				dataset.setValue(TEXT_UDAM_4, Double.parseDouble(data[AssistanceMode.USER4.ordinal()]));
		}
		// An entry that fails ConverterUtils.isDouble gets no key at all rather than a zero slice,
		// so every later key moves up one position.
		return dataset;
	}

	/**
	 * This method creates a PieChart with labels
	 * 
	 * @param dataset the dataset with the values for each section
	 * @return the PieChart
	 */
	private static JFreeChart createChart(PieDataset dataset) {

		// create a chart
		JFreeChart chart = ChartFactory.createPieChart(BUNDLE.getString("EBikeServiceTab.HMI_DiagnosticTable.Data" + ".PIE_CHART"), dataset, false, true, false);

		// set title
		chart.getTitle().setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, 12.0F));

		// set background color
		chart.setBackgroundPaint(Color.WHITE);

		// define Plot
		PiePlot plot = definePlot(chart);

		// define labels of Plot
		definePlotLabels(plot, new Font("SansSerif", Font.PLAIN, 12));

		// define colors of Plot
		definePlotColors(plot);

		// label outside
		definePlotLegend(plot);

		return chart;
	}

	/**
	 * Defines legend of diagram
	 * 
	 * @param plot chart's diagram
	 */
	private static void definePlotLegend(PiePlot plot) {

		plot.setLegendLabelGenerator(new StandardPieSectionLabelGenerator("{0}: {2}"));

		// create legend
		LegendTitle legendTitleNew = new LegendTitle(plot, new ColumnArrangement(), new ColumnArrangement());

		// legend outside chart
		legendTitleNew.setPosition(RectangleEdge.RIGHT);

		// font style and size of legend's items
		legendTitleNew.setItemFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.PLAIN));

		// margin of legend
		// top,left,bottom,right
		legendTitleNew.setMargin(0.0, 0.0, 0.0, 12.0);

		// Color box padding
		legendTitleNew.setLegendItemGraphicPadding(new RectangleInsets(0.0, 0.0, 0.0, 7.0));

	}

	/**
	 * Defines color of modes
	 * 
	 * @param plot chart's diagram
	 */
	private static void definePlotColors(PiePlot plot) {

		Color greenColor = new Color(0x98b954);// green

		Color redColor = new Color(0xba1119);// red
		Color blueColor = new Color(0x4A7EBB);// blue
		Color lilaColor = new Color(0x7d60a0);// lila
		Color yellow = new Color(0xfee854);// yellow
		Color red = new Color(0xef2614);// light red
		Color newGreen = new Color(0x057500);// green
		Color gray = new Color(0x97a9b9);// gray

		// modes
		if (plot.getDataset().getKeys().size() >= 4) {
			// Colors follow key position, not mode. If TOUR was skipped, SPORT sits at key 1 and
			// takes the tour color. With fewer than four keys, JFreeChart's default paints stay.
			plot.setSectionPaint(plot.getDataset().getKey(0), newGreen);// eco
			plot.setSectionPaint(plot.getDataset().getKey(1), red);// tour
			plot.setSectionPaint(plot.getDataset().getKey(2), gray);// sport
			plot.setSectionPaint(plot.getDataset().getKey(3), yellow);// turbo

			// user-defined modes
			if (plot.getDataset().getKeys().size() >= 8) {
				// These colors apply only when all eight keys exist. With five to seven keys, the
				// extra sections keep default paints.
				plot.setSectionPaint(plot.getDataset().getKey(4), blueColor);// udam1
				plot.setSectionPaint(plot.getDataset().getKey(5), redColor);// udam2
				plot.setSectionPaint(plot.getDataset().getKey(6), greenColor);// udam3
				plot.setSectionPaint(plot.getDataset().getKey(7), lilaColor);// udam4
			}
		}

	}

	/**
	 * Defines labels on diagram
	 * 
	 * @param plot       chart's diagram
	 * @param fontLabels font style and size
	 */
	protected static void definePlotLabels(PiePlot plot, Font fontLabels) {
		// label inside
		plot.setLabelGenerator(null);
		plot.setLabelFont(fontLabels);
		plot.setLabelGap(0.02);

		plot.setLabelBackgroundPaint(Color.WHITE);
		plot.setLabelOutlinePaint(Color.WHITE);
		plot.setLabelShadowPaint(Color.WHITE);

		// {0} is the section key and {2} its percentage of the dataset total, so the values need
		// not add up to 100. Example: ECO 43.2 and TOUR 10.0 alone show as about 81% and 19%.
		StandardPieSectionLabelGenerator labels = new StandardPieSectionLabelGenerator("{0}: {2}");

		plot.setLabelGenerator(labels);
	}

	/**
	 * Defines diagram
	 * 
	 * @param chart chart
	 * @return Diagram
	 */
	protected static PiePlot definePlot(JFreeChart chart) {

		// get plot of chart
		PiePlot plot = (PiePlot) chart.getPlot();

		// set background color of diagram
		plot.setBackgroundPaint(Color.WHITE);

		// Sets the paint used to draw the outline of each section in the plot
		plot.setOutlinePaint(Color.WHITE);

		// color from shadow
		plot.setShadowPaint(Color.WHITE);

		// Shown instead of the pie when no section has a positive value, for example when the
		// array is shorter than four or has no numeric mode entry.
		plot.setNoDataMessage(BUNDLE.getString("EBikeServiceTab.HMI_DiagnosticTable.Udams.NO_DATA"));
		return plot;
	}

	/**
	 * creates a PieChart from the strings
	 * 
	 * @param data               strings for the single sections
	 * @param emtbModeConfigured defines sport string or "eMTB"
	 */
	public EnergyPieChart(String[] data, boolean emtbModeConfigured) {
		// The chart is built by static helpers because the super call has to come first in the
		// constructor.
		super(createChart(createDataset(data, emtbModeConfigured)));
		setPreferredSize(new Dimension(390, 180));
	}

}
