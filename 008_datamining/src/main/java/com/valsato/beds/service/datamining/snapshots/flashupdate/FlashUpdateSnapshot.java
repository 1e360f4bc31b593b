/*
 * Combines the per-ECU flash-update snapshots into one data-mining record. The constructor creates
 * one child for each of seven ECU types. setPreviousSwVersion, setFlashStatistics and readData
 * pass work on to the children. getData merges every child map that has entries into a new sorted
 * map and adds the data-type marker when hasData is true. Each child copies its counters when
 * readData runs, so statistics set after readData appear only after the next readData. clearData
 * resets the children and the flashed flag.
 */
package com.valsato.beds.service.datamining.snapshots.flashupdate;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.datamining.DataMiningKey;
import com.valsato.beds.service.datamining.snapshots.AbstractDataMiningSnapshot;
import com.valsato.beds.service.ecuflash.impl.FlashStatistic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FlashUpdateSnapshot extends AbstractDataMiningSnapshot {
    private static final String DATA_TYPE = "swupdate-v2";
    private final List<AbstractFlashUpdateSnapshot> flashUpdateSnapshots = new ArrayList<>();
    /**
     * Set by hasData the first time any child has data and has been flashed; afterwards it stays
     * true until clearData.
     */
    private boolean anyCompFlashed = false;

    public FlashUpdateSnapshot(final CommunicationManager commManager, final ConfigurationManager confManager) {
        super(commManager, confManager);
        // This uses the communicationManager field, which super() must have set before this call.
        initFlashUpdateSnapshots(confManager);
    }

    private void initFlashUpdateSnapshots(final ConfigurationManager confManager) {
        flashUpdateSnapshots.add(new HmiFlashUpdateSnapshot(communicationManager, confManager));
        flashUpdateSnapshots.add(new DuFlashUpdateSnapshot(communicationManager, confManager));
        flashUpdateSnapshots.add(new Bms1FlashUpdateSnapshot(communicationManager, confManager));
        flashUpdateSnapshots.add(new Bms2FlashUpdateSnapshot(communicationManager, confManager));
        flashUpdateSnapshots.add(new AbsFlashUpdateSnapshot(communicationManager, confManager));
        flashUpdateSnapshots.add(new BcsFlashUpdateSnapshot(communicationManager, confManager));
        flashUpdateSnapshots.add(new BctFlashUpdateSnapshot(communicationManager, confManager));
    }

    public void setPreviousSwVersion() {
        // Each child keeps its first non-blank value, so calling this again before resetData
        // changes nothing.
        flashUpdateSnapshots.forEach(snapshot -> snapshot.setPreviousSwVersion());
    }

    @Override
    public void readData() {
        // Children whose ECU is not connected create no map, so only connected ECUs report data.
        flashUpdateSnapshots.forEach(snapshot -> snapshot.collectData());
    }

    @Override
    public Map<String, Object> getData() {
        data = new TreeMap<>();
        // The marker is added only when at least one connected ECU was flashed. Data from
        // unflashed children is still merged below.
        if (hasData()) {
            data.put(DataMiningKey.BIKE_DATA_TYPE.getCffKey(), DATA_TYPE);
        }
        flashUpdateSnapshots.forEach(snapshot -> {
            final Map<String, Object> snapshotData = snapshot.getData();
            if (snapshotData != null && !snapshotData.isEmpty()) {
                // Because the target is a TreeMap, keys come out sorted whatever the child order;
                // on an equal key, the later child's value replaces the earlier one.
                data.putAll(snapshotData);
            }
        });
        return data;
    }

    @Override
    public void clearData() {
        super.clearData();
        flashUpdateSnapshots.forEach(snaphot -> snaphot.resetData());
        anyCompFlashed = false;
    }

    @Override
    public boolean hasData() {
        if (anyCompFlashed) {
            return true;
        }
        for (final AbstractFlashUpdateSnapshot snapshot : flashUpdateSnapshots) {
            // A child has data only after readData, so before that this returns false even if
            // statistics were set.
            if (snapshot.hasData() && snapshot.isFlashed()) {
                anyCompFlashed = true;
                return true;
            }
        }
        return false;
    }

    public void setFlashStatistics(final Set<FlashStatistic> statistics) {
        statistics.forEach(statistic -> {
            for (final AbstractFlashUpdateSnapshot snapshot : flashUpdateSnapshots) {
                // The types are compared by identity. A statistic whose ECU type matches no child
                // is dropped, and one whose type appears in more than one child updates each of
                // them.
                if (snapshot.getEcuType() == statistic.getEcuType()) {
                    snapshot.updateStatistics(statistic);
                }
            }
        });
    }
}
