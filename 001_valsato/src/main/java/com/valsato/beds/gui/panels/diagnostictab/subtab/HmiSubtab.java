/*
 * Builds and refreshes a diagnostic subtab for the HMI: a table of service parameters with a chart
 * of four user-defined assistance mode values below it. getData picks a list of parameters from
 * the HMI component type and fetches it from the datapool. formatDatapoolToTable then reshapes
 * each response for display, keyed by the parameter's text. fillTable proceeds only when an HMI is
 * connected, and each table population ends with a read of cyclic button states.
 * createTableDiagnosis must run before populateDefaultTable, readAndFillUDAM, setUdamDataSet or
 * clear, because those index udamPanel, which it allocates.
 */
package com.valsato.beds.gui.panels.diagnostictab.subtab;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.HmiServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.display.helpers.CustomizeResponsesForDisplaying;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.service.tableEvaluator.impl.TableEvaluatorImpl;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.HmiIdentification;
import com.valsato.ebike.common.util.SerialNumberHelper;
import com.valsato.ebike.gui.EBikeUdam;
import com.valsato.ebike.gui.EBikeUdamServiceReport;
import com.valsato.ebike.utils.NyonFlashValidationUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.lang3.StringUtils;
import org.jfree.chart.ChartPanel;

public class HmiSubtab extends AbstractDiagnosticSubtab {
    private static final long serialVersionUID = -1679907176228661148L;

    /**
     * HMI identification captured once in the constructor. The request builders and
     * getHmiCyclicData read this copy, while readAndDisplayCyclicData, readAndFillUDAM, getData
     * and formatSerialNumber query bikeIdentification again on every call.
     */
    private HmiIdentification hmiIdentification;
    /**
     * Two chart panels that always receive the same four values. Index 0 is placed in the layout
     * and shown or hidden. Index 1 is only created, named and kept updated, and reaches callers
     * through getUdamPanel. The array stays null until createTableDiagnosis runs.
     */
    private ChartPanel[] udamPanel;

    public HmiSubtab(RightsManager rightsManager, ConfigurationManager configurationManager,
            CommunicationManager communicationManager, ServiceParameterDatapool serviceParameterDatapool) {
        // Hands the HMI service table definition and the same HMI identification to the base
        // subtab, so both layers start from one object.
        super(0, "HmiServiceTable.xml", rightsManager,
                configurationManager, communicationManager, serviceParameterDatapool,
                configurationManager.getBikeIdentification().getHmiIdentification());
        hmiIdentification = configurationManager.getBikeIdentification().getHmiIdentification();
    }

    @Override
    public void createTableDiagnosis() {
        createBasicTableDiagnosis();
        // The table sits in row 0 with weighty 1.0, so it takes the spare vertical space, and the
        // chart sits under it in row 1.
        JPanel pnlBui270Diagnosis = new JPanel();
        pnlBui270Diagnosis.setName("pnlBui270Diagnosis");
        pnlBui270Diagnosis.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.3;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        pnlBui270Diagnosis.add(tblDiagnosis, gbc);

        // Row 1 reuses the same constraints, so gridx 0, weightx 0.3 and weighty 1.0 carry over.
        // Fill NONE keeps the chart at its preferred size, pinned to the bottom of its cell.
        gbc.anchor = GridBagConstraints.PAGE_END;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridy = 1;
        udamPanel = new ChartPanel[2];
        udamPanel[0] = EBikeUdam.createUdamChartPanel();
        udamPanel[0].setName("pnlUdamChart");
        udamPanel[1] = EBikeUdamServiceReport.createUdamChartPanel();
        udamPanel[1].setName("pnlUdamChartServiceReport");
        // Only panel 0 joins the layout. Panel 1 stays detached but is still filled by
        // setUdamDataSet.
        pnlBui270Diagnosis.add(udamPanel[0], gbc);

        pnlBui270Diagnosis.setBackground(Color.LIGHT_GRAY);
        scrollPaneDiagnosis = new JScrollPane(pnlBui270Diagnosis);
        scrollPaneDiagnosis.setForeground(Color.LIGHT_GRAY);
        scrollPaneDiagnosis.getVerticalScrollBar().setUnitIncrement(20);
        // The table is nested inside a panel rather than being the viewport itself, so its header
        // is set as the column header view to keep it fixed while the panel scrolls.
        scrollPaneDiagnosis.setColumnHeaderView(tblDiagnosis.getTableHeader());
        add(scrollPaneDiagnosis);
    }

