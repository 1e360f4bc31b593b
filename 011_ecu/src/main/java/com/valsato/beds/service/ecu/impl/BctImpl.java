/*
 * Talks to the BCT device and the battery attached to it through a diagnostic server. Most methods
 * send one named diagnostic service through helpers inherited from AbstractEcu
 * (executeDiagService, readSingleParameter, writeSingleParameter) and turn the reply into a
 * ComplexResponse, a BctResponse or an enum. A few calls build raw request byte arrays, send them
 * through comCtrl and decode the reply bytes themselves. Versions and dates travel as dot- or
 * dash-joined strings that are split into named parameters, or joined back from them. Selecting a
 * battery and starting a measurement or discharge are ordered sequences: write a setting, wait or
 * reconnect, send a user action, then read the state back; readOperatingState relies on the
 * operating mode written before the start.
 */
package com.valsato.beds.service.ecu.impl;

import com.valsato.beds.common.bct.BctBatteryType;
import com.valsato.beds.common.bct.BctError;
import com.valsato.beds.common.bct.BctResponse;
import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.common.bct.BctTestProgress;
import com.valsato.beds.service.ecu.api.Bct;
import com.valsato.dart2.framework.util.ByteArrayConverterUtil;
import com.valsato.dart2.framework.util.Version;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.impl.BoschServer;
import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.diagserver.utils.Helper;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.common.configuration.Parameter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Implementation of BCT
 */
public class BctImpl extends AbstractEcu implements Bct {

    /** Service for requesting user actions */
    private static final String SERVICE_USERACTION = "BCT_UserAction_Start";
    /**
     * Parameter of the user-action service that carries the action name, such as
     * MEASUREMENT_STARTED or ERROR_CONFIRMED; the same service and parameter drive the start,
     * stop, confirm and battery-selection steps.
     */
    private static final String PARAM_USERACTION = "RequestedUserAction";
    /**
     * Second user-action parameter. Only the start and battery-selected actions send it, always
     * with VALUE_USERACTION_UNKNOWN; the stop and confirm actions send the action name alone.
     */
    private static final String PARAM_USERACTION_FIRST = "param1";

    private static final String VALUE_USERACTION_UNKNOWN = "0";

    // Battery hw/sw version parameter
    private static final String PARAM_BATTERY_HW_MAJOR = "BatteryHwVersion_Major";
    private static final String PARAM_BATTERY_HW_MINOR = "BatteryHwVersion_Minor";
    private static final String PARAM_BATTERY_HW_BUGFIX = "BatteryHwVersion_Bugfix";
    private static final String PARAM_BATTERY_HW_INTERNAL = "BatteryHwVersion_Internal";

    private static final String PARAM_BATTERY_SW_MAJOR = "BatterySwVersion_Major";
    private static final String PARAM_BATTERY_SW_MINOR = "BatterySwVersion_Minor";
    private static final String PARAM_BATTERY_SW_BUGFIX = "BatterySwVersion_Bugfix";
    private static final String PARAM_BATTERY_SW_INTERNAL = "BatterySwVersion_Internal";

    /**
     * Used only by writeBatteryComponentType; readBatteryComponentType names the same parameter
     * with its own literal.
     */
    private static final String PARAM_BATTERY_COMPONENT_TYPE = "BatteryComponentType";

    // Parameter
    private static final String PARAM_DAY = "Day";
    private static final String PARAM_MONTH = "Month";
    private static final String PARAM_YEAR = "Year";
    private static final String PARAM_SECOND = "Second";
    private static final String PARAM_MINUTE = "Minute";
    private static final String PARAM_HOUR = "Hour";

    // Parameter battery type
    private static final String PARAM_BATTERYTYPE = "BatteryType";
    /**
     * Wire values of the battery type parameter. getSelectedBattery maps them to BctBatteryType
     * and setBatteryType maps them back; any read text other than GEN1 or GEN2, UNKNOWN included,
     * counts as BctBatteryType.NONE.
     */
    private static final String VALUE_BATTERYTYPE_CLASSIC = "GEN1";
    private static final String VALUE_BATTERYTYPE_VICTOR = "GEN2";
    private static final String VALUE_BATTERYTYPE_UNKNOWN = "UNKNOWN";

    // Operating mode parameter
    private static final String PARAM_MODE = "OperatingMode";

    /**
     * Joins and splits date and date-time strings; as a regular expression a dash has no special
     * meaning, so String.split treats it literally.
     */
    private static final String SEPARATOR_DATE = "-";

    private static final String SEPARATOR_VERSION = "\\.";

    /** Amount of version values (e.g. 3.20.1.8) */
    private static final int VERSION_LENGTH = 4;

    /** Amount of date values (Year-Month-Day) */
    private static final int DATE_LENGTH = 3;

    /** Amount of error codes */
    private static final int ERRORCODE_LENGTH = 10;

    /** Amount of date time values (Year-Month-Day-Hour-Minute-Second) */
    private static final int DATETIME_LENGTH = 6;

    /**
     * Identifiers handed to the EEPROM reads behind the Fbl methods: the software and hardware
     * version go through readVersionFromEeprom, the serial and part number through readEEPROM.
     */
    private static final int EEPROM_ID_SWVERSION = 0x21;
    private static final int EEPROM_ID_HWVERSION = 0x20;
    private static final int EEPROM_ID_SERIALNUMBER = 0x1C;
    private static final int EEPROM_ID_PARTNUMBER = 0x24;
    private static final Version BCT_MY18_SW_VERSION = new Version(new Integer[]{1, 0, 0, 0});

    /**
     * @param boschServer Diagnostic server used for communication
     */
    public BctImpl(BoschServerAPI boschServer) {
        // Registers this device under the name BCT with USB as the communication protocol; the
        // three numeric values are passed to AbstractEcu as they stand.
        super(boschServer, "BCT", ComCtrl.PROTOCOL.USB, (short)152, (short)153, (short)0x00);
    }

    /**
     * @return ComplexResponse for readComponentType service
     * @see com.valsato.beds.service.ecu.api.Bct#readComponentType()
     */
    @Override
    public ComplexResponse readComponentType() {
        return readSingleParameter("BCT_ComponentType_Read", "BctVariant");
    }

    /**
     * @return Last BctError
     * @see com.valsato.beds.service.ecu.api.Bct#getLastError()
     */
    @Override
    public BctError getLastError() {
        // A negative reply yields BctError.UNKNOWN without parsing; only a positive reply's text
        // goes to BctError.parse.
        ComplexResponse lastErrorCode = readSingleParameter("BCT_LastError_Read", "LastError");

        if (lastErrorCode.isPositive()) {
            return BctError.parse(lastErrorCode.toString());
        }
        return BctError.UNKNOWN;
    }

