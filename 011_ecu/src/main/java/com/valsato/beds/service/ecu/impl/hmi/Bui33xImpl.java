/*
 * Talks to a BUI33x display over USB through the diagnostic helpers of AbstractBui. It covers
 * button states, settings such as distance unit and language, date and time, mass-storage and
 * erase commands, flash status and security access. Most methods forward a service name and a
 * parameter name to the shared read and write helpers. Date and time are converted between
 * Calendar fields and the device's two-digit year and one-based month. The flash-related methods
 * only start a command or return the raw status response, so the caller decides when to poll
 * readFlashProgress and how to read its result.
 */
package com.valsato.beds.service.ecu.impl.hmi;

import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.common.configuration.Parameter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a BUI33x.
 */
public class Bui33xImpl extends AbstractBui {

    private static final Logger LOGGER = LoggerFactory.getLogger(Bui33xImpl.class);

    /**
     * Response parameter names of ExtendedButtonStates_Read on this model, which are fewer than on
     * the BUI27x.
     */
    private static final String REMOTE_WALK_ASSIST = "REMOTE_WALK_ASSIST";
    private static final String REMOTE_PLUS = "REMOTE_PLUS";
    private static final String REMOTE_MINUS = "REMOTE_MINUS";
    private static final String REMOTE_JOY_LEFT = "REMOTE_JOY_LEFT";
    private static final String REMOTE_JOY_RIGHT = "REMOTE_JOY_RIGHT";
    private static final String REMOTE_MENU = "REMOTE_MENU";
    private static final String START_BUTTON = "START_BUTTON";
    private static final String LIGHT_BUTTON = "LIGHT_BUTTON";

    /**
     * Package-visible so other code in this package can use these names; readFlashProgress itself
     * returns its response without checking them.
     */
    static final String FLASH_STATUS = "Flash_status";
    static final String FLASH_STATUS_RUNNING = "Running";

    Bui33xImpl(BoschServerAPI boschServer) {
        super(boschServer, "BUI33x", ComCtrl.PROTOCOL.USB, (short) 58, (short) 61,
                (short) 0);
    }

    Map<String, ComplexResponse> readButtonStates() {
        Map<String, ComplexResponse> buttonStates = new HashMap<>();
        // START_BUTTON is stored under Button_onboard_power, matching the keys of the other BUI
        // models; a negative response leaves the map empty, and a failed lookup keeps only the
        // entries added before it.
        ComplexResponse response = executeDiagService("ExtendedButtonStates_Read");
        if (response.isPositive()) {
            try {
                buttonStates.put("Button_remote_walk_assist", new ComplexResponse(response.getParameterByName(REMOTE_WALK_ASSIST).getValue()));
                buttonStates.put("Button_remote_plus", new ComplexResponse(response.getParameterByName(REMOTE_PLUS).getValue()));
                buttonStates.put("Button_remote_minus", new ComplexResponse(response.getParameterByName(REMOTE_MINUS).getValue()));
                buttonStates.put("Button_remote_left", new ComplexResponse(response.getParameterByName(REMOTE_JOY_LEFT).getValue()));
                buttonStates.put("Button_remote_right", new ComplexResponse(response.getParameterByName(REMOTE_JOY_RIGHT).getValue()));
                buttonStates.put("Button_remote_menu", new ComplexResponse(response.getParameterByName(REMOTE_MENU).getValue()));
                buttonStates.put("Button_onboard_power", new ComplexResponse(response.getParameterByName(START_BUTTON).getValue()));
                buttonStates.put("Button_onboard_light", new ComplexResponse(response.getParameterByName(LIGHT_BUTTON).getValue()));
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error getting response parameter value from {}", response, ex);
            }
        }
        return buttonStates;
    }

    ComplexResponse readBatteryChargeValue() {
        return readSingleParameter("PTE_ChargeValueOfBattery_Read", "batteryChargeValue");
    }

    ComplexResponse readMaxSpeed() {
        return readSingleParameter("MaxSpeed_Read", "Speed");
    }

    ComplexResponse readDistanceUnit() {
        // Uses an HMI_-prefixed service name, unlike the BUI25x distance unit services.
        return readSingleParameter("HMI_DistanceUnit_Read", "DistanceUnit");
    }

    ComplexResponse writeDistanceUnit(String value) {
        return writeSingleParameter("HMI_DistanceUnit_Write", "DistanceUnit", value);
    }

