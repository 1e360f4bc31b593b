package com.valsato.beds.service.ecu.impl.bms;

import com.valsato.dart2.framework.util.Version;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.utils.Helper;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.common.configuration.Parameter;
import com.valsato.ebike.common.util.SerialNumberHelper;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BmsVictor extends AbstractBms {

    private static final Logger LOGGER = LoggerFactory.getLogger(BmsVictor.class);

    /**
     * Constructor for {@link BmsVictor}.
     *
     * @param boschServer  bosch server
     * @param batteryNoBMS battery number
     */
    BmsVictor(BoschServerAPI boschServer, int batteryNoBMS) {
        // Battery number 2 selects the 0x24/0x25 pair, and every other number falls back to
        // 0x22/0x23. The name is "BBP" plus the number, e.g. "BBP2".
        super(boschServer, "BBP" + batteryNoBMS, (batteryNoBMS == 2 ? (short) 0x24 : (short) 0x22), (batteryNoBMS == 2 ? (short) 0x25 : (short) 0x23), (short) 0x5D);
    }

    /**
     * A {@link #readComponentType()} shall be used to read the battery variant of the BMS.
     *
     * @return The result of the service execution as {@link ComplexResponse}
     */
    public ComplexResponse readComponentType() {
        return readSingleParameter("BMS_BatteryVariant_Read", "BatteryVariant");
    }

    public ComplexResponse readHardwareVersion() {
        return readVersionVictor("BMS_HW_Version_Read");
    }

    public ComplexResponse readHardwareVariant() {
        return readSingleParameter("BMS_HW_Variant_Read", "Hardware_Variant");
    }

    @Override
    public ComplexResponse readSoftwareVersion() {
        return readVersionVictor("BMS_SW_Version_Read");
    }

    public ComplexResponse readSoftwareVariant() {
        return readSingleParameter("BMS_SW_Variant_Read", "Software_Variant");
    }

    public ComplexResponse readSerialNumberFormatted(Version bmsSwVersion) {
        ComplexResponse response = null;
        // The label service is used only for versions strictly above 1.7.1.0. A null version
        // always takes the fallback.
        if (bmsSwVersion != null && bmsSwVersion.compareTo(new Version(new Integer[] {1, 7, 1, 0})) > 0) {
            response = readSingleParameter("BMS_SerialNumberLabel_Read", "SerialNumberLabel");
        }
        // Falls back to the unformatted serial number when the label was not read, was negative,
        // is blank or consists only of zeros (e.g. "0000").
        if (response == null || response.isNegative() || StringUtils.isBlank(response.toString()) || response.toString().matches("[0]+")) {
            response = readSerialNumberFormatted();
        }
        return response;
    }

    public ComplexResponse readSerialNumberFormatted() {
        ComplexResponse response = readSerialNumberUnformatted();
        if (response.isPositive()) {
            // Only a positive unformatted reply is reformatted. Negative replies pass through
            // unchanged.
            return new ComplexResponse(SerialNumberHelper.getSerialnumberBaPaVictor(response.toString()));
        }
        return response;
    }

    public ComplexResponse readSerialNumberUnformatted() {
        ComplexResponse response = readSingleParameter("BMS_SerialNumber_Read", "SerialNumber");
        if (response.isPositive()) {
            // Surrounding whitespace is trimmed only from positive replies. Negative ones pass
            // through unchanged.
            return new ComplexResponse(response.toString().trim());
        }
        return response;
    }

    public ComplexResponse readProductCode() {
        return readSingleParameter("BMS_BoschProductCode_Read", "BMS_Bosch_Product_Code");
    }

    /**
     * A {@link #readPartNumber()} shall be used to read the part number string of the BMS.
     * The twelve digit part number is read first; if it is not valid, the fallback service is used.
     *
     * @return The result of the service execution as {@link ComplexResponse}
     */
    public ComplexResponse readPartNumber() {
        ComplexResponse response = readPartNumberTwelveDigit();
        // A negative reply or a value rejected by the twelve-digit check both lead to the older
        // part number service.
        if (response.isNegative() || !check12DigitPartNumberValid(response.toString())) {
            LOGGER.info("Use the fallback and proven read part number service");
            response = readPartNumberServiceFallback();
        }
        return response;
    }

    private ComplexResponse readPartNumberServiceFallback() {
        ComplexResponse response = readSingleParameter("BMS_PartNumber_Read", "PartNumber");
        if (response.isPositive()) {
            // Surrounding whitespace is trimmed only from positive replies.
            return new ComplexResponse(response.toString().trim());
        }
        return response;
    }

    private ComplexResponse readPartNumberTwelveDigit() {
        return readSingleParameter("BMS_PartNumber12Digits_Read", "PartNumber12Digits");
    }

    public ComplexResponse deactivateBattery() {
        return writeSingleParameter("BMS_BatteryDeactivation_Write", "BatteryDeactivation", "TRUE");
    }

    /**
     * A {@link #readNominalCapacity()} shall be used to read the nominal capacity [Ah] of the BMS.
     *
     * @return The result of the service execution as {@link ComplexResponse}
     */
    public ComplexResponse readNominalCapacity() {
        return readSingleParameter("BMS_BatteryNominalCapacity_Read", "BatteryNominalCapacity");
    }

    /**
     * A {@link #readNominalEnergy()} shall be used to read the nominal energy [Wh] of the BMS.
     *
     * @return The result of the service execution as {@link ComplexResponse}
     */
    public ComplexResponse readNominalEnergy() {
        return readSingleParameter("BMS_NominalEnergyMarketingValue_Read", "NominalEnergyMarketingValue");
    }

    public ComplexResponse readRemainingCapacity() {
        return readSingleParameter("BMS_RemainingCapacity_Read", "RemainingCapacity");
    }

    public ComplexResponse readInternalResistance() {
        return readSingleParameter("BMS_InternalResistance_Read", "InternalResistance");
    }

    /* capacity measurement section */

    public ComplexResponse readDateOfMeasurement() {
        return readDate("BMS_MeasuredCapacityDate_Read", "Year", "Month", "Day");
    }

    public ComplexResponse readMinPackTemperature() {
        return readSingleParameter("BMS_MinPackTemperature_Read", "MinPackTemperature");
    }

    public ComplexResponse readBalanceDurationTotal(Version bmsSwVersion) {
        if (bmsSwVersion != null && bmsSwVersion.compareTo(new Version(new Integer[] {1, 9, 4, 4})) >= 0) {
            return readSingleParameter("BMS_BalanceDurationTotal_Read", "BalanceDurationTotal");
        }
        return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
    }

    public ComplexResponse readVoltageCellDebalanceMax(Version bmsSwVersion) {
        if (bmsSwVersion != null && bmsSwVersion.compareTo(new Version(new Integer[] {1, 9, 4, 4})) >= 0) {
            return readSingleParameter("Snapshot_AFEC_getVoltageCellDebalanceMax_Read", "VoltageCellDebalanceMax");
        }
        return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
    }

    /* BatteryData section */

    /**
     * Read maximum possible current of the battery.
     * <br>
     * Sends out the service BMS_EOL_MaxChargeCurrentMarketingValue_Read.
     *
     * @return the Response.
     */
    public ComplexResponse readMaxPossibleCurrentOfBattery() {
        final String MAX_CHARGE_CURRENT_MARKETING_VALUE = "MaxChargeCurrentMarketingValue";
        ComplexResponse response = readSingleParameter("BMS_EOL_MaxChargeCurrentMarketingValue_Read", MAX_CHARGE_CURRENT_MARKETING_VALUE);
        if (response.isPositive()) {
            try {
                double value = Double.parseDouble(response.toString());
                // Formats with one decimal using the default locale, so the separator may be a
                // comma. A BigDecimal rounds half up, e.g. "3.25" gives "3.3" and "12" gives
                // "12.0".
                return new ComplexResponse(String.format("%.1f", BigDecimal.valueOf(value)));
            } catch (NumberFormatException ex) {
                LOGGER.warn("Parsing failed!", ex);
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
            }
        }
        return response;
    }

    public ComplexResponse readManufacturingDate() {
        return readDate("BMS_ManufacturingDate_Read", "Year", "Month", "Day");
    }

    public ComplexResponse readBatteryVoltage() {
        return readSingleParameter("BMS_InternalBatteryVoltage_Read", "InternalBatteryVoltage");
    }

    public ComplexResponse readBatteryTemperature() {
        return readSingleParameter("BMS_PackTemperature_Read", "PackTemperature");
    }

    public ComplexResponse readBatteryChargeState(Version bmsSwVersion) {
        ComplexResponse stateOfCharge;
        // External state of charge is used only above 1.8.0.0. A null version reads the plain SOC
        // parameter.
        if (bmsSwVersion != null && bmsSwVersion.compareTo(new Version(new Integer[] {1, 8, 0, 0})) > 0) {
            stateOfCharge = readSingleParameter("BMS_externalStateOfCharge_Read", "ExternalStateOfCharge");
        } else {
            stateOfCharge = readSingleParameter("BMS_StateOfCharge_Read", "SOC");
        }
        return stateOfCharge;
    }

    public ComplexResponse readMaxTemperature() {
        return readSingleParameter("BMS_MaxPackTemperature_Read", "MaxPackTemperature");
    }

    /**
     * A {@link #readDurationInThermalProtection()} shall be used to read the thermal protection duration of the battery pack.
     *
     * @return The result of the service execution as {@link ComplexResponse}
     */
    public ComplexResponse readDurationInThermalProtection() {
        return readSingleParameter("BMS_PackThermalProtectionDuration_Read", "PackThermalProtectionDuration");
    }

    /**
     * A {@link #readBatteryCode(Version)} could be used to read the entire battery code.
     * <ul>
     *     <li>
     *         For software versions above {@literal 01.07.01.00} the number of blocks that make up the component code
     *         is read via the service BMS_StatisticComponentCodeBlockCount_Read. Then the blocks are read one after
     *         the other via the service BMS_StatisticComponentCode_Start, starting at the first block with the number 0.
     *     </li>
     *     <li>
     *         Otherwise the service BMS_BatteryCode_Read is executed three times.
     *     </li>
     * </ul>
     *
     * @param bmsSwVersion the version of the BMS SW
     * @return The battery code as concatenated string.
     */
    public ComplexResponse readBatteryCode(Version bmsSwVersion) {
        ComplexResponse batteryCode;
        // Block-wise reading is used only for versions strictly above 1.7.1.0. A null version uses
        // the three-read variant.
        if (bmsSwVersion != null && bmsSwVersion.compareTo(new Version(new Integer[] {1, 7, 1, 0})) > 0) {
            batteryCode = readBatteryCodeMY18();
        } else {
            batteryCode = readBatteryCode();
        }
        return batteryCode;
    }

    private ComplexResponse readBatteryCode() {
        StringBuilder batteryCode = new StringBuilder();
        final int MAX_NUMBER_BLOCKS = 3;
        for (int i = 0; i < MAX_NUMBER_BLOCKS; i++) {
            ComplexResponse response = readSingleParameter("BMS_BatteryCode_Read", "BatteryCode");
            // The same service is called three times without a block number. The first
            // non-positive reply is returned as-is and partial blocks are dropped.
            if (!response.isPositive()) {
                LOGGER.warn("Error reading battery code. At least one of the code blocks could not be read.");
                return response;
            }
            batteryCode.append(response.toString());
        }
        return new ComplexResponse(batteryCode.toString());
    }

    private ComplexResponse readBatteryCodeMY18() {
        // read number of blocks
        ComplexResponse response = readSingleParameter("BMS_StatisticComponentCodeBlockCount_Read", "StatisticComponentCodeBlockCount");
        if (response.isPositive()) {
            int blockCount;
            try {
                // A block count of zero or less skips the loop and returns just "0x".
                blockCount = Integer.parseInt(response.toString());
            } catch (NumberFormatException ex) {
                LOGGER.error("Parsing of the battery code block count was not possible '{}'", response, ex);
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
            }

            Parameter blockNoParameter = new Parameter("BlockNumber", "0");
            Parameter privacyParameter = new Parameter("PrivacyStatisticBlock", "TRUE");

            List<Parameter> txParameterList = new ArrayList<>();
            txParameterList.add(blockNoParameter);
            txParameterList.add(privacyParameter);

            StringBuilder batteryCode = new StringBuilder();
            batteryCode.append("0x");
            for (int i = 0; i < blockCount; i++) {
                // update block number
                blockNoParameter = new Parameter("BlockNumber", String.valueOf(i));
                // The block number must stay at index 0 and the privacy flag at index 1. Replacing
                // index 0 keeps that order for every request.
                txParameterList.remove(0);
                txParameterList.add(0, blockNoParameter);

                // read battery code block via service
                ComplexResponse resp = executeDiagService("BMS_StatisticComponentCode_Start", txParameterList);
                if (!resp.isPositive()) {
                    LOGGER.warn("Error reading statistic component code. At least one of the code blocks could not be read.");
                    // Any failed block discards the blocks already read and yields UNSPECIFIED,
                    // not the service's own negative response.
                    return new ComplexResponse(NegativeResponse.UNSPECIFIED);
                }
                try {
                    // Each block value loses its first two characters before it is appended,
                    // because the builder already starts with a single "0x". For example, blocks
                    // "0xAB" and "0xCD" give "0xABCD". A block whose parameter cannot be accessed
                    // is logged and left out, and reading continues with the next block.
                    batteryCode.append(resp.getParameterByName("StatisticComponentCode").getValue().substring(2));
                } catch (ComplexResponse.DataAccessException ex) {
                    LOGGER.error("Error getting response parameter value from {}", response, ex);
                }
            }
            return new ComplexResponse(batteryCode.toString());
        }
        LOGGER.warn("Error reading battery code. The number of the code blocks could not be read.");
        return response;
    }

    public ComplexResponse readBatteryDeactivationState() {
        return readSingleParameter("BMS_BatteryDeactivation_Read", "BatteryDeactivation");
    }

    /**
     * A {@link #readProvidedChargeTotal(Version)} shall be used to read charged energy Amperhours [Ah] of the BMS.
     *
     * @param bmsSwVersion the version of the BMS SW
     * @return The result of the service execution as {@link ComplexResponse}
     */
    public ComplexResponse readProvidedChargeTotal(Version bmsSwVersion) {
        String serviceName;
        // The V2 service is used only for versions strictly above 1.7.9.0.
        if (bmsSwVersion != null && bmsSwVersion.compareTo(new Version(new Integer[] {1, 7, 9, 0})) > 0) {
            serviceName = "BMS_ProvidedChargeTotalV2_Read";
        } else {
            serviceName = "BMS_ProvidedChargeTotal_Read";
        }
        return readSingleParameter(serviceName, "ProvidedChargeTotal");
    }

    public ComplexResponse readCellType(Version bmsSwVersion) {
        if (bmsSwVersion != null && bmsSwVersion.compareTo(new Version(new Integer[] {1, 5, 2, 0})) > 0) {
            // read data by identifier 0x022E
            byte[] txPdu = new byte[] {34, 2, 46};
            byte[] rxPdu = comCtrl.transmitPdu(txPdu);
            // A positive reply carries the response byte and the two identifier bytes first, so
            // index 3 is the first data byte. The length check guards that index. The byte is
            // returned as two hex digits, e.g. 0x0A gives "0A".
            if (Helper.isPositiveResponse(txPdu, rxPdu) && rxPdu.length > 3) {
                return new ComplexResponse(String.format("%02X", rxPdu[3]));
            } else {
                return complexResponseFromNegativeResponsePdu(rxPdu);
            }
        }
        return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
    }

    public ComplexResponse readEndOfDischargeVoltage() {
        return readSingleParameter("BMS_EndOfDischargeVoltage_Read", "EndOfDischargeVoltage");
    }

    public ComplexResponse readMinBatteryVoltage(Version bmsSwVersion) {
        if (bmsSwVersion != null && bmsSwVersion.compareTo(new Version(new Integer[] {1, 5, 2, 0})) > 0) {
            return readSingleParameter("BMS_FIELD_MinCellVoltagePowerCycle_Read_1", "MinCellVoltagePowerCycle");
        }
        return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
    }

    public ComplexResponse writeBctSerialNumber(String bctSerialNr) {
        // Null, empty and whitespace-only input all return PARAMETER_OUT_OF_RANGE without a write.
        if (StringUtils.isNotBlank(bctSerialNr)) {
            LOGGER.debug("Write the BCT serial number {} to the BMS", bctSerialNr);

            ComplexResponse response = writeSingleParameter("BMS_BctSerialNumber_Write", "BctSerialNumber", bctSerialNr);
            // On success a fixed text is returned instead of the write response. Any failure
            // becomes UNSPECIFIED.
            return response.isPositive() ?
                    new ComplexResponse("Geil, läuft!") :
                    new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
        LOGGER.warn("BCT serial number could not be written to BMS, because it's null");
        return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
    }

    /**
     * Write the BCT sw version in the BMS. The version will be split into the four values major, minor, bugfix and internal.
     * The parameter bctSwVerStr should follow the format: major.minor.bugfix.internal
     *
     * @param bctSwVerStr - The BCT sw version, which will be written to the BMS.
     * @return {@link ComplexResponse} which either contains an error, or the response of the write service
     */
    public ComplexResponse writeBctSwVersion(String bctSwVerStr) {
        if (StringUtils.isNotBlank(bctSwVerStr)) {
            LOGGER.debug("Write the BCT sw version {} to the BMS", bctSwVerStr);
            try {
                Version bctSwVer = Version.parse(bctSwVerStr);
                return writeMultipleParameter("BMS_BctSwVersion_Write",
                        new String[] {"Major", "Minor", "Bugfix", "Internal"},
                        new String[] {bctSwVer.getMAJOR().toString(), bctSwVer.getMINOR().toString(),
                                bctSwVer.getBUILD().toString(), bctSwVer.getINTERNAL().toString()});
            } catch (IOException | NumberFormatException ex) {
                LOGGER.warn("Error parsing BCT sw version {}", bctSwVerStr, ex);
            }
        }
        LOGGER.warn("BCT sw version could not be written to BMS, because it's unvalid");
        return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
    }

    public ComplexResponse writeBctCurrentDate() {
        // The date comes from the host's default time zone. It is written to the measured capacity
        // date service that readDateOfMeasurement reads back.
        LocalDate date = LocalDate.now(ZoneId.systemDefault());

        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("Day", String.valueOf(date.getDayOfMonth())));
        parameters.add(new Parameter("Month", String.valueOf(date.getMonthValue())));
        parameters.add(new Parameter("Year", String.valueOf(date.getYear())));
        return executeDiagService("BMS_MeasuredCapacityDate_Write", parameters);
    }

    public ComplexResponse startShowCurrentIdentityOnLEDs() {
        return executeDiagService("BMS_ShowCurrentIdentityOnLEDs_Start");
    }

    public ComplexResponse stopShowCurrentIdentityOnLEDs() {
        return executeDiagService("BMS_ShowCurrentIdentityOnLEDs_Stop");
    }

    public ComplexResponse readLoadCycles() {
        ComplexResponse response = readSingleParameter("BMS_ChargeCycleCountOffBike_Read", "ChargeCycleCountOffBike");
        if (response.isPositive()) {
            try {
                float offBike = Float.parseFloat(response.toString());
                // The response is reassigned before the second parse, so the error log shows
                // whichever reply failed to parse. A negative on-bike reply is returned unchanged.
                response = readSingleParameter("BMS_ChargeCycleCountOnBike_Read", "ChargeCycleCountOnBike");
                if (response.isPositive()) {
                    float onBike = Float.parseFloat(response.toString());
                    float loadCycles = offBike + onBike;
                    // Rounds the summed cycles to one decimal. For example, 120.34 + 5.42 = 125.76
                    // becomes 1257.6, which rounds to 1258 and is divided by 10 to give 125.8.
                    float roundedLc = (float) Math.round(10 * loadCycles) / 10;
                    response = new ComplexResponse(String.valueOf(roundedLc));
                }
            } catch (NumberFormatException e) {
                LOGGER.error("Error parsing loading cycle response '{}'", response.toString(), e);
                response = new ComplexResponse(NegativeResponse.UNSPECIFIED);
            }
        }
        return response;
    }

    public ComplexResponse controlBatteryBehaviorWithChargerStart() {
        return executeDiagService("BMS_ControlBatteryBehaviorWithCharger_Start");
    }

    public Constants.EcuMode readEcuState() {
        return readEcuStateVictor("BMS_getContext_Read");
    }

    /**
     * A {@link #readStatisticComponentCodeBlockCount()} shall be used to read the number of statistic component code blocks.
     * For details of use see {@link #readStatisticComponentCodeBlocks(int)}.
     *
     * @return The result of the service execution as {@link ComplexResponse}
     */
    public ComplexResponse readStatisticComponentCodeBlockCount() {
        return readSingleParameter("BMS_StatisticComponentCodeBlockCount_Read", "StatisticComponentCodeBlockCount");
    }

    /**
     * A {@link #readStatisticComponentCodeBlocks(int)} shall be used to read one block of the statistic component code.
     * <br>
     * The number of blocks that make up the component code is read via the service
     * {@link #readStatisticComponentCodeBlockCount()}.<br>
     * The block is read with {@code PrivacyStatisticBlock=FALSE} and {@code BlockNumber=block}.
     *
     * @param block The number of the block to read. The first block has the number 0.
     * @return The block value as plain String
     */
    public ComplexResponse readStatisticComponentCodeBlocks(int block) {
        // Here the privacy flag is FALSE, whereas the block loop in readBatteryCodeMY18 sends
        // TRUE. The value is returned unchanged, prefix included.
        ComplexResponse response = writeMultipleParameter("BMS_StatisticComponentCode_Start", new String[] {"PrivacyStatisticBlock", "BlockNumber"},
                new String[] {"FALSE", String.valueOf(block)});
        if (response.isPositive()) {
            try {
                return new ComplexResponse(response.getParameterByName("StatisticComponentCode").getValue());
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error getting response parameter value from {}", response, ex);
                return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
            }
        }
        return response;
    }

    public ComplexResponse readSoftwareVersionFbl() {
        return readVersionFromEeprom(71);
    }

    public ComplexResponse readHardwareVersionFbl() {
        return readVersionFromEeprom(70);
    }

    public ComplexResponse readSoftwareVariantFbl() {
        return readParameterFbl(73, "BMS_SW_Variant_Read", "Software_Variant", "1");
    }

    public ComplexResponse readHardwareVariantFbl() {
        return readParameterFbl(72, "BMS_HW_Variant_Read", "Hardware_Variant", null);
    }

    public ComplexResponse readComponentTypeFbl() {
        return readParameterFbl(79, "BMS_BatteryVariant_Read", "BatteryVariant", null);
    }

    @Override
    public ComplexResponse executeSecurityAccess(Constants.AccessLevel level) {
        // Levels not listed keep slot 0x00. IBD and OEM share slot 0x01. A null level throws a
        // NullPointerException at the switch.
        int keySlot = 0x00;
        switch (level) {
            case LEVEL_0:
                keySlot = 0x17;
                break;
            case IBD:
                keySlot = 0x01;
                break;
            case OEM:
                keySlot = 0x01;
                break;
            default:
                break;
        }
        return executeSecurityAccessVictor(level, keySlot);
    }

    ComplexResponse readIsSampleSoftware() {
        return readSingleParameter("BMS_isSampleSoftware_Read", "isSampleSoftware");
    }
}
