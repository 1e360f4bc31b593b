/*
 * Talks to a BUI27x display over USB through the diagnostic helpers of AbstractBui25x_27x. It
 * reads button states, version strings, battery charge, the present time and a serial number.
 * Device parameter names such as START_BUTTON are mapped onto the same map keys the other BUI
 * models use. readManufacturingDate builds its date from digit positions in the text returned by
 * readSerialNumber, so changing how that method trims the serial shifts every date field. Failures
 * to find or parse a value are logged and give a partial map, the raw response or a negative
 * ComplexResponse.
 */
package com.valsato.beds.service.ecu.impl.hmi;

import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.NegativeResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a BUI27x.
 */
public class Bui27xImpl extends AbstractBui25x_27x {

    private static final Logger LOGGER = LoggerFactory.getLogger(Bui27xImpl.class);

    /**
     * Response parameter names of the ExtendedButtonStates_Read service; the map keys they are
     * stored under are chosen in readButtonStates.
     */
    private static final String BUTTON_ONBOARD_LIGHT = "LIGHT_BUTTON";
    private static final String BUTTON_ONBOARD_START = "START_BUTTON";
    private static final String BUTTON_ONBOARD_MENU = "MENU_BUTTON";
    private static final String BUTTON_ONBOARD_JOY_UP = "ARROW_UP_BUTTON";
    private static final String BUTTON_ONBOARD_JOY_DOWN = "ARROW_DOWN_BUTTON";
    private static final String BUTTON_ONBOARD_JOY_LEFT = "ARROW_LEFT_BUTTON";
    private static final String BUTTON_ONBOARD_JOY_RIGHT = "ARROW_RIGHT_BUTTON";
    private static final String BUTTON_ONBOARD_JOY_CENTER = "ARROW_CENTER_BUTTON";
    private static final String BUTTON_REMOTE_PLUS = "REMOTE_PLUS";
    private static final String BUTTON_REMOTE_MINUS = "REMOTE_MINUS";
    private static final String BUTTON_REMOTE_WALK = "REMOTE_WALK_ASSIST";
    private static final String BUTTON_REMOTE_MENU = "REMOTE_MENU";
    private static final String BUTTON_REMOTE_JOY_UP = "REMOTE_JOY_UP";
    private static final String BUTTON_REMOTE_JOY_DOWN = "REMOTE_JOY_DOWN";
    private static final String BUTTON_REMOTE_JOY_LEFT = "REMOTE_JOY_LEFT";
    private static final String BUTTON_REMOTE_JOY_RIGHT = "REMOTE_JOY_RIGHT";
    private static final String BUTTON_REMOTE_JOY_CENTER = "REMOTE_JOY_CENTER";

    /**
     * Same protocol and numeric settings as the BUI25x constructor; only the device name differs.
     */
    Bui27xImpl(BoschServerAPI boschServer) {
        super(boschServer, "BUI270", ComCtrl.PROTOCOL.USB, (short) 58, (short) 61,
                (short) 0);
    }

    Map<String, ComplexResponse> readButtonStates() {
        Map<String, ComplexResponse> buttonStates = new HashMap<>();
        // One service returns both onboard and remote buttons. START_BUTTON is stored as
        // Button_onboard_power to match the BUI25x key. If a lookup fails, entries already added
        // are kept and the rest are skipped.
        ComplexResponse response = executeDiagService("ExtendedButtonStates_Read");
        if (response.isPositive()) {
            try {
                buttonStates.put("Button_onboard_light", new ComplexResponse(response.getParameterByName(BUTTON_ONBOARD_LIGHT).getValue()));
                buttonStates.put("Button_onboard_power", new ComplexResponse(response.getParameterByName(BUTTON_ONBOARD_START).getValue()));
                buttonStates.put("Button_onboard_menu", new ComplexResponse(response.getParameterByName(BUTTON_ONBOARD_MENU).getValue()));
                buttonStates.put("Button_onboard_up", new ComplexResponse(response.getParameterByName(BUTTON_ONBOARD_JOY_UP).getValue()));
                buttonStates.put("Button_onboard_down", new ComplexResponse(response.getParameterByName(BUTTON_ONBOARD_JOY_DOWN).getValue()));
                buttonStates.put("Button_onboard_left", new ComplexResponse(response.getParameterByName(BUTTON_ONBOARD_JOY_LEFT).getValue()));
                buttonStates.put("Button_onboard_right", new ComplexResponse(response.getParameterByName(BUTTON_ONBOARD_JOY_RIGHT).getValue()));
                buttonStates.put("Button_onboard_center", new ComplexResponse(response.getParameterByName(BUTTON_ONBOARD_JOY_CENTER).getValue()));
                buttonStates.put("Button_remote_plus", new ComplexResponse(response.getParameterByName(BUTTON_REMOTE_PLUS).getValue()));
                buttonStates.put("Button_remote_minus", new ComplexResponse(response.getParameterByName(BUTTON_REMOTE_MINUS).getValue()));
                buttonStates.put("Button_remote_walk_assist", new ComplexResponse(response.getParameterByName(BUTTON_REMOTE_WALK).getValue()));
                buttonStates.put("Button_remote_menu", new ComplexResponse(response.getParameterByName(BUTTON_REMOTE_MENU).getValue()));
                buttonStates.put("Button_remote_up", new ComplexResponse(response.getParameterByName(BUTTON_REMOTE_JOY_UP).getValue()));
                buttonStates.put("Button_remote_down", new ComplexResponse(response.getParameterByName(BUTTON_REMOTE_JOY_DOWN).getValue()));
                buttonStates.put("Button_remote_left", new ComplexResponse(response.getParameterByName(BUTTON_REMOTE_JOY_LEFT).getValue()));
                buttonStates.put("Button_remote_right", new ComplexResponse(response.getParameterByName(BUTTON_REMOTE_JOY_RIGHT).getValue()));
                buttonStates.put("Button_remote_center", new ComplexResponse(response.getParameterByName(BUTTON_REMOTE_JOY_CENTER).getValue()));
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error getting response parameter value from {}", response, ex);
            }
        }
        return buttonStates;
    }

