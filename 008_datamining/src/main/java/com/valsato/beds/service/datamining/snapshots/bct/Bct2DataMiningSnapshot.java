package com.valsato.beds.service.datamining.snapshots.bct;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.datamining.DataMiningKey;
import com.valsato.beds.service.datamining.snapshots.AbstractDataMiningSnapshot;
import com.valsato.beds.service.ecu.api.Bct;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.io.IOException;
import java.util.TreeMap;

/**
 * class with the logic to read all required data of a BCT2
 */
public class Bct2DataMiningSnapshot extends AbstractDataMiningSnapshot {

    /**
     * Written as the first entry under the bike data type key, marking the entries that follow as
     * this BCT2 layout.
     */
    private static final String DATA_TYPE = "bct2-v3";

    // min software version that supports the reading of the data mining data on the BCT2
    private static final Version MIN_SW_VERSION_BCT2 = new Version( new Integer[]{ 1, 0, 0, 0 } );

    private final Bct bct;


    /**
     * Creates a Bct2DataMiningSnapshot
     * @param commManager the communication manager
     * @param confManager the configuration manager
     */
	public Bct2DataMiningSnapshot(
		CommunicationManager commManager,
		ConfigurationManager confManager ) {
        super( commManager, confManager );

        // The Bct handle is fetched once here, and every device read in readData goes through it.
        this.bct = commManager.getBctCom();
    }


    @Override
    public void readData() {
        // If either check fails, the method returns before a map is created or anything is read,
        // so data is left as it was.
        if ( !bikeIdentification.isBctConnected() || !hasService() ) {
            return;
        }

        // A new TreeMap on each pass, so values from an earlier pass are not carried over and the
        // keys iterate in sorted order.
        data = new TreeMap<>();

        LOGGER.debug("Reading Bct2-DataMining Data...");

        // 1. Bike-Data-Type
        data.put(DataMiningKey.BIKE_DATA_TYPE.getCffKey(), DATA_TYPE );

        // 2. Total operation time
        ComplexResponse totalOperatingTime = bct.readTotalOperationTime();
        // A negative response still produces the key, holding an empty string, rather than leaving
        // it out.
        data.put(DataMiningKey.BCT2_TOTAL_OPERATION_TIME.getCffKey(), 
        		totalOperatingTime.isPositive() ? totalOperatingTime.toString() : "" );

        // 3. Number of discharges
        ComplexResponse numOfDischarges = bct.readNumberOfDischarges();
        data.put(DataMiningKey.BCT2_NUMBER_OF_DISCHARGES.getCffKey(), 
        		numOfDischarges.isPositive() ? numOfDischarges.toString() : "" );

        // 4. Number of measurements
        ComplexResponse numOfMeasurements = bct.readNumberOfMeasurements();
        data.put(DataMiningKey.BCT2_NUMBER_OF_MEASUREMENTS.getCffKey(), 
        		numOfMeasurements.isPositive() ? numOfMeasurements.toString() : "" );

        // 5. Discharges canceled
        ComplexResponse numOfDischargesCanceled = bct.readNumberOfDischargesCanceled();
        data.put(DataMiningKey.BCT2_NUMBER_OF_DISCHARGES_CANCELED.getCffKey(), 
        		numOfDischargesCanceled.isPositive() ? numOfDischargesCanceled.toString() : "" );

        // 6 Discharges failed
        ComplexResponse numOfDischargesFailed = bct.readNumberOfDischargesFailed();
        data.put(DataMiningKey.BCT2_NUMBER_OF_DISCHARGES_FAILED.getCffKey(), 
        		numOfDischargesFailed.isPositive() ? numOfDischargesFailed.toString() : "" );

        // 7. Measurements canceled
        ComplexResponse numOfMeasurementsCanceled = bct.readNumberOfMeasurementsCanceled();
        data.put(DataMiningKey.BCT2_NUMBER_OF_MEASUREMENTS_CANCELED.getCffKey(), 
        		numOfMeasurementsCanceled.isPositive() ? numOfMeasurementsCanceled.toString() : "" );

        // 8. Measurements failed
        ComplexResponse numOfMeasurementsFailed = bct.readNumberOfMeasurementsFailed();
        data.put(DataMiningKey.BCT2_NUMBER_OF_MEASUREMENTS_FAILED.getCffKey(), 
        		numOfMeasurementsFailed.isPositive() ? numOfMeasurementsFailed.toString() : "" );

        // 9. BCT 2 serial number
        ComplexResponse serialNumber = bikeIdentification.getBctIdentification().getSerialNumberResponse();
        // Unlike the other entries, the serial number is not read through the Bct here but taken
        // from the response held in the BCT identification.
        data.put(DataMiningKey.BCT2_SERIAL_NUMBER.getCffKey(), 
        		serialNumber.isPositive() ? serialNumber.toString() : "" );

        LOGGER.debug("Bct2-DataMining Data successfully read");

    }


    /**
     * Checks whether this system has reading features
     */
    private boolean hasService() {

        boolean result = false;
        Version swVersion = null;

        try {
            // Uses the same identification source as the connection check, and a version string
            // that cannot be parsed counts as unsupported.
            swVersion = Version.parse(bikeIdentification.getBctIdentification().getSwVersion());

        } catch (IOException ex) {
            LOGGER.error( "Failed to parse sw version of bct", ex );
            return result;
        }


        if(swVersion != null) {
            result = (swVersion.compareTo(MIN_SW_VERSION_BCT2) > 0);
        }

        return result;
    }


}
