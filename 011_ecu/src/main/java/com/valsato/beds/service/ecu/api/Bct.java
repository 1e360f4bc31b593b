package com.valsato.beds.service.ecu.api;

import com.valsato.beds.common.bct.BctBatteryType;
import com.valsato.beds.common.bct.BctError;
import com.valsato.beds.common.bct.BctResponse;
import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.common.bct.BctTestProgress;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.util.List;

/**
 * Interface for BCT.
 */
public interface Bct extends Ecu {
    /**
     * Expected operating mode value for the discharge-for-stocking procedure that startDischarge
     * and stopDischarge control. An equals check against it is case-sensitive, so the underscores
     * and upper case must be kept.
     */
    String VALUE_MODE_DISCHARGE = "DISCHARGE_FOR_STOCKING";

    /**
     * Expected operating mode value for the measurement procedure that startMeasurement and
     * stopMeasurement control. Like the discharge value, it must match exactly, including case.
     */
    String VALUE_MODE_MEASUREMENT = "MEASUREMENT";

    /**
     * Reads the software version in FBL.
     *
     * @return software version in FBL.
     */
    ComplexResponse readSoftwareVersionFbl();

    /**
     * Reads the software version in source code.
     *
     * @return software version in source code.
     */
    ComplexResponse readSoftwareVersionInSourceCode();

    /**
     * Reads the hardware version in FBL.
     *
     * @return hardware version in FBL.
     */
    ComplexResponse readHardwareVersionFbl();

    /**
     * Reads the serial number in FBL.
     *
     * @return serial number in FBL.
     */
    ComplexResponse readSerialNumberFbl();

    /**
     * Reads the part number in FBL.
     *
     * @return part number in FBL.
     */
    ComplexResponse readPartNumberFbl();

    /**
     * Reads the operating state of BCT.
     *
     * @return operating state of BCT.
     */
    BctState readOperatingState();

    /**
     * Reads the operating mode of BCT.
     *
     * @param temperatureUnit Temperature unit: Kelvin or Celsius.
     * @return operating mode of BCT.
     */
    ComplexResponse readOperatingMode(String temperatureUnit);

    /**
     * Selects a battery for test.
     *
     * @param batteryType Type of the battery.
     */
    BctResponse selectBattery(BctBatteryType batteryType);

    /**
     * Returns the selected battery type.
     *
     * @return battery type.
     */
    BctBatteryType getSelectedBattery();

    /**
     * Starts the battery measurement procedure.
     *
     * @param temperatureUnit Temperature unit: Kelvin or Celsius.
     * @return Status of the operation.
     */
    BctResponse startMeasurement(String temperatureUnit);

    /**
     * Stops the battery measurement procedure.
     *
     * @return Status of the operation.
     */
    BctResponse stopMeasurement();

    /**
     * Starts the battery discharge procedure.
     *
     * @param temperatureUnit Temperature unit: Kelvin or Celsius.
     * @return Status of the operation.
     */
    BctResponse startDischarge(String temperatureUnit);

    /**
     * Stops the battery discharge procedure.
     *
     * @return Status of the operation.
     */
    BctResponse stopDischarge();

    /**
     * Reads the progress of the measurement.
     *
     * @return progress of measurement [%] and its remaining time [s].
     */
    BctTestProgress getMeasurementProgress();

    /**
     * Reads the last regulatory error.
     *
     * @return last error of BCT.
     */
    BctError getLastError();

    /**
     * Confirms measurement finish.
     *
     * @return Status of the operation.
     */
    BctResponse confirmMeasurementFinished();

    /**
     * Confirms measurement stop.
     *
     * @return Status of the operation.
     */
    BctResponse confirmMeasurementStopped();

    /**
     * Confirms measurement error.
     *
     * @return Status of the operation.
     */
    BctResponse confirmMeasurementError();

    /**
     * Reads the number of charging cycles of BCT.
     *
     * @return Number of charging cycles of BCT.
     */
    ComplexResponse readBatteryNumberOfChargeCycles();

    /**
     * Reads the manufacture date of BCT.
     *
     * @return manufacture date of BCT.
     */
    ComplexResponse readBatteryManufactureDate();

    /**
     * Reads the battery nominal capacity.
     *
     * @return battery nominal capacity.
     */
    ComplexResponse readBatteryNominalCapacity();

    /**
     * Reads the energy measured.
     *
     * @return energy measured.
     */
    ComplexResponse readMeasuredBatteryEnergy();

    /**
     * Reads the total operation time of BCT.
     *
     * @return total operation time of BCT.
     */
    ComplexResponse readTotalOperationTime();

