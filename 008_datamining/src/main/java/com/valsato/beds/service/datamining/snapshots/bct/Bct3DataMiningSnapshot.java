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
 * class with the logic to read all required data of a BCT3
 */
public class Bct3DataMiningSnapshot extends AbstractDataMiningSnapshot {

    /**
     * Written as the first entry of every pass, under the bike data type key, marking the entries
     * as this BCT3 layout.
     */
    private static final String DATA_TYPE = "bct3-v2";

    // min software version that supports the reading of the data mining data on the BCT3
    private final static Version MIN_SW_VERSION_BCT3 = new Version( new Integer[]{ 1, 0, 0, 0 } );

    /**
     * Every lifetime value in readData is requested through this handle, which the constructor
     * takes from the communication manager.
     */
    private final Bct bct;


    /**
     * Creates a Bct3DataMiningSnapshot
     * @param commManager the communication manager
	 * @param confManager the configuration manager
     */
	public Bct3DataMiningSnapshot(
		CommunicationManager commManager,
		ConfigurationManager confManager ) {
        super( commManager, confManager );

        this.bct = commManager.getBctCom();
    }


    @Override
    public void readData() {
    	
        // The check short-circuits, so the version is parsed only once a BCT is reported
        // connected, and either failure returns before data is touched.
        if ( !bikeIdentification.isBctConnected() || !hasService() ) {
            return;
        }

        // The map is replaced on every pass, so stale entries from an earlier read do not survive
        // and the keys iterate in sorted order.
        data = new TreeMap<>();

        LOGGER.debug("Reading Bct3-DataMining Data...");

        // 1. Bike-Data-Type
        data.put(DataMiningKey.BIKE_DATA_TYPE.getCffKey(), DATA_TYPE );

        // 2. BCT3 serial number
        data.put( DataMiningKey.BCT3_SERIAL_NUMBER.getCffKey(), 
        		bikeIdentification.getBctIdentification().getSerialNumber() );

        // 3. Max external current lifetime
        ComplexResponse maxExternalCurrentLifetime = bct.readMaxExternalCurrentLifetime();
        // Same pattern for all lifetime entries: a negative response becomes an empty string,
        // never a missing key.
        data.put(DataMiningKey.BCT3_MAX_EXTERNAL_CURRENT_LIFETIME.getCffKey(), 
        		maxExternalCurrentLifetime.isPositive() ? maxExternalCurrentLifetime.toString() : "" );

        // 4. Min external current lifetime
        ComplexResponse minExternalCurrentLifetime = bct.readMinExternalCurrentLifetime();
        data.put(DataMiningKey.BCT3_MIN_EXTERNAL_CURRENT_LIFETIME.getCffKey(), 
        		minExternalCurrentLifetime.isPositive() ? minExternalCurrentLifetime.toString() : "" );

        // 5. Max external voltage lifetime
        ComplexResponse maxExternalVoltageLifetime = bct.readMaxExternalVoltageLifetime();
        data.put(DataMiningKey.BCT3_MAX_EXTERNAL_VOLTAGE_LIFETIME.getCffKey(), 
        		maxExternalVoltageLifetime.isPositive() ? maxExternalVoltageLifetime.toString() : "" );

        // 6 max fan voltage lifetime
        ComplexResponse maxFanVoltageLifetime = bct.readMaxFanVoltageLifetime();
        data.put(DataMiningKey.BCT3_MAX_FAN_VOLTAGE_LIFETIME.getCffKey(), 
        		maxFanVoltageLifetime.isPositive() ? maxFanVoltageLifetime.toString() : "" );

        // 7. max internal current lifetime
        ComplexResponse maxInternalCurrentLifetime = bct.readMaxInternalCurrentLifetime();
        data.put(DataMiningKey.BCT3_MAX_INTERNAL_CURRENT_LIFETIME.getCffKey(), 
        		maxInternalCurrentLifetime.isPositive() ? maxInternalCurrentLifetime.toString() : "" );

        // 8. min internal current lifetime
        ComplexResponse minInternalCurrentLifetime = bct.readMinInternalCurrentLifetime();
        data.put(DataMiningKey.BCT3_MIN_INTERNAL_CURRENT_LIFETIME.getCffKey(), 
        		minInternalCurrentLifetime.isPositive() ? minInternalCurrentLifetime.toString() : "" );

        // 9. Max temperature lifetime sensor 1
        ComplexResponse maxTempLifeTimeSensor1 = bct.readMaxTempLifeTimeSensor1();
        // Sensor 1 and sensor 2 temperatures are read and stored separately, each with its own max
        // and min key.
        data.put(DataMiningKey.BCT3_MAX_TEMP_LIFETIME_SENSOR1.getCffKey(), 
        		maxTempLifeTimeSensor1.isPositive() ? maxTempLifeTimeSensor1.toString() : "" );

        // 10. Min temperature lifetime sensor 1
        ComplexResponse minTempLifeTimeSensor1 = bct.readMinTempLifeTimeSensor1();
        data.put(DataMiningKey.BCT3_MIN_TEMP_LIFETIME_SENSOR1.getCffKey(), 
        		minTempLifeTimeSensor1.isPositive() ? minTempLifeTimeSensor1.toString() : "" );

        // 11. Max temperature lifetime sensor 2
        ComplexResponse maxTempLifeTimeSensor2 = bct.readMaxTempLifeTimeSensor2();
        data.put(DataMiningKey.BCT3_MAX_TEMP_LIFETIME_SENSOR2.getCffKey(), 
        		maxTempLifeTimeSensor2.isPositive() ? maxTempLifeTimeSensor2.toString() : "" );

        // 12. Min temperature lifetime sensor 2
        ComplexResponse minTempLifeTimeSensor2 = bct.readMinTempLifeTimeSensor2();
        data.put(DataMiningKey.BCT3_MIN_TEMP_LIFETIME_SENSOR2.getCffKey(), 
        		minTempLifeTimeSensor2.isPositive() ? minTempLifeTimeSensor2.toString() : "" );

        LOGGER.debug("Bct3-DataMining Data successfully read");
    }


    /**
     * Checks whether this system has reading features
     */
    private boolean hasService() {

        boolean result = false;
        Version swVersion = null;

        try {
            // A parse failure is logged and treated as no support, so readData writes nothing.
            swVersion = Version.parse(bikeIdentification.getBctIdentification().getSwVersion());

        } catch (IOException ex) {
            LOGGER.error( "Failed to parse sw version of bct", ex );
            return result;
        }


        if(swVersion != null) {
            result = (swVersion.compareTo(MIN_SW_VERSION_BCT3) > 0);
        }

        // Stays false when parse returned null as well as when the version is too low.
        return result;
    }


}
