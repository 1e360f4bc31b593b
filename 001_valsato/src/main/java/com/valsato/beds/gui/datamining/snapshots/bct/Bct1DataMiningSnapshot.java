/*
 * Reads a fixed set of battery values through the Bct interface into a key-sorted map, but only
 * while bikeIdentification reports a BCT as connected, and tags the map with data type "bct1-v2".
 * Each read stores the response's string form when positive and "" otherwise, so a failed read
 * still leaves its key present. Battery age is derived as whole days between the reported
 * manufacture date and the current time.
 */
package com.valsato.beds.gui.datamining.snapshots.bct;

import com.valsato.beds.gui.datamining.DataMiningKey;
import com.valsato.beds.gui.datamining.snapshots.AbstractDataMiningSnapshot;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.ecu.api.Bct;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.util.Date;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class Bct1DataMiningSnapshot extends AbstractDataMiningSnapshot {

    private static final String DATA_TYPE = "bct1-v2";

    private final Bct bct;

    public Bct1DataMiningSnapshot(CommunicationManager commManager, ConfigurationManager confManager) {
        super(commManager, confManager);
        this.bct = commManager.getBctCom();
    }

    @Override
    public void readData() {
        // When no BCT is connected, data is not touched, so a map from an earlier call stays
        // visible unless clearData() ran in between.
        if (bikeIdentification.isBctConnected()) {

            // A fresh TreeMap each pass, so keys come out sorted by their CFF string.
            data = new TreeMap<>();

            LOGGER.debug("Reading Bct1-DataMining Data...");

            data.put(DataMiningKey.BIKE_DATA_TYPE.getCffKey(), DATA_TYPE);

            ComplexResponse swVersion = bct.readSoftwareVersionInSourceCode();
            data.put(DataMiningKey.BCT1_SW_VERSION.getCffKey(), swVersion.isPositive() ? swVersion.toString() : "");

            // Taken from the cached identification rather than read from the device, and stored
            // without a positive check.
            data.put(DataMiningKey.BCT1_HW_VERSION.getCffKey(), bikeIdentification.getBctIdentification().getHwVersion());

            // Despite its local name, this variable holds the nominal-capacity response, which is
            // stored under BCT1_NOMINAL_ENERGY.
            ComplexResponse hwVersion = bct.readBatteryNominalCapacity();
            data.put(DataMiningKey.BCT1_NOMINAL_ENERGY.getCffKey(), hwVersion.isPositive() ? hwVersion.toString() : "");

            ComplexResponse measuredEnergy = bct.readMeasuredBatteryEnergy();
            data.put(DataMiningKey.BCT1_MEASURED_ENERGY.getCffKey(),
                    measuredEnergy.isPositive() ? measuredEnergy.toString() : "");

            ComplexResponse partNumber = bct.readBatteryPartNumber();
            data.put(DataMiningKey.BCT1_BMS_PART_NUMBER.getCffKey(),
                    partNumber.isPositive() ? partNumber.toString() : "");

            ComplexResponse batteryNumOfCharge = bct.readBatteryNumberOfChargeCycles();
            data.put(DataMiningKey.BCT1_BMS_CHARGE_CYCLES.getCffKey(),
                    batteryNumOfCharge.isPositive() ? batteryNumOfCharge.toString() : "");

            ComplexResponse manufactureDate = bct.readBatteryManufactureDate();
            // Not guarded by isPositive(). getBmsAge relies on getDate() throwing
            // DataAccessException and then stores "".
            data.put(DataMiningKey.BCT1_BMS_AGE.getCffKey(), getBmsAge(manufactureDate));

            LOGGER.debug("Bct1-DataMining Data successfully read");

        }
    }

    private String getBmsAge(ComplexResponse response) {
        try {
            Date measurementDate = new Date();
            Date manufactureDate = response.getDate();
            return String.valueOf(getDifferenceDays(manufactureDate, measurementDate));
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("Error reading battery manufacture date", ex);
            return "";
        }
    }

    /**
     * TimeUnit.DAYS.convert truncates toward zero, so 90,000,000 ms (25 hours) gives 1 day and 23
     * hours gives 0. A manufacture date after the current time gives a negative count.
     */
    private long getDifferenceDays(Date d1, Date d2) {
        long diff = d2.getTime() - d1.getTime();
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }
}
