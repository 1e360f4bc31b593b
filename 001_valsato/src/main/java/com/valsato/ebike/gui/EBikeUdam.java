package com.valsato.ebike.gui;

import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.apache.commons.lang3.StringUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.ColumnArrangement;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.ApplicationFrame;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Eine Klasse um einen Diagramm für die User-Defined Motor Assistance Modes (UDAMs) im GUI zu erstellen.
 *
 */

@SuppressWarnings("serial")
public class EBikeUdam extends ApplicationFrame
{
    /**
     * Logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(EBikeUdam.class);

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
    private static String curve2 = null;
    private static String curve3 = null;
    private static String curve4 = null;

    /**
     * Last chart built by any method here; getChart returns it. It and the four curves are static,
     * so every panel of this class shares them and the latest call wins.
     */
    private static JFreeChart chart;

    /**
     * Create the UDAM chart panel.
     *
     * @return The panel for the chart.
     */
    public static ChartPanel createUdamChartPanel()
    {
        // Starts with no data, so the plot shows the NO_DATA message. The stored curves are left
        // as they are.
        chart = createUdamChart(null);
        final ChartPanel chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(875, 200));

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
        // A whole new chart is built because the speeds themselves are converted, not only the
        // label. Settings made on the previous chart object are not carried over.
        final XYDataset dataset = createUdamDataset(curve1, curve2, curve3, curve4, toMph);
        chart = createUdamChart(dataset);
        chartPanel.setChart(chart);
        chartPanel.validate();
        // The new chart takes its label fresh from the bundle, so the replacement works on the
        // bundle text. replaceAll reads its first argument as a regex, which these plain unit
        // strings match literally.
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
        // Stored so that switchUnits can rebuild the same curves in the other unit.
        curve1 = udam1;
        curve2 = udam2;
        curve3 = udam3;
        curve4 = udam4;
        // Always plots in km/h, so a panel showing mph has to call switchUnits again after new
        // data.
        final XYDataset dataset = createUdamDataset(curve1, curve2, curve3, curve4, false);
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
		final Color colorGreen = new Color(0x98b954);
		final Color colorRed = new Color(0xba1119);
		final Color colorTurquoise = new Color(0x4a7ebb);
		final Color colorPurple = new Color(0x7d60a0);

		final JFreeChart chart = ChartFactory.createXYLineChart(BUNDLE.getString("EBikeServiceTab.HMI_DiagnosticTable.Udams.TITLE"), // title
                BUNDLE.getString("EBikeServiceTab.HMI_DiagnosticTable.Udams.X_AXIS"), // x-axis-label
                BUNDLE.getString("EBikeServiceTab.HMI_DiagnosticTable.Udams.Y_AXIS"), // y-axis-label
                dataset, // data
                PlotOrientation.VERTICAL, false, // create legend?
                false, // generate tooltips?
                false // generate URLs?
        );

