/*
 * Builds the service-report chart of up to four user-defined assistance curves, plotted against
 * speed in the report's white-and-gray style from ChartConstants. setUdamDataset keeps the four
 * raw curve strings in static fields, turns them into series through EBikeUdam.createUdamDataset,
 * builds a new chart and puts it into the caller's panel. switchUnits later rebuilds the same data
 * in mph or km/h from those stored strings. Because the curves and the current chart are static,
 * all panels share one set of data. Calling switchUnits before setUdamDataset uses null curves,
 * which yield no series, so the plot shows only its no-data message.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.report.chart.ChartConstants;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLabelLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.block.ColumnArrangement;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.title.Title;
import org.jfree.chart.ui.HorizontalAlignment;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.VerticalAlignment;
import org.jfree.data.xy.XYDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Eine Klasse um einen Diagramm für die User-Defined Motor Assistance Modes (UDAMs) für den Service-Report zu erstellen.
 *
 */

public class EBikeUdamServiceReport
{
    /**
     * Logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(EBikeUdamServiceReport.class);

    /**
     * Serial version uid.
     */
    private static final long serialVersionUID = 7997477662863987299L;

    /**
     * Reference to resource bundle.
     *
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * 4 UDAM curves.
     */
    private static String curve1 = null;
    /**
     * Like curve1, these stay null until setUdamDataset runs; a null or blank curve adds no series
     * to the dataset.
     */
    private static String curve2 = null;
    private static String curve3 = null;
    private static String curve4 = null;

    /**
     * The chart built most recently by createUdamChartPanel, switchUnits or setUdamDataset; each
     * of these replaces it, and getChart hands it out.
     */
    private static JFreeChart chart;

    /**
     * Create the UDAM chart panel.
     *
     * @return The panel for the chart.
     */
    public static ChartPanel createUdamChartPanel()
    {
        // A null dataset makes the plot draw its no-data message until setUdamDataset supplies
        // curves.
        chart = createUdamChart(null);
        final ChartPanel chartPanel = new ChartPanel(chart);

        // This and the empty title apply only to this first chart; charts built later by
        // createUdamChart keep the defaults from createAndDefineChart.
        chart.setBorderVisible(false);
        chart.setTitle("");

        return chartPanel;
    }

    /**
     * Switch units between km/h ant miles/h.
     * 
     * @param chartPanel
     *            The chart panel to be changed.
     * @param toMph
     *            <code>true</code> in mph, <code>false</code> for km/h.
     */
    public static void switchUnits(final ChartPanel chartPanel, final boolean toMph)
    {
        // The stored curves are reused, so the caller need not pass the data again; only the speed
        // values are converted when toMph is true.
        final XYDataset dataset = EBikeUdam.createUdamDataset(curve1, curve2, curve3, curve4, toMph);
        chart = createUdamChart(dataset);
        // The panel gets a wholly new chart; the old chart and its axis label are dropped.
        chartPanel.setChart(chart);
        chartPanel.validate();
        // The new chart's label comes fresh from the bundle, so the unit swap acts on that text;
        // if it contains neither unit, the label stays unchanged.
        if (toMph)
        {
            chartPanel.getChart().getXYPlot().getDomainAxis().setLabel(chartPanel.getChart().getXYPlot().getDomainAxis().getLabel().replaceAll("km/h", "mph"));
        }
        else
        {
            chartPanel.getChart().getXYPlot().getDomainAxis().setLabel(chartPanel.getChart().getXYPlot().getDomainAxis().getLabel().replaceAll("mph", "km/h"));
        }

    }

    /**
     * Set a new dataset and replace the old.
     *
     * @param chartPanel
     *            The chart panel to be changed.
     * @param udam1
     *            UDAM 1 string.
     * @param udam2
     *            UDAM 2 string.
     * @param udam3
     *            UDAM 3 string.
     * @param udam4
     *            UDAM 4 string.
     */
    public static void setUdamDataset(final ChartPanel chartPanel, final String udam1, final String udam2, final String udam3, final String udam4)
    {
        curve1 = udam1;
        curve2 = udam2;
        curve3 = udam3;
        curve4 = udam4;
        // New data is always drawn in km/h, even after an earlier switch to mph.
        final XYDataset dataset = EBikeUdam.createUdamDataset(curve1, curve2, curve3, curve4, false);
        chart = createUdamChart(dataset);
        chartPanel.setChart(chart);
    }

    /**
     * UDAM chart creation.
     *
     * @return The chart object.
     */
    private static JFreeChart createUdamChart(final XYDataset dataset)
    {
        // definePlot installs the renderer before createLegend runs, so the legend built from the
        // plot shows the renderer's series colours and lines.
        final JFreeChart myChart = createAndDefineChart(dataset);
        final XYPlot plot = definePlot(myChart);
        defineXAxis((NumberAxis) plot.getDomainAxis());
        defineYAxis((NumberAxis) plot.getRangeAxis());
        myChart.addLegend(createLegend(plot));

        return myChart;
    }

