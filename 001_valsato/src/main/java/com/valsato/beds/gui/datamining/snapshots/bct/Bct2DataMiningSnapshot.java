/*
 * Reads BCT operation and discharge/measurement counters into a key-sorted map tagged "bct2-v3".
 * It does so only when a BCT is connected and its identified software version compares above
 * 1.0.0.0. Each counter is stored as the response's string form when positive and "" otherwise,
 * and the serial number comes from the cached identification instead of a fresh device read.
 */
package com.valsato.beds.gui.datamining.snapshots.bct;

import com.valsato.beds.gui.datamining.DataMiningKey;
import com.valsato.beds.gui.datamining.snapshots.AbstractDataMiningSnapshot;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.ecu.api.Bct;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.io.IOException;
import java.util.TreeMap;

public class Bct2DataMiningSnapshot extends AbstractDataMiningSnapshot {

    private static final String DATA_TYPE = "bct2-v3";
    private static final Version MIN_SW_VERSION_BCT2 = new Version(new Integer[]{1, 0, 0, 0});

    private final Bct bct;

    public Bct2DataMiningSnapshot(CommunicationManager commManager, ConfigurationManager confManager) {
        super(commManager, confManager);
        this.bct = commManager.getBctCom();
    }

    @Override
    public void readData() {
        // The && short-circuits, so the version string is parsed only when a BCT is connected. If
        // either check fails, data keeps whatever an earlier call left in it.
        if (bikeIdentification.isBctConnected() && hasService()) {

            // Replaced on every qualifying call, so no key survives from a previous pass.
            data = new TreeMap<>();

            LOGGER.debug("Reading Bct2-DataMining Data...");

            data.put(DataMiningKey.BIKE_DATA_TYPE.getCffKey(), DATA_TYPE);

            ComplexResponse totalOperatingTime = bct.readTotalOperationTime();
            data.put(DataMiningKey.BCT2_TOTAL_OPERATION_TIME.getCffKey(),
                    totalOperatingTime.isPositive() ? totalOperatingTime.toString() : "");

            ComplexResponse numOfDischarges = bct.readNumberOfDischarges();
            data.put(DataMiningKey.BCT2_NUMBER_OF_DISCHARGES.getCffKey(),
                    numOfDischarges.isPositive() ? numOfDischarges.toString() : "");

            ComplexResponse numOfMeasurements = bct.readNumberOfMeasurements();
            data.put(DataMiningKey.BCT2_NUMBER_OF_MEASUREMENTS.getCffKey(),
                    numOfMeasurements.isPositive() ? numOfMeasurements.toString() : "");

            ComplexResponse numOfDischargesCanceled = bct.readNumberOfDischargesCanceled();
            data.put(DataMiningKey.BCT2_NUMBER_OF_DISCHARGES_CANCELED.getCffKey(),
                    numOfDischargesCanceled.isPositive() ? numOfDischargesCanceled.toString() : "");

            ComplexResponse numOfDischargesFailed = bct.readNumberOfDischargesFailed();
            data.put(DataMiningKey.BCT2_NUMBER_OF_DISCHARGES_FAILED.getCffKey(),
                    numOfDischargesFailed.isPositive() ? numOfDischargesFailed.toString() : "");

            ComplexResponse numOfMeasurementsCanceled = bct.readNumberOfMeasurementsCanceled();
            data.put(DataMiningKey.BCT2_NUMBER_OF_MEASUREMENTS_CANCELED.getCffKey(),
                    numOfMeasurementsCanceled.isPositive() ? numOfMeasurementsCanceled.toString() : "");

            ComplexResponse numOfMeasurementsFailed = bct.readNumberOfMeasurementsFailed();
            data.put(DataMiningKey.BCT2_NUMBER_OF_MEASUREMENTS_FAILED.getCffKey(),
                    numOfMeasurementsFailed.isPositive() ? numOfMeasurementsFailed.toString() : "");

            // Uses the serial-number response stored in the identification, with the same
            // positive-or-empty rule as the device reads.
            ComplexResponse serialNumber = bikeIdentification.getBctIdentification().getSerialNumberResponse();
            data.put(DataMiningKey.BCT2_SERIAL_NUMBER.getCffKey(), serialNumber.isPositive() ? serialNumber.toString() : "");

            LOGGER.debug("Bct2-DataMining Data successfully read");

        }
    }

    /**
     * Parses the identified software version string. A null parse result and an IOException both
     * yield false, and the exception is logged. A parsed version that compares greater than
     * MIN_SW_VERSION_BCT2 yields true.
     */
    private boolean hasService() {
        boolean result = false;
        try {
            Version swVersion = Version.parse(bikeIdentification.getBctIdentification().getSwVersion());
            return swVersion != null ? swVersion.compareTo(MIN_SW_VERSION_BCT2) > 0 : false;
        } catch (IOException ex) {
            LOGGER.error("Failed to parse sw version of abs", ex);
            return result;
        }
    }

}