    @Override
    public String getTableComponentName() {
        return "HMI";
    }

    @Override
    protected void afterPopulateTable() {
        // Every table population is followed by a cyclic refresh, so button states are merged into
        // the freshly built table.
        readAndDisplayCyclicData();
    }

    /**
     * Fills the table from a fixed set of environment values instead of data read from the bike,
     * and hides the chart. The environment is cleared first so keys from an earlier evaluation
     * cannot affect this one.
     */
    public void populateDefaultTable() {
        environment.clear();
        setEnvironmentUserGroup(environment);
        environment.put("hmiVariant", "Intuvia");
        environment.put("hwVariant", Constants.SystemType.VICTOR);
        environment.put("hmiDisplayLanguageSupported", true);
        environment.put("hmiDisplayDistanceUnitSupported", true);

        // Evaluated with a null second argument. Only the DU connection state and DU software
        // version come from the live bike.
        List<TableEvaluatorImpl.TableEntry> result =
                tableEvaluator.evaluateTable(environment, null,
                        bikeIdentification.isDuConnected(), getDuSwVersion());
        tblDiagnosis.setModel(getDiagnosticTableModel(result));
        udamPanel[0].setVisible(false);
    }

    @Override
    public void fillTable(boolean readFromEcu) {
        // With no HMI connected the call does nothing and leaves the current table contents as
        // they are.
        if (bikeIdentification.isHmiConnected()) {
            super.fillTable(readFromEcu);
        }
    }

    @Override
    public void readAndDisplayCyclicData() {
        // Skipped outside application mode. getHmiCyclicData repeats the check against the cached
        // identification and returns an empty map when it fails.
        if (bikeIdentification.getHmiIdentification().isApplication()) {
            Map<String, ComplexResponse> responseHMI = getHmiCyclicData();
            // A fresh environment is built from the button-state responses, then the
            // showNegativeResponse key is set to an empty string before the table is updated.
            Map<String, Object> environment = getCurrentEnvironment(responseHMI);
            environment.put("showNegativeResponse", "");

            // Fill data table
            updateServiceParameters(environment, responseHMI, bikeIdentification.isDuConnected(),
                    getDuSwVersion());
        }
    }

    /**
     * Reads button states through the HMI channel of the communication manager. Outside
     * application mode it returns an empty, mutable map and performs no read.
     */
    private Map<String, ComplexResponse> getHmiCyclicData() {
        if (hmiIdentification.isApplication()) {
            return communicationManager.getHmiCom().readButtonStates();
        } else {
            return new HashMap<>();
        }
    }

    /**
     * Both charts get identical values, so the unshown copy from getUdamPanel()[1] always matches
     * the visible chart.
     */
    private void setUdamDataSet(String udam0, String udam1, String udam2, String udam3) {
        EBikeUdam.setUdamDataset(udamPanel[0], udam0, udam1, udam2, udam3);
        EBikeUdamServiceReport.setUdamDataset(udamPanel[1], udam0, udam1, udam2, udam3);
    }

    /**
     * Empty strings, not nulls, are passed to both charts when clearing.
     */
    private void clearUdamDataSet() {
        EBikeUdam.setUdamDataset(udamPanel[0], "", "", "", "");
        EBikeUdamServiceReport.setUdamDataset(udamPanel[1], "", "", "", "");
    }

    public ChartPanel[] getUdamPanel() {
        return udamPanel;
    }