    /**
     * Create a chart and define initial settings.
     * 
     * @param dataset
     *            The dataset.
     * @return The chart.
     */
    private static JFreeChart createAndDefineChart(final XYDataset dataset)
    {
        // Both the title and the y-axis label are left out; the y label is drawn as a subtitle
        // instead.
        final JFreeChart chart = ChartFactory.createXYLineChart(null, // Title
                BUNDLE.getString("EBikeServiceTab.HMI_DiagnosticTable.Udams.X_AXIS"), // x-axis-label
                null, // y-axis-label
                dataset, // data
                PlotOrientation.VERTICAL, false, // create legend?
                false, // generate tooltips?
                false // generate URLs?
        );
        // A 12-pixel left inset moves the subtitle text in from the chart's left edge.
        final RectangleInsets rectangleInsets = new RectangleInsets(0.0, 12.0, 0.0, 0.0);
        // The y-axis label is shown as a subtitle above the plot
        final Title subTitle = new TextTitle(BUNDLE.getString("EBikeServiceTab.HMI_DiagnosticTable.Udams.Y_AXIS"), ChartConstants.FONT_SANS_REG_26, ChartConstants.COLOR_GRAY_DARK,
                RectangleEdge.TOP, HorizontalAlignment.LEFT, VerticalAlignment.TOP,
                rectangleInsets);
        // Index 0 puts the y label first among the subtitles, above the plot. The padding below
        // adds 20 pixels of space between it and the plot.
        chart.addSubtitle(0, subTitle);
        chart.getSubtitle(0).setPadding(0.0, 0.0, 20.0, 0.0);
        return chart;
    }

    /**
     * Define the plot.
     * 
     * @param chart
     *            The chart.
     * @return The defined plot.
     */
    private static XYPlot definePlot(final JFreeChart chart)
    {
        final XYPlot plot = chart.getXYPlot();
        // A white background with gray grid lines and no outline, matching the report style.
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(ChartConstants.COLOR_GRAY);
        plot.setRangeGridlinePaint(ChartConstants.COLOR_GRAY);
        plot.setOutlineVisible(false);
        plot.setNoDataMessage(BUNDLE.getString("EBikeServiceTab.HMI_DiagnosticTable.Udams.NO_DATA"));
        plot.setNoDataMessageFont(ChartConstants.FONT_BOSCH_SANS_REG_26);
        plot.setNoDataMessagePaint(Color.BLACK);
        // The renderer is set here so that every chart built by createUdamChart gets it.
        plot.setRenderer(createCustomRenderer());
        return plot;
    }

    /**
     * Create and define a custom renderer.
     * 
     * @return The renderer.
     */
    private static XYLineAndShapeRenderer createCustomRenderer()
    {
        final XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
        // Styles go by position in the dataset, and createUdamDataset adds modes 1 to 4 in order.
        // If an earlier mode was skipped, each later mode moves up a position and takes that
        // position's style.
        renderer.setSeriesPaint(3, ChartConstants.COLOR_GREEN_DARK);
        renderer.setSeriesPaint(2, ChartConstants.COLOR_GREEN_LIGHT);
        renderer.setSeriesPaint(1, ChartConstants.COLOR_TURQUOISE);
        renderer.setSeriesPaint(0, ChartConstants.COLOR_GRAY_DARK);
        // Series 2 and 3 are solid; series 1 is dashed with 6 pixels on and 6 off, and series 0 is
        // dotted with 1.5 on and 4 off.
        renderer.setSeriesStroke(3, new BasicStroke(2.0f, BasicStroke.JOIN_ROUND, BasicStroke.CAP_ROUND, 1.0f));
        renderer.setSeriesStroke(2, new BasicStroke(2.0f, BasicStroke.JOIN_ROUND, BasicStroke.CAP_ROUND, 1.0f));
        renderer.setSeriesStroke(1, new BasicStroke(2.0f, BasicStroke.JOIN_ROUND, BasicStroke.CAP_ROUND, 1.0f, new float[] { 6f, 6f }, 0.0f));
        renderer.setSeriesStroke(0, new BasicStroke(2.0f, BasicStroke.JOIN_ROUND, BasicStroke.CAP_ROUND, 1.0f, new float[] { 1.5f, 4f }, 0.0f));
        // A 5-pixel circle centred on each point, since the offset is minus half its size.
        renderer.setSeriesShape(3, new Ellipse2D.Double(-2.5, -2.5, 5.0, 5.0));
        renderer.setSeriesShape(2, new Ellipse2D.Double(-2.5, -2.5, 5.0, 5.0));
        renderer.setSeriesShape(1, new Ellipse2D.Double(-2.5, -2.5, 5.0, 5.0));
        renderer.setSeriesShape(0, new Ellipse2D.Double(-2.5, -2.5, 5.0, 5.0));
        // Legend shapes of zero size leave only the 40-pixel line from setLegendLine as each
        // entry's symbol.
        renderer.setLegendShape(3, new Rectangle2D.Double(0, 0, 0, 0));
        renderer.setLegendShape(2, new Rectangle2D.Double(0, 0, 0, 0));
        renderer.setLegendShape(1, new Rectangle2D.Double(0, 0, 0, 0));
        renderer.setLegendShape(0, new Rectangle2D.Double(0, 0, 0, 0));
        renderer.setLegendLine(new Line2D.Double(0.0, 0.0, 40.0, 0.0));
        return renderer;
    }