    // Version Information -->

    ComplexResponse readSoftwareVersionMapInstalled() {
        // Installed map version; readSoftwareVersionMapRequired reads the required map version
        // through a different service.
        return readVersionVictor("HMI_CurrentSwVersionFrontendMap_Read");
    }

    ComplexResponse readSoftwareVersionMapRequired() {
        return readVersionVictor("HMI_SwVersionFrontendMap_Read");
    }

    ComplexResponse readBatteryChargeValue() {
        return readSingleParameter("PTE_ChargeValueOfBattery_Read", "batteryChargeValue");
    }

    ComplexResponse readSoftwareVersionFrontend() {
        return readVersionVictor("HMI_SwVersionFrontendRootFs_Read");
    }

    @Override
    public ComplexResponse readSerialNumber() {
        // The serial number arrives as a hex string; only a positive response is decoded to ASCII,
        // and the first character is then dropped, e.g. decoded text "X44112" becomes "44112".
        ComplexResponse response = readSingleParameter("Serial_Number_Read_1", "SerialNumber");
        if (response.isPositive()) {
            try {
                return new ComplexResponse(ConverterUtil.hexToASCII(response.toString()).substring(1));
            } catch (StringIndexOutOfBoundsException e) {
                LOGGER.error("Error parsing serial number", e);
                return response;
            }
        }
        return response;
    }

    /**
     * Extract the manufacturing date from the serial number.
     *
     * @return the manufacturing date of the BUI 27x as a String in format {@code yyyy-MM-dd}
     */
    @Override
    public ComplexResponse readManufacturingDate() {
        // Relies on readSerialNumber having already removed the leading character, so index 0 here
        // is the first character of the trimmed serial.
        ComplexResponse serialNumber = readSerialNumber();
        if (serialNumber.isPositive() && StringUtils.isNoneBlank(serialNumber.toString())) {
            int year, month, day;
            try {
                String serial = serialNumber.toString();
                // Reads three digit fields: one year digit, then two month digits, then two day
                // digits; a serial shorter than five characters, or with non-digits in those
                // places, gives UNSPECIFIED.
                year = Integer.parseInt(serial.substring(0, 1));
                month = Integer.parseInt(serial.substring(1, 3));
                day = Integer.parseInt(serial.substring(3, 5));
            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                LOGGER.error("Error customizing BUI27x manufacturing date", e);
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
            }
            // The year digit is offset by ten, and the month field is reduced in steps. Trace for
            // serial "44112": year 4 becomes 14, month 41 drops by 32 to 9, and day is 12, giving
            // "2014-09-12".
            year = year + 10;
            if (month > 32) {
                month = month - 32;
            }
            if (month > 16) {
                month = month - 16;
            }
            // Reached only when a month above 30 survives the two steps above, e.g. 99 becomes 67,
            // then 51, then 21; this case also adds another ten to the year.
            if (month > 30) {
                month = month - 30;
                year = year + 10;
            }
            // The year is printed after a fixed "20", so year values 0 to 99 give a four-digit
            // year such as 2014.
            String result = String.format("20%02d-%02d-%02d", year, month, day);
            if (StringUtils.isNotBlank(result)) {
                return new ComplexResponse(result);
            }
        }
        // Reached for a negative serial-number response or a blank serial, which is returned
        // unchanged.
        return serialNumber;
    }

    /**
     * @return the present time in 24h format {@code HH:MM}, {@code NegativeResponse.UNSPECIFIED} on error
     */
    ComplexResponse readPresentTime() {
        // Uses PresentDateTime_Read instead of the BUI25x legacy service but formats the same way,
        // e.g. Hour "9" and Minute "0" give "09:00"; only Hour and Minute are read from the
        // response.
        ComplexResponse response = executeDiagService("PresentDateTime_Read");
        if (response.isPositive()) {
            try {
                int hour = Integer.parseInt(response.getParameterByName("Hour").getValue());
                int minute = Integer.parseInt(response.getParameterByName("Minute").getValue());
                return new ComplexResponse(String.format("%02d:%02d", hour, minute));
            } catch (ComplexResponse.DataAccessException | NumberFormatException e) {
                LOGGER.error("Error customizing BUI present time", e);
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
            }
        } else {
            return response;
        }
    }
}