    /**
     * Runs only for the component type tested by the first condition, and only in application
     * mode. It reads UDAM_DATA from the datapool and feeds the four mode values to both charts. In
     * every other case chart 0 is hidden.
     */
    public void readAndFillUDAM() {
        if (bikeIdentification.getHmiIdentification().getComponentType().isNyon()
                && bikeIdentification.getHmiIdentification().isApplication()) {
            ComplexResponse response = serviceParameterDatapool
                    .getServiceParameter(HmiServiceParameter.UDAM_DATA);
            // If any of the four parameters cannot be read, the exception is logged and the charts
            // keep the dataset they had before. The visibility step after the catch still runs.
            try {
                setUdamDataSet(response.getParameterByName("UserDefinedAssistanceMode1").getValue(),
                        response.getParameterByName("UserDefinedAssistanceMode2").getValue(),
                        response.getParameterByName("UserDefinedAssistanceMode3").getValue(),
                        response.getParameterByName("UserDefinedAssistanceMode4").getValue());
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error reading and parsing UDMs", ex);
            }

            // Shown even when the read above failed.
            getUdamPanel()[0].setVisible(true);
        } else {
            getUdamPanel()[0].setVisible(false);
        }
    }

    /**
     * Synchronized and ordered: the base class clears the table state first, then both charts are
     * emptied.
     */
    @Override
    public synchronized void clear() {
        super.clear();
        clearUdamDataSet();
    }

    @Override
    protected Map<String, ComplexResponse> getData(boolean readFromEcu) {

        List<ServiceParameter> parametersToRetrieve;

        // The component type decides which parameters are requested. Types not listed fall through
        // to an empty request list.
        switch (bikeIdentification.getHmiIdentification().getComponentType()) {
            case COMP_BUI210:
            case COMP_BUI215:
                parametersToRetrieve = buildBui21xServiceParametersRequest();
                break;
            case COMP_BUI250:
            case COMP_BUI251:
            case COMP_BUI255:
                parametersToRetrieve = buildBui25xServiceParametersRequest();
                break;
            case COMP_BUI270:
            case COMP_BUI275:
                parametersToRetrieve = buildBui27xServiceParametersRequest();
                break;
            case COMP_BUI330:
                parametersToRetrieve = buildBui33xServiceParametersRequest();
                break;
            case COMP_BUI350:
                parametersToRetrieve = buildBui35xServiceParametersRequest();
                break;
            case COMP_CUI100:
                parametersToRetrieve = buildCui100ServiceParametersRequest();
                break;
            default:
                parametersToRetrieve = new LinkedList<>();
                break;
        }

        // readFromEcu picks the datapool method: getCleanServiceParameterBundle when true,
        // getServiceParameterBundle when false. Both take the same request list.
        Map<ServiceParameter, ComplexResponse> responseMap =
                readFromEcu ? serviceParameterDatapool.getCleanServiceParameterBundle(parametersToRetrieve)
                        : serviceParameterDatapool.getServiceParameterBundle(parametersToRetrieve);

        return formatDatapoolToTable(responseMap);
    }

    /**
     * Converts the datapool map into a map keyed by each parameter's display text, rewriting
     * selected values for display. Every key must be an HmiServiceParameter, or the cast in the
     * switch throws ClassCastException. Parameters with equal text would overwrite each other.
     */
    private Map<String, ComplexResponse> formatDatapoolToTable(
            Map<ServiceParameter, ComplexResponse> inputDatapool) {
        Map<String, ComplexResponse> collectResponse = new HashMap<>();
        for (Map.Entry<ServiceParameter, ComplexResponse> mapEntry : inputDatapool.entrySet()) {
            switch ((HmiServiceParameter) mapEntry.getKey()) {
                case SERIAL_NUMBER:
                    formatSerialNumber(collectResponse, mapEntry);
                    break;
                case PART_NUMBER:
                    collectResponse.put(mapEntry.getKey().getText(),
                            formatPartNumberToDisplay(mapEntry.getValue()));
                    break;
                // Formatting of the manufacturing date depends on the current locale and the
                // logged-in user's level.
                case MANUFACTURING_DATE:
                    collectResponse.put(mapEntry.getKey().getText(),
                            CustomizeResponsesForDisplaying.customizeManufacturingDate(
                                    mapEntry.getValue(), I18NUtil.getLocale(), rightsManager.getUserLevel()));
                    break;
                // Uses the same date formatter as MANUFACTURING_DATE but with a fixed
                // UserLevel.OEM, so the present date looks the same whatever the user's rights.
                case PRESENT_DATE:
                    collectResponse.put(mapEntry.getKey().getText(),
                            CustomizeResponsesForDisplaying.customizeManufacturingDate(
                                    mapEntry.getValue(), I18NUtil.getLocale(), UserLevel.OEM));
                    break;
                case SW_VERSION:
                    collectResponse.put(mapEntry.getKey().getText(),
                            formatSwVersionToDisplay(mapEntry.getValue()));
                    break;
                case MAP_VERSION_REQUIRED:
                    collectResponse.put(mapEntry.getKey().getText(),
                            NyonFlashValidationUtil.customizedMapVersion(mapEntry.getValue()));
                    break;
                case LANGUAGE:
                    collectResponse.put(mapEntry.getKey().getText(),
                            customizeLanguage(mapEntry.getValue()));
                    break;
                case CLOCK_FORMAT:
                    collectResponse.put(mapEntry.getKey().getText(),
                            customizeClockFormat(mapEntry.getValue()));
                    break;
                // All other parameters are copied through without change.
                default:
                    collectResponse.put(mapEntry.getKey().getText(), mapEntry.getValue());
                    break;
            }
        }
        return collectResponse;
    }

