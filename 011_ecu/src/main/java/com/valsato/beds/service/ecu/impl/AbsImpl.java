/*
 * Implements the ABS diagnostics by mapping each read or action onto a named diagnostic service,
 * mostly through readSingleParameter, readVersionVictor and executeDiagService from the
 * AbstractEcu superclass. Some reads post-process the answer: the part number falls back to a
 * second service, the manufacturing date is rebuilt from three parameters, wheel data is filtered
 * by availability flags, and the speed event counter is summed by
 * AbsEventCounterSpeedReadDelegator. Security access picks a key slot per access level before the
 * shared Victor security access call.
 */
package com.valsato.beds.service.ecu.impl;

import com.valsato.beds.service.ecu.abs.AbsSettings;
import com.valsato.beds.service.ecu.api.Abs;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.common.configuration.Parameter;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbsImpl extends AbstractEcu implements Abs {
  private static final Logger LOGGER = LoggerFactory.getLogger(AbsImpl.class);
  /**
   * Flag value that marks a measurement as present in getConditionalParameterValue; any other flag
   * text counts as unavailable.
   */
  private static final String VALUE_DATA_AVAILABLE = "Data available";
  /**
   * One delegator per instance; it holds only the name lists built in its constructor and keeps no
   * per-call state.
   */
  private final AbsEventCounterSpeedReadDelegator absEventCounterSpeedReadDelegator = new AbsEventCounterSpeedReadDelegator();

  public AbsImpl(BoschServerAPI boschServer) {
    super(boschServer, "ABS", ComCtrl.PROTOCOL.CAN, (short) 0x2C, (short) 0x2D, (short) 0x5D);
  }

  /**
   * Uses the same context service as readEcuState, so both ask the ECU the same question.
   */
  @Override
  public Constants.EcuMode getEcuMode() {
    return readEcuStateVictor("ABS_getContext_Read");
  }

  @Override
  public ComplexResponse readComponentType() {
    return readSingleParameter("ComponentType_Read", "ComponentType");
  }

  @Override
  public ComplexResponse readSoftwareVariant() {
    return readSingleParameter("SwVariant_Read", "SwVariant");
  }

  @Override
  public ComplexResponse readHardwareVariant() {
    return readSingleParameter("HwVariant_Read", "HwVariant");
  }

  @Override
  public ComplexResponse readSoftwareVersion() {
    return readVersionVictor("SwVersion_Read");
  }

  @Override
  public ComplexResponse readHardwareVersion() {
    return readVersionVictor("HwVersion_Read");
  }

  @Override
  public ComplexResponse readSerialNumber() {
    return readSingleParameter("AbsHuSerialNumber_Read", "AbsHuSerialNumber");
  }

  /**
   * Tries the 12-digit sample hardware part number first. A negative answer, or a value that
   * check12DigitPartNumberValid rejects, falls back to the older part number service, whose
   * response is returned as is, even if it is negative.
   */
  @Override
  public ComplexResponse readPartNumber() {
    ComplexResponse response = readSingleParameter("ABS_PartNumberSampleHardware_Read", "PartNumberSampleHardware");
    if (response.isNegative() || !check12DigitPartNumberValid(response.toString())) {
      // If the extended 12Digit partnumber service results in a negative response or an invalid part number
      LOGGER.info("Use the fallback and proven read part number service");
      response = readSingleParameter("AbsHuPartNumber_Read", "AbsHuPartNumber");
    }
    return response;
  }

  @Override
  public ComplexResponse readProductCode() {
    return readSingleParameter("ABS_BoschProductCode_Read", "ABS_Bosch_Product_Code");
  }

  /**
   * Runs the reset service with no parameters and returns the ECU's response unchanged.
   */
  @Override
  public ComplexResponse resetVariantCode() {
    return executeDiagService("Reset_AbsVariantCode_Start");
  }

  /**
   * Rebuilds the date from separate day, month and year parameters. A negative response or a
   * missing parameter yields UNSPECIFIED, so the ECU's own negative code is not passed on.
   */
  @Override
  public ComplexResponse readManufacturingDate() {
    ComplexResponse response = executeDiagService("EOL_BoschManufacturerDate_Read");

    if (response.isPositive()) {
      try {
        Parameter day = response.getParameterByName("ECU_production_day");
        Parameter month = response.getParameterByName("ECU_production_month");
        Parameter year = response.getParameterByName("ECU_production_year");

        Calendar c1 = GregorianCalendar.getInstance();
        // Calendar months count from zero, hence the minus one; e.g. year 2021, month 3 and day 7
        // give 2021-03-07. The calendar is lenient by default, so out-of-range fields roll over
        // instead of failing.
        c1.set(Integer.parseInt(year.getValue()), Integer.parseInt(month.getValue()) - 1, Integer.parseInt(day.getValue()));
        Format formatter = new SimpleDateFormat("yyyy-MM-dd");
        return new ComplexResponse(formatter.format(c1.getTime()));
      } catch (ComplexResponse.DataAccessException ex) {
        LOGGER.error("Error getting response parameter value from {}", response, ex);
      }
    }

    return new ComplexResponse(NegativeResponse.UNSPECIFIED);
  }

  @Override
  public ComplexResponse readPartNumberKit() {
    return readSingleParameter("AbsKitPartNumber_Read", "AbsKitPartNumber");
  }

  @Override
  public ComplexResponse readNumberOfControlOverLifetime() {
    return readSingleParameter("FIELD_TotalNumberOfABSAndRLMBrakeEvents_Read",
        "Total_number_of_ABS_RLM_brake_events");
  }

  @Override
  public ComplexResponse readSafetyLampDeactivatonEvent() {
    return readSingleParameter("FIELD_SilaOffOccured_Read", "SilaOffOccured");
  }

  @Override
  public ComplexResponse readEvacAndFillFlag() {
    return readSingleParameter("EOL_EvacAndFill_Read", "EvacAndFill");
  }

  @Override
  public ComplexResponse readFlashCounter() {
    return readSingleParameter("FBL_ReprogramCounter_Read", "ECU_reprogram_count");
  }

  @Override
  public ComplexResponse readDurationInControl() {
    return readSingleParameter("FIELD_DurationInControl_Read", "DurationInControl");
  }

  @Override
  public ComplexResponse readTotalOperatingTime() {
    return readSingleParameter("FIELD_TotalOperatingTime_Read", "TotalOperatingTime");
  }

  @Override
  public ComplexResponse readTotalDistanceDriven() {
    return readSingleParameter("FIELD_TotalDistanceDriven_Read", "TotalDistanceDriven");
  }

  /**
   * Reads both wheel speed sensor states without checking whether the response is positive. Any
   * missing parameter sets both entries to null, so the map always holds both keys.
   */
  @Override
  public Map<String, String> readExtWSSMountingTest() {
    final Map<String, String> result = new HashMap<>();
    final ComplexResponse response = executeDiagService("ExtWSSMountingTest_Read");

    try {
      result.put("WSS_front_status", response.getParameterByName("WSS_front_status").getValue());
      result.put("WSS_back_status", response.getParameterByName("WSS_back_status").getValue());
    } catch (ComplexResponse.DataAccessException ex) {
      LOGGER.error("Error getting response parameter value from {}", response, ex);
      result.put("WSS_front_status", null);
      result.put("WSS_back_status", null);
    }
    return result;
  }

  @Override
  public ComplexResponse readExtWSSMountingTestResult() {
    return readSingleParameter("FIELD_ExtWSSMountingTestResult_Read", "ExtWSSMountingTestResult");
  }

  /**
   * Issues one read per histogram enum constant, so the map has an entry for each constant,
   * holding whatever readSingleParameter returned for it.
   */
  @Override
  public Map<AbsSettings.BrakeUsageHistogramService, ComplexResponse> getBrakeUsageHistogram() {
    final Map<AbsSettings.BrakeUsageHistogramService, ComplexResponse> result = new HashMap<>();
    for (AbsSettings.BrakeUsageHistogramService service : AbsSettings.BrakeUsageHistogramService.values()) {
      final ComplexResponse value = readSingleParameter(service.getServiceName(), service.getParameterName());
      result.put(service, value);
    }
    return result;
  }

  /**
   * Returns the parameter only when its companion <name>_dataAvailable flag equals "Data
   * available"; an absent flag or value, or any other flag text, returns the not-available display
   * value.
   */
  private String getConditionalParameterValue(final ComplexResponse response, final String parameter) {
    try {
      if (VALUE_DATA_AVAILABLE.equals(response.getParameterByName(parameter + "_dataAvailable").getValue())) {
        return response.getParameterByName(parameter).getValue();
      }
    } catch (ComplexResponse.DataAccessException ex) {
      LOGGER.error("Error getting response parameter value {} from {}", parameter, response, ex);
    }
    return Constants.DISPLAY_VALUE_NOT_AVAILABLE;
  }

  /**
   * A non-positive response gives an empty map; otherwise all three keys are present, each holding
   * either a value or the not-available display value.
   */
  @Override
  public Map<String, String> readWheelSpeedsAndPressures() {
    final Map<String, String> result = new HashMap<>();
    ComplexResponse response = executeDiagService("WheelSpeeds_and_Pressure_Read");
    if (response.isPositive()) {
      result.put("EffectiveBrakePressure", getConditionalParameterValue(response, "EffectiveBrakePressure"));
      result.put("WheelSpeedFront", getConditionalParameterValue(response, "WheelSpeedFront"));
      result.put("WheelSpeedRear", getConditionalParameterValue(response, "WheelSpeedRear"));
    }
    return result;
  }

  /**
   * Returns the whole service response rather than a single parameter, so callers pick out the
   * variant code fields themselves.
   */
  @Override
  public ComplexResponse readVariantCode() {
    return executeDiagService("FIELD_AbsVariantCode_Read");
  }

  /**
   * The reset_action text tells the service to reset all WSS test results.
   */
  @Override
  public ComplexResponse resetWSSMountingTestResult() {
    final List<Parameter> parameters = new ArrayList<>();
    parameters.add(new Parameter("reset_action", "reset all WSS test results"));
    return executeDiagService("Reset_ExtWSSMountingTestResult_Start", parameters);
  }

  @Override
  public Constants.EcuMode readEcuState() {
    return readEcuStateVictor("ABS_getContext_Read");
  }

  /**
   * Maps the access level to a key slot for the shared Victor security access call; IBD and OEM
   * share a slot, and any level not listed keeps slot 0.
   */
  @Override
  public ComplexResponse executeSecurityAccess(Constants.AccessLevel level) {
    int keySlot = 0;
    switch (level) {
      case LEVEL_0:
        keySlot = 0x19;
        break;
      case IBD:
        keySlot = 0x3;
        break;
      case OEM:
        keySlot = 0x3;
        break;
      case BOSCH:
        keySlot = 0x10;
        break;
      case LEVEL_4:
        keySlot = 0x11;
        break;
      case LEVEL_6:
        keySlot = 0x12;
        break;
      default:
        break;
    }

    return executeSecurityAccessVictor(level, keySlot);
  }

  @Override
  public ComplexResponse readIsSampleSoftware() {
    return readSingleParameter("ABS_isSampleSoftware_Read", "isSampleSoftware");
  }
  
  /**
   * Each EDR read returns one raw data record, identified by its record number in the response
   * parameter name.
   */
  @Override
  public ComplexResponse readRlcDetection() { return readSingleParameter("EDR_RLC_detectionMechanism_Read", "Common_Diagnostics_DataRecord_80");}

  @Override
  public ComplexResponse readVehicleDeceleration() { return readSingleParameter("EDR_VehicleDecelerationAtFloatDetection_Read", "Common_Diagnostics_DataRecord_82");}

  @Override
  public ComplexResponse readEventCounterSpeed2() { return readSingleParameter("EDR_EventCounter_Speed2_Read", "Common_Diagnostics_DataRecord_83");}

  @Override
  public ComplexResponse readEventCounterDeceleration2() { return readSingleParameter("EDR_EventCounter_Deceleration2_Read", "Common_Diagnostics_DataRecord_84");}

  @Override
  public ComplexResponse readPressuresAtOutletValue() { return readSingleParameter("EDR_PressuresAtOutletValve_Read", "Common_Diagnostics_DataRecord_85");}

  /**
   * Sends the raw counter read and lets the delegator turn a positive answer into slip, lift and
   * total event counts.
   */
  @Override
  public ComplexResponse readEventCounterSpeed() {
    ComplexResponse response = executeDiagService("EDR_EventCounter_Speed_Read");
    return absEventCounterSpeedReadDelegator.interpreteResponse(response);
  }

}
