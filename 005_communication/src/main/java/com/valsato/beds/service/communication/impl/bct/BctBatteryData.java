/*
 * Holds one battery's readings as strings and turns them into display text. Most setters store
 * their value as given. The serial number setter and the charge-cycle setter reshape their input
 * before storing it. The "ForDisplay" getters read the stored fields and format them through
 * helper classes. The serial-number display depends on componentType, so that field must be set
 * before getSerialNumberForDisplay is called.
 */
package com.valsato.beds.service.communication.impl.bct;

import com.valsato.dart2.bosch.service.internationalization.I18NDateTimesFormats;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.util.ManufactureDateHelper;
import com.valsato.ebike.common.util.SerialNumberHelper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Battery component data.
 */
public class BctBatteryData {

    private String componentType;
    private String partNumber;
    private String serialNumber;

    private String hardwareVersion;
    private String softwareVersion;

    private String manufactureDate;
    private String cellTemperature;
    /**
     * Holds only the part before the first decimal point, as trimmed by its setter.
     */
    private String numberOfFullChargeCycles;
    private String nominalCapacity;
    private String nominalEnergy;
    private String measuredEnergy;
    private String internalVoltage;
    /**
     * The setter stores the caller's list itself, and the getter returns that same list, so later
     * changes to it show here too.
     */
    private List<String> errorCodes;
    private String dateOfMeasurement;
    private String cellType;
    private String endOfDischargeVoltage;

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    public String getPartNumber() {
        return partNumber;
    }

    /**
     * Encodes each byte of partNumber, in the platform default charset, as two uppercase hex
     * digits. For example, "A1" gives bytes 0x41 and 0x31, which become "4131". A null partNumber
     * throws a NullPointerException.
     */
    public String getPartNumberHex() {
        byte[] bytes = partNumber.getBytes();
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }

        return sb.toString();
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * The stored componentType picks the formatting helper: the classic helper when it parses as a
     * BBP1xx type, otherwise the other helper.
     */
    public String getSerialNumberForDisplay() {
        if (ComponentType.parse(componentType).isBBP1xx()) {
            return SerialNumberHelper.getSerialnumberBaPaClassic(serialNumber);
        } else {
            return SerialNumberHelper.getSerialnumberBaPaVictor(serialNumber);
        }
    }

    public void setSerialNumber(String serialNumber) {
        // StringUtils.replace removes every "0x", not only a leading one, so "0x1A2B" is stored as
        // "1A2B"; null stays null.
        this.serialNumber = StringUtils.replace(serialNumber, "0x", "");
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getManufactureDate() {
        return manufactureDate;
    }

    /**
     * When encode is true, the date comes back in the helper's coded form. When it is false, it is
     * reformatted for the current locale. A null date is returned as null either way.
     */
    public String getManufactureDateForDisplay(boolean encode) {
        if (manufactureDate != null) {
            if (encode) {
                return ManufactureDateHelper.codeManufactureDate(manufactureDate);
            } else {
                return I18NDateTimesFormats.reFormatDateByLocale(manufactureDate, I18NUtil.getLocale());
            }
        } else {
            return manufactureDate;
        }
    }

    public void setManufactureDate(String manufactureDate) {
        this.manufactureDate = manufactureDate;
    }

    public String getCellTemperature() {
        return cellTemperature;
    }

    public void setCellTemperature(String cellTemperature) {
        this.cellTemperature = cellTemperature;
    }

    public String getNumberOfFullChargeCycles() {
        return numberOfFullChargeCycles;
    }

    public void setNumberOfFullChargeCycles(String numberOfFullChargeCycles) {
        // StringUtils.indexOf returns -1 for null or for no dot. Only a dot after position 0 trims
        // the value: "12.0" becomes "12", while ".5" and "12" are kept whole.
        int indexDecimal = StringUtils.indexOf(numberOfFullChargeCycles, ".");
        if (indexDecimal > 0) {
            this.numberOfFullChargeCycles = numberOfFullChargeCycles.substring(0, indexDecimal);
        } else {
            this.numberOfFullChargeCycles = numberOfFullChargeCycles;
        }
    }

    public String getNominalCapacity() {
        return nominalCapacity;
    }

    public void setNominalCapacity(String nominalCapacity) {
        this.nominalCapacity = nominalCapacity;
    }

    public String getNominalEnergy() {
        return nominalEnergy;
    }

    public void setNominalEnergy(String nominalEnergy) {
        this.nominalEnergy = nominalEnergy;
    }

    public String getMeasuredEnergy() {
        return measuredEnergy;
    }

    public void setMeasuredEnergy(String measuredEnergy) {
        this.measuredEnergy = measuredEnergy;
    }

    public List<String> getErrorCodes() {
        return errorCodes;
    }

    public void setErrorCodes(List<String> errorCodes) {
        this.errorCodes = errorCodes;
    }

    /**
     * Joins the error codes with ", " and skips every "0x000000" entry. For example, ["0x000000",
     * "0x01A2", "0x0B00"] gives "0x01A2, 0x0B00". A null list, or one holding only zero codes,
     * gives the empty string.
     */
    public String getErrorCodesForDisplay() {
        String result = "";
        if (errorCodes != null) {
            StringBuilder displayCodes = new StringBuilder();
            for (String errorCode : errorCodes) {
                if (!StringUtils.equals(errorCode, "0x000000")) {
                    displayCodes.append(errorCode);
                    displayCodes.append(", ");
                }
            }
            result = displayCodes.toString();
            // Each kept code appends a trailing separator, so the last ", " is cut off here.
            if (result.endsWith(", ")) {
                result = result.substring(0, result.length() - 2);
            }
        }
        return result;
    }

    public String getDateOfMeasurement() {
        return dateOfMeasurement;
    }

    public String getDateOfMeasurementForDisplay() {
        // Blank or null dates skip the locale reformatting and are returned unchanged.
        if (StringUtils.isNotBlank(dateOfMeasurement)) {
            return I18NDateTimesFormats.reFormatDateByLocale(dateOfMeasurement, I18NUtil.getLocale());
        } else {
            return dateOfMeasurement;
        }
    }

    public void setDateOfMeasurement(String dateOfMeasurement) {
        this.dateOfMeasurement = dateOfMeasurement;
    }

    public String getInternalVoltage() {
        return internalVoltage;
    }

    public void setInternalVoltage(String internalVoltage) {
        this.internalVoltage = internalVoltage;
    }

    public String getCellType() {
        return cellType;
    }

    public void setCellType(String cellType) {
        this.cellType = cellType;
    }

    public String getEndOfDischargeVoltage() {
        return endOfDischargeVoltage;
    }

    public void setEndOfDischargeVoltage(String endOfDischargeVoltage) {
        this.endOfDischargeVoltage = endOfDischargeVoltage;
    }
}