    /**
     * Serial number formatting depends on the component type. COMP_BUI350, COMP_CUI100 and any
     * unlisted type fall through and keep the raw response.
     */
    private void formatSerialNumber(Map<String, ComplexResponse> collectResponse,
            Map.Entry<ServiceParameter, ComplexResponse> mapEntry) {
        switch (bikeIdentification.getHmiIdentification().getComponentType()) {
            case COMP_BUI210:
            case COMP_BUI215:
                collectResponse.put(mapEntry.getKey().getText(),
                        SerialNumberHelper.getSerialnumberBui21x(mapEntry.getValue()));
                break;
            case COMP_BUI250:
            case COMP_BUI251:
            case COMP_BUI255:
                collectResponse.put(mapEntry.getKey().getText(),
                        SerialNumberHelper.getSerialnumberBui25x(mapEntry.getValue()));
                break;
            case COMP_BUI270:
            case COMP_BUI275:
                collectResponse.put(mapEntry.getKey().getText(),
                        SerialNumberHelper.getSerialnumberBui27x(mapEntry.getValue()));
                break;
            case COMP_BUI330:
                collectResponse.put(mapEntry.getKey().getText(),
                        SerialNumberHelper.getSerialnumberBui33x(mapEntry.getValue()));
                break;
            default:
                collectResponse.put(mapEntry.getKey().getText(), mapEntry.getValue());
                break;
        }
    }

    /**
     * Outside application mode only identification items are requested: the five manufacturer
     * items plus SW_VERSION, six entries in all. Application mode adds five more, for eleven.
     */
    private List<ServiceParameter> buildBui21xServiceParametersRequest() {
        List<ServiceParameter> parametersRequest = new LinkedList<>();
        buildManufacturerInformationRequest(parametersRequest);
        parametersRequest.add(HmiServiceParameter.SW_VERSION);
        if (hmiIdentification.isApplication()) {
            parametersRequest.add(HmiServiceParameter.MANUFACTURING_DATE);
            parametersRequest.add(HmiServiceParameter.PRODUCT_CODE);
            parametersRequest.add(HmiServiceParameter.DISTANCE_UNIT);
            parametersRequest.add(HmiServiceParameter.TRIP_DISTANCE);
            parametersRequest.add(HmiServiceParameter.BATTERY_STATE);
        }
        return parametersRequest;
    }