    /**
     * Reads the number of discharges.
     *
     * @return number of discharges.
     */
    ComplexResponse readNumberOfDischarges();

    /**
     * Reads the number of measurements.
     *
     * @return number of measurements.
     */
    ComplexResponse readNumberOfMeasurements();

    /**
     * Reads the maximum external current that has occurred in BCT.
     *
     * @return maximum external current value and its timestamp.
     */
    ComplexResponse readMaxExternalCurrentLifetime();

    /**
     * Reads the minimum external current that has occurred in BCT.
     *
     * @return minimum external current value and its timestamp.
     */
    ComplexResponse readMinExternalCurrentLifetime();

    /**
     * Reads the maximum external voltage that has occurred in BCT.
     *
     * @return maximum external voltage value and its timestamp.
     */
    ComplexResponse readMaxExternalVoltageLifetime();

    /**
     * Reads the maximal voltage of fan that has occurred in BCT.
     *
     * @return maximal voltage of fan value and its timestamp.
     */
    ComplexResponse readMaxFanVoltageLifetime();

    /**
     * Reads the maximum internal current that has occurred in BCT.
     *
     * @return maximum internal current value and its timestamp.
     */
    ComplexResponse readMaxInternalCurrentLifetime();

    /**
     * Reads the minimum internal current that has occurred in BCT.
     *
     * @return minimum internal current value and its timestamp.
     */
    ComplexResponse readMinInternalCurrentLifetime();

    /**
     * Reads the maximum temperature measured by sensor 1 that has occurred in BCT.
     *
     * @return maximum temperature measured by sensor 1 value and its timestamp.
     */
    ComplexResponse readMaxTempLifeTimeSensor1();

    /**
     * Reads the minimum temperature measured by sensor 1 that has occurred in BCT.
     *
     * @return minimum temperature measured by sensor 1 value and its timestamp.
     */
    ComplexResponse readMinTempLifeTimeSensor1();

    /**
     * Reads the maximum temperature measured by sensor 2 that has occurred in BCT.
     *
     * @return maximum temperature measured by sensor 2 value and its timestamp.
     */
    ComplexResponse readMaxTempLifeTimeSensor2();

    /**
     * Reads the minimum temperature measured by sensor 2 that has occurred in BCT.
     *
     * @return minimum temperature measured by sensor 2 value and its timestamp.
     */
    ComplexResponse readMinTempLifeTimeSensor2();

    /**
     * Reads the minimal start of discharge voltage that has occurred in BCT.
     *
     * @return minimal start of discharge voltage value and its timestamp.
     */
    ComplexResponse readMinimalStartOfDischargeVoltage();

    /**
     * Reads the component type of the battery that is connected to BCT.
     *
     * @return component type of the connected battery.
     */
    ComplexResponse readBatteryComponentType();

    /**
     * Reads the software version of the battery that is connected to BCT.
     *
     * @return software version of the connected battery.
     */
    ComplexResponse readBatterySoftwareVersion();

    /**
     * Reads the serial number of the battery that is connected to BCT.
     *
     * @return serial number of the connected battery.
     */
    ComplexResponse readBatterySerialNumber();

    /**
     * Reads the hardware version of the battery that is connected to BCT.
     *
     * @return hardware version of the connected battery.
     */
    ComplexResponse readBatteryHardwareVersion();

    /**
     * Reads the cell temperature of the battery that is connected to BCT.
     *
     * @return cell temperature of the connected battery.
     */
    ComplexResponse readBatteryCellTemperature();

    /**
     * Reads the internal voltage of the battery that is connected to BCT.
     *
     * @return internal voltage of the connected battery.
     */
    ComplexResponse readBatteryInternalVoltage();

    /**
     * Reads the nominal energy of the battery that is connected to BCT.
     *
     * @return nominal energy of the connected battery.
     */
    ComplexResponse readBatteryNominalEnergy();

    /**
     * Reads the present date and time of the battery that is connected to BCT.
     *
     * @return present date and time of the connected battery.
     */
    ComplexResponse readPresentDateTime();

    /**
     * Reads the part number of the battery that is connected to BCT.
     *
     * @return part number of the connected battery.
     */
    ComplexResponse readBatteryPartNumber();

    /**
     * Reads the array of error codes of the battery that is connected to BCT.
     *
     * @return array of error codes stored in the battery.
     */
    List<String> readBatteryErrorCodes();

    /**
     * Reads the cell type of the battery that is connected to BCT.
     *
     * @return cell type of the connected battery.
     */
    ComplexResponse readBatteryCellType();

