/*
 * Copies battery data between a battery management system and a battery capacity tester, using
 * BctBatteryData as the carrier in both directions. readBatteryData queries the Bms and chooses a
 * first- or second-generation path from the component type it reads.
 * writeBatteryDataToCapacityTester writes a shared block, then a block chosen by the battery type
 * selected on the tester, so the read and write branches are picked independently.
 * readBatteryDataFromCapacityTester reads the stored values back from the tester. Every value
 * travels as a string, and null marks a value that could not be obtained.
 */
package com.valsato.beds.service.communication.impl;

import com.valsato.beds.common.bct.BctBatteryType;
import com.valsato.beds.common.bct.BctResponse;
import com.valsato.beds.service.communication.api.BctOperationAssistent;
import com.valsato.beds.service.communication.impl.bct.BctBatteryData;
import com.valsato.beds.service.ecu.api.Bct;
import com.valsato.beds.service.ecu.api.Bms;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BctOperationAssistentImpl implements BctOperationAssistent {

    /**
     * Log entries appear under the interface's name, not this class's name.
     */
    private static final Logger LOGGER = LoggerFactory
            .getLogger(BctOperationAssistent.class);

    /**
     * Capacity tester that is written to and read back from.
     */
    private final Bct bct;
    /**
     * Battery management system that is the source for readBatteryData.
     */
    private final Bms bms;

    /**
     * The argument order is Bms first, then Bct, the reverse of the field order.
     */
    BctOperationAssistentImpl(Bms bms, Bct bct) {
        this.bct = bct;
        this.bms = bms;
    }

    /**
     * Read out all Battery data from BMS and put them into the BctData instance.
     *
     * @return Battery data
     */
    @Override
    public BctBatteryData readBatteryData() {
        BctBatteryData bctBatteryData = new BctBatteryData();

        // Kept in its own variable because its text also picks the generation branch further down.
        ComplexResponse bmsCompType = bms.readComponentType();
        bctBatteryData.setComponentType(bmsCompType.isPositive() ? bmsCompType.toString() : null);

        ComplexResponse response = bms.readPartNumber();
        bctBatteryData.setPartNumber(response.isPositive() ? response.toString() : null);

        response = bms.readSerialNumberUnformatted();
        bctBatteryData.setSerialNumber(response.isPositive() ? response.toString() : null);

        response = bms.readHardwareVersion();
        bctBatteryData.setHardwareVersion(response.isPositive() ? response.toString() : null);

        // Kept separately because its parsed version is passed to the second-generation path.
        ComplexResponse softwareVersion = bms.readSoftwareVersion();
        bctBatteryData.setSoftwareVersion(softwareVersion.isPositive() ? softwareVersion.toString() : null);

        response = bms.readManufacturingDate();
        bctBatteryData.setManufactureDate(response.isPositive() ? response.toString() : null);
        // The error code list is always set, and is only empty when the error memory read is
        // negative, so writeBatteryCommonData will still write it.
        DtcResponse dtcResponse = bms.readErrorMemory();
        List<String> result = new ArrayList<>();
        if (dtcResponse.isPositive()) {
            dtcResponse.getDtcs().forEach(current -> result.add(current.getHexCode()));
        }
        bctBatteryData.setErrorCodes(result);
        // Local time formatted as year-month-day-hour-minute-second joined by hyphens.
        bctBatteryData.setDateOfMeasurement(LocalDateTime.now().format(DateTimeFormatter
                        .ofPattern("yyyy-MM-dd-HH-mm-ss")));

        // The component type text is parsed here whether or not the read was positive; BBP1xx
        // types take the first-generation path and every other type takes the second.
        if (ComponentType.parse(bmsCompType.toString()).isBBP1xx()) {
            readBatteryGen1Data(bctBatteryData);
        } else {
            // If the software version cannot be parsed, the generation-specific fields stay unset,
            // while the common fields above are already filled.
            try {
                readBatteryGen2Data(bctBatteryData, softwareVersion.getVersion());
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error pasrsing battery software version", ex);
            }
        }

        return bctBatteryData;
    }

    /**
     * Fills voltage, temperature and nominal capacity from named parameters of one composite
     * response, then charge cycles from another. The two try blocks are independent, so a failure
     * in the first does not skip the second. Inside the first block, a missing parameter stops the
     * remaining setters.
     */
    private void readBatteryGen1Data(BctBatteryData bctBatteryData) {
        try {
            ComplexResponse bmsInformation = bms.readBmsInformation();
            bctBatteryData.setInternalVoltage(bmsInformation.getParameterByName("Battery_voltage").getValue());
            bctBatteryData.setCellTemperature(bmsInformation.getParameterByName("Battery_temperature").getValue());
            bctBatteryData.setNominalCapacity(bmsInformation.getParameterByName("Battery_capacity_state").getValue());
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("Error reading the BMS Information.", ex);
        }

        try {
            ComplexResponse bmsLifetimeInfo = bms.readBmsLifetimeInfo();
            bctBatteryData.setNumberOfFullChargeCycles(bmsLifetimeInfo.getParameterByName("Load_cycles").getValue());
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("Error reading the BMS LifeTime Information.", ex);
        }
    }

    /**
     * Reads charge cycles, temperature and voltage for every second-generation battery; the
     * remaining values are read only for newer software.
     */
    private void readBatteryGen2Data(BctBatteryData bctBatteryData, Version bmsSwVer) {

        ComplexResponse response = bms.readLoadCycles();
        bctBatteryData.setNumberOfFullChargeCycles(response.isPositive() ? response.toString() : null);

        response = bms.readBatteryTemperature();
        bctBatteryData.setCellTemperature(response.isPositive() ? response.toString() : null);

        response = bms.readBatteryVoltage();
        bctBatteryData.setInternalVoltage(response.isPositive() ? response.toString() : null);
        if (bmsSwVer.compareTo(new Version(new Integer[]{1, 5, 2, 0})) > 0) {

            response = bms.readNominalCapacity();
            bctBatteryData.setNominalCapacity(response.isPositive() ? response.toString() : null);

            // The cell type read needs the software version.
            response = bms.readCellType(bmsSwVer);
            bctBatteryData.setCellType(response.isPositive() ? response.toString() : null);

            response = bms.readNominalEnergy();
            bctBatteryData.setNominalEnergy(response.isPositive() ? response.toString() : null);

            response = bms.readEndOfDischargeVoltage();
            bctBatteryData.setEndOfDischargeVoltage(response.isPositive() ? response.toString() : null);
        }
    }

    /**
     * Write all Battery data to the Capacity Tester.
     *
     * @param bctBatteryData Battery data.
     * @return Result of the Capacity Tester writing.
     */
    @Override
    public BctResponse writeBatteryDataToCapacityTester(BctBatteryData bctBatteryData) {

        // The common data is written before the type-specific data, and its responses are gathered
        // into the same list.
        List<ComplexResponse> responses = writeBatteryCommonData(bctBatteryData);

        // Evaluate the Battery type selected on the BCT
        BctBatteryType batteryType = bct.getSelectedBattery();

        // Accordingly to the read out battery (gen1 or gen2) write different data
        switch (batteryType) {
            case CLASSIC:
                responses.addAll(writeBatteryGen1Data(bctBatteryData));
                break;
            case VICTOR:
                responses.addAll(writeBatteryGen2Data(bctBatteryData));
                break;
            // For an unknown type only the common data has been written, and the result is judged
            // on those responses alone.
            default:
                LOGGER.error("Read out unknown battery type '{}'", batteryType);
        }

        // Find in complex response list at least one negative answer,
        // return BCT response as not successfully written even if one
        // parameter was a failure from BCT.
        if (!responses.isEmpty()) {
            // All writes have already happened by this point; the first negative response ends the
            // check.
            for (ComplexResponse response : responses) {
                if (response.isNegative()) {
                    return BctResponse.REJECTED;
                }
            }
        }

        // The list always holds at least the nominal capacity write, so OK means that none of the
        // writes was negative.
        return BctResponse.OK;
    }

    /**
     * Writes error codes, component type, measurement time and nominal capacity. Null or empty
     * strings are skipped, but an empty non-null error list is still written.
     */
    private List<ComplexResponse> writeBatteryCommonData(BctBatteryData bctBatteryData) {
        List<ComplexResponse> responses = new ArrayList<>();

        // The error code list is only written when it exists
        List<String> errorList = bctBatteryData.getErrorCodes();
        if (errorList != null) {
            responses.add(bct.writeBatteryErrorCodes(errorList));
        }

        // The component type is written to Battery Capacity tester
        String value = bctBatteryData.getComponentType();
        if (StringUtils.isNotEmpty(value)) {
            responses.add(bct.writeBatteryComponentType(value));
        }

        // The BCT needs date time of the measurement
        value = bctBatteryData.getDateOfMeasurement();
        if (StringUtils.isNotEmpty(value)) {
            responses.add(bct.writeBatteryDateTimeValue(value));
        }

        // The BCT needs nominal capacity of the battery; "0.0" is written when it is unknown
        value = bctBatteryData.getNominalCapacity();
        if (StringUtils.isNotEmpty(value)) {
            responses.add(bct.writeBatteryNominalCapacity(value));
        } else {
            responses.add(bct.writeBatteryNominalCapacity("0.0"));
        }

        return responses;
    }

    /**
     * Uses the first-generation writers; nominal capacity is not written here because the common
     * block already covers it. Cell type, nominal energy and end-of-discharge voltage are never
     * written for this type.
     */
    private List<ComplexResponse> writeBatteryGen1Data(BctBatteryData bctBatteryData) {
        List<ComplexResponse> responses = new ArrayList<>();

        String response = bctBatteryData.getSerialNumber();
        if (StringUtils.isNotEmpty(response)) {
            responses.add(bct.writeBatteryGen1SerialNumber(response));
        }

        // Part Number must be written in HEX form.
        response = bctBatteryData.getPartNumberHex();
        if (StringUtils.isNotEmpty(response)) {
            responses.add(bct.writeBatteryGen1PartNumber(response));
        }

        response = bctBatteryData.getSoftwareVersion();
        if (StringUtils.isNotEmpty(response)) {
            responses.add(bct.writeBatteryGen1SoftwareVersion(response));
        }

        response = bctBatteryData.getHardwareVersion();
        if (StringUtils.isNotEmpty(response)) {
            responses.add(bct.writeBatteryGen1HardwareVersion(response));
        }

        response = bctBatteryData.getManufactureDate();
        if (StringUtils.isNotEmpty(response)) {
            responses.add(bct.writeBatteryGen1ManufactureDate(response));
        }

        // The Internal Voltage and the Temperature are written to the capacity tester together,
        //      only when both are present.
        String responseCellTemp;
        // If either voltage or temperature is missing, neither is written.
        response = bctBatteryData.getInternalVoltage();
        responseCellTemp = bctBatteryData.getCellTemperature();
        if (StringUtils.isNotEmpty(response) && StringUtils.isNotEmpty(responseCellTemp)) {
            responses.add(bct.writeBatteryGen1Information(response, responseCellTemp));
        }

        response = bctBatteryData.getNumberOfFullChargeCycles();
        if (StringUtils.isNotEmpty(response)) {
            responses.add(bct.writeBatteryGen1NumberOfFullChargeCycles(response));
        }

        return responses;
    }

    /**
     * Writes each field on its own. The last three fields are null for batteries with older
     * software and are then skipped.
     */
    private List<ComplexResponse> writeBatteryGen2Data(BctBatteryData bctBatteryData) {
        List<ComplexResponse> responses = new ArrayList<>();

        String response = bctBatteryData.getSerialNumber();
        if (StringUtils.isNotEmpty(response)) {
            responses.add(bct.writeBatterySerialNumber(response));
        }

        // Unlike the first-generation path, the plain part number is used, not its hex form.
        response = bctBatteryData.getPartNumber();
        if (StringUtils.isNotEmpty(response)) {
            responses.add(bct.writeBatteryPartNumber(response));
        }

        response = bctBatteryData.getSoftwareVersion();
        if (StringUtils.isNotEmpty(response)) {
            responses.add(bct.writeBatterySoftwareVersion(response));
        }

        response = bctBatteryData.getHardwareVersion();
        if (StringUtils.isNotEmpty(response)) {
            responses.add(bct.writeBatteryHardwareVersion(response));
        }

        response = bctBatteryData.getManufactureDate();
        if (StringUtils.isNotEmpty(response)) {
            responses.add(bct.writeBatteryManufactureDate(response));
        }

        response = bctBatteryData.getCellTemperature();
        if (StringUtils.isNotEmpty(response)) {
            responses.add(bct.writeBatteryCellTemperature(response));
        }

        response = bctBatteryData.getNumberOfFullChargeCycles();
        if (StringUtils.isNotEmpty(response)) {
            responses.add(bct.writeBatteryNumbersOfChargeCycles(response));
        }

        response = bctBatteryData.getInternalVoltage();
        if (StringUtils.isNotEmpty(response)) {
            responses.add(bct.writeBatteryInternalVoltage(response));
        }

        response = bctBatteryData.getCellType();
        if (StringUtils.isNotEmpty(response)) {
            responses.add(bct.writeBatteryCellType(response));
        }

        response = bctBatteryData.getEndOfDischargeVoltage();
        if (StringUtils.isNotEmpty(response)) {
            responses.add(bct.writeBatteryEndOfDischargeVoltage(response));
        }

        response = bctBatteryData.getNominalEnergy();
        if (StringUtils.isNotEmpty(response)) {
            responses.add(bct.writeBatteryNominalEnergy(response));
        }

        return responses;
    }

    /**
     * Read out all available data of the battery from BCT and write them to BctData instance.
     *
     * @return Battery data.
     */
    @Override
    public BctBatteryData readBatteryDataFromCapacityTester() {
        // Each positive response becomes the field's text and every other response becomes null.
        // End-of-discharge voltage is not read here, while measured energy is set only here.
        BctBatteryData bctBatteryData = new BctBatteryData();

        ComplexResponse response = bct.readBatteryComponentType();
        bctBatteryData.setComponentType(response.isPositive() ? response.toString() : null);

        response = bct.readBatteryPartNumber();
        bctBatteryData.setPartNumber(response.isPositive() ? response.toString() : null);

        response = bct.readBatterySerialNumber();
        bctBatteryData.setSerialNumber(response.isPositive() ? response.toString() : null);

        response = bct.readBatteryHardwareVersion();
        bctBatteryData.setHardwareVersion(response.isPositive() ? response.toString() : null);

        response = bct.readBatterySoftwareVersion();
        bctBatteryData.setSoftwareVersion(response.isPositive() ? response.toString() : null);

        // The manufacture date is taken as a Date instead of text and rewritten as zero-padded
        // year-month-day.
        response = bct.readBatteryManufactureDate();
        try {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(response.getDate());
            // Calendar months count from zero, hence the +1; March has month index 2 and becomes
            // "03".
            bctBatteryData.setManufactureDate(String.format("%04d-%02d-%02d", calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("Parsing battery manufacture date failed", ex);
            bctBatteryData.setManufactureDate(null);
        }

        response = bct.readBatteryCellTemperature();
        bctBatteryData.setCellTemperature(response.isPositive() ? response.toString() : null);

        response = bct.readBatteryNumberOfChargeCycles();
        bctBatteryData.setNumberOfFullChargeCycles(response.isPositive() ? response.toString() : null);

        response = bct.readBatteryNominalCapacity();
        bctBatteryData.setNominalCapacity(response.isPositive() ? response.toString() : null);

        // Set straight from the tester, with no positive check.
        bctBatteryData.setErrorCodes(bct.readBatteryErrorCodes());

        // The measurement time is taken from the tester's present date and time.
        response = bct.readPresentDateTime();
        bctBatteryData.setDateOfMeasurement(response.isPositive() ? response.toString() : null);

        response = bct.readBatteryInternalVoltage();
        bctBatteryData.setInternalVoltage(response.isPositive() ? response.toString() : null);

        response = bct.readBatteryNominalEnergy();
        bctBatteryData.setNominalEnergy(response.isPositive() ? response.toString() : null);

        response = bct.readBatteryCellType();
        bctBatteryData.setCellType(response.isPositive() ? response.toString() : null);

        response = bct.readMeasuredBatteryEnergy();
        bctBatteryData.setMeasuredEnergy(response.isPositive() ? response.toString() : null);

        return bctBatteryData;
    }
}
