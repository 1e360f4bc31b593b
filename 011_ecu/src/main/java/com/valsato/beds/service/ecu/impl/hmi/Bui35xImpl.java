/*
 * Drives diagnostic services of a BUI35x HMI over USB: it reads and writes settings, reads
 * versions, button states and the device clock, and controls mass storage, memory erase and
 * security access. Most methods pass a service name, and where needed a parameter name and value,
 * to inherited helpers such as executeDiagService, readSingleParameter and writeSingleParameter,
 * and return the resulting ComplexResponse. Date and time travel as separate Year, Month, Day,
 * Hour and Minute fields, with the year as an offset from 2000 and the month one-based, so the
 * read and write paths convert in both directions. Security access first maps the access level to
 * a key slot. The part number read falls back to the inherited service.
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
 * Purpose class for BUI35x (Victor) HMI variants
 */
public class Bui35xImpl extends AbstractBui25x_27x {

    private static final Logger LOGGER = LoggerFactory.getLogger(Bui35xImpl.class);

    /**
     * Response parameter names read by readButtonStates. Each value is copied into the result map
     * under a different Button_ key; for example, START_BUTTON ends up as Button_onboard_power.
     */
    private static final String REMOTE_PLUS = "REMOTE_PLUS";
    private static final String REMOTE_MINUS = "REMOTE_MINUS";
    private static final String REMOTE_MENU = "REMOTE_MENU";
    private static final String REMOTE_WALK_ASSIST = "REMOTE_WALK_ASSIST";
    private static final String REMOTE_LEFT = "REMOTE_JOY_LEFT";
    private static final String REMOTE_RIGHT = "REMOTE_JOY_RIGHT";
    private static final String DEVICE_START = "START_BUTTON";
    private static final String DEVICE_LIGHT = "LIGHT_BUTTON";

    /**
     * Package-private, so instances are created within this package. The name, the USB protocol
     * and the three short values go unchanged to the superclass.
     */
    Bui35xImpl(BoschServerAPI boschServer) {
        super(
                boschServer,
                "BUI35x", //NON-NLS
                ComCtrl.PROTOCOL.USB,
                (short) 0x3A,
                (short) 0x3D,
                (short) 0x00
        );
    }

    Map<String, ComplexResponse> readButtonStates() {

        Map<String, ComplexResponse> buttonStates = new HashMap<>();
        ComplexResponse response = executeDiagService("ExtendedButtonStates_Read");

        // Only a positive response fills the map. Otherwise an empty map is returned and the
        // negative code is not passed to the caller.
        if (response.isPositive()) {
            // Parameters are read in this order. A DataAccessException on one of them leaves the
            // entries already put in the returned map and skips the rest.
            try {
                buttonStates.put("Button_remote_walk_assist", new ComplexResponse(response.getParameterByName(REMOTE_WALK_ASSIST).getValue()));
                buttonStates.put("Button_remote_plus", new ComplexResponse(response.getParameterByName(REMOTE_PLUS).getValue()));
                buttonStates.put("Button_remote_minus", new ComplexResponse(response.getParameterByName(REMOTE_MINUS).getValue()));
                buttonStates.put("Button_remote_left", new ComplexResponse(response.getParameterByName(REMOTE_LEFT).getValue()));
                buttonStates.put("Button_remote_right", new ComplexResponse(response.getParameterByName(REMOTE_RIGHT).getValue()));
                buttonStates.put("Button_remote_menu", new ComplexResponse(response.getParameterByName(REMOTE_MENU).getValue()));
                buttonStates.put("Button_onboard_power", new ComplexResponse(response.getParameterByName(DEVICE_START).getValue()));
                buttonStates.put("Button_onboard_light", new ComplexResponse(response.getParameterByName(DEVICE_LIGHT).getValue()));
            }
            catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error getting response parameter value from {}", response, ex);
            }
        }

