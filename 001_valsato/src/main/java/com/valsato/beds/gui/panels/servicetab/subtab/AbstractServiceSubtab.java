/*
 * Base split pane for a service subtab that shows a read-only error-code table and a two-column
 * diagnostic table, whose rows come from an XML table definition loaded into a TableEvaluator. The
 * constructor stores its collaborators, builds the evaluator and both tables, names their
 * components and formats their headers. fillTable takes the subclass's responses from getData,
 * turns them into an environment map with getCurrentEnvironment, and passes both to populateTable,
 * which replaces the diagnostic model and calls the subclass hook. updateServiceParameters,
 * clearDiagnosticTable and convertUnitInTable change only the value column in place, finding rows
 * by the caption in column 0. A java.util.Timer runs a CyclicDataReader for this subtab between
 * startReadingCyclicData and stopReadingCyclicData.
 */
package com.valsato.beds.gui.panels.servicetab.subtab;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.service.tableEvaluator.api.TableEvaluator;
import com.valsato.beds.service.tableEvaluator.impl.TableEvaluatorImpl;
import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.bosch.utils.ConverterUtilAction;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.custom.DiagnosisTableCellRenderer;
import com.valsato.ebike.custom.WordWrapCellRenderer;
import com.valsato.ebike.gui.CyclicDataReader;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.EBikeApplicationPanel;
import com.valsato.ebike.gui.EBikeServiceTab;
import com.valsato.ebike.gui.PnTableWithChartImpl;
import com.valsato.ebike.gui.service.ServiceDefaultTableModel;
import com.valsato.ebike.utils.ComponentNamingHelper;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractServiceSubtab extends JSplitPane {

	public static final Version KIOX_MIN_VERSION_CONFIGURATION_PARAMETERS = new Version(new Integer[] { 1, 2, 0, 0 });

	private static final long serialVersionUID = -7220702735891406222L;
	protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractServiceSubtab.class);
	protected static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

	protected static final int TABLE_GENERAL_ROW_HEIGHT = 20;
	protected static final int TABLE_DTC_COL_DTC_WIDTH = 110;

	/**
	 * Keys of the environment map that getCurrentEnvironment and fillTable build and that the
	 * TableEvaluator receives.
	 */
	protected static final String ENVIRONMENT_HW_VARIANT = "hwVariant";
	protected static final String ENVIRONMENT_HMI_VARIANT = "hmiVariant";
	protected static final String ENVIRONMENT_HMI_DISPLAY_LANGUAGE_SUPPORTED = "hmiDisplayLanguageSupported";
	protected static final String ENVIRONMENT_HMI_DISPLAY_UNIT_SUPPORTED = "hmiDisplayDistanceUnitSupported";
	protected static final String ENVIRONMENT_USER_GROUP = "userGroup";
	protected static final String ENVIRONMENT_MAX_SPEED = "DisplayValueMaxSpeed";
	protected static final String ENVIRONMENT_LIGHT_SWITCH = "lightSwitching";
	protected static final String ENVIRONMENT_SHOW_NEGATIVE_RESPONSE = "showNegativeResponse";
	protected static final String ENVIRONMENT_DRIVE_OFF = "driveOff";
	private static final String ENVIRONMENT_ABS_CONNECTED = "absConnected";
	private static final String ENVIRONMENT_ECU_STATE_MODE = "ecuStateMode";

	/**
	 * Prefix handed to ComponentNamingHelper when naming the scroll bars and viewports of both
	 * scroll panes.
	 */
	protected static final String SCPANE_PREFIX = "serviceTabScPane";

	protected transient EBikeApplication eBikeApplication;
	protected transient RightsManager rightsManager;
	protected transient BikeIdentification bikeIdentification;
	protected transient CommunicationManager communicationManager;
	protected transient ServiceParameterDatapool serviceParameterDatapool;

	/**
	 * Column headers shared by the empty diagnostic model and every filled one, resolved once when
	 * the class loads.
	 */
	private static final String[] DIAGNOSTIC_COLUMNS = {
			BUNDLE.getString("EBikeServiceTab.DiagnosticTable.Column.DIAGNOSTIC_PARAMETER"),
			BUNDLE.getString("EBikeServiceTab.DiagnosticTable.Column.VALUES") };

	protected transient TableEvaluator tableEvaluator;

	protected JTable tblErrorCode;
	protected JTable tblDiagnosis;
	protected final transient TableCellRenderer diagnosisTableRenderer = new DiagnosisTableCellRenderer(this);
	protected JScrollPane scrollPaneErrorCode;
	protected JScrollPane scrollPaneDiagnosis;

	protected transient PnTableWithChartImpl pnlStatisticCaption;
	protected transient PnTableWithChartImpl pnlStatisticData;

	/**
	 * Index of the row holding the two chart panels in the last model built from evaluator
	 * entries, or -1 when there is no such row.
	 */
	protected int rowWithChart = -1;

	protected transient Timer readDataTimer;
	protected transient CyclicDataReader readDataTimerTask;

	protected final String pendingResponseTextForEshiftParameter;

	/**
	 * Starts true, is set false only after fillTable has populated the table, and is set true
	 * again by clearDiagnosticTable; being atomic lets isDiagnosisTableEmpty read it without the
	 * monitor that fillTable and clear hold.
	 */
	private final AtomicBoolean diagnosisTableEmpty = new AtomicBoolean(true);

	protected EcuIdentification ecuIdentification;

	public AbstractServiceSubtab(int newOrientation, final String xmlName, final EBikeApplication eBikeApplication,
			final RightsManager rightsManager, final ConfigurationManager configurationManager,
			final CommunicationManager communicationManager, final ServiceParameterDatapool serviceParameterDatapool,
			final EcuIdentification ecuIdentification) {
		// Order matters: the chart panels must exist before a model can place them in a row, and
		// both tables must exist before naming and header formatting use them.
		// getTableComponentName runs here, before subclass fields are set, so overrides must not
		// depend on those fields.
		super(newOrientation);

		this.eBikeApplication = eBikeApplication;
		this.rightsManager = rightsManager;
		this.bikeIdentification = configurationManager.getBikeIdentification();
		this.serviceParameterDatapool = serviceParameterDatapool;
		this.communicationManager = communicationManager;
		this.ecuIdentification = ecuIdentification;

		pnlStatisticCaption = new PnTableWithChartImpl(this, false);
		pnlStatisticData = new PnTableWithChartImpl(this, true);

		createTableEvaluator(xmlName);
		createTableErrorCode();
		createTableDiagnosis();

		nameTableComponents(getTableComponentName());

		setTableHeaderFormat();

		pendingResponseTextForEshiftParameter = BUNDLE.getString("EBikeServiceTab.determineData.txt");
	}

	protected abstract String getTableComponentName();

	protected abstract void afterPopulateTable();

	public abstract void readAndDisplayCyclicData();

	/**
	 * The definition is loaded as a classpath resource through the class loader of
	 * EBikeServiceTab, so the name is resolved from the classpath root.
	 */
	private void createTableEvaluator(final String xml) {
		tableEvaluator = new TableEvaluatorImpl(EBikeServiceTab.class.getClassLoader().getResourceAsStream(xml),
				BUNDLE);
	}

	/**
	 * Three read-only String columns, with column 0 fixed at 110 pixels. Being the first component
	 * added to the split pane, this table sits on its left or top side.
	 */
	protected void createTableErrorCode() {
		tblErrorCode = new JTable();
		tblErrorCode.setModel(getErrorTableModel());

		tblErrorCode.getTableHeader().setReorderingAllowed(false);
		tblErrorCode.setRowHeight(TABLE_GENERAL_ROW_HEIGHT);
		tblErrorCode.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
		tblErrorCode.getColumnModel().getColumn(2).setResizable(false);
		tblErrorCode.getColumnModel().getColumn(1).setResizable(false);
		tblErrorCode.setRowSelectionAllowed(false);
		tblErrorCode.setFillsViewportHeight(true);
		tblErrorCode.setDefaultRenderer(String.class, new WordWrapCellRenderer());

		final TableColumn column0 = tblErrorCode.getColumnModel().getColumn(0);
		column0.setPreferredWidth(TABLE_DTC_COL_DTC_WIDTH);
		column0.setMinWidth(TABLE_DTC_COL_DTC_WIDTH);
		column0.setMaxWidth(TABLE_DTC_COL_DTC_WIDTH);
		column0.setResizable(false);

		scrollPaneErrorCode = new JScrollPane(tblErrorCode);
		add(scrollPaneErrorCode);
	}

	/**
	 * Rebuilds the whole diagnostic table from the full definition, taking into account whether
	 * the DU is connected and the DU software version, which may be null. The model is replaced
	 * rather than updated, and afterPopulateTable runs afterwards.
	 */
	public void populateTable(final Map<String, ComplexResponse> parameterValues,
			final Map<String, Object> environment) {

		final List<TableEvaluatorImpl.TableEntry> result = tableEvaluator.evaluateTable(environment, parameterValues,
				bikeIdentification.isDuConnected(), getDuSwVersion());
		tblDiagnosis.setModel(getDiagnosticTableModel(result));

		afterPopulateTable();
	}

	/**
	 * Added second, so it fills the right or bottom side of the split pane.
	 */
	protected void createTableDiagnosis() {
		createBasicTableDiagnosis();

		tblDiagnosis.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
		scrollPaneDiagnosis = new JScrollPane(tblDiagnosis);
		add(scrollPaneDiagnosis);
	}

	/**
	 * Starts with an empty model with the shared headers; String cells are drawn by
	 * diagnosisTableRenderer.
	 */
	protected void createBasicTableDiagnosis() {
		tblDiagnosis = new JTable();
		tblDiagnosis.setModel(getDiagnosticTableModel());

		tblDiagnosis.setRowHeight(TABLE_GENERAL_ROW_HEIGHT);
		tblDiagnosis.getTableHeader().setReorderingAllowed(false);
		tblDiagnosis.getColumnModel().getColumn(0).setResizable(false);
		tblDiagnosis.getColumnModel().getColumn(1).setResizable(false);
		tblDiagnosis.setRowSelectionAllowed(false);
		tblDiagnosis.setFillsViewportHeight(true);
		tblDiagnosis.setDefaultRenderer(String.class, diagnosisTableRenderer);
	}

	/**
	 * For compName "BBP2" the names are "tblBBP2ErrorCode", "pnlBBP2ErrorCodeScroll",
	 * "tblBBP2Diagnosis" and "pnlBBP2DiagnosisScroll". The diagnosis table is named inside the
	 * same check, so without an error-code table neither table gets names.
	 */
	protected void nameTableComponents(final String compName) {
		if (tblErrorCode != null) {
			tblErrorCode.setName("tbl" + compName + "ErrorCode");
			scrollPaneErrorCode.setName("pnl" + compName + "ErrorCodeScroll");

			ComponentNamingHelper.addNamesForInnerScrollBarsAndViewPort(scrollPaneErrorCode, SCPANE_PREFIX,
					compName + "ErrCode");

			tblDiagnosis.setName("tbl" + compName + "Diagnosis");
			scrollPaneDiagnosis.setName("pnl" + compName + "DiagnosisScroll");

			ComponentNamingHelper.addNamesForInnerScrollBarsAndViewPort(scrollPaneDiagnosis, SCPANE_PREFIX,
					compName + "Diag");
		}
	}

	/**
	 * Both headers get a bold version of the application default font at its own size, on a gray
	 * background.
	 */
	protected void setTableHeaderFormat() {
		final float size = EBikeApplicationPanel.DEFAULT_FONT.getSize();
		JTableHeader header = tblDiagnosis.getTableHeader();
		header.setBackground(Color.GRAY);
		header.setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, size));

		if (tblErrorCode != null) {
			header = tblErrorCode.getTableHeader();
			header.setBackground(Color.GRAY);
			header.setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, size));
		}
	}

	/**
	 * Every column is declared as String, so the WordWrapCellRenderer registered for String
	 * applies to all three, and isCellEditable returns false for each cell.
	 */
	private TableModel getErrorTableModel() {
		return new javax.swing.table.DefaultTableModel(new Object[][] {},
				new String[] { BUNDLE.getString("EBikeServiceTab.ErrorCodeTable.Column.ERROR_CODE"),
						BUNDLE.getString("EBikeServiceTab.ErrorCodeTable.Column.DESCRIPTION"),
						BUNDLE.getString("EBikeServiceTab.ErrorCodeTable.Column.ACTIVITY") }) {

			private static final long serialVersionUID = -5045943400870173264L;

			Class[] columnTypes = new Class[] { String.class, String.class, String.class };

			boolean[] columnEditables = new boolean[] { false, false, false };

			@Override
			public Class getColumnClass(final int columnIndex) {
				return columnTypes[columnIndex];
			}

			@Override
			public boolean isCellEditable(final int row, final int column) {
				return columnEditables[column];
			}
		};
	}

	protected TableModel getDiagnosticTableModel() {
		return new ServiceDefaultTableModel(new Object[][] {}, DIAGNOSTIC_COLUMNS);

	}

	/**
	 * Entries map to rows one to one. An entry whose caption equals the localized chart caption
	 * becomes a row holding the two chart panels, and any other entry becomes a caption and value
	 * row. Example: entries [A, chart, B] give rows [A, value], [caption panel, data panel], [B,
	 * value] and set rowWithChart to 1. With several chart entries, the last index wins.
	 */
	public TableModel getDiagnosticTableModel(final List<TableEvaluatorImpl.TableEntry> data) {
		final TableEvaluatorImpl.TableEntry[] resultArray = data.toArray(new TableEvaluatorImpl.TableEntry[0]);
		final List<Object[]> dataList = new LinkedList<>();

		rowWithChart = -1;
		for (int i = 0; i < data.size(); i++) {
			if (BUNDLE.getString("EBikeServiceTab.DU_DiagnosticTable.Data.ChartPanel")
					.equals(resultArray[i].getCaption())) {
				dataList.add(new JPanel[] { pnlStatisticCaption, pnlStatisticData });
				rowWithChart = i;
			} else {
				dataList.add(new Object[] { resultArray[i].getCaption(), resultArray[i].getValue() });
			}
		}

		return new ServiceDefaultTableModel(dataList.toArray(new Object[][] {}), DIAGNOSTIC_COLUMNS);
	}

	public boolean isDiagnosisTableEmpty() {
		return diagnosisTableEmpty.get();
	}

	/**
	 * Scans column 1 only when the table has at least two rows, so a table with one row or none
	 * reports false.
	 */
	public boolean hasDiagnosisTableNegativeResponse() {
		if (tblDiagnosis != null && tblDiagnosis.getRowCount() > 1) {
			for (int i = 0; i < tblDiagnosis.getRowCount(); i++) {
				final Object cell = tblDiagnosis.getValueAt(i, 1);
				if (doesCellContainNegativeResponse(cell)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * A cell counts only if it is a ComplexResponse that is negative with a code other than
	 * REQUEST_OUT_OF_RANGE. A response that cannot be read is logged and treated as not negative.
	 */
	private boolean doesCellContainNegativeResponse(Object cell) {
		if (cell instanceof ComplexResponse) {
			final ComplexResponse response = (ComplexResponse) cell;
			try {
				if (response.isNegative()
						&& response.getNegativeResponse() != NegativeResponse.REQUEST_OUT_OF_RANGE) {
					return true;
				}
			} catch (final ComplexResponse.DataAccessException ex) {
				LOGGER.error("Failed to parse response pdu", ex);
			}
		}
		return false;
	}

	/**
	 * The cast holds for the model built by getErrorTableModel, which extends DefaultTableModel;
	 * setting the row count to 0 removes all rows.
	 */
	public void clearErrorCodeTable() {
		if (tblErrorCode != null) {
			((DefaultTableModel) tblErrorCode.getModel()).setRowCount(0);
		}
	}

	/**
	 * Keeps the rows and their captions and clears only the values, so updateServiceParameters can
	 * later refill them by caption.
	 */
	public void clearDiagnosticTable() {
		for (int i = 0; i < tblDiagnosis.getRowCount(); i++) {
			tblDiagnosis.setValueAt(null, i, 1);
		}
		diagnosisTableEmpty.set(true);
	}

	/**
	 * Evaluates only the given responses and writes each result into every row whose caption
	 * matches, because the row loop does not stop at the first match. Results with no matching row
	 * are dropped.
	 */
	public void updateServiceParameters(final Map<String, Object> environment,
			final Map<String, ComplexResponse> collection4Update, final boolean duConnected,
			final Version duSwVersion) {

		final List<TableEvaluatorImpl.TableEntry> result = tableEvaluator.evaluateSet(environment, collection4Update,
				duConnected, duSwVersion);

		for (final TableEvaluatorImpl.TableEntry param : result) {
			for (int i = 0; i < tblDiagnosis.getRowCount(); i++) {
				if (tblDiagnosis.getValueAt(i, 0) != null && tblDiagnosis.getValueAt(i, 0).equals(param.getCaption())) {
					tblDiagnosis.setValueAt(param.getValue(), i, 1);
				}
			}
		}
	}

	public JTable getDiagnosisTable() {
		return tblDiagnosis;
	}

	public JTable getErrorCodeTable() {
		return tblErrorCode;
	}

	/**
	 * Returns null when the DU software version string cannot be parsed; the warning is logged and
	 * callers pass null on.
	 */
	protected Version getDuSwVersion() {
		Version duSwVersion = null;
		try {
			duSwVersion = Version.parse(bikeIdentification.getDuIdentification().getSwVersion());
		} catch (NumberFormatException | IOException ex) {
			LOGGER.warn("Failed to parse the DU softwareversion: ", ex);
		}
		return duSwVersion;
	}

	/**
	 * true formats the value in the standard unit and false converts it to the non-standard unit.
	 * Only the first row whose caption matches is changed. A measure outside the four cases leaves
	 * that row as it is and still ends the search.
	 */
	public void convertUnitInTable(final String parameter, final boolean convertToStandardUnit,
			final EBikeServiceTab.Measure measure) {
		final ConverterUtilAction action = convertToStandardUnit ? ConverterUtilAction.ONLY_FORMAT_TO_STANDARD
				: ConverterUtilAction.CONVERT_TO_NON_STANDARD;

		for (int i = 0; i < tblDiagnosis.getRowCount(); i++) {
			if (tblDiagnosis.getValueAt(i, 0) != null && tblDiagnosis.getValueAt(i, 0).equals(parameter)) {
				final Object value = tblDiagnosis.getValueAt(i, 1);

				switch (measure) {
				case DISTANCE:
					tblDiagnosis.setValueAt(ConverterUtil.convertDistance(value, action), i, 1);
					break;
				case CIRCUMFERENCE:
					tblDiagnosis.setValueAt(ConverterUtil.convertCircumference(value, action), i, 1);
					break;
				case SPEED:
					tblDiagnosis.setValueAt(ConverterUtil.convertSpeed(value, action), i, 1);
					break;
				case TEMPERATURE:
					tblDiagnosis.setValueAt(ConverterUtil.convertTemperature(value, action), i, 1);
					break;
				default:
					break;
				}
				break;
			}
		}
	}

	/**
	 * Ignored while a timer exists, so repeated calls do not start a second reader. The thread
	 * name uses the component name, for example "CyclicBBP2DataReader", and the task runs on that
	 * thread rather than the Swing event thread.
	 */
	public void startReadingCyclicData(final long delay, final long period) {
		if (readDataTimer == null) {
			readDataTimer = new Timer("Cyclic" + getTableComponentName() + "DataReader");
			readDataTimerTask = new CyclicDataReader(this);
			readDataTimer.schedule(readDataTimerTask, delay, period);
		}
	}

	/**
	 * The reader is told to stop before both the task and the timer are cancelled. Both fields are
	 * nulled because a cancelled Timer or TimerTask cannot be scheduled again, so the next start
	 * has to create new ones.
	 */
	public void stopReadingCyclicData() {
		if (readDataTimerTask != null) {
			readDataTimerTask.stopReading();
			readDataTimerTask.cancel();
			readDataTimerTask = null;
		}
		if (readDataTimer != null) {
			readDataTimer.cancel();
			readDataTimer = null;
		}
	}

	/**
	 * Two component types get fixed variant names; any other type uses its product name, or a
	 * fixed fallback name when that is blank. Language and unit support depend on the HMI type,
	 * the ECU mode is "FBL" in the bootloader and "APP" otherwise, and the user group is "IBD"
	 * only for that rights level and "OEM" for every other level.
	 */
	public synchronized Map<String, Object> getCurrentEnvironment(final Map<String, ComplexResponse> parameters) {
		final Map<String, Object> environment = new HashMap<>();
		final ComponentType hmiComponent = bikeIdentification.getHmiIdentification().getComponentType();
		switch (hmiComponent) {
		case COMP_CUI100:
			environment.put(ENVIRONMENT_HMI_VARIANT, "Cobi");
			break;
		case COMP_BUI350:
			environment.put(ENVIRONMENT_HMI_VARIANT, "Nyon 2");
			break;
		default:
			final String hmiVariant = bikeIdentification.getHmiIdentification().getComponentType().getProductName();
			environment.put(ENVIRONMENT_HMI_VARIANT, StringUtils.isNotBlank(hmiVariant) ? hmiVariant : "Intuvia");
			break;
		}

		environment.put(ENVIRONMENT_HMI_DISPLAY_LANGUAGE_SUPPORTED, isDisplayLanguageSupported(hmiComponent));
		environment.put(ENVIRONMENT_HMI_DISPLAY_UNIT_SUPPORTED, isDisplayDistanceUnitSupported(hmiComponent));

		environment.put(ENVIRONMENT_ECU_STATE_MODE, ecuIdentification.isBootLoader() ? "FBL" : "APP");
		environment.put(ENVIRONMENT_HW_VARIANT, bikeIdentification.getSystemType());

		// Light switching counts as present whenever the key exists, even with a null value, while
		// max speed below needs a value that is not null.
		environment.put(ENVIRONMENT_LIGHT_SWITCH, parameters.containsKey(ENVIRONMENT_LIGHT_SWITCH));
		environment.put(ENVIRONMENT_DRIVE_OFF, bikeIdentification.isDriveOffSupported());
		if (parameters.get(ENVIRONMENT_MAX_SPEED) == null) {
			environment.put(ENVIRONMENT_MAX_SPEED, false);
		} else {
			environment.put(ENVIRONMENT_MAX_SPEED, true);
		}
		if (rightsManager.getUserLevel() == UserLevel.IBD) {
			environment.put(ENVIRONMENT_USER_GROUP, "IBD");
		} else {
			environment.put(ENVIRONMENT_USER_GROUP, "OEM");
		}

		environment.put(ENVIRONMENT_ABS_CONNECTED, bikeIdentification.isAbsConnected());

		return environment;
	}

	/**
	 * For BUI33x the HMI software version decides, and an unreadable version gives false. Other
	 * types are supported only for BUI21x, BUI25x and BUI35x.
	 */
	private boolean isDisplayDistanceUnitSupported(ComponentType hmiComponent) {
		if (hmiComponent.isBUI33x()) {
			try {
				return ecuIdentification.getSwVersionResponse().getVersion()
						.compareTo(KIOX_MIN_VERSION_CONFIGURATION_PARAMETERS) >= 0;
			} catch (ComplexResponse.DataAccessException e) {
				LOGGER.warn("Version from HMI Kiox cannot be retrieved, setting Distance Unit support to false");
				return false;
			}
		} else {
			return hmiComponent.isBUI21x() || hmiComponent.isBUI25x() || hmiComponent.isBUI35x();
		}
	}

	/**
	 * Same version rule as the distance unit check, but among the other types BUI21x is left out,
	 * so it supports the distance unit without the language.
	 */
	private boolean isDisplayLanguageSupported(ComponentType hmiComponent) {
		if (hmiComponent.isBUI33x()) {
			try {
				return ecuIdentification.getSwVersionResponse().getVersion()
						.compareTo(KIOX_MIN_VERSION_CONFIGURATION_PARAMETERS) >= 0;
			} catch (ComplexResponse.DataAccessException e) {
				LOGGER.warn("Version from HMI Kiox cannot be retrieved, setting Language support to false");
				return false;
			}
		} else {
			return hmiComponent.isBUI25x() || hmiComponent.isBUI35x();
		}
	}

	protected abstract Map<String, ComplexResponse> getData(final boolean readFromEcu);

	protected abstract void cleanData();

	/**
	 * The steps run under the instance monitor in this order: get the data, build the environment,
	 * add the negative-response key with an empty value, populate the table, and only then mark it
	 * filled. An exception on the way leaves the empty flag as it was.
	 */
	public synchronized void fillTable(final boolean readFromEcu) {
		LOGGER.info("Obtaining {} data ...", getTableComponentName());
		final Map<String, ComplexResponse> responseData = getData(readFromEcu);

		LOGGER.info("Fill {} table", getTableComponentName());
		final Map<String, Object> environment = getCurrentEnvironment(responseData);
		environment.put(ENVIRONMENT_SHOW_NEGATIVE_RESPONSE, "");
		populateTable(responseData, environment);
		diagnosisTableEmpty.set(false);
	}

	/**
	 * The error-code rows are removed, while the diagnostic rows stay and lose only their values.
	 */
	public synchronized void clear() {
		LOGGER.info("Clear {} table", getTableComponentName());
		clearErrorCodeTable();
		clearDiagnosticTable();
		LOGGER.debug("Table {} cleared", getTableComponentName());
	}

	/**
	 * Appends the localized sample marker only to a positive response when the hardware is a
	 * sample. A null or negative response is returned unchanged.
	 */
	protected ComplexResponse formatPartNumberToDisplay(final ComplexResponse partNumber) {
		if (partNumber != null && partNumber.isPositive() && ecuIdentification.isHwSample()) {
			return new ComplexResponse(partNumber.toString() + " " + BUNDLE.getString("SampleDetection.sample.inBrackets"));
		}

		return partNumber;
	}

	/**
	 * Same rule as for part numbers, but it depends on the software sample flag.
	 */
	protected ComplexResponse formatSwVersionToDisplay(final ComplexResponse swVersion) {
		if (swVersion != null && swVersion.isPositive() && ecuIdentification.isSwSample()) {
			return new ComplexResponse(swVersion.toString() + " " + BUNDLE.getString("SampleDetection.sample.inBrackets"));
		}

		return swVersion;
	}
}
