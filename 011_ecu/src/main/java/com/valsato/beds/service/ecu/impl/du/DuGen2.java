/*
 * Wraps the diagnostic services of a drive unit ECU behind typed read and write methods. Most
 * methods pass a fixed service name and parameter name to a helper inherited from AbstractEcu,
 * then return the ComplexResponse as is or rework a positive result by trimming, hex/ASCII
 * conversion, date assembly or unit scaling. In most paths a negative response is returned
 * unchanged. A few operations chain calls: the serial number read tries a label service first and
 * falls back, and the light mode write stores the capability before the switching flags. The Fbl
 * methods read through EEPROM identifiers or readParameterFbl instead of the named services.
 */
package com.valsato.beds.service.ecu.impl.du;

import com.valsato.beds.service.ecu.impl.AbstractEcu;
import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.dart2.framework.util.ByteArrayConverterUtil;
import com.valsato.dart2.framework.util.Version;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.diagserver.utils.Helper;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.common.configuration.Parameter;
import com.valsato.ebike.common.util.ConverterUtils;
import com.valsato.ebike.common.util.SerialNumberHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Implements methods specific for the DU component.
 */
public class DuGen2 extends AbstractEcu {

    private static final Logger LOGGER = LoggerFactory.getLogger(DuGen2.class);

    /**
     * Text values of the LightCapability parameter. The read and write light mode methods both
     * compare against and write these exact strings, so they must match what the ECU reports.
     */
    static final String VICTOR_LIGHTMODE_NO_LIGHT_SUPPORT = "no light support";
    static final String VICTOR_LIGHTMODE_LIGHT_CAN_BE_TURNED_ON = "light can be turned on";

    /**
     * Text values of the AutoSwitching and DriverSwitchingAllowed flags. They are compared with
     * equals, so the match is case-sensitive, and any other value counts as false.
     */
    static final String VICTOR_LIGHTSWITCHING_TRUE = "TRUE";
    static final String VICTOR_LIGHTSWITCHING_FALSE = "FALSE";

    /**
     * Package-private, so instances are created from within this package. All addressing and
     * protocol data is passed straight to AbstractEcu.
     */
    DuGen2(final BoschServerAPI boschServer, String ecuName, ComCtrl.PROTOCOL protocol, short txId, short rxId, short functionalTxId) {
        super(boschServer, ecuName, protocol, txId, rxId, functionalTxId);
    }

    /**
     * Version reads use readVersionVictor rather than readSingleParameter, so any parsing of the
     * version is done by that inherited helper.
     */
    public ComplexResponse readHardwareVersion() {
        final ComplexResponse complexResponse = readVersionVictor("DU_HW_Version_Read");
        return complexResponse;
    }

    @Override
    public ComplexResponse readSoftwareVersion() {
        final ComplexResponse complexResponse = readVersionVictor("DU_SW_Version_Read");
        return complexResponse;
    }

    public ComplexResponse readHardwareVariant() {
        return readSingleParameter("DU_HW_Variant_Read", "DuHardwareVariant");
    }

    public ComplexResponse readSoftwareVariant() {
        return readSingleParameter("DU_SW_Variant_Read", "DuSoftwareVariant");
    }

    public ComplexResponse readComponentType() {
        return readSingleParameter("DU_Conf_ComponentType_Read_1", "DuComponentType");
    }

    public ComplexResponse readSerialNumberFormatted(Version duSwVersion, ComponentType compType) {
        if ((duSwVersion != null) && ((compType.isBDU2xx() && (duSwVersion.compareTo(new Version(new Integer[]{1, 7, 0, 0})) > 0))
                || (compType.isBDU3xx() && (duSwVersion.compareTo(new Version(new Integer[]{1, 0, 1, 0})) > 0))
                || compType.isBDU4xx())) {

            // A positive label is accepted only if it is not blank and not made only of zeros. For
            // example, "000000" falls through to the legacy serial number read below.
            final ComplexResponse response = readSerialNumberFormattedMY19();
            if (response.isPositive() && StringUtils.isNotBlank(response.toString())
                    && !response.toString().matches("[0]+")) {
                return response;
            }
        }
        return readSerialNumberFormatted();
    }