    /**
     * Lists its identification items inline rather than through a helper. Outside application mode
     * it requests three entries; in application mode it requests sixteen.
     */
    private List<ServiceParameter> buildBui25xServiceParametersRequest() {
        List<ServiceParameter> parametersRequest = new LinkedList<>();
        parametersRequest.add(HmiServiceParameter.SERIAL_NUMBER);
        parametersRequest.add(HmiServiceParameter.COMPONENT_TYPE);
        parametersRequest.add(HmiServiceParameter.SW_VERSION);
        if (hmiIdentification.isApplication()) {
            parametersRequest.add(HmiServiceParameter.PART_NUMBER);
            parametersRequest.add(HmiServiceParameter.HW_VERSION);
            parametersRequest.add(HmiServiceParameter.COMPONENT);
            parametersRequest.add(HmiServiceParameter.MANUFACTURING_DATE);
            parametersRequest.add(HmiServiceParameter.PRODUCT_CODE);
            parametersRequest.add(HmiServiceParameter.DISTANCE_UNIT);
            parametersRequest.add(HmiServiceParameter.TRIP_DISTANCE);
            parametersRequest.add(HmiServiceParameter.TRIP_TIME);
            parametersRequest.add(HmiServiceParameter.LANGUAGE);
            parametersRequest.add(HmiServiceParameter.PRESENT_TIME);
            parametersRequest.add(HmiServiceParameter.PRESENT_DATE);
            parametersRequest.add(HmiServiceParameter.CLOCK_FORMAT);
            parametersRequest.add(HmiServiceParameter.MAX_SPEED);
        }
        return parametersRequest;
    }

    /**
     * Outside application mode only COMPONENT_TYPE is requested. In application mode the list
     * includes UDAM_DATA, the same parameter readAndFillUDAM later reads from the datapool.
     */
    private List<ServiceParameter> buildBui27xServiceParametersRequest() {
        List<ServiceParameter> parametersRequest = new LinkedList<>();
        parametersRequest.add(HmiServiceParameter.COMPONENT_TYPE);
        if (hmiIdentification.isApplication()) {
            buildExtendedManufacturerInformationRequest(parametersRequest);
            parametersRequest.add(HmiServiceParameter.TRIP_DISTANCE);
            parametersRequest.add(HmiServiceParameter.TRIP_TIME);
            parametersRequest.add(HmiServiceParameter.PRESENT_TIME);
            parametersRequest.add(HmiServiceParameter.PRESENT_DATE);
            parametersRequest.add(HmiServiceParameter.MAX_SPEED);
            parametersRequest.add(HmiServiceParameter.SW_VERSION);
            parametersRequest.add(HmiServiceParameter.SW_VERSION_FRONTEND);
            parametersRequest.add(HmiServiceParameter.MAP_VERSION_REQUIRED);
            parametersRequest.add(HmiServiceParameter.BATTERY_CHARGE_VALUE);
            parametersRequest.add(HmiServiceParameter.UDAM_DATA);
        }
        return parametersRequest;
    }

    /**
     * Application mode adds six items. The nested identification check adds DISTANCE_UNIT and
     * LANGUAGE after them, giving up to fourteen entries.
     */
    private List<ServiceParameter> buildBui33xServiceParametersRequest() {
        List<ServiceParameter> parametersRequest = new LinkedList<>();
        buildManufacturerInformationRequest(parametersRequest);
        parametersRequest.add(HmiServiceParameter.SW_VERSION);
        if (hmiIdentification.isApplication()) {
            parametersRequest.add(HmiServiceParameter.MANUFACTURING_DATE);
            parametersRequest.add(HmiServiceParameter.PRODUCT_CODE);
            parametersRequest.add(HmiServiceParameter.PRESENT_TIME);
            parametersRequest.add(HmiServiceParameter.PRESENT_DATE);
            parametersRequest.add(HmiServiceParameter.CLOCK_FORMAT);
            parametersRequest.add(HmiServiceParameter.MAX_SPEED);
            if (hmiIdentification.isNewGenerationKiox()) {
                parametersRequest.add(HmiServiceParameter.DISTANCE_UNIT);
                parametersRequest.add(HmiServiceParameter.LANGUAGE);
            }
        }
        return parametersRequest;
    }

