/*
 * Shows the drive unit's service parameters and its per-assistance-mode statistics in a diagnostic
 * table. getData builds a request list of service parameters from the component type and from
 * whether the unit runs its application. It fetches them from the datapool, either with a fresh
 * ECU read or from stored values, and formatDatapoolToTable rewrites selected responses into
 * display form keyed by parameter text. For units that are not BDU1xx, getData first reads
 * distance and energy per assistance mode into distanceAndEnergyInMode. fillStatisticData turns
 * those into captions, distance strings and a chart panel, and updateStatisticTable places that
 * panel in the row whose first column holds a JPanel. Resetting asks the user to confirm, sends
 * the reset to the drive unit and reads the statistics again, while clear() drops them.
 */
package com.valsato.beds.gui.panels.diagnostictab.subtab;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.DuServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.display.helpers.CustomizeResponsesForDisplaying;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.ecu.impl.du.AssistanceMode;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.service.tableEvaluator.impl.TableEvaluatorImpl;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.gui.PnTableWithChartImpl;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class DuSubtab extends AbstractDiagnosticSubtab {

    private static final long serialVersionUID = 5801276466090505342L;

    /**
     * Statistics responses keyed by parameter text; null until a non-BDU1xx getData runs, set back
     * to null by resetStatisticsTablePart, and left null after deserialization because it is
     * transient, all of which fillStatisticData treats as no data.
     */
    private transient Map<String, ComplexResponse> distanceAndEnergyInMode = null;


    public DuSubtab(RightsManager rightsManager, ConfigurationManager configurationManager,
                    CommunicationManager communicationManager, ServiceParameterDatapool serviceParameterDatapool) {
        // The drive unit identification is taken from the bike identification during construction,
        // so the configuration manager must already hold one.
        super(0, "DuServiceTable.xml", rightsManager, configurationManager, communicationManager,
            serviceParameterDatapool, configurationManager.getBikeIdentification().getDuIdentification());
    }

    @Override
    public String getTableComponentName() {
        return "DU";
    }

    @Override
    protected void afterPopulateTable() {
        // Only a positive row index is enlarged, so a chart row of 0 or below keeps the default
        // height; 200 pixels gives the embedded chart room to draw.
        if (rowWithChart > 0) {
            tblDiagnosis.setRowHeight(rowWithChart, 200);
        }
    }

    /**
     * Creates default Diagnostic Table object
     */
    public void populateDefaultTable() {
        // The environment is cleared before refilling so that keys from an earlier evaluation
        // cannot affect this default layout; note that driveOff is stored as the string "false"
        // while lightSwitching is a Boolean.
        setEmptyCaptionsAssistenceModes();
        environment.clear();
        setEnvironmentUserGroup(environment);
        environment.put("hwVariant", Constants.SystemType.VICTOR);
        environment.put("lightSwitching", Boolean.FALSE);
        environment.put("driveOff", Boolean.FALSE.toString());
        environment.put("DisplayValueMaxSpeed", Boolean.TRUE);

        // The evaluated entries become the new table model, which replaces any rows shown before,
        // so the chart row height must be set again afterwards.
        List<TableEvaluatorImpl.TableEntry> result = tableEvaluator.evaluateTable(environment, null,
                bikeIdentification.isDuConnected(), getDuSwVersion());
        tblDiagnosis.setModel(getDiagnosticTableModel(result));
        if (rowWithChart > 0) {
            tblDiagnosis.setRowHeight(rowWithChart, 200);
        }
    }

    private void updateStatisticTable() {
        // Finds the first row whose first column holds a JPanel and puts the current statistics
        // panel into its second column; the break stops after that row, and with no such row the
        // table stays unchanged.
        for (int i = 0; i < tblDiagnosis.getRowCount(); i++) {
            if (tblDiagnosis.getValueAt(i, 0) != null && tblDiagnosis.getValueAt(i, 0) instanceof JPanel) {
                //To display the Statistic Data with PnTableWithChartImpl GUI
                tblDiagnosis.setValueAt(pnlStatisticData, i, 1);
                break;
            }
        }
    }

    private void readStatistics(boolean readFromEcu) {
        // The field must be replaced before fillStatisticData runs, because that method reads only
        // the field.
        distanceAndEnergyInMode = getDuStatisticData(readFromEcu);
        fillStatisticData();
    }

    private void fillStatisticData() {
        // MapUtils.isEmpty is true for both null and empty maps; in that case only the captions
        // are reset and the previous data panel is kept.
        if (!MapUtils.isEmpty(distanceAndEnergyInMode)) {
            LOGGER.debug("fillStatisticData() with: {}", distanceAndEnergyInMode);
            List<AssistanceMode> modes = new LinkedList<>();
            // Basic modes are always listed and user modes only for a Nyon display, the same check
            // getDuStatisticData uses to decide which parameters it requests.
            modes.addAll(Arrays.asList(AssistanceMode.getBasicModes()));
            if (bikeIdentification.getHmiIdentification().getComponentType().isNyon()) {
                modes.addAll(Arrays.asList(AssistanceMode.getUserModes()));
            }
            List<String> distanceList = new LinkedList<>();
            List<String> energyList = new LinkedList<>();
            List<String> captionsList = new LinkedList<>();
            // A value of 1 selects miles in addDistanceValue; any other value keeps kilometres.
            int unitType = determineDistanceUnitFormat();
            // The map must contain the eMTB-configured entry, because its response is dereferenced
            // directly; the flag is true only when its text equals "TRUE" exactly, case included.
            boolean emtbModeConfigured = StringUtils.equals(distanceAndEnergyInMode.get(DuServiceParameter.EMTB_MODE_CONFIGURED.getText()).toString(),
                "TRUE");
            // Each mode appends exactly one entry to each of the three lists in the same order, so
            // index i in captions, distances and energies always refers to the same mode.
            for (AssistanceMode mode : modes) {
                addEnergyValue(energyList, mode);
                addCaption(captionsList, emtbModeConfigured, mode);
                addDistanceValue(distanceList, unitType, mode);
            }
            // On VICTOR systems a consumption row is inserted at index 5 into captions and
            // distances but not into the energy list, so the chart data stays one value per mode.
            // The insert needs at least five mode entries already present, and it lands after the
            // first five mode rows.
            if (bikeIdentification.getSystemType() == Constants.SystemType.VICTOR) {
                captionsList.add(5, BUNDLE.getString("EBikeServiceTab.DU_DiagnosticTable.Data.EnergyConsumption"));
                distanceList.add(5, getEnergyConsumption());
            }
            // The caption panel is reused, while the data panel is rebuilt each time; the eMTB
            // flag is passed to the chart as well as to the captions.
            pnlStatisticCaption.setTableData(captionsList.stream().toArray(String[]::new));
            pnlStatisticData = new PnTableWithChartImpl(this, true);
            pnlStatisticData.setTableData(distanceList.stream().toArray(String[]::new));
            pnlStatisticData.setChartData(energyList.stream().toArray(String[]::new), emtbModeConfigured);
        } else {
            setEmptyCaptionsAssistenceModes();
        }
    }

    private void addEnergyValue(List<String> energyList, AssistanceMode mode) {
        // Looks up the key built from the mode's string form and uses the response's toString
        // rather than getString, so the entry must exist for every listed mode.
        energyList.add(distanceAndEnergyInMode.get("ASSIST_MODE_ENERGY_" + mode)
            .toString());
    }

    private void addCaption(List<String> captionsList, boolean emtbModeConfigured, AssistanceMode mode) {
        // When eMTB is configured, the SPORT row gets the eMTB caption; every other mode uses its
        // own language property.
        if (mode == AssistanceMode.SPORT && emtbModeConfigured) {
            captionsList.add(BUNDLE.getString("EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_eMTB_MODE"));
        } else {
            captionsList.add(BUNDLE.getString(mode.getLanguageProperty()));
        }
    }

    private void addDistanceValue(List<String> distanceList, int unitType, AssistanceMode mode) {
        // The response for every listed mode must be present, since getString is called on it
        // without a null check.
        ComplexResponse distance = distanceAndEnergyInMode.get("ASSIST_MODE_DISTANCE_"
            + mode);
        try {
            String distanceValue = distance.getString();
            // A blank value still adds a single-space entry so the distance list stays aligned
            // with the captions.
            if (StringUtils.isBlank(distanceValue)) {
                distanceList.add(" ");
            } else {
                try {
                    // In miles mode the value is parsed, converted and printed with one decimal,
                    // and commas are replaced because String.format uses the default locale. For
                    // example, a converted 6.2137 becomes "6,2 mi" under a German locale, which
                    // turns into "6.2 mi".
                    if (unitType == 1) {
                        double valueDouble = Double.parseDouble(distanceValue);
                        double valueConverted = ConverterUtil.kilometerToMile(valueDouble);
                        distanceList.add(String.format("%.1f mi", valueConverted).replace(",", "."));
                    } else {
                        // Kilometres are shown as the raw text plus " km" without parsing, so only
                        // the miles branch can hit a NumberFormatException.
                        distanceList.add(String.format("%s km", distanceValue));
                    }
                } catch (NumberFormatException nfe) {
                    LOGGER.error("NumberFormatException " + nfe);
                    // A non-numeric value in miles mode shows the negative-response text in that
                    // row.
                    distanceList.add(BUNDLE.getString("EBikeServiceTab.NEGATIVE_RESPONSE"));
                }
            }
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("Parsing distance in mode {} response failed.", mode, ex);
            // When getString fails, the row falls back to the response's own toString.
            distanceList.add(distance.toString());
        }
    }

    /**
     * Defaults to 0 (kilometres) when the "unit_distance" setting is missing.
     */
    private int determineDistanceUnitFormat() {
        int unitType = 0;
        try {
            unitType = SettingsProxy.getInstance().getGlobalSettings().getInteger("unit_distance");
        } catch (ConfigurationNotFoundException e) {
            LOGGER.error("ConfigurationNotFoundException " + e);
        }
        return unitType;
    }

    /**
     * Calculates the energy consumption as the sum of energy in all modes * 100 / 3600 divided by the sum of
     * distance in all modes
     *
     * @return the formatted consumption per km or per mile, a zero value with units if the distance is 0
     */
    private String getEnergyConsumption() {
        // Both sums match map keys by substring, so every entry whose key contains "ENERGY" or
        // "DISTANCE" counts, not only the modes shown. For example, an energy sum of 7200 and a
        // distance sum of 40 give 7200 * 100 / 3600 / 40 = 5.0, shown as "5.0 Wh/km".
        double sumEnergy = getSumOfInMode("ENERGY");
        double sumDistance = getSumOfInMode("DISTANCE");
        int unitType = 0;
        try {
            unitType = SettingsProxy.getInstance().getGlobalSettings().getInteger("unit_distance");
        } catch (ConfigurationNotFoundException e) {
            LOGGER.error("ConfigurationNotFoundException " + e);
        }
        // An exact zero distance returns a fixed zero string, because dividing a double by zero
        // would give Infinity or NaN.
        if (sumDistance != 0.0) {
            if (unitType == 1) {
                // In miles mode the summed kilometres are converted first, so the result is energy
                // per mile; the comma replacement keeps the decimal point independent of locale.
                double valueConverted = ConverterUtil.kilometerToMile(sumDistance);
                return String.format("%.1f Wh/mi", sumEnergy * 100 / 3600L / valueConverted).replace(",", ".");
            }
            return String.format("%.1f Wh/km", sumEnergy * 100 / 3600L / sumDistance);
        } else {
            if (unitType == 1) {
                return "0.0 Wh/mi";
            }
            return "0.0 Wh/km";
        }
    }

    /**
     * Adds the numeric value of every entry whose key contains the given text; null responses,
     * failed getString calls and unparseable text contribute nothing. For example, values "10", ""
     * and "5" sum to 15.0.
     */
    private double getSumOfInMode(String unit) {
        double sum = 0;
        for (Map.Entry<String, ComplexResponse> entry : distanceAndEnergyInMode.entrySet()) {
            if (entry.getKey().contains(unit)) {
                if (entry.getValue() != null) {
                    try {
                        sum += Double.parseDouble(entry.getValue().getString());
                    } catch (ComplexResponse.DataAccessException ex) {
                        LOGGER.error("Parsing distance in mode {} response failed", unit, ex);
                    } catch (NumberFormatException nfe) {
                        LOGGER.error("NumberFormatException " + nfe);
                    }
                }
            }
        }
        return sum;
    }

    /**
     * This function is for Reset Statistics button
     */
    public void resetStatistics() {
        // CLASSIC_PLUS systems never reset. Otherwise, after a YES reply, a blank panel is
        // inserted first so the old figures disappear, then the reset command goes to the drive
        // unit, and the statistics are read again from the ECU and inserted. If that reread
        // returns no data, fillStatisticData leaves the blank panel in place.
        if (!bikeIdentification.getSystemType().equals(Constants.SystemType.CLASSIC_PLUS)) {
            int reply = TestableJOptionPane.showConfirmDialog(
                    BUNDLE.getString("EBikeServiceTab.imgbtnClearStatistics.optionPane"),
                    BUNDLE.getString("EBikeServiceTab.imgbtnClearStatistics.toolTipText"), JOptionPane.YES_NO_OPTION);
            if (reply == JOptionPane.YES_OPTION) {
                LOGGER.info("clearStatistics(): Reset statistics Button click");
                pnlStatisticData = new PnTableWithChartImpl(this, true);
                updateStatisticTable();
                communicationManager.getDuCom().resetStatistics();
                // Read statistics after reset
                readStatistics(true);
                updateStatisticTable();
            }
        }
    }

    /**
     * This function resets and clears the old Statistic Table Part inside this Window
     */
    private void resetStatisticsTablePart() {
        // Dropping the map makes the next fillStatisticData call treat the statistics as absent
        // until getData reads them again.
        distanceAndEnergyInMode = null;
        if (!bikeIdentification.getSystemType().equals(Constants.SystemType.CLASSIC_PLUS)) {
            // Like resetStatistics, CLASSIC_PLUS systems keep their current panel.
            pnlStatisticData = new PnTableWithChartImpl(this, true);
            updateStatisticTable();
        }
    }

    private void setEmptyCaptionsAssistenceModes() {
        // Builds captions from the mode language properties only, with no eMTB or consumption
        // rows, and leaves the data panel untouched.
        List<AssistanceMode> assistanceModesList = new ArrayList<>(Arrays.asList(AssistanceMode.getBasicModes()));
        if (bikeIdentification.getHmiIdentification().getComponentType().isNyon()) {
            assistanceModesList.addAll(Arrays.asList(AssistanceMode.getUserModes()));
        }
        pnlStatisticCaption.setTableData(assistanceModesList.stream()
            .map(mode -> BUNDLE.getString(mode.getLanguageProperty()))
            .toArray(String[]::new));
    }

    /**
     * The returned panel is replaced on each fill or reset, so a stored reference can go out of
     * date.
     */
    public PnTableWithChartImpl getPnlStatisticsData() {
        return pnlStatisticData;
    }

    /**
     * Does nothing, so no cyclic refresh happens for this subtab.
     */
    @Override
    public void readAndDisplayCyclicData() {
    }

    @Override
    public void fillTable(boolean readFromEcu) {
        // When the drive unit is not connected the table is left as it is and no data is
        // requested.
        if (bikeIdentification.isDuConnected()) {
            super.fillTable(readFromEcu);
        }
    }

    @Override
    protected Map<String, ComplexResponse> getData(boolean readFromEcu) {
        List<ServiceParameter> parametersToRetrieve;
        // BDU1xx units get the classic request and no statistics. The others get the extended
        // request and read statistics first with the same readFromEcu flag, which updates the
        // statistics panel as a side effect.
        if (ecuIdentification.getComponentType().isBDU1xx()) {
            parametersToRetrieve = buildDuClassicServiceParametersRequest();
        } else {
            parametersToRetrieve = buildDuVictorServiceParametersRequest();
            readStatistics(readFromEcu);
        }

        // A fresh ECU read goes through getCleanServiceParameterBundle, and otherwise stored
        // values come from getServiceParameterBundle.
        if (readFromEcu) {
            parametersToRetrieve.remove(DuServiceParameter.MODEL_NAME);
            return formatDatapoolToTable(serviceParameterDatapool.getCleanServiceParameterBundle(parametersToRetrieve));
        }
        return formatDatapoolToTable(serviceParameterDatapool.getServiceParameterBundle(parametersToRetrieve));
    }

    protected Map<String, ComplexResponse> getDuStatisticData(boolean readFromEcu) {
        // Turbo, sport, tour, eco and off distances and energies plus the eMTB flag are always
        // requested; the four user modes are added only for a Nyon display, matching the modes
        // fillStatisticData lists.
        List<ServiceParameter> parametersToRetrieve = new LinkedList<>();
        parametersToRetrieve.add(DuServiceParameter.EMTB_MODE_CONFIGURED);
        parametersToRetrieve.add(DuServiceParameter.ASSISTANCE_MODE_DISTANCE_TURBO);
        parametersToRetrieve.add(DuServiceParameter.ASSISTANCE_MODE_DISTANCE_SPORT);
        parametersToRetrieve.add(DuServiceParameter.ASSISTANCE_MODE_DISTANCE_TOUR);
        parametersToRetrieve.add(DuServiceParameter.ASSISTANCE_MODE_DISTANCE_ECO);
        parametersToRetrieve.add(DuServiceParameter.ASSISTANCE_MODE_DISTANCE_OFF);
        parametersToRetrieve.add(DuServiceParameter.ASSISTANCE_MODE_ENERGY_TURBO);
        parametersToRetrieve.add(DuServiceParameter.ASSISTANCE_MODE_ENERGY_SPORT);
        parametersToRetrieve.add(DuServiceParameter.ASSISTANCE_MODE_ENERGY_TOUR);
        parametersToRetrieve.add(DuServiceParameter.ASSISTANCE_MODE_ENERGY_ECO);
        parametersToRetrieve.add(DuServiceParameter.ASSISTANCE_MODE_ENERGY_OFF);

        if (bikeIdentification.getHmiIdentification().getComponentType().isNyon()) {
            parametersToRetrieve.add(DuServiceParameter.ASSISTANCE_MODE_DISTANCE_USER1);
            parametersToRetrieve.add(DuServiceParameter.ASSISTANCE_MODE_DISTANCE_USER2);
            parametersToRetrieve.add(DuServiceParameter.ASSISTANCE_MODE_DISTANCE_USER3);
            parametersToRetrieve.add(DuServiceParameter.ASSISTANCE_MODE_DISTANCE_USER4);

            parametersToRetrieve.add(DuServiceParameter.ASSISTANCE_MODE_ENERGY_USER1);
            parametersToRetrieve.add(DuServiceParameter.ASSISTANCE_MODE_ENERGY_USER2);
            parametersToRetrieve.add(DuServiceParameter.ASSISTANCE_MODE_ENERGY_USER3);
            parametersToRetrieve.add(DuServiceParameter.ASSISTANCE_MODE_ENERGY_USER4);
        }

        return formatDatapoolToTable(
            readFromEcu
                ? serviceParameterDatapool.getCleanServiceParameterBundle(parametersToRetrieve)
                : serviceParameterDatapool.getServiceParameterBundle(parametersToRetrieve));
    }

    /**
     * creates Service Parameter response Map to display on Table according to GUI requirements
     *
     * @param inputDatapool responses by service parameter
     * @return map of responses by parameter text
     */
    private Map<String, ComplexResponse> formatDatapoolToTable(Map<ServiceParameter, ComplexResponse> inputDatapool) {
        // Every key is cast to DuServiceParameter, so the input may hold only drive unit
        // parameters; the result is keyed by parameter text, and parameters without a case below
        // pass through unchanged.
        Map<String, ComplexResponse> collectResponse = new HashMap<>();
        for (Map.Entry<ServiceParameter, ComplexResponse> mapEntry : inputDatapool.entrySet()) {
            switch ((DuServiceParameter) mapEntry.getKey()) {
                case SW_VERSION:
                    collectResponse.put(mapEntry.getKey().getText(),
                        formatSwVersionToDisplay(mapEntry.getValue()));
                    break;
                case PART_NUMBER:
                    collectResponse.put(mapEntry.getKey().getText(),
                        formatPartNumberToDisplay(mapEntry.getValue()));
                    break;
                case APPLICATION_ID:
                    // The application ID display also uses the MODEL_NAME response read directly
                    // from the datapool, not from the requested bundle.
                    collectResponse.put(mapEntry.getKey().getText(),
                        CustomizeResponsesForDisplaying.customizeApplicationIdDisplay(mapEntry.getValue(),
                            serviceParameterDatapool.getServiceParameter(DuServiceParameter.MODEL_NAME)));
                    break;
                case MANUFACTURING_DATE:
                    // The manufacturing date is formatted for the current user's level, while the
                    // bike manufacture date below is always formatted at OEM level.
                    collectResponse.put(mapEntry.getKey().getText(),
                        CustomizeResponsesForDisplaying.customizeManufacturingDate(mapEntry.getValue(),
                            I18NUtil.getLocale(), rightsManager.getUserLevel()));
                    break;
                case BIKE_DATE_OF_MANUFACTURE:
                    collectResponse.put(mapEntry.getKey().getText(),
                        CustomizeResponsesForDisplaying.customizeManufacturingDate(mapEntry.getValue(),
                            I18NUtil.getLocale(), UserLevel.OEM));
                    break;
                case LIGHT_SWITCH_STATUS:
                    collectResponse.put(mapEntry.getKey().getText(),
                        CustomizeResponsesForDisplaying.customizeLightSwitchingMode(mapEntry.getValue(), BUNDLE));
                    break;
                case WALK_ASSIST_STATE:
                    collectResponse.put(mapEntry.getKey().getText(),
                        CustomizeResponsesForDisplaying.customizeWalkAssistance(mapEntry.getValue()));
                    break;
                case DRIVE_OFF_STATE:
                    collectResponse.put(mapEntry.getKey().getText(),
                        CustomizeResponsesForDisplaying.customizeDriveOff(mapEntry.getValue()));
                    break;
                case MANIPULATION:
                    collectResponse.put(mapEntry.getKey().getText(),
                        CustomizeResponsesForDisplaying.customizeManipulationDetected(mapEntry.getValue(), BUNDLE));
                    break;
                case DISABLER_FUNCTION_STATUS:
                    collectResponse.put(mapEntry.getKey().getText(),
                        CustomizeResponsesForDisplaying.customizeDisablerFunctionState(mapEntry.getValue(), BUNDLE));
                    break;
                case DISABLER_STATUS:
                    collectResponse.put(mapEntry.getKey().getText(),
                        CustomizeResponsesForDisplaying.customizeDisablerState(mapEntry.getValue(), BUNDLE));
                    break;
                case DISABLER_RECOVERY_IDENTIFIER:
                    // Except on BDU2xx units, the recovery identifier is formatted depending on
                    // the disabler function status held in the datapool; BDU2xx shows the raw
                    // response.
                    if (!ecuIdentification.getComponentType().isBDU2xx()) {
                        collectResponse.put(mapEntry.getKey().getText(),
                            CustomizeResponsesForDisplaying.customizeDisablerIdentNumberDependingOnStatus(
                                mapEntry.getValue(),
                                serviceParameterDatapool
                                    .getServiceParameter(DuServiceParameter.DISABLER_FUNCTION_STATUS)));
                    } else {
                        collectResponse.put(mapEntry.getKey().getText(), mapEntry.getValue());
                    }
                    break;
                case LIGHT_OUTPUT:
                    // The light supply level is formatted with true only for components that are
                    // neither BDU1xx nor BDU2xx.
                    collectResponse.put(mapEntry.getKey().getText(),
                        CustomizeResponsesForDisplaying.customizeLightPowerSupplyLevel(mapEntry.getValue(),
                            !(ecuIdentification.getComponentType().isBDU1xx()
                                ||
                                ecuIdentification.getComponentType().isBDU2xx())));
                    break;
                default:
                    collectResponse.put(mapEntry.getKey().getText(), mapEntry.getValue());
                    break;
            }

        }
        return collectResponse;
    }

    // Some of the Ecu parameter are common to both variants
    private List<ServiceParameter> buildDuCommonServiceParametersRequest() {
        // Returns a new mutable list that the variant builders extend. Non-BDU1xx units always
        // request product line, bike type and application ID, while BDU1xx requests the
        // application ID only in application mode; the block below is also limited to application
        // mode.
        List<ServiceParameter> parametersRequest = new LinkedList<>();
        parametersRequest.add(DuServiceParameter.HW_VERSION);
        parametersRequest.add(DuServiceParameter.SW_VERSION);
        parametersRequest.add(DuServiceParameter.COMPONENT_TYPE);
        if (!ecuIdentification.getComponentType().isBDU1xx()) {
            parametersRequest.add(DuServiceParameter.PRODUCT_LINE);
            parametersRequest.add(DuServiceParameter.BIKE_TYPE);
            parametersRequest.add(DuServiceParameter.APPLICATION_ID);
        } else {
            if (ecuIdentification.isApplication()) {
                parametersRequest.add(DuServiceParameter.APPLICATION_ID);
            }
        }
        if (ecuIdentification.isApplication()) {
            parametersRequest.add(DuServiceParameter.MANUFACTURING_DATE);
            parametersRequest.add(DuServiceParameter.PART_NUMBER);
            parametersRequest.add(DuServiceParameter.SERIAL_NUMBER);
            parametersRequest.add(DuServiceParameter.BIKE_DATE_OF_MANUFACTURE);
            parametersRequest.add(DuServiceParameter.MANUFACTURE_LOCALISATION);
            parametersRequest.add(DuServiceParameter.BIKE_ID);
            parametersRequest.add(DuServiceParameter.LIGHT_SWITCH_STATUS);
            parametersRequest.add(DuServiceParameter.WALK_ASSIST_STATE);
            parametersRequest.add(DuServiceParameter.WHEELSIZE_CIRCUMFERENCE);
            parametersRequest.add(DuServiceParameter.HIGHEST_WHEEL_RATIO);
            parametersRequest.add(DuServiceParameter.LOWEST_WHEEL_RATIO);
            parametersRequest.add(DuServiceParameter.TOT_ACTIVE_OPERATINGTIME_WITH_ASSIST);
            parametersRequest.add(DuServiceParameter.TOT_PASSIVE_OPERATINGTIME_WITHOUT_ASSIST);
            parametersRequest.add(DuServiceParameter.MAX_SPEED_FOR_ASSISTANCE);
        }
        return parametersRequest;
    }

    private List<ServiceParameter> buildDuVictorServiceParametersRequest() {
        // Some parameters are added more than once here, but the bundle comes back as a map keyed
        // by parameter, so each appears at most once in the formatted result.
        List<ServiceParameter> parametersRequest = buildDuCommonServiceParametersRequest();
        if (ecuIdentification.isApplication()) {
            parametersRequest.add(DuServiceParameter.BATTERY_LOCK_KEY_NUMBER);
            parametersRequest.add(DuServiceParameter.PRODUCT_CODE);
            parametersRequest.add(DuServiceParameter.HMI_LESS_SYSTEM);
            parametersRequest.add(DuServiceParameter.WHEELSIZE_CORRECTION);
            parametersRequest.add(DuServiceParameter.LIGHT_OUTPUT);
            parametersRequest.add(DuServiceParameter.DRIVE_OFF_STATE);
            parametersRequest.add(DuServiceParameter.ODOMETER);
            parametersRequest.add(DuServiceParameter.MANIPULATION);
            parametersRequest.add(DuServiceParameter.MANIPULATIONS_NUMBER);
            parametersRequest.add(DuServiceParameter.AUTO_DOWN_SHIFT);
            parametersRequest.add(DuServiceParameter.DEFAULT_GEAR);
            parametersRequest.add(DuServiceParameter.TOT_ACTIVE_OPERATINGTIME_WITH_ASSIST);
            parametersRequest.add(DuServiceParameter.TOT_PASSIVE_OPERATINGTIME_WITHOUT_ASSIST);
            parametersRequest.add(DuServiceParameter.MODEL_YEAR);
            parametersRequest.add(DuServiceParameter.HIGH_POWER_PORT);
            parametersRequest.add(DuServiceParameter.DISABLER_FUNCTION_STATUS);
            parametersRequest.add(DuServiceParameter.DISABLER_STATUS);
            parametersRequest.add(DuServiceParameter.DISABLER_RECOVERY_IDENTIFIER);

            // LIGHT_POWER is requested for every component type except BDU2xx.
            if (!ecuIdentification.getComponentType().isBDU2xx()) {
                parametersRequest.add(DuServiceParameter.LIGHT_POWER);
            }
            parametersRequest.add(DuServiceParameter.WHEELSIZE_CIRCUMFERENCE_CHECKSUM);
            parametersRequest.add(DuServiceParameter.ABS_VARIANT_ID);
            parametersRequest.add(DuServiceParameter.ABS_VARIANT_ID_CHECKSUM);
            parametersRequest.add(DuServiceParameter.AUTO_GEAR);
            parametersRequest.add(DuServiceParameter.AUTO_DOWN_SHIFT);
            parametersRequest.add(DuServiceParameter.DEFAULT_GEAR);
        }
        return parametersRequest;
    }

    private List<ServiceParameter> buildDuClassicServiceParametersRequest() {
        // The classic variant adds three motor and sleep parameters in application mode only.
        List<ServiceParameter> parametersRequest = buildDuCommonServiceParametersRequest();
        if (ecuIdentification.isApplication()) {
            parametersRequest.add(DuServiceParameter.MAX_ALLOWED_MOTOR_POWER);
            parametersRequest.add(DuServiceParameter.MOTOR_GEAR_RATIO);
            parametersRequest.add(DuServiceParameter.START_OF_SLEEP_MODE);

        }
        return parametersRequest;
    }

    @Override
    public synchronized void clear() {
        // Clears the base table state first, then drops the statistics and, except on
        // CLASSIC_PLUS, inserts a blank statistics panel.
        super.clear();
        resetStatisticsTablePart();
    }

    /**
     * Exposes the row index that afterPopulateTable and populateDefaultTable enlarge for the
     * chart.
     */
    public int getRowWithChart() {
        return rowWithChart;
    }
}