    /**
     * Reads the raw serial number, trims it and hands it to SerialNumberHelper for formatting.
     * Negative responses skip formatting.
     */
    public ComplexResponse readSerialNumberFormatted() {
        final ComplexResponse response = readSingleParameter("DU_BoschDuSerialNumber_Read", "BoschDuSerialNumber");
        if (response.isPositive()) {
            return new ComplexResponse(
                    SerialNumberHelper.getSerialnumberDuVictor(response.toString().trim()));
        } else {
            return response;
        }
    }

    /**
     * Reads the serial number label parameter as is, with no trimming or formatting. It is used
     * only by the version-dependent overload above.
     */
    private ComplexResponse readSerialNumberFormattedMY19() {

        return readSingleParameter("DU_BoschDuSerialNumberLabel_Read",
                "BoschDuSerialNumberLabel");

    }

    /**
     * The part number comes back padded, so a positive value is trimmed before it is wrapped in a
     * new response.
     */
    public ComplexResponse readPartNumber() {
        final ComplexResponse response = readSingleParameter("DU_Conf_BoschDuPartNumber_Read_1",
                "BoschDuPartNumber");
        if (response.isPositive()) {
            return new ComplexResponse(response.toString().trim());
        } else {
            return response;
        }
    }

    public ComplexResponse readProductLine() {
        return readSingleParameter("DU_ProductLine_Read", "ProductLine");
    }

    public ComplexResponse readBikeType() {
        return readSingleParameter("DU_BikeType_Read", "BikeType");
    }

    public ComplexResponse readMaxSpeedForAssistance() {
        return readSingleParameter("DU_Conf_MaxSpeedForAssistance_Read", "MaxSpeedForAssistance");
    }

    public ComplexResponse readIbdConfigurationRights() {
        return readSingleParameter("DU_OEM_IbdConfigurationRights_Read", "ConfigurationRights");
    }

    /**
     * The ECU can report the model year as the single character "<". A positive response equal to
     * exactly "<" is replaced with "< MY17". Every other value, and any negative response, is
     * returned as read.
     */
    public ComplexResponse readModelYear() {
        ComplexResponse readSingleParameter = readSingleParameter("DU_ModelYear_Read", "ModelYear");
        if (readSingleParameter.isPositive() && StringUtils.equals(readSingleParameter.toString(), "<")) {
            readSingleParameter = new ComplexResponse("< MY17");
        }
        return readSingleParameter;
    }

    public ComplexResponse readMinGearRatio() {
        return readSingleParameter("DU_Conf_MinChainring2RearWheelRatio_Read", "MinChainring2RearWheelRatio");
    }

