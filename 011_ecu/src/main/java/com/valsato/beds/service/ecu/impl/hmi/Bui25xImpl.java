/*
 * Talks to a BUI25x display over USB through diagnostic services inherited from
 * AbstractBui25x_27x. It turns raw parameter responses into ComplexResponse values or into a map
 * of button states. Most reads and writes pass a service name and a parameter name to the shared
 * single- or multi-parameter helpers. The flash-bootloader reads pull fixed EEPROM records
 * instead. Parameter lookup and parse failures are logged rather than thrown.
 */
package com.valsato.beds.service.ecu.impl.hmi;

import com.valsato.beds.service.ecu.api.Hmi;
import com.valsato.dart2.framework.util.ByteArrayConverterUtil;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.diagserver.utils.Helper;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.NegativeResponse;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a BUI25x.
 */
public class Bui25xImpl extends AbstractBui25x_27x {
    private static final Logger LOGGER = LoggerFactory.getLogger(Bui25xImpl.class);

    /**
     * EEPROM record numbers used by the bootloader reads below: record 75 goes through
     * readVersionFromEeprom, 67 through readParameterFbl, and 53 is read raw by
     * readSerialNumberFbl.
     */
    private static final int EEPROM_REC_NR_SOFTWARE_VERSION = 75;
    private static final int EEPROM_REC_NR_SOFTWARE_VARIANT = 67;
    private static final int EEPROM_REC_NR_SERIAL_NUMBER = 53;

    /**
     * Package-private, so instances can only be created inside this package; the device name and
     * protocol passed here are the same for every BUI25x.
     */
    Bui25xImpl(BoschServerAPI boschServer) {
        super(boschServer, "BUI2x0", ComCtrl.PROTOCOL.USB, (short) 58, (short) 61,
                (short) 0);
    }

    Map<String, ComplexResponse> readButtonStates() {
        // Keys are shared with the BUI27x and BUI33x classes, so callers can look up the same key,
        // such as Button_onboard_power, whichever display is attached; if both services answer
        // negatively the map stays empty.
        Map<String, ComplexResponse> buttonStates = new HashMap<>();
        ComplexResponse response = executeDiagService("OnboardButtons_Read");
        if (response.isPositive()) {
            try {
                // If any lookup throws, entries already put stay in the map and the rest of this
                // block is skipped, so the result can be partial; the remote block below still
                // runs.
                buttonStates.put("Button_onboard_power", new ComplexResponse(response.getParameterByName("Button_power").getValue()));
                buttonStates.put("Button_onboard_info", new ComplexResponse(response.getParameterByName("Button_info").getValue()));
                buttonStates.put("Button_onboard_reset", new ComplexResponse(response.getParameterByName("Button_reset").getValue()));
                buttonStates.put("Button_onboard_light", new ComplexResponse(response.getParameterByName("Button_light").getValue()));
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error getting response parameter value from {}", response, ex);
            }
        }

        // Remote buttons come from a second, independent service, so a negative answer here still
        // keeps the onboard states gathered above.
        response = executeDiagService("RemoteButtonStates_Read");
        if (response.isPositive()) {
            try {
                buttonStates.put("Button_remote_plus", new ComplexResponse(response.getParameterByName("key_plus").getValue()));
                buttonStates.put("Button_remote_minus", new ComplexResponse(response.getParameterByName("key_minus").getValue()));
                buttonStates.put("Button_remote_walk_assist", new ComplexResponse(response.getParameterByName("key_walk_assist").getValue()));
                buttonStates.put("Button_remote_info", new ComplexResponse(response.getParameterByName("key_info").getValue()));
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error getting response parameter value from {}", response, ex);
            }
        }
        return buttonStates;
    }

    /**
     * @return the present time in 24h format {@code HH:MM}, {@code NegativeResponse.UNSPECIFIED} on error
     */
    ComplexResponse readPresentTime() {
        ComplexResponse response = executeDiagService("PresentTime_legacy_Read");
        if (response.isPositive()) {
            try {
                // Both fields are parsed to int so they can be zero-padded, e.g. Hour "7" and
                // Minute "5" become "07:05"; a non-numeric value lands in the catch and gives
                // UNSPECIFIED.
                int hour = Integer.parseInt(response.getParameterByName("Hour").getValue());
                int minute = Integer.parseInt(response.getParameterByName("Minute").getValue());
                return new ComplexResponse(String.format("%02d:%02d", hour, minute));
            } catch (ComplexResponse.DataAccessException | NumberFormatException e) {
                LOGGER.error("Error customizing BUI present time", e);
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
            }
        } else {
            // A negative device response is returned as it is, keeping its own negative code.
            return response;
        }
    }

