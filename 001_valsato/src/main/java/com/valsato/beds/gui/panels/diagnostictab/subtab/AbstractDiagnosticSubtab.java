package com.valsato.beds.gui.panels.diagnostictab.subtab;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.gui.diagnostic.DiagnosticDefaultTableModel;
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
import com.valsato.ebike.common.configuration.HmiIdentification;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.custom.DiagnosisTableCellRenderer;
import com.valsato.ebike.custom.WordWrapCellRenderer;
import com.valsato.ebike.gui.DiagnosticTab;
import com.valsato.ebike.gui.EBikeApplicationPanel;
import com.valsato.ebike.gui.PnTableWithChartImpl;
import com.valsato.ebike.utils.ComponentNamingHelper;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description Base class of diagnostic subtabs of the EBike and DU device. It contains common behavior of the actual
 *              device subtabs.
 */
public abstract class AbstractDiagnosticSubtab extends JSplitPane {
    private static final long serialVersionUID = -7220702735891406222L;
    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractDiagnosticSubtab.class);
    
    protected static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    protected static final int TABLE_GENERAL_ROW_HEIGHT = 20;
    protected static final int TABLE_DTC_COL_DTC_WIDTH = 110;
    
    
    // Environments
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
    
    protected static final String SCPANE_PREFIX = "diagnosticTabScPane";
    
    // Properties (protected, all of the subclasses must have access to these fields)
    /** RightsManager instance */
    protected transient RightsManager rightsManager;
    /** BikeIdentification instance */
    protected transient BikeIdentification bikeIdentification;
    /** CommunicationManager instance */
    protected transient CommunicationManager communicationManager;
    /** ServiceParamteterDatapool instance */
    protected transient ServiceParameterDatapool serviceParameterDatapool;
    
    /**
     * Starts empty, so calling updateTable before any fillTable evaluates the table with no
     * response data.
     */
    private transient Map<String,ComplexResponse> responseData = new HashMap<>();
    protected transient Map<String,Object> environment = new HashMap<>();
    
    /** Contains the columns of the diagnosis table */
    private static final String[] DIAGNOSTIC_COLUMNS = new String[] {
            BUNDLE.getString("EBikeServiceTab.DiagnosticTable.Column.DIAGNOSTIC_PARAMETER"),
            BUNDLE.getString("EBikeServiceTab.DiagnosticTable.Column.VALUES")
    };
    
    /** TableEvaluator instance */
    protected transient TableEvaluator tableEvaluator;
    /** Table information of the Error code */
    protected JTable tblErrorCode;
    /** Table information of the Diagnosis */
    protected JTable tblDiagnosis;
    /** Set renderer for the table */
    protected final transient TableCellRenderer diagnosisTableRenderer = new DiagnosisTableCellRenderer(this);
    
    /** Error code table scroll pane */
    protected JScrollPane scrollPaneErrorCode;
    /** Diagnosis table scroll pane */
    protected JScrollPane scrollPaneDiagnosis;
    
    protected transient PnTableWithChartImpl pnlStatisticCaption; //statistic caption panel
    protected transient PnTableWithChartImpl pnlStatisticData; //statistic data panel
    /**
     * -1 means the current diagnosis model has no chart row. It is recalculated every time a model
     * is built from evaluator entries.
     */
    protected int rowWithChart = -1;
    
    protected final String pendingResponseTextForEshiftParameter;
    
    /**
     * Atomic so that isDiagnosisTableEmpty can be read without taking the lock that fillTable and
     * clear hold.
     */
    private final AtomicBoolean diagnosisTableEmpty = new AtomicBoolean(true);

    protected transient EcuIdentification ecuIdentification;
    
    public AbstractDiagnosticSubtab(int newOrientation, String xmlName, RightsManager rightsManager,
            ConfigurationManager configurationManager,
            CommunicationManager communicationManager, ServiceParameterDatapool serviceParameterDatapool, EcuIdentification ecuIdentification) {
        
        // The steps below run in this order: the overridable createTable* methods,
        // nameTableComponents and getTableComponentName are all called from this constructor, so a
        // subclass's own fields are not yet set when they run. getTableComponentName must
        // therefore not rely on subclass state.
        super(newOrientation);

        this.rightsManager = rightsManager;
        bikeIdentification = configurationManager.getBikeIdentification();
        this.serviceParameterDatapool = serviceParameterDatapool;
        this.communicationManager = communicationManager;
        this.ecuIdentification = ecuIdentification;
        
        // create statistics panel
        this.pnlStatisticCaption = new PnTableWithChartImpl(this, false);
        this.pnlStatisticData = new PnTableWithChartImpl(this, true);

        // The evaluator must exist before any populateTable call. The tables must exist before
        // naming and header formatting, and setTableHeaderFormat requires tblDiagnosis to be
        // non-null.
        createTableEvaluator(xmlName);
        createTableErrorCode();
        createTableDiagnosis();
        nameTableComponents(getTableComponentName());
        setTableHeaderFormat();
        // This is assigned last, so it is still null while the overridable methods above run
        // during construction.
        this.pendingResponseTextForEshiftParameter = BUNDLE.getString("EBikeServiceTab.determineData.txt");
    }
    
    /**
     * @return The name of the subtab based on the managed device
     */
    public abstract String getTableComponentName();
    
    /**
     * This method is need to update the fields on the populateTable method of the derived classes.
     */
    protected abstract void afterPopulateTable();
    
    
    /**
     * Reads and fills the cyclic data of the respective subtab.
     */
    public abstract void readAndDisplayCyclicData();
    
    /**
     * Create TableEvaluator instance with XML file
     * 
     * @param xml Path to XML file which containts the necessary information to evaluate the parameter
     */
    private void createTableEvaluator(String xml) {
        // The XML name is a classpath resource path, resolved through the class loader of
        // DiagnosticTab.
        tableEvaluator = new TableEvaluatorImpl(DiagnosticTab.class.getClassLoader().getResourceAsStream(xml), BUNDLE);
    }
    
    /**
     * Create table "Error Code table".
     * <p>
     * Creates the cell renderers and the table model for Error code table
     */
    protected void createTableErrorCode() {
        tblErrorCode = new JTable();
        tblErrorCode.setModel(getErrorTableModel());
        tblErrorCode.getTableHeader().setReorderingAllowed(false);
        tblErrorCode.setRowHeight(TABLE_GENERAL_ROW_HEIGHT);
        tblErrorCode.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Indices 0 to 2 must exist; getErrorTableModel always creates exactly three columns.
        tblErrorCode.getColumnModel().getColumn(2).setResizable(false);
        tblErrorCode.getColumnModel().getColumn(1).setResizable(false);
        tblErrorCode.setRowSelectionAllowed(false);
        tblErrorCode.setFillsViewportHeight(true);
        // This renderer takes effect because the error model reports String.class for every
        // column.
        tblErrorCode.setDefaultRenderer(String.class, new WordWrapCellRenderer());
        final TableColumn column0 = tblErrorCode.getColumnModel().getColumn(0);
        // Preferred, min and max widths are all 110, which pins the DTC column to a fixed width.
        column0.setPreferredWidth(TABLE_DTC_COL_DTC_WIDTH);
        column0.setMinWidth(TABLE_DTC_COL_DTC_WIDTH);
        column0.setMaxWidth(TABLE_DTC_COL_DTC_WIDTH);
        column0.setResizable(false);

        scrollPaneErrorCode = new JScrollPane(tblErrorCode);
        // SIMPLE_SCROLL_MODE repaints the whole viewport on every scroll instead of blitting the
        // old contents.
        scrollPaneErrorCode.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        // JSplitPane.add fills the first free side. Adding this before the diagnosis pane makes
        // the error codes the left/top component.
        add(scrollPaneErrorCode);
    }
    
    
    /**
     * Populate table field
     * 
     * @param parameterValues Map with required values to be displayed in the table
     * @param environment Map with values which are required to determine the values of the parameters
     */
    public void populateTable(Map<String,ComplexResponse> parameterValues, Map<String,Object> environment) {
        // getDuSwVersion may return null when the DU version cannot be parsed, and that null is
        // passed on as is.
        List<TableEvaluatorImpl.TableEntry> result = this.tableEvaluator.evaluateTable(environment, parameterValues,
                bikeIdentification.isDuConnected(), getDuSwVersion());
        // The whole model is replaced, so any values written into the old model by
        // updateServiceParameters or convertUnitInTable are dropped.
        tblDiagnosis.setModel(getDiagnosticTableModel(result));
        
        afterPopulateTable();
    }
    
    /**
     * Create table "Diagnosis table"
     * <p>
     * Create the table model and the managed their columns and add the scroll to the main panel(this)
     */
    protected void createTableDiagnosis() {
        createBasicTableDiagnosis();
        tblDiagnosis.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        
        scrollPaneDiagnosis = new JScrollPane(tblDiagnosis);
        scrollPaneDiagnosis.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        add(scrollPaneDiagnosis);
    }
    
    protected void createBasicTableDiagnosis() {
        tblDiagnosis = new JTable();
        tblDiagnosis.setModel(getDiagnosticTableModel());
        tblDiagnosis.setRowHeight(TABLE_GENERAL_ROW_HEIGHT);
        tblDiagnosis.getTableHeader().setReorderingAllowed(false);
        // Columns 0 and 1 must exist; DIAGNOSTIC_COLUMNS defines exactly two.
        tblDiagnosis.getColumnModel().getColumn(0).setResizable(false);
        tblDiagnosis.getColumnModel().getColumn(1).setResizable(false);
        tblDiagnosis.setRowSelectionAllowed(false);
        tblDiagnosis.setFillsViewportHeight(true);
        tblDiagnosis.setDefaultRenderer(String.class, diagnosisTableRenderer);
    }
    
    /**
     * Create measurable identification names for all created table components
     * 
     * @param compName Component name
     */
    protected void nameTableComponents(String compName) {
        // A subclass may override createTableErrorCode and leave this table null. In that case
        // naming is skipped for it, and only for it.
        if (tblErrorCode != null) {
            this.tblErrorCode.setName("tbl" + compName + "ErrorCode");
            this.scrollPaneErrorCode.setName("pnl" + compName + "ErrorCodeScroll");
            
            // set names for table error code
            ComponentNamingHelper.addNamesForInnerScrollBarsAndViewPort(scrollPaneErrorCode, SCPANE_PREFIX,
                    compName + "ErrCode");
        }
        
        if (tblDiagnosis != null) {
            this.tblDiagnosis.setName("tbl" + compName + "Diagnosis");
            this.scrollPaneDiagnosis.setName("pnl" + compName + "DiagnosisScroll");
            
            // set names for table diagnosis
            ComponentNamingHelper.addNamesForInnerScrollBarsAndViewPort(scrollPaneDiagnosis, SCPANE_PREFIX,
                    compName + "Diag");
        }
    }
    
    /**
     * Set the table headers format (e.g. background color, and text format)
     * 
     */
    protected void setTableHeaderFormat() {
        final float size = EBikeApplicationPanel.DEFAULT_FONT.getSize();
        JTableHeader header = this.tblDiagnosis.getTableHeader();
        
        header.setName("header" + getTableComponentName());
        header.setBackground(Color.GRAY);
        header.setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, size));
        
        if (tblErrorCode != null) {
            header = this.tblErrorCode.getTableHeader();
            // Additionally set the same color to Error Code table header
            header.setBackground(Color.GRAY);
            header.setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, size));
        }
    }
    
    /**
     * Fills the Error code table parameters like column names, types and constraints
     * 
     * @return TableModel Table model of Error code table
     */
    private TableModel getErrorTableModel() {
        return new DefaultTableModel(new Object[][] {}, new String[] {
                BUNDLE.getString("EBikeServiceTab.ErrorCodeTable.Column.ERROR_CODE"),
                BUNDLE.getString("EBikeServiceTab.ErrorCodeTable.Column.DESCRIPTION"),
                BUNDLE.getString("EBikeServiceTab.ErrorCodeTable.Column.ACTIVITY")}) {
            private static final long serialVersionUID = -5045943400870173264L;
            
            // Every column is String and read-only, so cells can only be changed through
            // setValueAt in code.
            Class[] columnTypes = new Class[] { String.class, String.class, String.class };
            boolean[] columnEditables = new boolean[] { false, false, false };
            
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
    
    /**
     * Fills the Diagnosis table parameters like column names, types and constraints
     * 
     * @return TableModel Table model of Diagnosis table
     */
    protected TableModel getDiagnosticTableModel() {
        return new DiagnosticDefaultTableModel(new Object[][] {}, DIAGNOSTIC_COLUMNS);
    }
    
    /**
     * Fills the Diagnosis table parameters like column names, types and constraints
     * 
     * @return TableModel Table model of Diagnosis table
     */
    public TableModel getDiagnosticTableModel(List<TableEvaluatorImpl.TableEntry> data) {
        TableEvaluatorImpl.TableEntry[] resultArray = data.toArray(new TableEvaluatorImpl.TableEntry[0]);
        List<Object[]> dataList = new LinkedList<>();
        // Reset before the loop so that a model without a chart caption reports no chart row.
        rowWithChart = -1;
        for (int i = 0; i < data.size(); i++) {
            // The chart row stores the two statistic panels in place of caption and value. For
            // example, if entry 3 carries the chart caption, row 3 becomes {pnlStatisticCaption,
            // pnlStatisticData} and rowWithChart is 3. If several entries match, they share the
            // same two panels and rowWithChart ends on the last one.
            if (BUNDLE.getString("EBikeServiceTab.DU_DiagnosticTable.Data.ChartPanel").equals(resultArray[i].getCaption())) {
                dataList.add(new JPanel[] { pnlStatisticCaption, pnlStatisticData });
                rowWithChart = i;
            }
            else {
                dataList.add(new Object[] {resultArray[i].getCaption(), resultArray[i].getValue()});
            }
        }
        
        return new DiagnosticDefaultTableModel(dataList.toArray(new Object[][] {}), DIAGNOSTIC_COLUMNS);
    }
    
    /**
     * Check if the table is not filled with data.
     * 
     * @return true or false
     */
    public boolean isDiagnosisTableEmpty() {
        return diagnosisTableEmpty.get();
    }
    
    /**
     * Check if the diagnosis table has any negative response.
     * 
     * @return true or false
     */
    public boolean hasDiagnosisTableNegativeResponse() {
        // A table with zero or one row always reports false, without its cells being inspected.
        if (this.tblDiagnosis == null || this.tblDiagnosis.getRowCount() <= 1) {
            return false;
        }
        else {
            for (int i = 0; i < this.tblDiagnosis.getRowCount(); i++) {
                // Only the value column is examined, and only cells holding a ComplexResponse can
                // count.
                Object cell = this.tblDiagnosis.getValueAt(i, 1); // retrieve current cell value
                if (doesCellContainNegativeResponse(cell)) {
                    return true;
                }
            }
            
            return false;
        }
    }

    private boolean doesCellContainNegativeResponse(Object cell) {
        if (cell instanceof ComplexResponse) {
            ComplexResponse response = (ComplexResponse) cell;

            try {
                // REQUEST_OUT_OF_RANGE is not counted as a negative response.
                if (!response.isNegative() ||
                        response.getNegativeResponse() == NegativeResponse.REQUEST_OUT_OF_RANGE) {
                    return false;
                }
                else {
                    return true;
                }
            }
            catch (ComplexResponse.DataAccessException ex) {
                // A response that cannot be read is logged and treated as not negative.
                LOGGER.error("Failed to parse response pdu", ex);
            }
        }
        
        return false;
    }
    
    /**
     * Clear error code table
     * 
     */
    public void clearErrorCodeTable() {
        // The cast relies on the model coming from getErrorTableModel, which is a
        // DefaultTableModel.
        if (tblErrorCode != null) {
            ((DefaultTableModel) tblErrorCode.getModel()).setRowCount(0);
        }
    }
    
    /**
     * Clear diagnostic table
     * 
     */
    public void clearDiagnosticTable() {
        // Rows and captions stay in place and only the values are nulled. This lets
        // updateServiceParameters still find rows by caption afterwards.
        for (int i = 0; i < tblDiagnosis.getRowCount(); i++) {
            tblDiagnosis.setValueAt(null, i, 1);
        }
        
        diagnosisTableEmpty.set(true);
    }
    
    /**
     * Updates a subset of the diagnosis table from the data pool.
     * 
     * @param environment Map with required values which are necessary to determine the values of the parameters
     * @param collection4Update List with parameter which must be updated
     * @param duConnected true if a DU is connected
     * @param duSwVersion the sw-version of the attached DU
     */
    public void updateServiceParameters(Map<String,Object> environment,
            Map<String,ComplexResponse> collection4Update, boolean duConnected, Version duSwVersion) {
        List<TableEvaluatorImpl.TableEntry> result = this.tableEvaluator.evaluateSet(environment, collection4Update,
                duConnected, duSwVersion);

        for (TableEvaluatorImpl.TableEntry param : result) {
            // Iterate in the Diagnosis table for each row
            for (int i = 0; i < tblDiagnosis.getRowCount(); i++) {
                // Every row whose caption equals the entry's caption is updated, not only the
                // first. Rows with a null caption are skipped.
                if (tblDiagnosis.getValueAt(i, 0) != null && // if row is not empty
                        tblDiagnosis.getValueAt(i, 0).equals(param.getCaption())) { // if row contains parameter
                    tblDiagnosis.setValueAt(param.getValue(), i, 1);
                }
            }
        }
    }
    
    /**
     * @return The diagnosis table
     */
    public JTable getDiagnosisTable() {
        return tblDiagnosis;
    }
    
    /**
     * @return The DTCs table
     */
    public JTable getErrorCodeTable() {
        return tblErrorCode;
    }
    
    protected Version getDuSwVersion() {
        Version duSwVersion = null;
        try {
            // Yields null when the DU version string cannot be parsed; callers receive that null.
            duSwVersion = Version.parse(bikeIdentification.getDuIdentification().getSwVersion());
        }
        catch (NumberFormatException | IOException ex) {
            LOGGER.warn("Failed to parse the DU softwareversion: ", ex);
        }
        return duSwVersion;
    }
    
    /**
     * Converts value in Diagnostic table based on the input data using the ConverterUtil class.
     * 
     * @param parameter Name of the parameter for which the unit conversion must be done
     * @param convertToStandardUnit Identifies the conversion direction within the unit system (standard / non-standard)
     * @param measure The unit of the current measurement (e.g. speed, distance, ...)
     */
    public void convertUnitInTable(String parameter, boolean convertToStandardUnit, DiagnosticTab.Measure measure) {
        // true only formats the value into the standard unit, while false converts it to the
        // non-standard unit.
        ConverterUtilAction action = convertToStandardUnit
                ? ConverterUtilAction.ONLY_FORMAT_TO_STANDARD
                : ConverterUtilAction.CONVERT_TO_NON_STANDARD;
        
        for (int i = 0; i < this.tblDiagnosis.getRowCount(); i++) {
            if (tblDiagnosis.getValueAt(i, 0) != null && // if row is not empty
                    tblDiagnosis.getValueAt(i, 0).equals(parameter)) { // if row contains parameter
                Object value = tblDiagnosis.getValueAt(i, 1);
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
                
                // Only the first row with a matching caption is processed. A measure other than
                // the four handled ones leaves that row unchanged and still ends the search.
                break;
            }
        }
    }
    
    
    /**
     * Provide the environment variables in the form of a map of key - value pair. These environment variables are
     * important to populate the diagnosis table (evaluate conditions) of the selected ecu (BMS, CC, SC, etc.)
     * 
     * @param parameters Internal map where the key is the parameter and the value the ComplexResponse
     * 
     * @return the current environment
     */
    public synchronized Map<String,Object> getCurrentEnvironment(Map<String,ComplexResponse> parameters) {
        // This shadows the environment field. A fresh map is built on every call, and the field is
        // only assigned by fillTable.
        Map<String,Object> environment = new HashMap<>();

        ComponentType hmiComponent = bikeIdentification.getHmiIdentification().getComponentType();
        switch (hmiComponent) {
            case COMP_CUI100:
                environment.put(ENVIRONMENT_HMI_VARIANT, "Cobi");
                break;
            case COMP_BUI350:
                environment.put(ENVIRONMENT_HMI_VARIANT, "Nyon 2");
                break;
            default:
                // Falls back to "Intuvia" when the product name is null, empty or whitespace.
                String hmiVariant = bikeIdentification.getHmiIdentification().getComponentType().getProductName();
                environment.put(ENVIRONMENT_HMI_VARIANT, StringUtils.isNotBlank(hmiVariant) ? hmiVariant : "Intuvia");
                break;
        }
        
        // The two display-support keys are present only for HMI identifications; for other ECUs
        // they are absent rather than false.
        if (ecuIdentification instanceof HmiIdentification) {
            environment.put(ENVIRONMENT_HMI_DISPLAY_LANGUAGE_SUPPORTED,
                    ((HmiIdentification) ecuIdentification).isDisplayLanguageConfigurable());
            environment.put(ENVIRONMENT_HMI_DISPLAY_UNIT_SUPPORTED,
                    ((HmiIdentification) ecuIdentification).isDistanceUnitConfigurable());
        }
        
        // ecuIdentification must be non-null here.
        environment.put(ENVIRONMENT_ECU_STATE_MODE, ecuIdentification.isBootLoader() ? "FBL" : "APP");
        environment.put(ENVIRONMENT_HW_VARIANT, bikeIdentification.getSystemType());
        // The key only needs to be present, even with a null value, to give true.
        environment.put(ENVIRONMENT_LIGHT_SWITCH, parameters.containsKey("lightSwitching"));
        environment.put(ENVIRONMENT_DRIVE_OFF, bikeIdentification.isDriveOffSupported());

        // Unlike lightSwitching, a key mapped to null gives false here.
        if (parameters.get("DisplayValueMaxSpeed") == null) {
            environment.put(ENVIRONMENT_MAX_SPEED, false);
        }
        else {
            environment.put(ENVIRONMENT_MAX_SPEED, true);
        }

        if (rightsManager.getUserLevel() == UserLevel.IBD) {
            environment.put(ENVIRONMENT_USER_GROUP, "IBD");
        }
        else {
            environment.put(ENVIRONMENT_USER_GROUP, "OEM");
        }
        
        // Both this key and ecuStateMode are private constants, so subclasses cannot refer to them
        // by name.
        environment.put(ENVIRONMENT_ABS_CONNECTED, bikeIdentification.isAbsConnected());

        return environment;
    }
    
    /**
     * Checks if the selected ecu is correspondingly connected and obtain the diagnosis data
     * 
     * @param readFromEcu true if the data is to be read from the ecu
     * 
     * @return Collection with all required parameters (to populate DTC and diagnosis table) from the data pool
     */
    protected abstract Map<String,ComplexResponse> getData(boolean readFromEcu);
    
    public synchronized void fillTable(boolean readFromEcu) {
        LOGGER.info("Obtaining {} data ...", getTableComponentName());
        // Data is obtained first because the environment is derived from the responses just read.
        responseData = getData(readFromEcu);

        LOGGER.info("Fill {} table", getTableComponentName());
        environment = getCurrentEnvironment(responseData);

        // reset the negative response setting
        environment.put(ENVIRONMENT_SHOW_NEGATIVE_RESPONSE, "");
        populateTable(responseData, environment);

        // The table is marked filled only after populateTable has returned; if it throws, the flag
        // is left unchanged.
        diagnosisTableEmpty.set(false);
    }
    
    public synchronized void updateTable() {
        // Re-evaluates the last responses and environment without reading the ECU again; only the
        // user group is refreshed. After clear(), this evaluates against the emptied responses.
        setEnvironmentUserGroup(environment);
        populateTable(responseData, environment);
    }
    
    public synchronized void clear() {
        LOGGER.info("Clear {} table", getTableComponentName());
        // The environment is kept, so a later updateTable still uses the last known environment.
        responseData.clear();
        clearErrorCodeTable();
        clearDiagnosticTable();
        LOGGER.debug("Table {} cleared", getTableComponentName());
    }

    /**
     * This method enriches the hardware part number for a displaying in the diagnosis table with a predefined string
     * that indicates a sample. The sample indication is shown only when the corresponding ECU detects a sample part
     * number.
     *
     * @param partNumber
     *
     * @return the response with the sample indication, if necessary.
     */
    protected ComplexResponse formatPartNumberToDisplay(ComplexResponse partNumber) {
        // Null and non-positive responses are returned unchanged. The sample suffix is added only
        // for positive responses when the ECU reports a hardware sample.
        if ((partNumber != null) && (partNumber.isPositive())) {
            if (ecuIdentification.isHwSample()) {
                String partNumberString =
                        partNumber.toString() + " " + BUNDLE.getString("SampleDetection.sample.inBrackets");
                // The result is a new string-based ComplexResponse; the original response object
                // is not modified.
                return new ComplexResponse(partNumberString);
            }
        }
        return partNumber;
    }

    /**
     * This method enriches the software version number for a displaying in the diagnosis table with a predefined string
     * that indicates a sample. The sample indication is shown only when the corresponding ECU detects a sample software
     * version.
     *
     * @param swVersion
     *
     * @return the response with the sample indication, if necessary.
     */
    protected ComplexResponse formatSwVersionToDisplay(ComplexResponse swVersion) {
        if ((swVersion != null) && (swVersion.isPositive())) {
            // Same rule as for the part number, but based on the software-sample flag.
            if (ecuIdentification.isSwSample()) {
                String swVersionString =
                        swVersion.toString() + " " + BUNDLE.getString("SampleDetection.sample.inBrackets");
                return new ComplexResponse(swVersionString);
            }
        }
        return swVersion;
    }
    
    /**
     * Uses the same IBD/OEM rule as getCurrentEnvironment and writes into the map passed in.
     */
    protected void setEnvironmentUserGroup(Map<String, Object> environment) {
        if (rightsManager.getUserLevel() == UserLevel.IBD) {
            environment.put(ENVIRONMENT_USER_GROUP, "IBD");
        }
        else {
            environment.put(ENVIRONMENT_USER_GROUP, "OEM");
        }
    }
}