        return buttonStates;
    }

    ComplexResponse readBatteryChargeValue() {
        return readSingleParameter("PTE_ChargeValueOfBattery_Read", "batteryChargeValue"); // NON-NLS
    }

    ComplexResponse readDistanceUnit() {
        return readSingleParameter("HMI_DistanceUnit_Read", "DistanceUnit"); // NON-NLS
    }

    ComplexResponse writeDistanceUnit(String value) {
        return writeSingleParameter("HMI_DistanceUnit_Write", "DistanceUnit", value); // NON-NLS
    }

    ComplexResponse readLanguageSetting() {
        return readSingleParameter("HMI_LanguageSetting_Read", "Language"); // NON-NLS
    }

    ComplexResponse writeLanguageSetting(String value) {
        return writeSingleParameter("HMI_LanguageSetting_Write", "Language", value); // NON-NLS
    }

    ComplexResponse readPresentDateTime() {

        ComplexResponse response = executeDiagService("PresentDateTime_Read"); // NON-NLS
        // A response that is not positive is returned unchanged at the end.
        if (response.isPositive()) {
                try {
                    Parameter year = response.getParameterByName("Year"); // NON-NLS
                    Parameter month = response.getParameterByName("Month"); // NON-NLS
                    Parameter day = response.getParameterByName("Day"); // NON-NLS
                    Parameter hour = response.getParameterByName("Hour"); // NON-NLS
                    Parameter minute = response.getParameterByName("Minute"); // NON-NLS

                    // Year is stored as years since 2000 and month as 1 to 12, so 2000 is added
                    // and a Month value of 1 becomes Calendar index 0. The fields are taken in the
                    // JVM default time zone, whereas writePresentDateAndTimeUtc converts in UTC.
                    // Seconds are zero.
                    Calendar calendar = new GregorianCalendar(
                            Integer.parseInt(year.getValue()) + 2000,
                            Integer.parseInt(month.getValue()) - 1, // Month in Calendar is zero-based
                            Integer.parseInt(day.getValue()),
                            Integer.parseInt(hour.getValue()),
                            Integer.parseInt(minute.getValue()));

                    return new ComplexResponse(calendar.getTime());
                }
                catch (NullPointerException | NumberFormatException | ComplexResponse.DataAccessException e) {
                    LOGGER.error("Cannot parse date and time read from Bui330", e);
                    return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
                }
        }
        return response;
    }

    /**
     * The three version reads differ only in the service name handed to readVersionVictor.
     */
    ComplexResponse readSoftwareVersionFbl() {
        return readVersionVictor("HMI_FBL_SW_Version_Read");
    }

    ComplexResponse readSoftwareVersionMapInstalled() {
        return readVersionVictor("HMI_CurrentSwVersionFrontendMap_Read");
    }

    ComplexResponse readSoftwareVersionMapRequired() {
        return readVersionVictor("HMI_SwVersionFrontendMap_Read");
    }

    ComplexResponse writePresentDateAndTimeUtc(Date value) {
        // A null date is rejected with an UNSPECIFIED negative response, and nothing is sent.
        if (value != null) {
            // The date is broken into UTC fields, not local ones. Seconds and milliseconds are
            // dropped, and the year is sent as an offset from 2000, the reverse of
            // readPresentDateTime.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTime(value);

            return this.writeMultipleParameter(
                    "PresentDateTimeUTC_Write",
                    new String[]{"Year","Month","Day","Hour","Minute"},
                    new String[]{
                            String.valueOf(c.get(Calendar.YEAR) - 2000),
                            String.valueOf(c.get(Calendar.MONTH) + 1), // Month in Calendar is zero-based
                            String.valueOf(c.get(Calendar.DAY_OF_MONTH)),
                            String.valueOf(c.get(Calendar.HOUR_OF_DAY)),
                            String.valueOf(c.get(Calendar.MINUTE))});
        }
        return new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    public ComplexResponse startMassStorageMode() {
        return writeSingleParameter("HMI_UsbMassStorageMode_Start", "UsbMassStorageMode", "Enter_Mass_Storage_Mode"); //NON-NLS
    }

    /*
     * Raw request to leave the USB mass storage mode
     */
    public ComplexResponse exitMassStorageMode() {
        // Unlike startMassStorageMode, no service or parameter name is resolved here; the array is
        // handed to executeRawRequest as is.
        return executeRawRequest(new byte[]{0x31, 0x01, 0x06, 0x09, 0x01});
    }

    public ComplexResponse startEraseAndFormatMemory() {
        return writeSingleParameter(
                "HMI_EraseAndFormatMemory_Start",
                "Command", "Erase and format"); //NON-NLS
    }

    public ComplexResponse readFlashProgress() {
        return executeDiagService("HMI_FlashStatus_Read");
    }

    public ComplexResponse executeSecurityAccess(Constants.AccessLevel level) {
        int keySlot = 0;

        // The slot stays 0 for any level other than LEVEL_0, IBD and OEM. IBD and OEM share the
        // same slot.
        switch (level) {
            case LEVEL_0:
                keySlot = 0x19;
                break;
            case IBD:
                keySlot = 0x06;
                break;
            case OEM:
                keySlot = 0x06;
                break;
            default:
                break;
        }

        return executeSecurityAccessVictor(level, keySlot);
    }

    ComplexResponse readIsSampleSoftware() {
        return readSingleParameter("HMI_isSampleSoftware_Read", "isSampleSoftware"); //NON-NLS
    }

    @Override
    ComplexResponse readPartNumber() {
        ComplexResponse response = readSingleParameter("HMI_PartNumber12Digits_Read", "PartNumber12Digits"); //NON-NLS
        // The 12-digit service is tried first. A negative reply, or a value whose toString form
        // check12DigitPartNumberValid rejects, triggers the inherited read, and that response
        // replaces this one.
        if (response.isNegative() || !check12DigitPartNumberValid(response.toString())) {
            LOGGER.info("Use the fallback and proven read part number service"); // NON-NLS
            response = super.readPartNumber();
        }
        return response;
    }
}