    /**
     * @return Bct state
     * @see com.valsato.beds.service.ecu.api.Bct#readOperatingState()
     */
    @Override
    public BctState readOperatingState() {
        // Starts as NOT_CONNECTED, which stays the result for a TIMEOUT reply, for a positive
        // state text not listed below, or when reading the reply throws DataAccessException before
        // a case is chosen.
        BctState bctState = BctState.NOT_CONNECTED;

        // The mode is read first only to split RUNNING, FINISHED and ERROR into discharge or test
        // states; a failed read or any other mode counts as test, not discharge.
        ComplexResponse mode = readSingleParameter("BCT_OperatingMode_Read", PARAM_MODE);
        boolean dischargeMode = mode.isPositive() && StringUtils.equals(mode.toString(), "DISCHARGE_FOR_STOCKING");

        ComplexResponse state = readSingleParameter("BCT_OperatingState_Read", "OperatingState");
        try {
            if (state.isPositive()) {
                switch (state.toString()) {
                    // Waiting for a type and type selected both map to IDLE; only BATTERY_DETECTED
                    // means a battery is set, which is the state the battery selection polls for.
                    case "WAIT_FOR_BATTERY_TYPE":
                    case "BATTERY_SELECTED":
                        bctState = BctState.IDLE;
                        break;
                    case "BATTERY_DETECTED":
                        bctState = BctState.IDLE_BATTERY_SET;
                        break;
                    case "RUNNING":
                        // Example: RUNNING with mode DISCHARGE_FOR_STOCKING gives
                        // DISCHARGE_RUNNING, while RUNNING with MEASUREMENT or an unreadable mode
                        // gives TEST_RUNNING.
                        bctState = dischargeMode ? BctState.DISCHARGE_RUNNING : BctState.TEST_RUNNING;
                        break;
                    case "FINISHED":
                        bctState = dischargeMode ? BctState.DISCHARGE_FINISHED : BctState.TEST_FINISHED;
                        break;
                    case "ERROR":
                        bctState = dischargeMode ? BctState.DISCHARGE_ERROR : BctState.TEST_ERROR;
                        break;
                    default:
                        break;
                }
            } else {
                // Any negative answer other than a timeout means the device still replies but
                // refuses the state service, and this is reported as CONNECTED_FBL.
                if (state.getNegativeResponse() != NegativeResponse.TIMEOUT) {
                    bctState = BctState.CONNECTED_FBL;
                }
            }
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("Error parsing operating mode response", ex);
        }
        return bctState;
    }

    /**
     * @return BctResponse
     * @see com.valsato.beds.service.ecu.api.Bct#selectBattery(BctBatteryType)
     */
    @Override
    public BctResponse selectBattery(BctBatteryType newBatteryType) {
        LOGGER.debug("Configuration of BCT battery type ...");

        // The current type is read before the write so that waitForBctRebootDone can tell whether
        // the type actually changed.
        BctBatteryType currentBatteryType = getSelectedBattery();
        BctResponse bctResponse = setBatteryType(newBatteryType);
        // Runs even when the write was rejected; it waits only when the requested type differs
        // from the one read before.
        waitForBctRebootDone(newBatteryType, currentBatteryType);

        // Selecting NONE, or a rejected write, ends here with the write result. Otherwise the
        // battery is reconnected, the selection confirmed and the state polled, and the final
        // answer comes only from the state check, not from the confirmation retries.
        if (newBatteryType != BctBatteryType.NONE && bctResponse == BctResponse.OK) {
            resetBattery(newBatteryType);
            writeBatteryTypeSelectedToBct();
            waitForBctStateIdleBatterySet();
            bctResponse = verifySetBatteryOperationResult();
        }

        return bctResponse;
    }

    /**
     * Maps the state read after polling: IDLE_BATTERY_SET gives OK, and anything else,
     * NOT_CONNECTED included, gives REJECTED.
     */
    private BctResponse verifySetBatteryOperationResult() {
        BctState state = readOperatingState();
        if (state != BctState.IDLE_BATTERY_SET) {
            return BctResponse.REJECTED;
        }
        return BctResponse.OK;
    }

    /**
     * Sends BATTERY_TYPE_SELECTED up to five times and stops at the first positive reply; after
     * each negative reply it waits one second and opens a new extended session before the next
     * try. The outcome is not returned, so the caller learns of a failure only through the later
     * state check.
     */
    private void writeBatteryTypeSelectedToBct() {
        final List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter(PARAM_USERACTION, "BATTERY_TYPE_SELECTED"));
        parameters.add(new Parameter(PARAM_USERACTION_FIRST, VALUE_USERACTION_UNKNOWN));

