package com.valsato.beds.service.datamining.snapshots.bct;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.datamining.DataMiningKey;
import com.valsato.beds.service.datamining.snapshots.AbstractDataMiningSnapshot;
import com.valsato.beds.service.ecu.api.Bct;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.io.IOException;
import java.util.Date;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * class with the logic to read all required data of a BCT1
 */
public class Bct1DataMiningSnapshot extends AbstractDataMiningSnapshot {

	// min software version that supports reading of the cell type
	private static final Version MIN_SW_VERSION_CELL_TYPE = new Version(new Integer[]{ 1, 1, 0, 0 });

	private static final String DATA_TYPE = "bct1-v2";

	private final Bct bct;


	/**
	 * Creates a Bct1DataMiningSnapshot
	 * @param commManager the communication manager
	 * @param confManager the configuration manager
	 */
	public Bct1DataMiningSnapshot(
		CommunicationManager commManager,
		ConfigurationManager confManager ) {
		super( commManager, confManager );

		this.bct = commManager.getBctCom();
	}


	@Override
	public void readData() {
		// Without a connected BCT nothing is read and data is not reassigned, so it keeps whatever
		// it held before this call.
		if (!bikeIdentification.isBctConnected()) {
			return;
		}

		// A new map on every read drops entries from an earlier read. The TreeMap keeps the keys
		// sorted.
		data = new TreeMap<>();

		LOGGER.debug( "Reading Bct1-DataMining Data..." );

		// 1. Bike data type
		data.put( DataMiningKey.BIKE_DATA_TYPE.getCffKey(), DATA_TYPE );

		// 2. BCT software version
		ComplexResponse swVersion = bct.readSoftwareVersionInSourceCode();
		// A negative response is stored as an empty string, so the key is present whether or not
		// the read succeeded. Steps 4 to 7 follow the same rule.
		data.put( DataMiningKey.BCT1_SW_VERSION.getCffKey(), swVersion.isPositive() ? swVersion.toString() : "" );

		// 3. BCT1 hardware version
		data.put( DataMiningKey.BCT1_HW_VERSION.getCffKey(), bikeIdentification.getBctIdentification().getHwVersion() );
		
		// 4. Nominal energy 
		ComplexResponse nominalCapacity = bct.readBatteryNominalCapacity();
		data.put( DataMiningKey.BCT1_NOMINAL_ENERGY.getCffKey(), nominalCapacity.isPositive() ? nominalCapacity.toString() : "" );


		// 5. BCT1 measured energy
		ComplexResponse measuredEnergy = bct.readMeasuredBatteryEnergy();
		data.put( DataMiningKey.BCT1_MEASURED_ENERGY.getCffKey(), measuredEnergy.isPositive() ? measuredEnergy.toString() : "" );

		// 6. BCT1 Part number
		ComplexResponse partNumber = bct.readBatteryPartNumber();
		data.put( DataMiningKey.BCT1_BMS_PART_NUMBER.getCffKey(), partNumber.isPositive() ? partNumber.toString() : "" );

		// 7. BCT1 Number of Charge Cycles
		ComplexResponse batteryNumOfCharge = bct.readBatteryNumberOfChargeCycles();
		data.put( DataMiningKey.BCT1_BMS_CHARGE_CYCLES.getCffKey(), batteryNumOfCharge.isPositive() ? batteryNumOfCharge.toString() : "" );

		// 8. BCT1 age
		ComplexResponse manufactureDate = bct.readBatteryManufactureDate();
		// Age is in whole days. An unreadable manufacture date yields an empty string instead of
		// aborting the snapshot.
		data.put( DataMiningKey.BCT1_BMS_AGE.getCffKey(), getBmsAge( manufactureDate ) );
		
		// 9. BCT1 cell type
		if(hasServiceCellType()) {
			ComplexResponse cellType = bct.readBatteryCellType();
			data.put( DataMiningKey.BCT1_BMS_CELL_TYPE.getCffKey(), cellType );

		}

		LOGGER.debug( "Bct1-DataMining Data successfully read" );
	}


	/**
	 * Calculates the difference between the manufacture date and now
	 * @param response the response with the manufacture date
	 * @return difference in days
	 */
	private String getBmsAge( ComplexResponse response ) {
		try {
			Date measurementDate = new Date();
			Date manufactureDate = response.getDate();
			return String.valueOf(getDifferenceDays( manufactureDate, measurementDate ));
			
		} catch ( ComplexResponse.DataAccessException ex ) {
			LOGGER.error( "Error reading battery manufacture date", ex );
			return "";
		}
	}
	
	
    /**
     * Get a diff between two dates
     * 
     * @param d1 the oldest date
     * @param d2 the newest date
     * @return the diff value
     */
    private long getDifferenceDays( Date d1, Date d2 ) {
    	
    	// Milliseconds from d1 to d2. The value is negative when d1 lies after d2.
    	long diff = d2.getTime() - d1.getTime();

		// Conversion truncates toward zero: 129,600,000 ms (1.5 days) gives 1, and -129,600,000 ms
		// gives -1.
		return TimeUnit.DAYS.convert( diff, TimeUnit.MILLISECONDS );
    	
    }
	

	
	/**
	 * Checks whether this system has Battery cell type reading feature
	 */
	private boolean hasServiceCellType() {
	
		boolean result = false;
		Version swVersion = null;
		
		try {
			// A parse failure counts as no support, so only the cell type is skipped.
			swVersion = Version.parse(bikeIdentification.getBctIdentification().getSwVersion());			
		} catch (IOException ex) {
            LOGGER.error( "Failed to parse sw version of bct", ex );
			return result;
		}
		
	
		if(swVersion != null) {
			result = (swVersion.compareTo(MIN_SW_VERSION_CELL_TYPE) >= 0);
		}
		
		return result;
	}	

	

}