    ComplexResponse readClockDisplayFormat() {
        return readSingleParameter("ClockDisplayMode_Read", "ClockDisplayFormat");
    }

    ComplexResponse readDistanceUnit() {
        return readSingleParameter("DistanceUnit_Read", "DistanceUnit");
    }

    ComplexResponse writeDistanceUnit(String value) {
        return writeSingleParameter("DistanceUnit_Write", "DistanceUnit", value);
    }

    ComplexResponse readLanguageSetting() {
        return readSingleParameter("LanguageSetting_Read", "language");
    }

    ComplexResponse writeLanguageSetting(String value) {
        return writeSingleParameter("LanguageSetting_Write", "language", value);
    }

    Hmi.ConfiguredCanBaudrate readCanBaudrate() {
        ComplexResponse response = readSingleParameter("CanInterfaceControl_Read", "CAN_Baudrate");
        // A negative response maps to NEGATIVE_RESPONSE; positive text that matches neither known
        // ODX text, ignoring case, maps to UNKNOWN.
        if (response.isNegative()) {
            return Hmi.ConfiguredCanBaudrate.NEGATIVE_RESPONSE;
        } else {
            // compare the response with known CAN baudrates
            if (StringUtils.equalsIgnoreCase(response.toString(), Hmi.ConfiguredCanBaudrate.VICTOR_500k.getOdxText())) {
                return Hmi.ConfiguredCanBaudrate.VICTOR_500k;
            } else if (StringUtils.equalsIgnoreCase(response.toString(), Hmi.ConfiguredCanBaudrate.CLASSIC_125k.getOdxText())) {
                return Hmi.ConfiguredCanBaudrate.CLASSIC_125k;
            } else {
                return Hmi.ConfiguredCanBaudrate.UNKNOWN;
            }
        }
    }

    ComplexResponse writeCanBaudrate(Hmi.ConfiguredCanBaudrate value) {
        // Writes the enum's ODX text, the same text that readCanBaudrate compares against.
        return writeSingleParameter("CanInterfaceControl_Control", "CAN_Baudrate", value.getOdxText());
    }

    ComplexResponse readSoftwareVersionFbl() {
        return readVersionFromEeprom(EEPROM_REC_NR_SOFTWARE_VERSION);
    }

    ComplexResponse readSoftwareVariantFbl() {
        return readParameterFbl(EEPROM_REC_NR_SOFTWARE_VARIANT, "SW_Variant_Read", "SW_Variant", null);
    }

    ComplexResponse readSerialNumberFbl() {
        byte[] pdu = readEEPROM(EEPROM_REC_NR_SERIAL_NUMBER);
        // Both a null PDU and a negative PDU are handed to complexResponseFromNegativeResponsePdu,
        // before any hex conversion is tried.
        if (pdu == null || Helper.isNegativeResponse(pdu)) {
            return complexResponseFromNegativeResponsePdu(pdu);
        }

        // Keeps only the first 24 characters of the hex string, prefixed with "0x"; if the hex
        // string is shorter than 24 characters, substring throws StringIndexOutOfBoundsException,
        // which is not caught here.
        return new ComplexResponse("0x" + ByteArrayConverterUtil.byteArrayToHexString(pdu).substring(0, 24));
    }

    ComplexResponse writePresentDateAndTime() {
        // Uses the host clock in the JVM default time zone.
        Calendar now = Calendar.getInstance();
        // The year is cut to its last two digits and the zero-based Calendar month is raised by
        // one, so March 2024 is written as Year "24" and Month "3"; the other fields are not
        // zero-padded.
        return writeMultipleParameter("PresentDateTime_Write",
                new String[] {"Year", "Month", "Day", "Hour", "Minute"},
                new String[] {
                        String.valueOf(now.get(Calendar.YEAR)).substring(2),
                        String.valueOf(now.get(Calendar.MONTH) + 1),
                        String.valueOf(now.get(Calendar.DAY_OF_MONTH)),
                        String.valueOf(now.get(Calendar.HOUR_OF_DAY)),
                        String.valueOf(now.get(Calendar.MINUTE))});
    }
}