    /**
     * Writes the supplied serial number for a Gen 1 battery.
     *
     * @param value Defined serial number of the Gen 1 battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatteryGen1SerialNumber(String value);

    /**
     * Writes the supplied software version for a Gen 1 battery.
     *
     * @param value Defined software version of the Gen 1 battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatteryGen1SoftwareVersion(String value);

    /**
     * Writes the supplied hardware version for a Gen 1 battery.
     *
     * @param value Defined hardware version of the Gen 1 battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatteryGen1HardwareVersion(String value);

    /**
     * Writes the supplied manufacture date for a Gen 1 battery.
     *
     * @param value Defined manufacture date of the Gen 1 battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatteryGen1ManufactureDate(String value);

    /**
     * Writes data identifiers to the battery.
     *
     * @param numberOfFullCycles number of full cycles
     * @param nextCheckedCycle   next checked cycle
     * @return Status of the operation and its feedback.
     */
    ComplexResponse writeBatteryGen1Information(String numberOfFullCycles, String nextCheckedCycle);

    /**
     * Writes an array of supplied error codes for the battery.
     *
     * @param errorCodes Defined array of error codes of the connected battery.
     * @return Status of the operation and its feedback.
     */
    ComplexResponse writeBatteryErrorCodes(List<String> errorCodes);

    /**
     * Writes the supplied part number for a Gen 1 battery.
     *
     * @param value Defined part number of the Gen 1 battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatteryGen1PartNumber(String value);

    /**
     * Writes the supplied nominal energy for the connected battery.
     *
     * @param value Defined nominal energy of the connected battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatteryNominalEnergy(String value);

    /**
     * Writes the supplied nominal capacity for the connected battery.
     *
     * @param value Defined nominal capacity of the connected battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatteryNominalCapacity(String value);

    /**
     * Writes the supplied serial number for the connected battery.
     *
     * @param value Defined serial number of the connected battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatterySerialNumber(String value);

    /**
     * Writes the supplied cell temperature for the connected battery.
     *
     * @param value Defined cell temperature of the connected battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatteryCellTemperature(String value);

    /**
     * Writes the supplied numbers of charge cycles for the connected battery.
     *
     * @param value Defined numbers of charge cycles of the connected battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatteryNumbersOfChargeCycles(String value);

    /**
     * Writes the supplied internal voltage for the connected battery.
     *
     * @param value Defined internal voltage of the connected battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatteryInternalVoltage(String value);

    /**
     * Writes the supplied cell type for the connected battery.
     *
     * @param value Defined cell type of the connected battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatteryCellType(String value);

    /**
     * Writes the supplied end of discharge voltage for the connected battery.
     *
     * @param value Defined end of discharge voltage of the connected battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatteryEndOfDischargeVoltage(String value);

    /**
     * Writes the supplied date/time value for the connected battery.
     *
     * @param value Defined date/time value of the connected battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatteryDateTimeValue(String value);

    /**
     * Writes the supplied component type for the connected battery.
     *
     * @param value Defined component type of the connected battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatteryComponentType(String value);

    /**
     * Writes the supplied software version for the connected battery.
     *
     * @param value Defined software version of the connected battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatterySoftwareVersion(String value);

    /**
     * Writes the supplied hardware version for the connected battery.
     *
     * @param value Defined hardware version of the connected battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatteryHardwareVersion(String value);

    /**
     * Writes the supplied manufacture date for the connected battery.
     *
     * @param value Defined manufacture date of the connected battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatteryManufactureDate(String value);

    /**
     * Writes the number of full charge cycles data identifier for the connected battery.
     *
     * @param value Defined connected battery's number of full charge cycles data identifier.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatteryGen1NumberOfFullChargeCycles(String value);

    /**
     * Writes the supplied part number for a connected battery.
     *
     * @param value Defined part number of the connected battery.
     * @return status of the operation and its feedback.
     */
    ComplexResponse writeBatteryPartNumber(String value);

    /**
     * Reads the number of discharges canceled.
     *
     * @return number of discharges canceled.
     */
    ComplexResponse readNumberOfDischargesCanceled();

    /**
     * Reads the number of discharges failed.
     *
     * @return number of discharges failed.
     */
    ComplexResponse readNumberOfDischargesFailed();

    /**
     * Reads the number of measurements canceled.
     *
     * @return number of measurements canceled.
     */
    ComplexResponse readNumberOfMeasurementsCanceled();

    /**
     * Reads the number of measurements failed.
     *
     * @return number of measurements failed.
     */
    ComplexResponse readNumberOfMeasurementsFailed();
}
