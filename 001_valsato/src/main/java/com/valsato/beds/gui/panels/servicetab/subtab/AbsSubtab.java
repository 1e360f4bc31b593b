/*
 * Shows the ABS unit's service data in a diagnosis table laid out by "AbsServiceTable.xml".
 * getData builds a list of ABS parameters, which is longer when the ABS identification reports
 * application mode, and fetches that bundle from the datapool. formatDatapoolToTable then turns
 * each entry into a display-ready response keyed by the parameter's text. readAndDisplayCyclicData
 * repeats the fetch for the wheel-speed, brake-pressure and mounting-test subset, and only for an
 * application-mode ABS on a VICTOR system. The first successful build of that subset also reads
 * the wheel size from the drive unit and keeps it in a field.
 */
package com.valsato.beds.gui.panels.servicetab.subtab;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.AbsServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.display.helpers.CustomizeResponsesForDisplaying;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.ecu.api.Abs;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.service.tableEvaluator.impl.TableEvaluatorImpl;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.util.SerialNumberHelper;
import com.valsato.ebike.gui.EBikeApplication;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AbsSubtab extends AbstractServiceSubtab {

    private static final long serialVersionUID = -3291596592680705182L;

    public static final int READ_DATA_PERIOD = 200;
    public static final int READ_DATA_INITIALDELAY = 200;
    /**
     * Fallback used in place of wheelSize when that is blank; convertSpeedToKmh divides by a
     * kilometre in millimetres, so the value is taken as millimetres.
     */
    private static final int DEFAULT_WHEELSIZE = 2200;

    /**
     * Taken from the communication manager at construction and used here only to reset the sensor
     * mounting test.
     */
    private final transient Abs abs;
    /**
     * Stays null until a drive-unit read succeeds, so a failed read is tried again on the next
     * cyclic request build.
     */
    private String wheelSize;

    public AbsSubtab(EBikeApplication eBikeApplication, RightsManager rightsManager,
            ConfigurationManager configurationManager, CommunicationManager communicationManager, ServiceParameterDatapool serviceParameterDatapool) {

        // Hands the ABS identification, not the whole bike identification, to the base class along
        // with the table definition file.
        super(0, "AbsServiceTable.xml", eBikeApplication, rightsManager, configurationManager, communicationManager, serviceParameterDatapool, configurationManager.getBikeIdentification().getAbsIdentification());
        abs = communicationManager.getAbsCom();
    }

    @Override
    protected String getTableComponentName() {
        return "ABS";
    }

    @Override
    protected void afterPopulateTable() {
    }

    /**
     * Evaluates the table with no response data, only the showNegativeResponse flag, so the rows
     * appear before any ECU values are read.
     */
    public void populateDefaultTable() {
        Map<String, Object> environment = new HashMap<>();
        environment.put("showNegativeResponse", "");
        List<TableEvaluatorImpl.TableEntry> result = tableEvaluator.evaluateTable(environment, null, bikeIdentification.isDuConnected(), getDuSwVersion());
        tblDiagnosis.setModel(getDiagnosticTableModel(result));
    }

    @Override
    public void readAndDisplayCyclicData() {
        Map<String, ComplexResponse> returnResponse = new HashMap<>();
        // Cyclic reads run only for an ABS in application mode on a VICTOR system; in every other
        // case the table keeps its last values.
        if (bikeIdentification.getAbsIdentification().isApplication() && bikeIdentification.getSystemType() == Constants.SystemType.VICTOR) {
            LOGGER.debug("Reading Cyclic Data from ABS");
            // Building the request may also trigger the one-time wheel size read from the drive
            // unit.
            List<ServiceParameter> parametersToUpdate = buildAbsCyclicDataRequest();
            Map<String, ComplexResponse> serviceTabData = formatDatapoolToTable(serviceParameterDatapool.getCleanServiceParameterBundle(parametersToUpdate));
            serviceTabData.putAll(returnResponse);
            Map<String, Object> environment = getCurrentEnvironment(serviceTabData);
            // Set after getCurrentEnvironment, so it replaces whatever that method put under the
            // same key.
            environment.put("showNegativeResponse", "");
            updateServiceParameters(environment, serviceTabData, bikeIdentification.isDuConnected(), getDuSwVersion());
        }
    }

    @Override
    protected Map getData(boolean readFromEcu) {
        List<ServiceParameter> parametersToRequest = buildAbsRequest();
        // readFromEcu picks getCleanServiceParameterBundle over getServiceParameterBundle; both
        // results go through the same formatting.
        return readFromEcu ? formatDatapoolToTable(serviceParameterDatapool.getCleanServiceParameterBundle(parametersToRequest)) : formatDatapoolToTable(serviceParameterDatapool.getServiceParameterBundle(parametersToRequest));
    }

    @Override
    protected void cleanData() {
        // Clears only the ABS part of the datapool cache, leaving other ECUs' cached parameters
        // untouched.
        serviceParameterDatapool.resetServiceParameterCache(ServiceParameter.Ecu.ABS);
    }

    /**
     * Each key is cast to AbsServiceParameter, so the bundle must hold ABS parameters only; a key
     * of any other kind throws ClassCastException. The result maps each parameter's display text
     * to its formatted response.
     */
    private Map<String, ComplexResponse> formatDatapoolToTable(Map<ServiceParameter, ComplexResponse> inputDatapool) {
        Map<String, ComplexResponse> collectResponse = new HashMap<>();

        for (Map.Entry<ServiceParameter, ComplexResponse> mapEntry : inputDatapool.entrySet()) {
            switch ((AbsServiceParameter) mapEntry.getKey()) {
                case SW_VERSION:
                    collectResponse.put(mapEntry.getKey().getText(), formatSwVersionToDisplay(mapEntry.getValue()));
                    break;
                case MANUFACTURE_DATE:
                    // For IBD users the date is stored under the MANUFACTURE_DATE_CODED text
                    // instead of MANUFACTURE_DATE, so the table row that shows it depends on the
                    // user level.
                    collectResponse.put(rightsManager.getUserLevel() == UserLevel.IBD ? AbsServiceParameter.MANUFACTURE_DATE_CODED.getText() : AbsServiceParameter.MANUFACTURE_DATE.getText(), CustomizeResponsesForDisplaying.customizeManufacturingDate(mapEntry.getValue(), I18NUtil.getLocale(),
                            rightsManager.getUserLevel()));
                    break;
                case PART_NUMBER:
                    collectResponse.put(mapEntry.getKey().getText(), formatPartNumberToDisplay(mapEntry.getValue()));
                    break;
                case SERIAL_NUMBER:
                    collectResponse.put(mapEntry.getKey().getText(), SerialNumberHelper.getSerialnumberBas100(mapEntry.getValue()));
                    break;
                // Front and rear sensor test statuses share one formatter, driven by the resource
                // bundle.
                case WSS_MOUNTING_TEST_BACK_STATUS:
                case WSS_MOUNTING_TEST_FRONT_STATUS:
                    collectResponse.put(mapEntry.getKey().getText(), CustomizeResponsesForDisplaying.customizeWSSTestStatus(mapEntry.getValue(), BUNDLE));
                    break;
                // Ignores the entry's own value and derives the result from two other datapool
                // parameters plus the ABS software version. If the version cannot be parsed, the
                // error is logged and this row is left out of the result.
                case MOUNTING_TEST_RESULT:
                    try {
                        collectResponse.put(mapEntry.getKey().getText(), CustomizeResponsesForDisplaying.customizeMountingTestResult(
                                serviceParameterDatapool.getServiceParameter(AbsServiceParameter.SAFETY_LAMP_DEACTIVATION_EVENT), serviceParameterDatapool.getServiceParameter(
                                        AbsServiceParameter.EXTENDED_WSS_MOUNTING_TEST_RESULT), BUNDLE, bikeIdentification.getAbsIdentification().getSwVersionResponse().getVersion()));
                    } catch (ComplexResponse.DataAccessException e) {
                        LOGGER.error("Error parsing abs sw version", e);
                    }
                    break;
                default:
                    // Any parameter without a special case is shown exactly as returned by the
                    // datapool.
                    collectResponse.put(mapEntry.getKey().getText(), mapEntry.getValue());
                    break;
            }
        }
        return collectResponse;
    }

    /**
     * Hardware version, software version and component type are always requested. The remaining
     * identification data, the cyclic subset and the variant code and checksum are added only when
     * the ABS is in application mode.
     */
    private List<ServiceParameter> buildAbsRequest() {
        List<ServiceParameter> parametersToRetrieve = new LinkedList<>();
        parametersToRetrieve.add(AbsServiceParameter.HW_VERSION);
        parametersToRetrieve.add(AbsServiceParameter.SW_VERSION);
        parametersToRetrieve.add(AbsServiceParameter.COMPONENT_TYPE);
        if (bikeIdentification.getAbsIdentification().isApplication()) {
            parametersToRetrieve.add(AbsServiceParameter.MANUFACTURE_DATE);
            parametersToRetrieve.add(AbsServiceParameter.PARTNUMBER_KIT);
            parametersToRetrieve.add(AbsServiceParameter.PART_NUMBER);
            parametersToRetrieve.add(AbsServiceParameter.PRODUCT_CODE);
            parametersToRetrieve.add(AbsServiceParameter.SERIAL_NUMBER);
            parametersToRetrieve.add(AbsServiceParameter.FLASH_COUNTER);
            parametersToRetrieve.add(AbsServiceParameter.NUMBER_OF_CONTROLS);
            // Inserts the cyclic subset between the identification fields and the variant data, so
            // building the full request can also cause the wheel size read.
            parametersToRetrieve.addAll(buildAbsCyclicDataRequest());
            parametersToRetrieve.add(AbsServiceParameter.VARIANT_CODE);
            parametersToRetrieve.add(AbsServiceParameter.VARIANT_CHECKSUM);
        }
        return parametersToRetrieve;
    }

    private List<ServiceParameter> buildAbsCyclicDataRequest() {
        List<ServiceParameter> parametersToRetrieve = new LinkedList<>();
        parametersToRetrieve.add(AbsServiceParameter.WHEEL_SPEED_FRONT);
        parametersToRetrieve.add(AbsServiceParameter.WHEEL_SPEED_REAR);
        parametersToRetrieve.add(AbsServiceParameter.BRAKE_PRESSURE);
        // The wheel size is read from the drive unit once and then reused; a DataAccessException
        // leaves it null and is only logged, so the request list is still returned.
        if (wheelSize == null) {
            try {
                wheelSize = communicationManager.getDuCom().readWheelSize().getString();
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Parsing wheel size response failed", ex);
            }
        }

        parametersToRetrieve.add(AbsServiceParameter.WSS_MOUNTING_TEST_FRONT_STATUS);
        parametersToRetrieve.add(AbsServiceParameter.WSS_MOUNTING_TEST_BACK_STATUS);
        parametersToRetrieve.add(AbsServiceParameter.MOUNTING_TEST_RESULT);

        return parametersToRetrieve;
    }

    private ComplexResponse customizeWheelSpeed(ComplexResponse value) {
        try {
            int wheelsizeToCalc = StringUtils.isBlank(wheelSize) ? DEFAULT_WHEELSIZE : Integer.parseInt(wheelSize);
            int speed = Integer.parseInt(value.getString());
            return new ComplexResponse(Integer.toString(convertSpeedToKmh(wheelsizeToCalc, speed)));
        } catch (ComplexResponse.DataAccessException | NumberFormatException ex) {
            LOGGER.error("Parsing wheel speed response failed", ex);
            return value;
        }
    }

    private int convertSpeedToKmh(int wheelsize, int speed) {
        int minutesPerHour = 60;
        float kilometerInMilimeter = 1000000;
        float result = speed * wheelsize * minutesPerHour / kilometerInMilimeter;
        return Math.round(result);
    }

    public void resetSensortest() {
        // Only sends the reset to the ABS; the table is not refreshed here, so a new mounting test
        // status appears only after a later read.
        abs.resetWSSMountingTestResult();
    }
}