    ComplexResponse readLanguageSetting() {
        // The parameter here is "Language" with a capital letter, while the BUI25x language
        // services use "language".
        return readSingleParameter("HMI_LanguageSetting_Read", "Language");
    }

    ComplexResponse writeLanguageSetting(String value) {
        return writeSingleParameter("HMI_LanguageSetting_Write", "Language", value);
    }

    ComplexResponse readPresentDateTime() {
        ComplexResponse response = executeDiagService("PresentDateTime_Read");
        if (response.isPositive()) {
            try {
                Parameter year = response.getParameterByName("Year");
                Parameter month = response.getParameterByName("Month");
                Parameter day = response.getParameterByName("Day");
                Parameter hour = response.getParameterByName("Hour");
                Parameter minute = response.getParameterByName("Minute");
                // The device year has two digits and its month is one-based. Year "24", Month "3",
                // Day "5", Hour "14" and Minute "7" become 2024-03-05 14:07 in the JVM default
                // time zone, because this constructor uses that zone and takes a zero-based month.
                Calendar calendar = new GregorianCalendar(Integer.parseInt(year.getValue()) + 2000,
                        Integer.parseInt(month.getValue()) - 1,
                        Integer.parseInt(day.getValue()),
                        Integer.parseInt(hour.getValue()),
                        Integer.parseInt(minute.getValue()));
                return new ComplexResponse(calendar.getTime());
            } catch (NullPointerException | NumberFormatException | ComplexResponse.DataAccessException e) {
                LOGGER.error("Cannot parse date and time read from Bui330", e);
                return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
            }
        } else {
            return response;
        }
    }

    ComplexResponse readClockDisplayFormat() {
        return readSingleParameter("ClockDisplayMode_Read", "ClockDisplayFormat");
    }

    ComplexResponse writePresentDateAndTimeUtc(Date value) {
        if (value != null) {
            // The date is split into fields in UTC, whatever the host zone; e.g. the year 2024 is
            // written as "24", and January, which is Calendar month 0, is written as "1".
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTime(value);
            return writeMultipleParameter("PresentDateTimeUTC_Write",
                    new String[] {"Year", "Month", "Day", "Hour", "Minute"},
                    new String[] {String.valueOf(c.get(Calendar.YEAR) - 2000),
                            String.valueOf(c.get(Calendar.MONTH) + 1),
                            String.valueOf(c.get(Calendar.DAY_OF_MONTH)),
                            String.valueOf(c.get(Calendar.HOUR_OF_DAY)),
                            String.valueOf(c.get(Calendar.MINUTE))});
        } else {
            // A null date is refused without contacting the device.
            return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    public ComplexResponse startMassStorageMode() {
        // Both start methods write fixed command values that trigger an action on the device; the
        // return value is only the immediate response.
        return writeSingleParameter("HMI_UsbMassStorageMode_Start", "UsbMassStorageMode", "Enter_Mass_Storage_Mode");
    }

    public ComplexResponse startEraseAndFormatMemory() {
        return writeSingleParameter("HMI_EraseAndFormatMemory_Start", "Command", "Erase and format");
    }

    public ComplexResponse readFlashProgress() {
        // Returns the whole status response unparsed; this method does no waiting or polling.
        return executeDiagService("HMI_FlashStatus_Read");
    }

    /**
     * Starts security access using the key slot that belongs to the given access level.
     *
     * @param level the access level
     * @return the security access response
     */
    public ComplexResponse executeSecurityAccess(Constants.AccessLevel level) {
        int keySlot = 0;
        switch (level) {
            case LEVEL_0:
                keySlot = 25;
                break;
            case IBD:
                keySlot = 5;
                break;
            case OEM:
                keySlot = 5;
                break;
            default:
                // other levels keep key slot 0
                break;
        }
        // IBD and OEM share key slot 5, but the level itself is passed on as well, so the two stay
        // separate calls to executeSecurityAccessVictor.
        return executeSecurityAccessVictor(level, keySlot);
    }

    // BUI33x specific services -->

    /**
     * @return {@code true} for sample version, {@code false} for production version
     */
    ComplexResponse readIsSampleSoftware() {
        // The result is the parameter value wrapped in a ComplexResponse, not a Java boolean.
        return readSingleParameter("HMI_isSampleSoftware_Read", "isSampleSoftware");
    }
}