    /**
     * The value must parse as a double, otherwise UNSPECIFIED is returned without contacting the
     * ECU. For example, "2.5" is written and "abc" is rejected. The same rule guards
     * writeMaxGearRatio.
     */
    public ComplexResponse writeMinGearRatio(String minGearRatio) {
        if (ConverterUtils.isDouble(minGearRatio)) {
            return writeSingleParameter("DU_Conf_MinChainring2RearWheelRatio_Write", "MinChainring2RearWheelRatio",
                    minGearRatio);
        }
        return new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    public ComplexResponse readMaxGearRatio() {
        return readSingleParameter("DU_Conf_MaxChainring2RearWheelRatio_Read", "MaxChainring2RearWheelRatio");
    }

    public ComplexResponse writeMaxGearRatio(String maxGearRatio) {
        if (ConverterUtils.isDouble(maxGearRatio)) {
            return writeSingleParameter("DU_Conf_MaxChainring2RearWheelRatio_Write", "MaxChainring2RearWheelRatio",
                    maxGearRatio);
        }
        return new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    public ComplexResponse readWheelSize() {
        return readSingleParameter("DU_Conf_OemWheelCircumference_Read", "OemWheelCircumference");
    }

    /**
     * Unlike the gear ratios, the circumference must parse as an integer, so "2200" is written
     * while "2200.5" is rejected locally with UNSPECIFIED.
     */
    public ComplexResponse writeWheelSize(String wheelSize) {
        if (ConverterUtils.isInteger(wheelSize)) {
            return writeSingleParameter("DU_Conf_OemWheelCircumference_Write", "OemWheelCircumference", wheelSize);
        }
        return new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    public ComplexResponse readWheelSizeCorrection() {
        return readSingleParameter("DU_USER_UserWheelCircumference_Read", "UserWheelCircumference");
    }

    /**
     * No local validation here; the string is passed straight to the ECU service, and any range
     * checking happens there.
     */
    public ComplexResponse writeWheelSizeCorrection(final String value) {
        return writeSingleParameter("DU_USER_UserWheelCircumference_Write", "UserWheelCircumference", value);
    }

    /**
     * The application id arrives as ASCII and is converted to a null-terminated string by
     * ConverterUtil before it is returned.
     */
    public ComplexResponse readApplicationId() {
        final ComplexResponse response = readSingleParameter("DU_Conf_OemBikeApplId_Read_1", "Bike_Appl_ID");
        if (response.isPositive()) {
            return new ComplexResponse(ConverterUtil.asciiToNullTerminatedString(response.toString()));
        } else {
            return response;
        }
    }

    public ComplexResponse readBikeId() {
        final ComplexResponse response = readSingleParameter("DU_Conf_OemBikeIdNumber_Read_1", "Bike_ID_Number");
        if (response.isPositive()) {
            return new ComplexResponse(response.toString().trim());
        } else {
            return response;
        }
    }

    public ComplexResponse writeBikeId(final String value) {
        return writeSingleParameter("DU_Conf_OemBikeIdNumber_Write_1", "Bike_ID_Number", value);
    }

    /**
     * Date reads and writes use the inherited readDate/writeDate helpers with the year, month and
     * day parameter names in that order. This and readBikeManufacturingDate share parameter names
     * but read different services.
     */
    public ComplexResponse readManufacturingDate() {
        return readDate("DU_BoschManufacturingDate_Read", "Manufacturing_year", "Manufacturing_month",
                "Manufacturing_day");
    }

    public ComplexResponse readBikeManufacturingDate() {
        return readDate("DU_Conf_OemBikeManufacturingDate_Read_1", "Manufacturing_year", "Manufacturing_month",
                "Manufacturing_day");
    }

    public ComplexResponse writeBikeManufacturingDate(final String value) {
        return writeDate("DU_Conf_OemBikeManufacturingDate_Write_1", "Manufacturing_year", "Manufacturing_month",
                "Manufacturing_day", value);
    }

    public ComplexResponse readBikeManufactureLocation() {
        final ComplexResponse response = readSingleParameter("DU_Conf_OemManufacturingLocation_Read_1",
                "OemManufacturingLocation");
        if (response.isPositive()) {
            return new ComplexResponse(response.toString().trim());
        } else {
            return response;
        }
    }

    public ComplexResponse writeBikeManufactureLocation(final String value) {
        return writeSingleParameter("DU_Conf_OemManufacturingLocation_Write_1", "OemManufacturingLocation", value);
    }

    public ComplexResponse readAutoDownShiftActive() {
        return readSingleParameter("DU_IBD_AutoDownShiftActive_Read", "AutoDownShiftActive");
    }

    public ComplexResponse readDefaultStartGear() {
        return readSingleParameter("DU_IBD_DefaultStartGear_Read", "DU_DefaultStartGear");
    }

    public ComplexResponse writeDefaultStartGear(final String value) {
        return writeSingleParameter("DU_IBD_DefaultStartGear_Write", "DU_DefaultStartGear", value);
    }

    public ComplexResponse readWalkAssistEnable() {
        return readSingleParameter("DU_Conf_WalkAssistEnable_Read", "WalkAssist");
    }

    public ComplexResponse writeWalkAssistEnable(final String value) {
        return writeSingleParameter("DU_Conf_WalkAssistEnable_Write", "WalkAssist", value);
    }

    public ComplexResponse readDriveOffEnable() {
        return readSingleParameter("DU_Conf_DriveOffEnable_Read", "DriveOffEnable");
    }

    /**
     * The key number is stored as hex. A positive value is trimmed and converted back to ASCII,
     * which mirrors writeBatteryLockKeyNumber.
     */
    public ComplexResponse readBatteryLockKeyNumber() {
        final ComplexResponse response = readSingleParameter("DU_IBD_BatteryLockKeyNumber_Read", "BatteryLockKeyNumber");
        if (response.isPositive()) {
            return new ComplexResponse(ConverterUtil.hexToASCII(response.toString().trim()));
        } else {
            return response;
        }
    }

    /**
     * Converts the ASCII input to hex with ConverterUtil.asciiToHex and the fixed argument 31
     * before writing. readBatteryLockKeyNumber reverses this conversion.
     */
    public ComplexResponse writeBatteryLockKeyNumber(final String value) {
        return writeSingleParameter("DU_IBD_BatteryLockKeyNumber_Write", "BatteryLockKeyNumber",
                ConverterUtil.asciiToHex(value, 31));
    }

    public ComplexResponse readLightPowerSupplyLevel() {
        return readSingleParameter("DU_Conf_LightPowerSupplyLevel_Read", "LightPowerSupplyLevel");
    }

    public ComplexResponse writeLightPowerSupplyLevel(final String value) {
        return writeSingleParameter("DU_Conf_LightPowerSupplyLevel_Write", "LightPowerSupplyLevel", value);
    }

    /**
     * Runs the read service without input parameters. A positive reply with year, month, day and
     * odometer is reshaped by processServiceConfigurationResponse into date and odometer.
     */
    public ComplexResponse readServiceIntervalDueData() {
        final ComplexResponse response = executeDiagService("DU_IBD_ServiceIntervalDueData_Read");
        if (response.isPositive()) {
            return processServiceConfigurationResponse(response);
        } else {
            return response;
        }
    }

    /**
     * History entries are fetched by starting a routine with the index as its input parameter, so
     * writeSingleParameter is used even though this is a read. The reply has the same shape as the
     * due data and is reshaped the same way.
     */
    public ComplexResponse readServiceHistoryByIndex(final String index) {
        final ComplexResponse response = writeSingleParameter("DU_ReadServiceHistoryByIndex_Start", "index", index);
        if (response.isPositive()) {
            return processServiceConfigurationResponse(response);
        } else {
            return response;
        }
    }

    /**
     * Joins the year, month and day into one date string with ConverterUtil and copies the
     * odometer unchanged. The result holds exactly two parameters, "date" and "odometer". A
     * missing parameter, or a date the converter rejects by returning null, yields
     * PARAMETER_OUT_OF_RANGE and is logged.
     */
    private ComplexResponse processServiceConfigurationResponse(final ComplexResponse response) {
        try {
            final String year = response.getParameterByName("year").getValue();
            final String month = response.getParameterByName("month").getValue();
            final String day = response.getParameterByName("day").getValue();
            final String odometer = response.getParameterByName("odometer").getValue();
            final String date = ConverterUtil.dateArrayToDateString(new String[]{year, month, day});
            if (date == null) {
                LOGGER.error("Error parsing date from {}", response);
                return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
            }
            final List<Parameter> parameter = new ArrayList<>();
            parameter.add(new Parameter("date", date));
            parameter.add(new Parameter("odometer", odometer));
            return new ComplexResponse(parameter);
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("Error getting response parameter value from {}", response, ex);
            return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
        }
    }

    public ComplexResponse writeServiceIntervalDueData(final String date, final String mileage) {
        return writeServiceConfigurationParameters("DU_IBD_ServiceIntervalDueData_Write", date, mileage);
    }

    public ComplexResponse writeNewServiceHistoryEntry(final String date, final String mileage) {
        return writeServiceConfigurationParameters("DU_NewServiceHistoryEntry_Start", date, mileage);
    }

    /**
     * Shared by the due data write and the new history entry. The date string must split into
     * exactly three parts, and the mileage must not be blank. Otherwise UNSPECIFIED is returned
     * and nothing is sent. The parts are sent in the converter's order under the year, month and
     * day names, followed by odometer.
     */
    private ComplexResponse writeServiceConfigurationParameters(final String serviceName, final String date,
                                                                final String mileage) {
        final String[] dateParts = ConverterUtil.dateStringToDateArray(date);
        if ((dateParts != null) && (dateParts.length == 3) && StringUtils.isNotBlank(mileage)) {
            return writeMultipleParameter(serviceName, new String[]{"year", "month", "day", "odometer"},
                    new String[]{dateParts[0], dateParts[1], dateParts[2], mileage});
        } else {
            return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    public ComplexResponse readOdometer() {
        return readSingleParameter("DU_FIELD_Odometer_Read", "Odometer");
    }

    public ComplexResponse readTotalMotorOnTime() {
        return readSingleParameter("DU_FIELD_TotalMotorOnTime_Read", "TotalMotorOnTime");
    }

    public ComplexResponse readTotalPowerOnTime() {
        return readSingleParameter("DU_FIELD_TotalPowerOnTime_Read", "TotalPowerOnTime");
    }

    public ComplexResponse readDisplayValueMaxSpeed() {
        return readSingleParameter("DU_OEM_DisplayValueMaxSpeed_Read", "DisplayValueMaxSpeed");
    }

    public ComplexResponse readProductCode() {
        return readSingleParameter("DU_BoschProductCode_Read", "DU_Bosch_Product_Code");
    }

    public ComplexResponse readAssistanceWithoutHmiPossible() {
        return readSingleParameter("DU_Conf_AssistanceWithoutHmiPossible_Read", "AssistanceWithoutHmiPossible");
    }

    public ComplexResponse readManipulationDetected() {
        return readSingleParameter("DU_FIELD_ManipulationDetected_Read", "ManipulationDetected");
    }

    public ComplexResponse readManipulationsNumber() {
        return readSingleParameter("DU_FIELD_DetectedManipulationsCounter_Read", "DetectedManipulationsCounter");
    }

    public ComplexResponse readEmtbModeConfigured() {
        return readSingleParameter("DU_Conf_EmtbModeConfigured_Read", "EmtbModeConfigured");
    }

    /**
     * Starts the reset routine with no parameters and returns its response directly.
     */
    public ComplexResponse resetStatistics() {
        return executeDiagService("DU_ResetAllStatistics_Start");
    }

    /**
     * Reads distances for the modes from AssistanceMode.getBasicModes; the user-defined variant
     * below differs only in the mode list.
     */
    Map<AssistanceMode, ComplexResponse> readDistanceInAssistanceModes() {
        return getDistanceForAssistanceModes(AssistanceMode.getBasicModes());
    }

    Map<AssistanceMode, ComplexResponse> readDistanceInUserDefinedAssistanceModes() {
        return getDistanceForAssistanceModes(AssistanceMode.getUserModes());
    }

    /**
     * Sends one ECU request per mode. A failing mode puts its negative response into the map and
     * does not stop the remaining modes. EnumMap iterates in the enum's declaration order,
     * whatever the order of the given array.
     */
    private Map<AssistanceMode, ComplexResponse> getDistanceForAssistanceModes(final AssistanceMode[] nodes) {
        final Map<AssistanceMode, ComplexResponse> result = new EnumMap<>(AssistanceMode.class);
        for (final AssistanceMode assistanceNode : nodes) {
            result.put(assistanceNode, readDistanceInMode(assistanceNode.getModeServiceName()));
        }
        return result;
    }

    /**
     * Service and parameter names are built from the mode's service name; a mode name "X" gives
     * service "DU_IBD_DistanceInX_Read" and parameter "DistanceInX". The OFF mode keeps that
     * service name but reads the parameter "Distance" (matched case-insensitively).
     */
    private ComplexResponse readDistanceInMode(final String mode) {
        final String serviceName = "DU_IBD_DistanceIn" + mode + "_Read";
        String parameterName = "DistanceIn" + mode;

        if (AssistanceMode.OFF.getModeServiceName().equalsIgnoreCase(mode)) {
            parameterName = "Distance";
        }
        final ComplexResponse response = readSingleParameter(serviceName, parameterName);
        if (response.isPositive()) {
            try {
                // The raw value is divided by 1000 and formatted with one decimal, so 12345
                // becomes "12.3". String.format follows the default locale and may produce a
                // comma, which is replaced with a dot. A non-numeric value yields UNSPECIFIED.
                final double distanceInKm = Double.parseDouble(response.toString()) / 1000;
                return new ComplexResponse(String.format("%.1f", distanceInKm).replace(",", "."));
            } catch (final NumberFormatException ex) {
                LOGGER.error("Failed to parse '{}'", response.toString(), ex);
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
            }
        }
        return response;
    }

    Map<AssistanceMode, ComplexResponse> readEnergyInAssistanceModes() {
        return getEnergyForAssistanceModes(AssistanceMode.getBasicModes());
    }

    Map<AssistanceMode, ComplexResponse> readEnergyInUserDefinedAssistanceModes() {
        return getEnergyForAssistanceModes(AssistanceMode.getUserModes());
    }

    /**
     * Same per-mode loop as the distance map. Energy values are returned as read, with no scaling
     * or formatting.
     */
    private Map<AssistanceMode, ComplexResponse> getEnergyForAssistanceModes(final AssistanceMode[] nodes) {
        final Map<AssistanceMode, ComplexResponse> result = new EnumMap<>(AssistanceMode.class);
        for (final AssistanceMode assistanceNode : nodes) {
            result.put(assistanceNode, readEnergyInMode(assistanceNode.getModeServiceName()));
        }
        return result;
    }

    /**
     * Uses the same naming scheme as readDistanceInMode, and OFF maps to the parameter "Energy".
     */
    private ComplexResponse readEnergyInMode(final String mode) {
        final String serviceName = "DU_IBD_EnergyIn" + mode + "_Read";
        String parameterName = "EnergyIn" + mode;

        if (AssistanceMode.OFF.getModeServiceName().equalsIgnoreCase(mode)) {
            parameterName = "Energy";
        }

        return readSingleParameter(serviceName, parameterName);
    }

    /**
     * The capability read comes first, and a negative result ends the method before the switching
     * flags are read. The result is "Bike light switchable" only if the capability is "light can
     * be turned on", auto switching is FALSE and driver switching is TRUE. It is "Bike light
     * permanently on" only with that capability, auto TRUE and driver FALSE. Every other
     * combination, including both flags TRUE, gives "Bike light disabled".
     */
    public ComplexResponse readLightSwitchingMode() {
        final ComplexResponse lightCapabilityResponse = readSingleParameter("DU_Conf_LightMode_Read_1",
                "LightCapability");
        if (lightCapabilityResponse.isNegative())
            return lightCapabilityResponse;

        final ComplexResponse response = executeDiagService("DU_IBD_BikeLightSwitching_Read");
        if (response.isNegative()) {
            return response;
        } else {
            final boolean bAutoSwitching;
            final boolean bSwitchingAllowed;
            try {
                bAutoSwitching = VICTOR_LIGHTSWITCHING_TRUE
                        .equals(response.getParameterByName("AutoSwitching").getValue());
                bSwitchingAllowed = VICTOR_LIGHTSWITCHING_TRUE
                        .equals(response.getParameterByName("DriverSwitchingAllowed").getValue());
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error getting response parameter value from {}", response, ex);
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
            }
            if (VICTOR_LIGHTMODE_LIGHT_CAN_BE_TURNED_ON.equals(lightCapabilityResponse.toString())) {
                if (!bAutoSwitching && bSwitchingAllowed) {
                    return new ComplexResponse("Bike light switchable");
                } else if (bAutoSwitching && !bSwitchingAllowed) {
                    return new ComplexResponse("Bike light permanently on");
                }
            }
            return new ComplexResponse("Bike light disabled");
        }
    }

    /**
     * Accepts the three strings that readLightSwitchingMode returns, so a read value can be
     * written back. Any other non-null string falls to the default branch and disables the light.
     * A null mode throws NullPointerException, because switching on a null String does.
     */
    public ComplexResponse writeLightSwitchingMode(final String mode) {
        final String autoSwitching;
        final String switchingAllowed;
        final String lightMode;
        switch (mode) {
            case "Bike light switchable":
                autoSwitching = VICTOR_LIGHTSWITCHING_FALSE;
                switchingAllowed = VICTOR_LIGHTSWITCHING_TRUE;
                lightMode = VICTOR_LIGHTMODE_LIGHT_CAN_BE_TURNED_ON;
                break;
            case "Bike light permanently on":
                autoSwitching = VICTOR_LIGHTSWITCHING_TRUE;
                switchingAllowed = VICTOR_LIGHTSWITCHING_FALSE;
                lightMode = VICTOR_LIGHTMODE_LIGHT_CAN_BE_TURNED_ON;
                break;
            default:
                autoSwitching = VICTOR_LIGHTSWITCHING_FALSE;
                switchingAllowed = VICTOR_LIGHTSWITCHING_FALSE;
                lightMode = VICTOR_LIGHTMODE_NO_LIGHT_SUPPORT;
                break;
        }

        // The capability is written first, and the switching flags are written only if that write
        // succeeded. If the second write fails, its negative response is returned even though the
        // capability has already been written.
        ComplexResponse response = writeSingleParameter("DU_Conf_LightMode_Write_1", "LightCapability",
                lightMode);
        if (response.isPositive()) {
            response = writeMultipleParameter("DU_IBD_BikeLightSwitching_Write",
                    new String[]{"AutoSwitching", "DriverSwitchingAllowed"},
                    new String[]{autoSwitching, switchingAllowed});
        }
        return response;
    }

    /**
     * The code and its check pattern are read together in one service, and the write sends both in
     * one request. The pair is passed through unchanged; any check is left to the ECU.
     */
    public ComplexResponse readAbsVariantCodeWithChecksum() {
        return readMultipleParameter("DU_Conf_AbsVariantCode_Read", "AbsVariantCode", "AbsVariantCodeCheckPattern");
    }

    public ComplexResponse writeAbsVariantCodeWithChecksum(final String code, final String checksum) {
        return writeMultipleParameter("DU_Conf_AbsVariantCode_Write", new String[]{"AbsVariantCode", "AbsVariantCodeCheckPattern"}, new String[]{code, checksum});
    }

    /**
     * The wheel circumference is read here together with its check pattern.
     * writeWheelSizeWithChecksum sends both values in one request, with no local check on either.
     */
    public ComplexResponse readWheelSizeWithChecksum() {
        return readMultipleParameter("DU_Conf_OemWheelCircumferenceWithCheckPattern_Read",
                "OemWheelCircumference", "OemWheelCircumferenceCheckPattern");
    }

    public ComplexResponse writeWheelSizeWithChecksum(final String size, final String checksum) {
        return writeMultipleParameter("DU_Conf_OemWheelCircumferenceWithCheckPattern_Write",
                new String[]{"OemWheelCircumference", "OemWheelCircumferenceCheckPattern"},
                new String[]{size, checksum});
    }

    /**
     * Unlike the other reads, this returns the EcuMode that readEcuStateVictor derives from the
     * context service, not a ComplexResponse.
     */
    public Constants.EcuMode readEcuState() {
        return readEcuStateVictor("DU_getContext_Read");
    }

    public ComplexResponse readStatisticComponentCodeBlockCount() {
        return readSingleParameter("DU_StatisticComponentCodeBlockCount_Read", "StatisticComponentCodeBlockCount");
    }

    /**
     * Each block is fetched by starting a routine with PrivacyStatisticBlock set to "FALSE" and
     * the requested block number. The block count is available from
     * readStatisticComponentCodeBlockCount. A positive reply without StatisticComponentCode yields
     * PARAMETER_OUT_OF_RANGE.
     */
    public ComplexResponse readStatisticComponentCodeBlocks(final int block) {
        final ComplexResponse response = writeMultipleParameter("DU_StatisticComponentCode_Start",
                new String[] {"PrivacyStatisticBlock", "BlockNumber"}, new String[] {"FALSE", String.valueOf(block)});
        if (response.isPositive()) {
            try {
                final Parameter parameter = response.getParameterByName("StatisticComponentCode");
                return new ComplexResponse(parameter.getValue());
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error getting response parameter value from {}", response, ex);
                return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
            }
        } else {
            return response;
        }
    }

    public ComplexResponse readGearPropertiesReceivingState() {
        return readSingleParameter("DU_GearPropertiesReceived_Read", "GearPropertiesReceived");
    }

    /**
     * The Fbl reads use EEPROM identifiers instead of the named services. Versions go through
     * readVersionFromEeprom; the other values go through readParameterFbl, which also gets the
     * matching service and parameter names.
     */
    public ComplexResponse readSoftwareVersionFbl() {
        return readVersionFromEeprom(0x33);
    }

    public ComplexResponse readSoftwareVariantFbl() {
        return readParameterFbl(0x34, "DU_SW_Variant_Read", "DuSoftwareVariant", null);
    }

    public ComplexResponse readHardwareVersionFbl() {
        return readVersionFromEeprom(0x36);
    }

    public ComplexResponse readHardwareVariantFbl() {
        return readParameterFbl(0x37, "DU_HW_Variant_Read", "DuHardwareVariant", null);
    }

    public ComplexResponse readComponentTypeFbl() {
        return readParameterFbl(0x2E, "DU_Conf_ComponentType_Read_1", "DuComponentType", null);
    }

    public ComplexResponse readBikeTypeFbl() {
        return readParameterFbl(0x4C, "DU_BikeType_Read", "BikeType", null);
    }

    public ComplexResponse readProductLineFbl() {
        return readParameterFbl(0x8D, "DU_ProductLine_Read", "ProductLine", null);
    }

    /**
     * A null or negative EEPROM reply becomes UNSPECIFIED. Otherwise the bytes are decoded as
     * ASCII and trimmed.
     */
    public ComplexResponse readApplicationIdFbl() {
        final byte[] pduRX = readEEPROM(0x38);

        if (pduRX != null && !Helper.isNegativeResponse(pduRX)) {
            return new ComplexResponse(ByteArrayConverterUtil.byteArrayToASCII(pduRX).trim());
        } else {
            return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    /**
     * Picks the key slot for the access level: LEVEL_0 uses slot 22, and IBD and OEM both use slot
     * 0. Any other level throws UnsupportedOperationException before any request is sent.
     */
    public ComplexResponse executeSecurityAccess(final Constants.AccessLevel level) {
        final int keySlot;
        switch (level) {
            case LEVEL_0:
                keySlot = 22;
                break;
            case IBD:
                keySlot = 0;
                break;
            case OEM:
                keySlot = 0;
                break;
            default:
                throw new UnsupportedOperationException("AccessLevel '" + level + "' not supported");
        }
        return executeSecurityAccessVictor(level, keySlot);
    }

}
