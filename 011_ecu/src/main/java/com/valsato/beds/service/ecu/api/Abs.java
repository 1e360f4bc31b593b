package com.valsato.beds.service.ecu.api;

import com.valsato.beds.service.ecu.abs.AbsSettings;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;

import java.util.Map;

/**
 * Interface for ABS.
 */
public interface Abs extends Ecu {

    /**
     * Value read from ABS "BrakePressure'.
     */
    String PARAM_BRAKE_PRESSURE = "EffectiveBrakePressure";

    /**
     * Parameter name read from ABS "FrontWheelSpeed'.
     */
    String PARAM_FRONT_WHEEL_SPEED = "WheelSpeedFront";

    /**
     * Parameter name read from ABS "RearWheelSpeed'.
     */
    String PARAM_REAR_WHEEL_SPEED = "WheelSpeedRear";

    /**
     * Parameter name read from ABS "VariantCode'.
     */
    String PARAM_VARIANT_CODE = "AbsVariantCode";

    /**
     * Parameter name read from ABS "VariantCode'.
     */
    String PARAM_VARIANT_CODE_CHECKSUM = "AbsVariantCode_CheckPattern";

    /**
     * Value read from ABS "extWSS_mountingTest'.
     */
    String PARAM_WSS_FRONT_STATUS = "WSS_front_status";

    /**
     * Value read from ABS "extWSS_mountingTest'.
     */
    String PARAM_WSS_BACK_STATUS = "WSS_back_status";

    /**
     * Value read from ABS "extWSS_mountingTest'.
     */
    String PARAM_LIFT_EVENTS = "LiftEvents";

    /**
     * Value read from ABS "extWSS_mountingTest'.
     */
    String PARAM_SLIP_EVENTS = "SlipEvents";

    /**
     * Value read from ABS "extWSS_mountingTest'.
     */
    String PARAM_BREAK_EVENTS = "BreakEvents";

    /**
     * Expected value read from ABS.
     */
    String VALUE_EVAC_AND_FILL_FINISHED = "Evac and fill finished";

    /**
     * Expected value read from ABS.
     */
    String VALUE_EVAC_AND_FILL_NOT_FINISHED = "Evac and fill not finished";

    /**
     * Expected value read from ABS.
     */
    String VALUE_WSS_STATUS_PENDING = "pending";

    /**
     * Expected value read from ABS.
     */
    String VALUE_WSS_STATUS_INCOMPLETE = "incomplete";

    /**
     * Expected value read from ABS.
     */
    String VALUE_WSS_STATUS_POS_CHECK_RESULT = "positive check result";

    /**
     * Expected value read from ABS.
     */
    String VALUE_WSS_STATUS_NEG_CHECK_RESULT = "negative check result";

    /**
     * Expected value read from ABS.
     */
    String VALUE_SILA_OFF_OCCURED = "Sila off occured";

    /**
     * Expected value read from ABS.
     */
    String VALUE_SILA_OFF_NOT_YET_OCCURED = "Sila off not yet occured";

    /**
     * Expected value read from ABS.
     */
    String VALUE_MOUNTING_TEST_PASSED = "Extended WSS Mounting Test result PASSED";

    /**
     * Expected value read from ABS.
     */
    String VALUE_MOUNTING_TEST_NOT_PASSED = "Extended WSS Mounting Test result NOT PASSED";

    /**
     * Minimal version of the ABS software, for which mounting test is supposed to be handled
     */
    Version ABS_VERSION_MIN_MOUNTING_TEST = new Version(new Integer[]{1, 0, 0, 0});

    /**
     * Reads the current ECU mode.
     *
     * @return Ecu mode.
     */
    Constants.EcuMode getEcuMode();

    /**
     * Reads parts numbers of all components of the ABS kit.
     *
     * @return part numbers of all ABS components.
     */
    ComplexResponse readPartNumberKit();

    /**
     * Reads the number of ABS controls over the whole lifetime.
     *
     * @return number of ABS controlls.
     */
    ComplexResponse readNumberOfControlOverLifetime();

    /**
     * Reads the safety lamp deactivations counter and timestamp.
     *
     * @return safety lamp deactivations.
     */
    ComplexResponse readSafetyLampDeactivatonEvent();

    /**
     * Reads the results of the External WSS Mounting Test.
     *
     * @return External WSS Mounting Test results.
     */
    ComplexResponse readExtWSSMountingTestResult();

    /**
     * Reads the flag that is set, when Evac & Fill procedure is completed at end of line.
     *
     * @return Evac & Fill procedure completed flag.
     */
    ComplexResponse readEvacAndFillFlag();

    /**
     * Reads the number of completed flashes.
     *
     * @return number of completed flashes.
     */
    ComplexResponse readFlashCounter();

    /**
     * Reads the duration in control of ABS.
     *
     * @return duration in control.
     */
    ComplexResponse readDurationInControl();

    /**
     * Reads the total operating hours of ABS.
     *
     * @return total operating hours.
     */
    ComplexResponse readTotalOperatingTime();

    /**
     * Reads the total distance driven of ABS.
     *
     * @return total distance driven.
     */
    ComplexResponse readTotalDistanceDriven();

    /**
     * Reads the Brake usage histograms (EDR) from ABS.
     *
     * @return Map of all brake usage histograms (EDR)
     */
    Map<AbsSettings.BrakeUsageHistogramService, ComplexResponse> getBrakeUsageHistogram();

    /**
     * Reads the wheel speeds and brake pressure values from ABS.
     *
     * @return A map with all the values: FrontWheelSpeed, RearWheelSpeed, BrakePressure.
     */
    Map<String, String> readWheelSpeedsAndPressures();

    /**
     * Read the variant code from ABS.
     *
     * @return variant code
     */
    ComplexResponse readVariantCode();

    /**
     * Reset the variant code from ABS.
     *
     * @return operation status
     */
    ComplexResponse resetVariantCode();

    /**
     * Reads the extended wss mounting test from ABS.
     *
     * @return mounting test values by parameter name.
     */
    Map<String, String> readExtWSSMountingTest();

    /**
     * Reset the wheel sensor mounting test from ABS.
     *
     * @return response status
     */
    ComplexResponse resetWSSMountingTestResult();

    /**
     * Read the RLC detection test from ABS.
     *
     * @return response status
     */
    ComplexResponse readRlcDetection();

    /**
     * Read the vehicle deceleration 2 from ABS.
     *
     * @return response status
     */
    ComplexResponse readVehicleDeceleration();

    /**
     * Read the event counter speed 2 test from ABS.
     *
     * @return response status
     */
    ComplexResponse readEventCounterSpeed2();

    /**
     * Read the event counter deceleration 2 from ABS.
     *
     * @return response status
     */
    ComplexResponse readEventCounterDeceleration2();

    /**
     * Read the pressures at outlet value from ABS.
     *
     * @return response status
     */
    ComplexResponse readPressuresAtOutletValue();

    /**
     * Read the event counter speed 1 test from ABS.
     *
     * @return response status
     */
    ComplexResponse readEventCounterSpeed();

}