    /**
     * Unlike the other builders, MANUFACTURING_DATE, PRODUCT_CODE and MAP_VERSION_REQUIRED are
     * requested in both modes. The application-only block adds seven more, for sixteen entries.
     */
    private List<ServiceParameter> buildBui35xServiceParametersRequest() {
        List<ServiceParameter> parametersRequest = new LinkedList<>();
        buildManufacturerInformationRequest(parametersRequest);
        parametersRequest.add(HmiServiceParameter.MANUFACTURING_DATE);
        parametersRequest.add(HmiServiceParameter.PRODUCT_CODE);
        parametersRequest.add(HmiServiceParameter.SW_VERSION);
        parametersRequest.add(HmiServiceParameter.MAP_VERSION_REQUIRED);
        if (hmiIdentification.isApplication()) {
            parametersRequest.add(HmiServiceParameter.DISTANCE_UNIT);
            parametersRequest.add(HmiServiceParameter.LANGUAGE);
            parametersRequest.add(HmiServiceParameter.PRESENT_TIME);
            parametersRequest.add(HmiServiceParameter.PRESENT_DATE);
            parametersRequest.add(HmiServiceParameter.MAX_SPEED);
            parametersRequest.add(HmiServiceParameter.BATTERY_CHARGE_VALUE);
            parametersRequest.add(HmiServiceParameter.UDAM_DATA);
        }
        return parametersRequest;
    }

    /**
     * COMPONENT_TYPE goes first. The extended helper leaves it out, so in application mode it is
     * not duplicated and the list holds eight entries.
     */
    private List<ServiceParameter> buildCui100ServiceParametersRequest() {
        List<ServiceParameter> parametersRequest = new LinkedList<>();
        parametersRequest.add(HmiServiceParameter.COMPONENT_TYPE);
        if (hmiIdentification.isApplication()) {
            buildExtendedManufacturerInformationRequest(parametersRequest);
            parametersRequest.add(HmiServiceParameter.SW_VERSION);
        }
        return parametersRequest;
    }

    /**
     * Differs from buildManufacturerInformationRequest: it leaves out COMPONENT_TYPE and adds
     * MANUFACTURING_DATE and PRODUCT_CODE, so callers must add the component type themselves.
     */
    private void buildExtendedManufacturerInformationRequest(
            List<ServiceParameter> parametersRequest) {
        parametersRequest.add(HmiServiceParameter.PART_NUMBER);
        parametersRequest.add(HmiServiceParameter.SERIAL_NUMBER);
        parametersRequest.add(HmiServiceParameter.HW_VERSION);
        parametersRequest.add(HmiServiceParameter.COMPONENT);
        parametersRequest.add(HmiServiceParameter.MANUFACTURING_DATE);
        parametersRequest.add(HmiServiceParameter.PRODUCT_CODE);
    }

    /**
     * Appends the five items in place, after whatever the caller has already added, so list order
     * follows call order.
     */
    private void buildManufacturerInformationRequest(List<ServiceParameter> parametersRequest) {
        parametersRequest.add(HmiServiceParameter.PART_NUMBER);
        parametersRequest.add(HmiServiceParameter.SERIAL_NUMBER);
        parametersRequest.add(HmiServiceParameter.HW_VERSION);
        parametersRequest.add(HmiServiceParameter.COMPONENT_TYPE);
        parametersRequest.add(HmiServiceParameter.COMPONENT);
    }

    /**
     * Maps the ISO language code in the response to a display name via I18NUtil. If the response
     * cannot be read as a string, the original response is returned unchanged.
     */
    private ComplexResponse customizeLanguage(ComplexResponse value) {
        try {
            return new ComplexResponse(
                    I18NUtil.convIso2DisplayName(value.getString()));
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("Parsing language response failed.", ex);
            return value;
        }
    }

    private ComplexResponse customizeClockFormat(ComplexResponse value) {
        try {
            // StringUtils.split collapses runs of spaces. For "x  y z" the tokens are x, y and z,
            // and only y is kept as the new value. A single token such as "x" returns the original
            // response.
            String[] displayedValueSplit = StringUtils.split(value.getString().trim(), " ");
            return displayedValueSplit == null || displayedValueSplit.length < 2 ? value
                    : new ComplexResponse(displayedValueSplit[1]);
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("Parsing clock format response failed.", ex);
            return value;
        }
    }
}
