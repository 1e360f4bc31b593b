package com.valsato.beds.service.ecu.api;

import com.valsato.beds.service.ecu.impl.hmi.Bui21xImpl;
import com.valsato.beds.service.ecu.impl.hmi.Bui25xImpl;
import com.valsato.beds.service.ecu.impl.hmi.Bui27xImpl;
import com.valsato.beds.service.ecu.impl.hmi.Bui33xImpl;
import com.valsato.beds.service.ecu.impl.hmi.Bui35xImpl;
import com.valsato.beds.service.ecu.impl.hmi.Cui1xxImpl;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.util.Map;

/**
 * Shared service set for the HMI types; getBui21x through getCui1xx return one implementation per
 * type.
 */
public interface Hmi extends Ecu {

  // ---------------------------------------------------------------------------
  // EcuStates and Information about the ECU itself
  // ---------------------------------------------------------------------------

  /**
   * possible answers from ECU for the configured CAN baudrate
   */
  public enum ConfiguredCanBaudrate {
    CLASSIC_125k("CAN baudrate 125kBaud"),
    VICTOR_500k("CAN baudrate 500 kBaud"),
    UNKNOWN("Baudrate is not configured correctly"),
    SERVICE_NOT_EXECUTED("This service is n/a for the actual HMI type"),
    NEGATIVE_RESPONSE("ECU responded negatively on request");

    /**
     * Each enum keeps its display text here; ConfiguredCanBaudrate also bases a check on it.
     */
    private final String odxText;

    private ConfiguredCanBaudrate(String odxText) {
      this.odxText = odxText;
    }

    /**
     * True only for CLASSIC_125k and VICTOR_500k, because only their texts start with "CAN
     * baudrate". Changing one of these texts, or giving another constant that prefix, changes this
     * result.
     */
    public boolean isIntuviaConfiguredCorrectly() {
      return odxText.startsWith("CAN baudrate");
    }

    public String getOdxText() {
      return odxText;
    }
  }

  /**
   * Besides the two real states, SERVICE_NOT_EXECUTED and NEGATIVE_RESPONSE carry the cases where
   * no state could be read.
   */
  public enum SystemChargingState {
    CHARGING("system is being charged"),
    NOT_CHARGING("system is not being charged"),
    SERVICE_NOT_EXECUTED("This service is n/a for the actual HMI type"),
    NEGATIVE_RESPONSE("ECU responded negatively on request");

    private final String odxText;

    private SystemChargingState(String odxText) {
      this.odxText = odxText;
    }

    public String getOdxText() {
      return odxText;
    }
  }

  /**
   * Unlike the other state enums, this one also has TIMEOUT, for an ECU that gave no answer at
   * all.
   */
  public enum OnboardState {
    ONBOARD("HMI is onboard"),
    OFFBOARD("HMI is offboard"),
    SERVICE_NOT_EXECUTED("This service is n/a for the actual HMI type"),
    NEGATIVE_RESPONSE("ECU responded negatively on request"),
    TIMEOUT("ECU did not response at all");

    private final String odxText;

    private OnboardState(String odxText) {
      this.odxText = odxText;
    }

    public String getOdxText() {
      return odxText;
    }

    /**
     * Every constant except ONBOARD and OFFBOARD counts as negative. A new failure constant has to
     * be added here too.
     */
    public boolean isNegative() {
      return this == SERVICE_NOT_EXECUTED
        || this == NEGATIVE_RESPONSE
        || this == TIMEOUT;
    }
  }

  /**
   * Start the mass storage mode of the HMI.
   */
  ComplexResponse startMassStorageMode();

  /**
   * Sibling of startMassStorageMode; the ECU answer comes back as a ComplexResponse.
   */
  ComplexResponse startEraseAndFormatMemory();

  /**
   * read the memory write progress
   * @return the current progress value
   */
  ComplexResponse readFlashProgress();

  /**
   * read the user defined assistance modes
   * @return the current assistance mode values
   */
  ComplexResponse readUdams();

  /**
   * read the software version of map required
   * @return the current version string
   */
  ComplexResponse readSoftwareVersionMapRequired();

  /**
   * read the software version of map installed
   * @return the current version string
   */
  ComplexResponse readSoftwareVersionMapInstalled();

  /**
   * read the software version of frontend
   * @return the current version string
   */
  ComplexResponse readSoftwareVersionFrontend();

  /**
   * read the clock display format
   * @return 24h or 12h
   */
  ComplexResponse readClockDisplayFormat();

  /**
   * read the battery state battery
   * @return the current charge level in %
   */
  ComplexResponse readBatteryChargeValue();

  /**
   * read the current battery state
   * @return the current state
   */
  ComplexResponse readPurionBatteryState();