        ComplexResponse response;
        final int maxTry = 5;
        BctResponse bctResponse = BctResponse.NO_RESPONSE;
        // Ends after the fifth try or on the first OK; bctResponse only drives this loop
        // condition.
        for (int numTry = 0; numTry < maxTry && bctResponse != BctResponse.OK; numTry++) {
            response = executeDiagService(SERVICE_USERACTION, parameters);
            if (response.isPositive()) {
                bctResponse = BctResponse.OK;
            } else {
                bctResponse = BctResponse.REJECTED;
                Helper.sleepMilliseconds(1000L);
                startExtendedSession();
            }
        }
    }

    /**
     * Waits only when the type changed, giving the link up to five seconds to come back, then
     * reopens the extended session. The result of the wait is ignored, so the session start runs
     * even when the deadline passed.
     */
    private void waitForBctRebootDone(BctBatteryType newBatteryType, BctBatteryType currentBatteryType) {
        if (currentBatteryType != newBatteryType) {
            waitForEcuAfterSessionStart(5000L);
            startExtendedSession();
        }
    }

    /**
     * Polls the state every 500 ms up to ten times, about five seconds, and leaves early at
     * IDLE_BATTERY_SET. It reports nothing; verifySetBatteryOperationResult re-reads the state
     * afterwards.
     */
    private void waitForBctStateIdleBatterySet() {
        for (int n = 0; n < 10; n++) {
            Helper.sleepMilliseconds(500L);
            BctState state = readOperatingState();
            if (state == BctState.IDLE_BATTERY_SET) {
                break;
            }
        }
    }

    /**
     * @param bctSwVersion
     * @return BctResponse
     * @see com.valsato.beds.service.ecu.api.Bct#startMeasurement()
     */
    @Override
    public BctResponse startMeasurement(String bctSwVersion) {
        // The mode is written or skipped according to the firmware version; only an OK result lets
        // the start action go out, otherwise the mode result is returned as it is.
        BctResponse response = setOperatingMode("MEASUREMENT", bctSwVersion);

        if (response == BctResponse.OK) {
            response = startOperation();
        }
        return response;
    }

    /**
     * @return BctResponse
     * @see com.valsato.beds.service.ecu.api.Bct#stopMeasurement()
     */
    @Override
    public BctResponse stopMeasurement() {
        final List<Parameter> parameters = new ArrayList<>();
        // Sends only the action name, without the second parameter the start action carries;
        // stopDischarge reuses this same abort action.
        parameters.add(new Parameter(PARAM_USERACTION, "MEASUREMENT_ABORTED"));
        return executeBctService(SERVICE_USERACTION, parameters);
    }

    /**
     * @return The current progress(how many minutes left of the discharge.)
     * @see com.valsato.beds.service.ecu.api.Bct#getMeasurementProgress()
     */
    @Override
    public BctTestProgress getMeasurementProgress() {
        // A positive reply gives a BctTestProgress with 0 as the first value and the
        // DischargeDuration value parsed as an int as the second. A negative reply or a missing
        // parameter returns null, so callers must check for null.
        final ComplexResponse response = executeDiagService("BCT_RemainingDischargeDuration_Read");

        if (response.isPositive()) {
            try {
                Parameter remainingDuration = response.getParameterByName("DischargeDuration");
                final int duration = Integer.parseInt(remainingDuration.getValue());
                return new BctTestProgress(0, duration);
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error getting response parameter value from {}", response, ex);
            }
        }
        return null;
    }

    /**
     * @return The part number of the battery
     * @see com.valsato.beds.service.ecu.api.Bct#readBatteryPartNumber()
     */
    @Override
    public ComplexResponse readBatteryPartNumber() {
        ComplexResponse partNumberResponse =
                readSingleParameter("BCT_BatteryPartNumber12Digits_Read", "BatteryPartNumber12Digits");
        // A negative reply, or a value that fails the 12-digit check, falls back to the raw
        // request below; a positive and valid 12-digit read is returned directly.
        if (partNumberResponse.isNegative() || !check12DigitPartNumberValid(partNumberResponse.toString())) {
            // failed, fall back to the legacy service
            LOGGER.debug("MY20 service was not a valid response so try the legacy service");
            // On a positive reply the text starts after the first three reply bytes and the last
            // byte is dropped, so a 14-byte reply yields the 10 bytes at indexes 3 to 12. These
            // are turned into a String with the platform default charset.
            byte[] pduTx = {(byte)0x22, (byte)0x02, (byte)0x40};
            byte[] pduRx = comCtrl.transmitRequest(pduTx);
            if (Helper.isPositiveResponse(pduTx, pduRx)) {
                partNumberResponse = new ComplexResponse(new String(Arrays.copyOfRange(pduRx, 3, pduRx.length - 1)));
            } else {
                // A failed raw reply becomes a negative ComplexResponse through the inherited
                // helper, replacing the earlier 12-digit response.
                partNumberResponse = complexResponseFromNegativeResponsePdu(pduRx);
            }
        }
        return partNumberResponse;
    }

    /**
     * @return The current date
     *
     * @see com.valsato.beds.service.ecu.api.Bct#readPresentDateTime()
     */
    @Override
    public ComplexResponse readPresentDateTime() {
        ComplexResponse response = executeDiagService("BCT_PresentDateTime_Read");

        // On success the six named fields are joined with dashes in year, month, day, hour,
        // minute, second order, the same layout writeBatteryDateTimeValue splits; values are
        // copied as sent, without padding. A negative reply or a missing field returns the
        // original service response.
        if (response.isPositive()) {
            try {
                Parameter day = response.getParameterByName(PARAM_DAY);
                Parameter month = response.getParameterByName(PARAM_MONTH);
                Parameter year = response.getParameterByName(PARAM_YEAR);
                Parameter hour = response.getParameterByName(PARAM_HOUR);
                Parameter minute = response.getParameterByName(PARAM_MINUTE);
                Parameter second = response.getParameterByName(PARAM_SECOND);

                return new ComplexResponse(
                        year.getValue() + SEPARATOR_DATE + month.getValue() + SEPARATOR_DATE + day.getValue()
                                + SEPARATOR_DATE + hour.getValue() + SEPARATOR_DATE + minute.getValue() + SEPARATOR_DATE
                                + second.getValue());
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error getting response parameter value from {}", response, ex);
            }
        }
        return response;
    }

    /**
     * @return The battery nominal energy response
     * @see com.valsato.beds.service.ecu.api.Bct#readBatteryNominalEnergy()
     */
    @Override
    public ComplexResponse readBatteryNominalEnergy() {
        return readSingleParameter("BCT_BatteryMarketingEnergyValue_Read", "BatteryMarketingEnergyValue");
    }

    /**
     * @return The battery internal voltage response
     * @see com.valsato.beds.service.ecu.api.Bct#readBatteryInternalVoltage()
     */
    @Override
    public ComplexResponse readBatteryInternalVoltage() {
        return readSingleParameter("BCT_BatteryInternalVoltage_Read", "InternalBatteryVoltage");
    }

    /**
     * @return The battery cell temperature response
     * @see com.valsato.beds.service.ecu.api.Bct#readBatteryCellTemperature()
     */
    @Override
    public ComplexResponse readBatteryCellTemperature() {
        return readSingleParameter("BCT_BatteryCellTemperature_Read", "CellTemperature");
    }

    /**
     * Reads the software version of the battery
     * 
     * @return The software version of the battery
     * @see com.valsato.beds.service.ecu.api.Bct#readBatterySoftwareVersion()
     */
    @Override
    public ComplexResponse readBatterySoftwareVersion() {
        return readBatterySwHwVersion("BCT_BatterySwVersion_Read", PARAM_BATTERY_SW_MAJOR, PARAM_BATTERY_SW_MINOR,
                PARAM_BATTERY_SW_BUGFIX, PARAM_BATTERY_SW_INTERNAL);
    }

    @Override
    /**
     * Reads the hardware version of the battery
     * 
     * @return The hardware version of the battery
     * @see com.valsato.beds.service.ecu.api.Bct#readBatteryHardwareVersion()
     */
    public ComplexResponse readBatteryHardwareVersion() {
        return readBatterySwHwVersion("BCT_BatteryHwVersion_Read", PARAM_BATTERY_HW_MAJOR, PARAM_BATTERY_HW_MINOR,
                PARAM_BATTERY_HW_BUGFIX, PARAM_BATTERY_HW_INTERNAL);
    }

    @Override
    public ComplexResponse readBatterySerialNumber() {
        return readSingleParameter("BCT_BatterySerialNumber_Read", "BatterySerialNumber");
    }

    @Override
    public ComplexResponse readSerialNumber() {
        return readSingleParameter("BCT_SerialNumber_Read", "BctSerialNumber");
    }

    @Override
    public ComplexResponse readBatteryCellType() {
        return readSingleParameter("BCT_BatteryCellType_Read", "CellType");
    }

    @Override
    public ComplexResponse writeBatterySerialNumber(String serialNumber) {
        return writeSingleParameter("BCT_BatterySerialNumber_Write", "BatterySerialNumber", serialNumber);
    }

    /**
     * Only input of exactly 24 characters is sent, cut at offsets 4, 8, 12, 14, 16, 18, 20 and 22
     * into nine fields. Any other length returns UNSPECIFIED without contacting the device; this
     * includes null, since StringUtils.length gives 0 for it.
     */
    @Override
    public ComplexResponse writeBatteryGen1SerialNumber(String serialNumber) {
        // 24-digit serial number:
        // 4 digits factory code, 4 digits tester number, 4 digits daily reset incremental number, 2 digits day, 2
        // digits
        // month, 2 digits year, 6 digits time (hh:mm:ss)
        if (StringUtils.length(serialNumber) == 24) {
            List<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter("Factory_code", serialNumber.substring(0, 4)));
            parameters.add(new Parameter("Tester_number", serialNumber.substring(4, 8)));
            parameters.add(new Parameter("Iincremental_number_daily_resetted", serialNumber.substring(8, 12)));
            parameters.add(new Parameter("Day", serialNumber.substring(12, 14)));
            parameters.add(new Parameter("Month", serialNumber.substring(14, 16)));
            parameters.add(new Parameter("Year", serialNumber.substring(16, 18)));
            parameters.add(new Parameter("Hour", serialNumber.substring(18, 20)));
            parameters.add(new Parameter("Minutes", serialNumber.substring(20, 22)));
            parameters.add(new Parameter("Seconds", serialNumber.substring(22, 24)));
            return executeDiagService("BCT_BatteryGen1_Serial_Number_Write", parameters);
        }
        return new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public ComplexResponse writeBatteryGen1PartNumber(String partNumberHex) {
        return writeSingleParameter("BCT_BatteryGen1_Part_Number_Write", "ASCII_PartNumber", partNumberHex);
    }

    @Override
    public ComplexResponse writeBatteryPartNumber(String partNumber) {
        // Null is rejected with an exception, while most write methods here return a negative
        // response instead. An empty string skips the 12-digit write but still sends the raw
        // request with zero bytes as the part number.
        if (partNumber == null) {
            LOGGER.error("Given PartNumber is null.");
            throw new IllegalArgumentException("Argument 'partNumber' is NULL");
        }

        // For more than ten characters the 12-digit service is tried first: the characters after
        // index 10 have NUL turned into '0' and are appended to the first ten, so ten characters
        // followed by two NULs are sent as those ten plus "00". That result is discarded, and the
        // method's answer always comes from the raw write below.
        if (!StringUtils.isEmpty(partNumber) && partNumber.length() > 10) {
            // try 12 digit service
            String partNumber12digit = StringUtils.substring(partNumber, 10);

            // replace NUL with zeros
            partNumber12digit = StringUtils.replace(partNumber12digit, "\0", "0");
            partNumber12digit = StringUtils.substring(partNumber, 0, 10).concat(partNumber12digit);
            writeSingleParameter("BCT_BatteryPartNumber12Digits_Write", "BatteryPartNumber12Digits", partNumber12digit);
        }

        // write the first 10 digits via the legacy service
        byte[] pduTx = {(byte)0x2E, (byte)0x02, (byte)0x40, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};

        // The request holds three header bytes followed by eleven zero bytes. Up to ten bytes of
        // the part number overwrite indexes 3 to 12, so shorter numbers stay zero padded, longer
        // ones are cut at ten bytes, and the last byte stays zero. getBytes uses the platform
        // default charset.
        byte[] partNum = partNumber.getBytes();
        for (int n = 0; n < partNum.length && n < 10; n++) {
            pduTx[n + 3] = partNum[n];
        }

        // The result is built from both the request and the reply, so a rejected raw write is
        // reported even when the 12-digit write succeeded.
        final byte[] pduRx = comCtrl.transmitRequest(pduTx);
        return complexResponseFromPdu(pduTx, pduRx);
    }

    @Override
    public ComplexResponse writeBatteryGen1SoftwareVersion(String softwareVersion) {
        // Gen1 versions go out as one packed hex string and Gen2 versions as four named
        // parameters; both helpers are further down.
        return writeBatteryGen1Version("BCT_BatteryGen1_SW_Version_Write", "SW_Version", softwareVersion);
    }

    @Override
    public ComplexResponse writeBatterySoftwareVersion(String softwareVersion) {
        return writeBatteryGen2Version("BCT_BatterySwVersion_Write", softwareVersion, PARAM_BATTERY_SW_MAJOR,
                PARAM_BATTERY_SW_MINOR, PARAM_BATTERY_SW_BUGFIX, PARAM_BATTERY_SW_INTERNAL);
    }

    @Override
    public ComplexResponse writeBatteryGen1HardwareVersion(String hardwareVersion) {
        return writeBatteryGen1Version("BCT_BatteryGen1_HW_Version_Write", "HW_Version", hardwareVersion);
    }

    @Override
    public ComplexResponse writeBatteryHardwareVersion(String hardwareVersion) {
        return writeBatteryGen2Version("BCT_BatteryHwVersion_Write", hardwareVersion, PARAM_BATTERY_HW_MAJOR,
                PARAM_BATTERY_HW_MINOR, PARAM_BATTERY_HW_BUGFIX, PARAM_BATTERY_HW_INTERNAL);
    }

    @Override
    public ComplexResponse writeBatteryGen1ManufactureDate(String dateString) {
        if (dateString != null) {
            // Expects year-month-day. Null, or a string that does not split into exactly three
            // parts, returns UNSPECIFIED and sends nothing.
            String[] values = dateString.split(SEPARATOR_DATE);
            if (values.length == DATE_LENGTH) {
                List<Parameter> parameters = new ArrayList<>();
                // A four-character year is cut to its last two characters; any other length is
                // sent as given, so a two-digit year passes unchanged.
                parameters.add(new Parameter("Year_of_manufacture",
                        (values[0].length() == 4) ? values[0].substring(2, 4) : values[0]));
                parameters.add(new Parameter("Month_of_manufacture", values[1]));
                parameters.add(new Parameter("Day_of_manufacture", values[2]));
                return executeDiagService("BCT_BatteryGen1_Date_Manufacture_Write", parameters);
            }
        }
        return new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public ComplexResponse writeBatteryManufactureDate(String dateString) {
        // Uses the same split as the Gen1 variant, but the year is sent in full, and bad input
        // yields PARAMETER_OUT_OF_RANGE instead of UNSPECIFIED.
        if (dateString != null) {
            String[] values = dateString.split(SEPARATOR_DATE);
            if (values.length == DATE_LENGTH) {
                List<Parameter> parameters = new ArrayList<>();
                parameters.add(new Parameter(PARAM_YEAR, values[0]));
                parameters.add(new Parameter(PARAM_MONTH, values[1]));
                parameters.add(new Parameter(PARAM_DAY, values[2]));
                return executeDiagService("BCT_BatteryManufactureDate_Write", parameters);
            }
        }
        return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
    }

    @Override
    public ComplexResponse writeBatteryErrorCodes(List<String> errorCodes) {
        // Always sends exactly ten parameters, Stored_DTC_01 to Stored_DTC_10; missing entries are
        // filled with "000000" and entries past the tenth are ignored. Example: three codes fill
        // 01 to 03 while 04 to 10 get "000000", and an empty list sends ten "000000" values.
        if (errorCodes != null) {
            final List<Parameter> parameters = new ArrayList<>();
            for (int n = 0; n < ERRORCODE_LENGTH; n++) {
                if (n < errorCodes.size()) {
                    parameters.add(new Parameter(String.format("Stored_DTC_%02d", n + 1), errorCodes.get(n)));
                } else {
                    parameters.add(new Parameter(String.format("Stored_DTC_%02d", n + 1), "000000"));
                }
            }
            return executeDiagService("BCT_BatteryConfirmedDTCList1_Write", parameters);
        }
        return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
    }

    @Override
    public ComplexResponse writeBatteryGen1Information(String voltage, String temperature) {
        // Both values must be non-empty; otherwise UNSPECIFIED is returned and nothing is sent.
        if (StringUtils.isNotEmpty(voltage) && StringUtils.isNotEmpty(temperature)) {
            List<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter("Battery_voltage", voltage));
            parameters.add(new Parameter("Battery_temperature", temperature));
            return executeDiagService("BCT_BatteryGen1_Information_Write", parameters);
        }
        return new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public ComplexResponse writeBatteryCellTemperature(String cellTemperature) {
        return writeSingleParameter("BCT_BatteryCellTemperature_Write", "CellTemperature", cellTemperature);
    }

    @Override
    public ComplexResponse writeBatteryInternalVoltage(String internalVoltage) {
        return writeSingleParameter("BCT_BatteryInternalVoltage_Write", "InternalBatteryVoltage", internalVoltage);
    }

    @Override
    public ComplexResponse writeBatteryGen1NumberOfFullChargeCycles(String numberOfFullChargeCycles) {
        // An empty or null count returns UNSPECIFIED without contacting the device; the Gen2
        // variant below makes no such check.
        if (StringUtils.isNotEmpty(numberOfFullChargeCycles)) {
            List<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter("Load_cycles", numberOfFullChargeCycles));
            return executeDiagService("BCT_BatteryGen1_life_time_info_Write", parameters);
        }
        return new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public ComplexResponse writeBatteryNumbersOfChargeCycles(String numberOfFullChargeCycles) {
        return writeSingleParameter("BCT_BatteryNumbersOfChargeCycles_Write", "NumbersOfChargeCycles",
                numberOfFullChargeCycles);
    }

    @Override
    public ComplexResponse writeBatteryNominalCapacity(String nominalCapacity) {
        return writeSingleParameter("BCT_BatteryNominalCapacity_Write", "BatteryNominalCapacity", nominalCapacity);
    }

    @Override
    public ComplexResponse writeBatteryComponentType(String componentType) {
        return writeSingleParameter("BCT_BatteryComponentType_Write", PARAM_BATTERY_COMPONENT_TYPE, componentType);
    }

    @Override
    public ComplexResponse writeBatteryDateTimeValue(String dateTime) {
        // Expects exactly six dash-separated parts in year, month, day, hour, minute, second
        // order, the layout readPresentDateTime produces. Null, or a string that splits
        // differently, returns PARAMETER_OUT_OF_RANGE.
        if (dateTime != null) {
            String[] values = dateTime.split(SEPARATOR_DATE);
            if (values.length == DATETIME_LENGTH) {
                List<Parameter> parameters = new ArrayList<>();
                parameters.add(new Parameter(PARAM_YEAR, values[0]));
                parameters.add(new Parameter(PARAM_MONTH, values[1]));
                parameters.add(new Parameter(PARAM_DAY, values[2]));
                parameters.add(new Parameter(PARAM_HOUR, values[3]));
                parameters.add(new Parameter(PARAM_MINUTE, values[4]));
                parameters.add(new Parameter(PARAM_SECOND, values[5]));
                return executeDiagService("BCT_PresentDateTime_Write", parameters);
            }
        }
        return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
    }

    @Override
    public ComplexResponse writeBatteryNominalEnergy(String nominalEnergy) {
        return writeSingleParameter("BCT_BatteryMarketingEnergyValue_Write", "BatteryMarketingEnergyValue",
                nominalEnergy);
    }

    @Override
    public ComplexResponse writeBatteryCellType(String cellType) {
        try {
            // The cell type is parsed as hexadecimal and cast to one byte, so "1A" sends 0x1A.
            // Null or non-hex text makes Integer.parseInt throw NumberFormatException, which ends
            // in PARAMETER_OUT_OF_RANGE without a request.
            byte[] txPdu = { (byte)0x2E, (byte)0x02, (byte)0x01, (byte)Integer.parseInt(cellType, 16) };
            byte[] rxPdu = comCtrl.transmitRequest(txPdu);
            // A positive reply returns a response with empty text as the success marker.
            return Helper.isPositiveResponse(txPdu, rxPdu) ? new ComplexResponse("")
                    : complexResponseFromNegativeResponsePdu(rxPdu);
        } catch (NumberFormatException e) {
            LOGGER.error("Parsing value {} for battery cell type failed", cellType, e);
            return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
        }
    }

    @Override
    public ComplexResponse writeBatteryEndOfDischargeVoltage(String endOfDischargeVoltage) {
        return writeSingleParameter("BCT_BatteryEndOfDischargeVoltage_Write", "BatteryEndOfDischargeVoltage",
                endOfDischargeVoltage);
    }

    /**
     * Reads the software or hardware version of the battery
     *
     * @param service
     * @param batteryMajorVersionTitle
     * @param batteryMinorVersionTitle
     * @param batteryBugFixVersionTitle
     * @param batteryInternalVersionTitle
     * @return The version as "major.minor.bugfix.internal"
     */
    private ComplexResponse readBatterySwHwVersion(final String service, final String batteryMajorVersionTitle,
            final String batteryMinorVersionTitle, final String batteryBugFixVersionTitle,
            final String batteryInternalVersionTitle) {
        final ComplexResponse response = executeDiagService(service);

        if (response.isPositive()) {
            try {
                Parameter major = response.getParameterByName(batteryMajorVersionTitle);
                Parameter minor = response.getParameterByName(batteryMinorVersionTitle);
                Parameter bugfix = response.getParameterByName(batteryBugFixVersionTitle);
                Parameter internal = response.getParameterByName(batteryInternalVersionTitle);

                return new ComplexResponse(
                        major.getValue() + "." + minor.getValue() + "." + bugfix.getValue()
                                + "." + internal.getValue());
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error getting response parameter value from {}", response, ex);
            }
        }
        return response;
    }

    private ComplexResponse writeBatteryGen2Version(String service, final String version,
            final String batteryMajorVersionTitle, final String batteryMinorVersionTitle,
            final String batteryBugFixVersionTitle, final String batteryInternalVersionTitle) {
        ComplexResponse ret = null;
        String[] values;

        if (version != null) {
            values = version.split(SEPARATOR_VERSION);

            if (values.length == VERSION_LENGTH) {
                final List<Parameter> parameters = new ArrayList<>();
                parameters.add(new Parameter(batteryMajorVersionTitle, values[0]));
                parameters.add(new Parameter(batteryMinorVersionTitle, values[1]));
                parameters.add(new Parameter(batteryBugFixVersionTitle, values[2]));
                parameters.add(new Parameter(batteryInternalVersionTitle, values[3]));

                ret = executeDiagService(service, parameters);
            }
        }
        return ret;
    }

    private ComplexResponse writeBatteryGen1Version(final String service, final String parameter, String version) {
        if (version != null) {
            String[] values = version.split(SEPARATOR_VERSION);
            if (values.length == VERSION_LENGTH) {
                final List<Parameter> parameters = new ArrayList<>();
                int major = Integer.parseInt(values[0]);
                int minor = Integer.parseInt(values[1]);
                int bugfix = Integer.parseInt(values[2]);
                int internal = Integer.parseInt(values[3]);
                parameters.add(new Parameter(parameter,
                        String.format("%02X%02X%02X%02X", major, minor, bugfix, internal)));
                return executeDiagService(service, parameters);
            }
        }
        return new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    /**
     * Reads the manufacture date of the battery
     *
     * @param service
     * @return The manufacture date
     */
    private ComplexResponse readBatteryManufactureDate(final String service) {
        final ComplexResponse response = executeDiagService(service);

        if (response.isPositive()) {
            try {
                Parameter day = response.getParameterByName(PARAM_DAY);
                Parameter month = response.getParameterByName(PARAM_MONTH);
                Parameter year = response.getParameterByName(PARAM_YEAR);

                // Normalises the fields before parsing: a year that is not four characters long
                // gets "20" in front, and a month or day that is not two characters long gets "0"
                // in front, so single-digit values fit the yyyy-MM-dd pattern.
                String sYear = year.getValue().length() == 4 ? year.getValue() : "20" + year.getValue();
                String sMonth = month.getValue().length() == 2 ? month.getValue() : "0" + month.getValue();
                String sDay = day.getValue().length() == 2 ? day.getValue() : "0" + day.getValue();

                final String sDate = sYear + SEPARATOR_DATE + sMonth + SEPARATOR_DATE + sDay;

                // On success the response carries a Date, not text. A negative reply or a missing
                // field returns the original response.
                return parseDateFromDateString(sDate);
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error getting response parameter value from {}", response, ex);
            }
        }
        return response;

    }

    private ComplexResponse parseDateFromDateString(final String dateString) {
        try {
            // A new formatter is made on each call; text that cannot be parsed becomes
            // UNSPECIFIED.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = formatter.parse(dateString);
            return new ComplexResponse(date);
        } catch (ParseException ex) {
            LOGGER.error("Failed to parse date", ex);
            return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    /**
     * @return the error codes (up to 10)
     * @see com.valsato.beds.service.ecu.api.Bct#readBatteryErrorCodes()
     */
    @Override
    public List<String> readBatteryErrorCodes() {
        final List<String> errorCodes = new ArrayList<>();
        final ComplexResponse response = executeDiagService("BCT_BatteryConfirmedDTCList1_Read");

        // A negative reply returns an empty list. A missing Stored_DTC_nn field is logged and
        // skipped, so the list can hold fewer than ten codes and later codes move up.
        if (response.isPositive()) {
            for (int n = 0; n < ERRORCODE_LENGTH; n++) {
                try {
                    Parameter errorCode = response.getParameterByName(String.format("Stored_DTC_%02d", n + 1));
                    errorCodes.add(errorCode.getValue());
                } catch (ComplexResponse.DataAccessException ex) {
                    LOGGER.error("Error getting response parameter value from {}", response, ex);
                }
            }
            return errorCodes;
        }
        return errorCodes;
    }

    /**
     * Checks the link once, then every 500 ms re-initialises the device through the shared
     * BoschServer com layer and checks again, until the link is active or the timeout has passed;
     * 5000 ms allows about ten rounds. Returns whether the link is active at the end.
     */
    private boolean waitForEcuAfterSessionStart(long timeout) {
        long timeNow = System.currentTimeMillis();
        long timeEnd = timeNow + timeout;
        boolean bRslt = comCtrl.isCommunicationActive();

        while (!bRslt && timeNow < timeEnd) {
            Helper.sleepMilliseconds(500L);
            BoschServer.getInstance().getComLayer().initDevice();
            bRslt = comCtrl.isCommunicationActive();
            timeNow = System.currentTimeMillis();
        }

        return bRslt;
    }

    /**
     * Maps any positive reply to OK and everything else to REJECTED; it never returns NO_RESPONSE.
     */
    private BctResponse executeBctService(final String service, final List<Parameter> parameters) {
        BctResponse bctResponse;

        ComplexResponse response = executeDiagService(service, parameters);

        if (response.isPositive()) {
            bctResponse = BctResponse.OK;
        } else {
            bctResponse = BctResponse.REJECTED;
        }

        return bctResponse;
    }

    /**
     * @return BctResponse
     * @see com.valsato.beds.service.ecu.api.Bct#confirmMeasurementFinished()
     */
    @Override
    public BctResponse confirmMeasurementFinished() {
        final List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter(PARAM_USERACTION, "MEASUREMENT_CONFIRMED"));

        return executeBctService(SERVICE_USERACTION, parameters);
    }

    /**
     * @return BctResponse
     * @see com.valsato.beds.service.ecu.api.Bct#confirmMeasurementStopped()
     */
    @Override
    public BctResponse confirmMeasurementStopped() {
        // A stopped measurement is confirmed with the same ERROR_CONFIRMED action as an error.
        return confirmMeasurementError();
    }

    /**
     * @return BctResponse
     * @see com.valsato.beds.service.ecu.api.Bct#confirmMeasurementError()
     */
    @Override
    public BctResponse confirmMeasurementError() {
        final List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter(PARAM_USERACTION, "ERROR_CONFIRMED"));

        return executeBctService(SERVICE_USERACTION, parameters);
    }

    /**
     * Get the selected battery within BCT.
     * 
     * @return The selected battery
     * @see com.valsato.beds.service.ecu.api.Bct#getSelectedBattery()
     */
    @Override
    public BctBatteryType getSelectedBattery() {
        BctBatteryType bctBatteryType;

        final ComplexResponse batteryType = readSingleParameter("BCT_BatteryType_Read", PARAM_BATTERYTYPE);
        switch (batteryType.toString()) {
            case VALUE_BATTERYTYPE_CLASSIC:
                bctBatteryType = BctBatteryType.CLASSIC;
                break;
            case VALUE_BATTERYTYPE_VICTOR:
                bctBatteryType = BctBatteryType.VICTOR;
                break;
            case VALUE_BATTERYTYPE_UNKNOWN:
            default:
                bctBatteryType = BctBatteryType.NONE;
                break;
        }
        return bctBatteryType;
    }

    private BctResponse setBatteryType(final BctBatteryType batteryType) {
        final List<Parameter> parameters = new ArrayList<>();

        // Handling Classic or victor
        switch (batteryType) {
            case CLASSIC:
                parameters.add(new Parameter(PARAM_BATTERYTYPE, VALUE_BATTERYTYPE_CLASSIC));
                break;
            case VICTOR:
                parameters.add(new Parameter(PARAM_BATTERYTYPE, VALUE_BATTERYTYPE_VICTOR));
                break;
            // NONE, like any type other than CLASSIC and VICTOR, is written as UNKNOWN.
            default:
                parameters.add(new Parameter(PARAM_BATTERYTYPE, VALUE_BATTERYTYPE_UNKNOWN));
                break;
        }
        ComplexResponse response = executeDiagService("BCT_BatteryType_Write", parameters);

        if (response.isPositive()) {
            return BctResponse.OK;
        }
        return BctResponse.REJECTED;
    }

    /**
     * Reconnects the battery after a type change: CLASSIC opens an extended session on BMS, and
     * VICTOR opens one on BBP1 followed by a hard reset and an 800 ms pause; other types only
     * wait. The final one-second pause runs in every case, so VICTOR sleeps 2.3 seconds in total.
     */
    private void resetBattery(BctBatteryType batteryType) {
        // reconnect
        String ecuName = "";
        switch (batteryType) {
            case CLASSIC:
                ecuName = "BMS";
                break;
            case VICTOR:
                ecuName = "BBP1";
                break;
            default:
                break;
        }

        if (StringUtils.isNotBlank(ecuName)) {
            Helper.sleepMilliseconds(500);
            BoschServer.getInstance().startExtendedSession(ecuName);

            if (batteryType == BctBatteryType.VICTOR) {
                // reset battery
                BoschServer.getInstance().hardReset(ecuName);
                Helper.sleepMilliseconds(800);
            }

        }
        Helper.sleepMilliseconds(1000);
    }

    @Override
    public ComplexResponse readSoftwareVersion() {
        // The normal versions come from named services through readVersionVictor, while the Fbl
        // variants below read the EEPROM by identifier.
        return readVersionVictor("BCT_SW_VersionInEeprom_Read");
    }

    @Override
    public ComplexResponse readSoftwareVersionFbl() {
        return readVersionFromEeprom(EEPROM_ID_SWVERSION);
    }

    @Override
    public ComplexResponse readSoftwareVersionInSourceCode() {
        return readVersionVictor("BCT_SW_VersionInSourceCode_Read");
    }

    @Override
    public ComplexResponse readHardwareVersion() {
        return readVersionVictor("BCT_HW_Version_Read");
    }

    @Override
    public ComplexResponse readHardwareVersionFbl() {
        return readVersionFromEeprom(EEPROM_ID_HWVERSION);
    }

    @Override
    public ComplexResponse readSoftwareVariant() {
        return readSingleParameter("BCT_SW_VariantInEeprom_Read", "Software_Variant");
    }

    @Override
    public ComplexResponse readHardwareVariant() {
        return readSingleParameter("BCT_HW_Variant_Read", "Hardware_Variant");
    }

    @Override
    public ComplexResponse readProductCode() {
        return readSingleParameter("BCT_BoschProductCode_Read", "BCT_Bosch_Product_Code");
    }

    @Override
    public ComplexResponse readPartNumber() {
        return readSingleParameter("BCT_PartNumber_Read", "BctPartNumber");
    }

    @Override
    public ComplexResponse readPartNumberFbl() {
        // A null or negative EEPROM reply is turned into a negative response by the shared helper,
        // which receives null in the first case; otherwise the bytes are read as ASCII text.
        byte[] pduVersion = readEEPROM(EEPROM_ID_PARTNUMBER);
        if (pduVersion == null || Helper.isNegativeResponse(pduVersion)) {
            return complexResponseFromNegativeResponsePdu(pduVersion);
        }
        return new ComplexResponse(ByteArrayConverterUtil.byteArrayToASCII(pduVersion));
    }

    @Override
    public ComplexResponse readSerialNumberFbl() {
        byte[] pduVersion = readEEPROM(EEPROM_ID_SERIALNUMBER);
        if (pduVersion == null || Helper.isNegativeResponse(pduVersion)) {
            return complexResponseFromNegativeResponsePdu(pduVersion);
        }
        // Unlike the part number, the serial number is rendered as hex digits with any "0x" text
        // removed.
        return new ComplexResponse(ByteArrayConverterUtil.byteArrayToHexString(pduVersion).replace("0x", ""));
    }

    /**
     * Follows the same sequence as startMeasurement with mode DISCHARGE_FOR_STOCKING, which
     * readOperatingState later uses to report discharge states.
     */
    @Override
    public BctResponse startDischarge(String bctSwVersion) {
        // Set operating mode and start the operation
        BctResponse response = setOperatingMode("DISCHARGE_FOR_STOCKING", bctSwVersion);

        if (response == BctResponse.OK) {
            response = startOperation();
        }
        return response;
    }

    @Override
    public BctResponse stopDischarge() {
        // A discharge is stopped with the same MEASUREMENT_ABORTED action as a measurement.
        return stopMeasurement();
    }

    private BctResponse setOperatingMode(String mode, String bctSwVersion) {
        BctResponse result = BctResponse.NO_RESPONSE;

        try {
            final Version bctSwVer = Version.parse(bctSwVersion);
            if (BCT_MY18_SW_VERSION.compareTo(bctSwVer) < 0) {
                LOGGER.debug("Set operation mode in BCT, because firmware version '{}' supports service", bctSwVer);
                result = writeOperatingMode(mode);
            } else {
                LOGGER.info("Skip setting of operation mode in BCT, because firmware version '{}' does not support service",
                        bctSwVer);
                result = BctResponse.OK;
            }
        } catch (IOException ex) {
            LOGGER.warn("BCT sw version '{}' could not be parsed! Set operation state, but don't care about the ecu response",
                    bctSwVersion, ex);
            // When the version string cannot be parsed, the mode is still written, but its reply
            // is ignored and OK is returned so that the start action still goes out.
            writeOperatingMode(mode);
            result = BctResponse.OK;
        }

        return result;
    }

    private BctResponse writeOperatingMode(String mode) {
        final List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter(PARAM_MODE, mode));
        return executeBctService("BCT_OperatingMode_Write", parameters);
    }

    @Override
    public ComplexResponse readOperatingMode(String bctSwVersion) {

        try {
            final Version bctSwVer = Version.parse(bctSwVersion);
            // Uses the same gate as setOperatingMode: newer firmware reads the mode from the
            // device, while older firmware gets a fixed MEASUREMENT response without any request.
            if (BCT_MY18_SW_VERSION.compareTo(bctSwVer) < 0) {
                LOGGER.debug("Read operation mode in BCT, firmware version '{}' does support the service", bctSwVer);
                return readSingleParameter("BCT_OperatingMode_Read", PARAM_MODE);
            }
            // only measurement is available in MY18
            LOGGER.info("Skip reading operation mode in BCT, because firmware version '{}' does not support the service. Only 'MEASUREMENT' is available in MY18.",
                    bctSwVer);
            return new ComplexResponse("MEASUREMENT");
        } catch (IOException ex) {
            LOGGER.warn("BCT sw version '{}' could not be parsed! Try reading operation mode and return result if there is one.",
                    bctSwVersion, ex);
            // With an unparsable version the read is tried anyway and a negative reply is replaced
            // by MEASUREMENT, so this path never returns a negative response.
            ComplexResponse result = readSingleParameter("BCT_OperatingMode_Read", PARAM_MODE);
            return result.isPositive() ? result : new ComplexResponse("MEASUREMENT");
        }
    }

    /**
     * Used for both measurement and discharge; the operating mode written before decides what the
     * device runs.
     */
    private BctResponse startOperation() {
        final List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter(PARAM_USERACTION, "MEASUREMENT_STARTED"));
        parameters.add(new Parameter(PARAM_USERACTION_FIRST, VALUE_USERACTION_UNKNOWN));
        return executeBctService(SERVICE_USERACTION, parameters);
    }

    @Override
    public ComplexResponse readBatteryNominalCapacity() {
        return readSingleParameter("BCT_BatteryNominalCapacity_Read", "BatteryNominalCapacity");
    }

    @Override
    public ComplexResponse readMeasuredBatteryEnergy() {
        return readSingleParameter("BCT_MeasuredBatteryEnergy_Read_1", "MeasuredBatteryEnergy");
    }

    @Override
    public ComplexResponse readTotalOperationTime() {
        // Each counter and lifetime read from here on sends one named service and returns the one
        // named parameter through readSingleParameter.
        return readSingleParameter("BCT_FIELD_OperationMinutes_Read", "OperationMinutes");
    }

    @Override
    public ComplexResponse readNumberOfDischarges() {
        return readSingleParameter("BCT_FIELD_NumberOfDischarges_Read", "NumberOfDischarges");
    }

    @Override
    public ComplexResponse readNumberOfMeasurements() {
        return readSingleParameter("BCT_FIELD_NumberOfMeasurements_Read", "NumberOfMeasurements");
    }

    @Override
    public ComplexResponse readMaxExternalCurrentLifetime() {
        return readSingleParameter("BCT_FIELD_MaxExternalCurrentLifeTime_Read", "MaxExternalBatteryCurrentLifeTime");
    }

    @Override
    public ComplexResponse readMinExternalCurrentLifetime() {
        return readSingleParameter("BCT_FIELD_MinExternalCurrentLifeTime_Read", "MinExternalBatteryCurrentLifeTime");
    }

    @Override
    public ComplexResponse readMaxExternalVoltageLifetime() {
        return readSingleParameter("BCT_FIELD_MaxExternalVoltageLifeTime_Read", "MaxExternalBatteryVoltageLifeTime");
    }

    @Override
    public ComplexResponse readMaxFanVoltageLifetime() {
        return readSingleParameter("BCT_FIELD_MaxFanVoltageLifeTime_Read", "MaxFanVoltageLifeTime");
    }

    @Override
    public ComplexResponse readMaxInternalCurrentLifetime() {
        return readSingleParameter("BCT_FIELD_MaxInternalCurrentLifeTime_Read", "MaxCurrentLifeTime");
    }

    @Override
    public ComplexResponse readMinInternalCurrentLifetime() {
        return readSingleParameter("BCT_FIELD_MinInternalCurrentLifeTime_Read", "MinCurrentLifeTime");
    }

    @Override
    public ComplexResponse readMaxTempLifeTimeSensor1() {
        return readSingleParameter("BCT_FIELD_Sens1MaxTempLifeTime_Read", "Sens1MaxTempLifeTime");
    }

    @Override
    public ComplexResponse readMinTempLifeTimeSensor1() {
        return readSingleParameter("BCT_FIELD_Sens1MinTempLifeTime_Read", "Sens1MinTempLifeTime");
    }

    @Override
    public ComplexResponse readMaxTempLifeTimeSensor2() {
        return readSingleParameter("BCT_FIELD_Sens2MaxTempLifeTime_Read", "Sens2MaxTempLifeTime");
    }

    @Override
    public ComplexResponse readMinTempLifeTimeSensor2() {
        return readSingleParameter("BCT_FIELD_Sens2MinTempLifeTime_Read", "Sens2MinTempLifeTime");
    }

    @Override
    public ComplexResponse readBatteryComponentType() {
        return readSingleParameter("BCT_BatteryComponentType_Read", "BatteryComponentType");
    }

    @Override
    public ComplexResponse readMinimalStartOfDischargeVoltage() {
        return readSingleParameter("BCT_MinimalStartOfDischargeVoltage_Read", "MinimalStartOfDischargeVoltage");
    }

    @Override
    public ComplexResponse readBatteryNumberOfChargeCycles() {
        return readSingleParameter("BCT_BatteryNumbersOfChargeCycles_Read", "NumbersOfChargeCycles");
    }

    @Override
    public ComplexResponse readBatteryManufactureDate() {
        return readBatteryManufactureDate("BCT_BatteryManufactureDate_Read");
    }

    @Override
    public Constants.EcuMode readEcuState() {
        return readEcuStateVictor("BCT_getContext_Read");
    }

    @Override
    public ComplexResponse executeSecurityAccess(Constants.AccessLevel level) {
        // Security access is not offered here; every call throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public ComplexResponse readManufacturingDate() {
        throw new UnsupportedOperationException("BCT manufacture date is not of interest");
    }

    @Override
    public ComplexResponse readIsSampleSoftware() {
        // Answers REQUEST_OUT_OF_RANGE locally, without sending a request.
        return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
    }

    @Override
    public ComplexResponse readNumberOfDischargesCanceled() {
        return readSingleParameter("BCT_FIELD_NumberOfDischargesCanceled_Read", "NumberOfDischargesCanceled");
    }

    @Override
    public ComplexResponse readNumberOfDischargesFailed() {
        return readSingleParameter("BCT_FIELD_NumberOfDischargesFailed_Read", "NumberOfDischargesFailed");
    }

    @Override
    public ComplexResponse readNumberOfMeasurementsCanceled() {
        return readSingleParameter("BCT_FIELD_NumberOfMeasurementsCanceled_Read", "NumberOfMeasurementsCanceled");
    }

    @Override
    public ComplexResponse readNumberOfMeasurementsFailed() {
        return readSingleParameter("BCT_FIELD_NumberOfMeasurementsFailed_Read", "NumberOfMeasurementsFailed");
    }
}