    /**
     * Create and define a legend.
     * 
     * @param plot
     *            The plot where legend shall be put.
     * @return The created legend.
     */
    private static LegendTitle createLegend(final XYPlot plot)
    {
        final LegendTitle legendTitle = new LegendTitle(plot, new ColumnArrangement(), new ColumnArrangement());
        legendTitle.setPosition(RectangleEdge.RIGHT);
        legendTitle.setItemPaint(ChartConstants.COLOR_GRAY_DARK);
        legendTitle.setItemFont(ChartConstants.FONT_SANS_REG_26);
        // A 12-pixel right margin keeps the legend off the chart edge; the 7-pixel padding
        // separates each line from its text.
        legendTitle.setMargin(0.0, 0.0, 0.0, 12.0);
        legendTitle.setLegendItemGraphicPadding(new RectangleInsets(0.0, 0.0, 0.0, 7.0));
        return legendTitle;
    }

    /**
     * Define x axis.
     * 
     * @param domainAxis
     *            The domain axis.
     */
    private static void defineXAxis(final NumberAxis domainAxis)
    {
        domainAxis.setAutoRangeStickyZero(false);
        domainAxis.setAxisLineVisible(true);
        domainAxis.setAxisLinePaint(ChartConstants.COLOR_GRAY_LIGHT);
        // With zero margins the next line adds exactly 0.1 to the top of the current auto range,
        // for example 0 to 25 becomes 0 to 25.1. Setting the range this way also fixes it from
        // then on, based on the dataset the chart was built with.
        domainAxis.setLowerMargin(0.0);
        domainAxis.setUpperMargin(0.0);
        domainAxis.setRangeWithMargins(domainAxis.getLowerBound(), domainAxis.getUpperBound() + 0.1f);
        domainAxis.setTickLabelFont(ChartConstants.FONT_SANS_REG_26);
        domainAxis.setTickLabelPaint(ChartConstants.COLOR_GRAY_DARK);
        domainAxis.setTickLabelsVisible(true);
        domainAxis.setTickMarkPaint(ChartConstants.COLOR_GRAY_LIGHT);
        domainAxis.setTickMarksVisible(true);
        // A fixed step of 5 speed units replaces automatic tick selection.
        domainAxis.setTickUnit(new NumberTickUnit(5.0));
        domainAxis.setLabelFont(ChartConstants.FONT_SANS_REG_26);
        // LOW_END puts the speed label at the left end of the axis instead of the middle.
        domainAxis.setLabelLocation(AxisLabelLocation.LOW_END);
        domainAxis.setLabelPaint(ChartConstants.COLOR_GRAY_DARK);
    }

    /**
     * Define y axis.
     * 
     * @param rangeAxis
     *            The range axis.
     */
    private static void defineYAxis(final NumberAxis rangeAxis)
    {
        rangeAxis.setAutoRangeStickyZero(false);
        rangeAxis.setAxisLineVisible(true);
        rangeAxis.setAxisLinePaint(ChartConstants.COLOR_GRAY_LIGHT);
        // Zero margins let the curves reach the top and bottom edges of the plot.
        rangeAxis.setLowerMargin(0.0);
        rangeAxis.setUpperMargin(0.0);
        rangeAxis.setTickLabelFont(ChartConstants.FONT_SANS_REG_26);
        rangeAxis.setTickLabelPaint(ChartConstants.COLOR_GRAY_DARK);
        rangeAxis.setTickLabelsVisible(true);
        rangeAxis.setTickMarkPaint(ChartConstants.COLOR_GRAY_LIGHT);
        rangeAxis.setTickMarksVisible(true);
        // Ticks every 25 units; addDataToSeries stores each assistance value multiplied by 10.
        rangeAxis.setTickUnit(new NumberTickUnit(25.0));
        rangeAxis.setLabelFont(ChartConstants.FONT_SANS_REG_26);
        rangeAxis.setLabelAngle(Math.PI / 2.0);
        rangeAxis.setLabelPaint(ChartConstants.COLOR_GRAY_DARK);
    }

    /**
     * Returns the JFreeChart object.
     *
     * @return JFreeChart.
     */
    public static JFreeChart getChart()
    {
        // Returns null until one of the chart-building methods has run.
        return chart;
    }
}