		chart.getTitle().setPaint(Color.white);
		chart.getTitle().setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, 15));
		chart.setBackgroundPaint(Color.LIGHT_GRAY);

		XYPlot plot = definePlot(chart);
		chart.addLegend(createLegend(plot));
		// Styles are keyed by series index, not by mode number. A mode that makeSeries leaves out
		// shifts every later mode down one style.
		XYLineAndShapeRenderer renderer = createCustomRenderer(colorTurquoise, colorRed, colorGreen, colorPurple);
		plot.setRenderer(renderer);
		// createXYLineChart makes a NumberAxis for both axes, so these casts hold.
		defineYAxis((NumberAxis) plot.getRangeAxis());
		defineXAxis((NumberAxis) plot.getDomainAxis());

        return chart;
    }

    /**
     * Define y axis.
     * 
     * @param rangeAxis
     *            The rangeAxis.
     */
    private static void defineYAxis(NumberAxis rangeAxis)
    {
        rangeAxis.setAxisLineVisible(true);
        rangeAxis.setTickLabelsVisible(true);
        rangeAxis.setTickMarksVisible(true);
        rangeAxis.setLabelPaint(Color.white);
        rangeAxis.setAxisLinePaint(Color.white);
        rangeAxis.setTickLabelPaint(Color.white);
        rangeAxis.setTickMarkPaint(Color.WHITE);
        rangeAxis.setLabelFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(13.0f));
        rangeAxis.setTickLabelFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.PLAIN));
        // With sticky zero off, the lower margin may take the axis below 0. Margins are fractions
        // of the data range: y from 0 to 200 gets 10 added below and 20 above.
        rangeAxis.setAutoRangeStickyZero(false);
        rangeAxis.setLowerMargin(0.05);
        rangeAxis.setUpperMargin(0.10);
    }

    /**
     * Create legend.
     * 
     * @param plot
     *            The plot where legend shall be put.
     * @return The created legend.
     */
    private static LegendTitle createLegend(XYPlot plot)
    {
        LegendTitle legendTitleNew = new LegendTitle(plot, new ColumnArrangement(), new ColumnArrangement());
        legendTitleNew.setPosition(RectangleEdge.RIGHT);
        legendTitleNew.setBackgroundPaint(Color.LIGHT_GRAY);
        legendTitleNew.setItemPaint(Color.WHITE);
        legendTitleNew.setItemFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.PLAIN));
        legendTitleNew.setMargin(0.0, 0.0, 0.0, 12.0);
        legendTitleNew.setLegendItemGraphicPadding(new RectangleInsets(0.0, 0.0, 0.0, 7.0));
        return legendTitleNew;
    }

    /**
     * Define custom renderer
     *
     * @param colorTurquoise
     *            The turquoise color.
     * @param colorRed
     *            The red color.
     * @param colorGreen
     *            The green color.
     * @param colorPurple
     *            The purple color.
     * @return The renderer.
     */
    private static XYLineAndShapeRenderer createCustomRenderer(final Color colorTurquoise, final Color colorRed, final Color colorGreen, final Color colorPurple)
    {
        final XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
        // Dash arrays are {dash, gap} in pixels. 1.5/4 draws dots, while 6/6 and 10/8 draw dashes.
        renderer.setSeriesStroke(0, new BasicStroke(2.0f, BasicStroke.JOIN_ROUND, BasicStroke.CAP_ROUND, 1.0f, new float[] { 1.5f, 4f }, 0.0f));
        renderer.setSeriesStroke(1, new BasicStroke(2.0f, BasicStroke.JOIN_ROUND, BasicStroke.CAP_ROUND, 1.0f, new float[] { 6f, 6f }, 0.0f));
        renderer.setSeriesStroke(2, new BasicStroke(2.0f, BasicStroke.JOIN_ROUND, BasicStroke.CAP_ROUND, 1.0f, new float[] { 10.0f, 8.0f }, 0.0f));
        // With a gap of 0, this pattern draws a solid line.
        renderer.setSeriesStroke(3, new BasicStroke(2.0f, BasicStroke.JOIN_ROUND, BasicStroke.CAP_ROUND, 1.0f, new float[] { 5.0f, 0.0f }, 0.0f));
        renderer.setSeriesPaint(0, colorTurquoise);
        renderer.setSeriesPaint(1, colorRed);
        renderer.setSeriesPaint(2, colorGreen);
        renderer.setSeriesPaint(3, colorPurple);
        // A 5 px circle centred on each data point.
        renderer.setSeriesShape(0, new Ellipse2D.Double(-2.5, -2.5, 5.0, 5.0));
        renderer.setSeriesShape(1, new Ellipse2D.Double(-2.5, -2.5, 5.0, 5.0));
        renderer.setSeriesShape(2, new Ellipse2D.Double(-2.5, -2.5, 5.0, 5.0));
        renderer.setSeriesShape(3, new Ellipse2D.Double(-2.5, -2.5, 5.0, 5.0));
        // Zero-size legend shapes leave only the 40 px legend line, drawn in the series stroke and
        // colour.
        renderer.setLegendShape(0, new Rectangle2D.Double(0, 0, 0, 0));
        renderer.setLegendShape(1, new Rectangle2D.Double(0, 0, 0, 0));
        renderer.setLegendShape(2, new Rectangle2D.Double(0, 0, 0, 0));
        renderer.setLegendShape(3, new Rectangle2D.Double(0, 0, 0, 0));
        renderer.setLegendLine(new Line2D.Double(0.0, 0.0, 40.0, 0.0));
        return renderer;
    }

    /**
     * Define x axis.
     * 
     * @param domainAxis
     *            The domain axis.
     */
    private static void defineXAxis(NumberAxis domainAxis)
    {
        domainAxis.setAxisLineVisible(true);
        domainAxis.setTickLabelsVisible(true);
        domainAxis.setTickMarksVisible(true);
        domainAxis.setLabelPaint(Color.white);
        domainAxis.setAxisLinePaint(Color.white);
        domainAxis.setTickLabelPaint(Color.white);
        domainAxis.setTickMarkPaint(Color.white);
        domainAxis.setLabelFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(13.0f));
        domainAxis.setTickLabelFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.PLAIN));
        // 1.25 % of the speed range on each side: 0 to 25 km/h gets about 0.31 added at each end.
        domainAxis.setAutoRangeStickyZero(false);
        domainAxis.setLowerMargin(0.0125);
        domainAxis.setUpperMargin(0.0125);
    }

    /**
     * Define plot.
     * 
     * @param chart
     *            The chart.
     * @return The defined plot.
     */
    private static XYPlot definePlot(JFreeChart chart)
    {
        final XYPlot plot = chart.getXYPlot();
        plot.setBackgroundPaint(Color.LIGHT_GRAY);
        plot.setDomainGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);
        plot.setOutlinePaint(Color.white);
        plot.setNoDataMessage(BUNDLE.getString("EBikeServiceTab.HMI_DiagnosticTable.Udams.NO_DATA"));
        plot.setNoDataMessageFont(new Font("SansSerif", Font.BOLD, 14));
        plot.setNoDataMessagePaint(Color.WHITE);
        return plot;
    }

    /**
     * Creates the UDAM dataset.
     * 
     * @param udam1
     *            UDAM 1
     * @param udam2
     *            UDAM 2
     * @param udam3
     *            UDAM 3
     * @param udam4
     *            UDAM 4
     * @param inMph
     *            If values shall be shown in mph.
     * @return The dataset.
     */
    protected static XYDataset createUdamDataset(final String udam1, final String udam2, final String udam3, final String udam4, final boolean inMph)
    {
        // Series are added in mode order. A mode whose string is blank, too short or unparsable
        // adds no series, and with none added the NO_DATA message shows.
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset = makeSeries(BUNDLE.getString("EBikeServiceTab.HMI_DiagnosticTable.Udams.MODE") + " 1", udam1, dataset, inMph);
        dataset = makeSeries(BUNDLE.getString("EBikeServiceTab.HMI_DiagnosticTable.Udams.MODE") + " 2", udam2, dataset, inMph);
        dataset = makeSeries(BUNDLE.getString("EBikeServiceTab.HMI_DiagnosticTable.Udams.MODE") + " 3", udam3, dataset, inMph);
        dataset = makeSeries(BUNDLE.getString("EBikeServiceTab.HMI_DiagnosticTable.Udams.MODE") + " 4", udam4, dataset, inMph);

        return dataset;
    }

    /**
     * Make a series and add it to the dataset.
     * 
     * @param seriesName
     *            The name of the series (Mode 1, Mode2, ...)
     * @param udam
     *            The data.
     * @param dataset
     *            The dataset.
     * @param inMph
     *            If values shall be shown in mph.
     * @return Chain of operation.
     */
    private static XYSeriesCollection makeSeries(final String seriesName, final String udam, final XYSeriesCollection dataset, final boolean inMph)
    {
        if (StringUtils.isNotBlank(udam))
        {
            // Decimal commas become points before the split on ';'. For example,
            // "5;15;20;25;1,5;2;1;0,5" gives eight fields.
            String[] udamArray = udam.replaceAll(",", ".").split(";");
            // Indices 0 to 7 are read, so at least eight fields are needed. With fewer, nothing is
            // added, and fields beyond index 7 are ignored.
            if (udamArray.length > 7)
            {
                addDataToSeries(seriesName, udamArray, dataset, inMph);
            }
        }

        return dataset;
    }

    /**
     * Add the values to series.
     * 
     * @param seriesName
     *            The name of the series.
     * @param udamArray
     *            The data as array.
     * @param dataset
     *            The dataset.
     * @param inMph
     *            If values shall be shown in mph.
     */
    private static void addDataToSeries(final String seriesName, final String[] udamArray, final XYSeriesCollection dataset, final boolean inMph)
    {
        // Fields 0 to 3 are x speeds in km/h, and fields 4 to 7 are y values multiplied by 10. The
        // example gives (0,15), (5,20), (15,10), (20,5) and (25,0). XYSeries sorts its points by x
        // by default.
        final XYSeries series = new XYSeries(seriesName);
        try
        {
            series.add(0.0, Double.parseDouble(udamArray[4]) * 10); // Startpoint
            // Only the speeds are converted; the y values are the same in both units.
            if (inMph)
            {
                series.add(ConverterUtil.kilometerToMile(Double.parseDouble(udamArray[0])), Double.parseDouble(udamArray[5]) * 10);
                series.add(ConverterUtil.kilometerToMile(Double.parseDouble(udamArray[1])), Double.parseDouble(udamArray[6]) * 10);
                series.add(ConverterUtil.kilometerToMile(Double.parseDouble(udamArray[2])), Double.parseDouble(udamArray[7]) * 10);
                series.add(ConverterUtil.kilometerToMile(Double.parseDouble(udamArray[3])), 0.0); // Endpoint
            }
            else
            {
                series.add(Double.parseDouble(udamArray[0]), Double.parseDouble(udamArray[5]) * 10);
                series.add(Double.parseDouble(udamArray[1]), Double.parseDouble(udamArray[6]) * 10);
                series.add(Double.parseDouble(udamArray[2]), Double.parseDouble(udamArray[7]) * 10);
                series.add(Double.parseDouble(udamArray[3]), 0.0); // Endpoint
            }
            // Reached only after all five points have parsed, so a bad field never leaves a
            // partial series in the dataset.
            dataset.addSeries(series);
        }
        catch (NumberFormatException nfe)
        {
            LOGGER.error("Number format error", nfe);
        }
    }

    /**
     * Create a frame showing the UDAM chart.
     *
     */
    private EBikeUdam()
    {
        // The frame gets an empty title, since the chart's own title comes from the bundle. This
        // also replaces the shared static chart.
        super("");
        chart = createUdamChart(null);
        final ChartPanel chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(875, 200));
        setContentPane(chartPanel);
    }

    /**
     * Returns the JFreeChart object.
     *
     * @return JFreeChart.
     */
    public static JFreeChart getChart()
    {
        return chart;
    }
}
