/*
 * Builds a one-off diagnostic snapshot of the ABS unit as a sorted map of string keys to values,
 * plus a few readings from the drive unit. readData runs only when the ABS is connected, its
 * software version passes hasService and no data is held yet. It then replaces data with a new map
 * and fills it in a fixed order: type tag and read time, identification fields, single ABS reads,
 * brake usage histogram entries via putInDataMapfromBrakeUsageHistogramm, the variant code via
 * customizeVariantCode, ABS error memory, then drive unit reads. Each read with a non-positive
 * response is stored as an empty string, so its key is still present.
 */
package com.valsato.beds.service.datamining.snapshots.connect;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.datamining.DataMiningKey;
import com.valsato.beds.service.datamining.snapshots.AbstractDataMiningSnapshot;
import com.valsato.beds.service.ecu.abs.AbsSettings;
import com.valsato.beds.service.ecu.api.Abs;
import com.valsato.beds.service.ecu.api.Du;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.EcuIdentification;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class AbsDataMiningSnapshot extends AbstractDataMiningSnapshot {

    /**
     * Tag stored under the BIKE_DATA_TYPE key of every ABS snapshot.
     */
    private static final String DATA_TYPE = "bas-v3";
    private static final Version MIN_SW_VERSION_ABS = new Version(1, 0, 0, 0);
    private final Abs abs;

    public AbsDataMiningSnapshot(final CommunicationManager commManager,
                                 final ConfigurationManager confManager) {
        super(commManager, confManager);
        // The ABS channel is taken once here, while the drive unit channel is fetched from
        // communicationManager on each readData call.
        abs = commManager.getAbsCom();
    }

    @Override
    public void readData() {
        // The && chain short-circuits, so hasService only reads the ABS identification when the
        // ABS is connected, and no reads happen once hasData() reports data.
        if (bikeIdentification.isAbsConnected() && hasService() && !hasData()) {
            // A new TreeMap replaces the previous data reference before any read starts; its keys
            // iterate in natural string order.
            data = new TreeMap<>();
            LOGGER.debug("Reading Abs-DataMining Data...");

            data.put(DataMiningKey.BIKE_DATA_TYPE.getCffKey(), DATA_TYPE);
            // Local time in the default time zone, written as year-month-day-hour-minute-second
            // joined by hyphens, with no zone marker.
            data.put(DataMiningKey.READ_DATE.getCffKey(),
                     new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()));

            EcuIdentification absIdent = bikeIdentification.getAbsIdentification();
            data.put(DataMiningKey.ABS_SERIALNUMBER_HU.getCffKey(),
                     absIdent.getSerialNumber());

            // A positive response is stored via toString(); any other response stores an empty
            // string, and the same rule applies to each single read below.
            ComplexResponse partNumberKit = abs.readPartNumberKit();
            data.put(DataMiningKey.ABS_KIT_NUMBER.getCffKey(),
                     partNumberKit.isPositive() ? partNumberKit.toString() : "");

            data.put(DataMiningKey.ABS_COMPONENT.getCffKey(),
                     absIdent.getComponentType().toString());
            data.put(DataMiningKey.ABS_SW_VERSION.getCffKey(),
                     absIdent.getSwVersion());
            data.put(DataMiningKey.ABS_HW_VERSION.getCffKey(),
                     absIdent.getHwVersion());

            // Each histogram entry is mapped to its own key; an entry whose service is not handled
            // in the switch is logged and left out.
            abs.getBrakeUsageHistogram().entrySet().forEach(entry -> putInDataMapfromBrakeUsageHistogramm(entry));

            ComplexResponse rlcDetection = abs.readRlcDetection();
            data.put(DataMiningKey.ABS_RLC_DETECTION.getCffKey(),
                     rlcDetection.isPositive() ? rlcDetection.toString() : "");

            ComplexResponse vehicleDeceleration = abs.readVehicleDeceleration();
            data.put(DataMiningKey.ABS_VEHICLE_DECELERATION.getCffKey(),
                     vehicleDeceleration.isPositive() ? vehicleDeceleration.toString() : "");

            ComplexResponse eventCounterSpeed2 = abs.readEventCounterSpeed2();
            data.put(DataMiningKey.ABS_EVENT_COUNTER_SPEED2.getCffKey(),
                     eventCounterSpeed2.isPositive() ? eventCounterSpeed2.toString() : "");

            ComplexResponse eventCounterDeceleration2 = abs.readEventCounterDeceleration2();
            data.put(DataMiningKey.ABS_EVENT_COUNTER_DECELERATION2.getCffKey(),
                     eventCounterDeceleration2.isPositive() ? eventCounterDeceleration2.toString() : "");

            ComplexResponse pressuresAtOutletValue = abs.readPressuresAtOutletValue();
            data.put(DataMiningKey.ABS_PRESSURES_AT_OUTLET_VALUE.getCffKey(),
                     pressuresAtOutletValue.isPositive() ? pressuresAtOutletValue.toString() : "");

            ComplexResponse durationInControl = abs.readDurationInControl();
            data.put(DataMiningKey.ABS_DURATION_IN_CONTROL.getCffKey(),
                     durationInControl.isPositive() ? durationInControl.toString() : "");

            ComplexResponse totalOperatingTime = abs.readTotalOperatingTime();
            data.put(DataMiningKey.ABS_TOTAL_OPERATING_TIME.getCffKey(),
                     totalOperatingTime.isPositive() ? totalOperatingTime.toString() : "");

            ComplexResponse totalDistanceDriven = abs.readTotalDistanceDriven();
            data.put(DataMiningKey.ABS_TOTAL_DISTANCE_DRIVEN.getCffKey(),
                     totalDistanceDriven.isPositive() ? totalDistanceDriven.toString() : "");

            ComplexResponse totalNumOfBrakeEvents = abs.readNumberOfControlOverLifetime();
            data.put(DataMiningKey.ABS_TOTAL_NUMBEROF_ABSANDRLM_BRAKEEVENTS.getCffKey(),
                     totalNumOfBrakeEvents.isPositive() ? totalNumOfBrakeEvents.toString() : "");

            ComplexResponse silaOffOccured = abs.readSafetyLampDeactivatonEvent();
            data.put(DataMiningKey.ABS_SILA_OFF_OCCURED.getCffKey(),
                     silaOffOccured.isPositive() ? silaOffOccured.toString() : "");

            // A positive variant code response is reformatted by customizeVariantCode rather than
            // stored via toString().
            ComplexResponse varianCode = abs.readVariantCode();
            data.put(DataMiningKey.ABS_VARIANT_CODE.getCffKey(),
                     varianCode.isPositive() ? customizeVariantCode(varianCode) : "");

            data.put(DataMiningKey.ABS_ERRORCODES.getCffKey(), parseErrorResponse(abs.readErrorMemory()));

            /* read BDU Data */
            Du du = communicationManager.getDuCom();

            // Drive unit values go into this same ABS snapshot under ABS_BDU_* keys, using the
            // same positive-or-empty rule.
            ComplexResponse productLine = du.readProductLine();
            data.put(DataMiningKey.ABS_BDU_PRODUCTLINE.getCffKey(),
                     productLine.isPositive() ? productLine.toString() : "");

            ComplexResponse bikeType = du.readBikeType();
            data.put(DataMiningKey.ABS_BDU_BIKETYPE.getCffKey(),
                     bikeType.isPositive() ? bikeType.toString() : "");

            ComplexResponse wheelSize = du.readWheelSize();
            data.put(DataMiningKey.ABS_BDU_WHEELSIZE.getCffKey(),
                     wheelSize.isPositive() ? wheelSize.toString() : "");

            data.put(DataMiningKey.ABS_BDU_ERRORCODES.getCffKey(), parseErrorResponse(du.readErrorMemory()));

            LOGGER.debug("Abs-DataMining Data successfully read");
        }
    }

    /**
     * Builds "{AbsVariantCode_CheckPattern=<check>, AbsVariantCode=<code>}" from the two named
     * parameters, with the check pattern first; for example, code 7 with pattern A1 gives
     * {AbsVariantCode_CheckPattern=A1, AbsVariantCode=7}. A non-positive response, or a
     * DataAccessException when a parameter cannot be read, yields an empty string, and the
     * exception is logged.
     */
    private String customizeVariantCode(ComplexResponse response) {
        if (response.isPositive()) {
            try {
                String index = response.getParameterByName("AbsVariantCode").getValue();
                String checksum = response.getParameterByName("AbsVariantCode_CheckPattern").getValue();
                return String.format("{AbsVariantCode_CheckPattern=%s, AbsVariantCode=%s}", checksum, index);
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Failed to parse response pdu", ex);
            }
        }
        return "";
    }

    /**
     * Chooses the data key for one histogram service; the default branch logs and returns before
     * the put, so an unmatched service adds no key at all, not even an empty one.
     */
    private void putInDataMapfromBrakeUsageHistogramm(Map.Entry<AbsSettings.BrakeUsageHistogramService, ComplexResponse> entry) {
        String cffKey;
        ComplexResponse entryValue = entry.getValue();
        switch (entry.getKey()) {
            case EDR_EC_DECELERATION:
                cffKey = DataMiningKey.ABS_DECELERATION.getCffKey();
                break;
            case EDR_EC_ACCUMULATOR:
                cffKey = DataMiningKey.ABS_ACCUMULATOR.getCffKey();
                break;
            case EDR_EC_CHANGE_MUE:
                cffKey = DataMiningKey.ABS_CHANGE_MUE.getCffKey();
                break;
            case EDR_BRAKE_EC_PRESSURE_CALIIPER:
                cffKey = DataMiningKey.ABS_BRAKE_PRESSURE.getCffKey();
                break;
            case EDR_ABS_EC_PRESSURE_CALIIPER:
                cffKey = DataMiningKey.ABS_PRESSURE.getCffKey();
                break;
            case EDR_EC_SPEED:
                cffKey = DataMiningKey.ABS_SPEED.getCffKey();
                break;
            case EDR_EC_ABSPHASE_CALLIPER:
                cffKey = DataMiningKey.ABS_PHASE_CALLIPER.getCffKey();
                break;
            case EDR_ABS_INFOTABLE:
                cffKey = DataMiningKey.ABS_INFO_TABLE.getCffKey();
                break;
            default:
                LOGGER.error("Unknown brake usage histogram entry: {}",
                             entry.getKey());
                return;
        }

        // A non-positive histogram response is kept as an empty string under its key.
        data.put(cffKey, entryValue.isPositive() ? entryValue.toString() : "");
    }

    /**
     * Parses the ABS software version from the identification; a null parse result or an
     * IOException makes the check false, otherwise the version must compare at or above
     * MIN_SW_VERSION_ABS.
     */
    private boolean hasService() {
        boolean result = false;
        try {
            Version swVersion = Version.parse(bikeIdentification.getAbsIdentification().getSwVersion());
            result = swVersion != null ? swVersion.compareTo(MIN_SW_VERSION_ABS) >= 0 : false;
        } catch (IOException ex) {
            LOGGER.error("Failed to parse sw version of abs", ex);
        }
        return result;
    }

}