  /**
   * read the speed record value
   * @return the value (e.g. 23.50 km/h)
   */
  ComplexResponse readMaxSpeed();

  /**
   * read the time and date
   * @return the date and time as yyyy-MM-dd HH:mm:ss
   */
  ComplexResponse readPresentDateTime();

  /**
   * write the time and date
   * @return response
   */
  ComplexResponse writePresentDateAndTime();

  /**
   * read the time1
   * @return the trip time parameter which shows the riding time
   */
  ComplexResponse readTripTime();

  /**
   * read the time
   * @return the time in hh:mm:ss
   */
  ComplexResponse readPresentTime();

  /**
   * read the date
   * @return the date in mm.yy
   */
  ComplexResponse readPresentDate();

  /**
   * read the trip1 distance parameter
   * @return the distance driven since the last reseted trip parameter
   */
  ComplexResponse readTripDistance();

  /**
   * read the currently set language
   * @return the current language setting
   */
  ComplexResponse readLanguageSetting();

  /**
   * write language setting
   * language setting in readable string
   */
  ComplexResponse writeLanguageSetting(String sLanguage);

  /**
   * read distance unit
   * @return the distance unit
   */
  ComplexResponse readDistanceUnit();

  /**
   * write distance unit
   * @param sUnit unit km or mi
   */
  ComplexResponse writeDistanceUnit(String sUnit);

  /**
   * read all button states
   * @return map of button states
   */
  Map<String, ComplexResponse> readButtonStates();

  /**
   * read system charge state
   * @return system charge state
   */
  SystemChargingState readSystemChargeState();

  /**
   * action to read on board Condition
   * @return on board condition
   */
  OnboardState readOnboardCondition();

  /**
   * Read the CAN baudrate configured in the Intuvia. 125kbit/s or 500kbit/s
   * are allowed values.
   *
   * @return Enum value of the configured baudrate.
   */
  ConfiguredCanBaudrate readCanBaudrate();

  /**
   * Write the CAN baudrate configured to ECU
   * @param baudrate CAN baudrate configured in Intuvia
   * @return response of ECU
   */
  ComplexResponse writeCanBaudrate(ConfiguredCanBaudrate baudrate);

  /**
   * read the number of flash process runs of the BMS fbl
   * @return the counter value
   */
  ComplexResponse readBmsFblPingCounter();

  /**
   * Write the number of flash process runs of the BMS fbl
   * @param sFlashCount the counter value to write
   * @return response of ECU
   */
  ComplexResponse writeBmsFblPingCounter(String sFlashCount);

  /**
   *
   * @return Component Type
   */
  ComplexResponse readComponentTypeFbl();

  /**
   *
   * @return Software Version
   */
  ComplexResponse readSoftwareVersionFbl();

  /**
   *
   * @return Software Variant
   */
  ComplexResponse readSoftwareVariantFbl();

  /**
   *
   * @return Hardware Version
   */
  ComplexResponse readHardwareVersionFbl();

  /**
   *
   * @return Serial Number
   */
  ComplexResponse readSerialNumberFbl();

  /**
   *
   * @return Part Number
   */
  ComplexResponse readPartNumberFbl();

  /**
   *
   * @return running state of flash process as boolean
   */
  boolean isFlashProcessRunning();

  /**
   * Resume the cyclic triggering of Tester Present messages
   */
  void resumeFunctionalTesterPresentTask();

  /**
   * Stop and suspends the cyclic triggering of Tester Present messages
   */
  void stopAndSuspendFunctionalTesterPresentTask();

  /**
   *
   * @return an all time Bui21x object
   */
  Bui21xImpl getBui21x();

  /**
   *
   * @return an all time Bui27x object
   */
  Bui27xImpl getBui27x();

  /**
   *
   * @return an all time Bui25x object
   */
  Bui25xImpl getBui25x();

  /**
   *
   * @return an all time Bui33x object
   */
  Bui33xImpl getBui33x();

  /**
   *
   * @return an all time Bui350 object
   */
  Bui35xImpl getBui350();

  /**
   *
   * @return an all time Cui1xx object
   */
  Cui1xxImpl getCui1xx();

  /**
   * Interface fields are implicitly public static final. The four UDAM names are keys for the user
   * defined assistance modes.
   */
  public static final String UDAM_1 = "UserDefinedAssistanceMode1";
  public static final String UDAM_2 = "UserDefinedAssistanceMode2";
  public static final String UDAM_3 = "UserDefinedAssistanceMode3";
  public static final String UDAM_4 = "UserDefinedAssistanceMode4";
  /**
   * The two unit strings named in the writeDistanceUnit documentation.
   */
  public static final String PARAM_UNIT_KM = "km";
  public static final String PARAM_UNIT_MI = "mi";
}
