package com.valsato.beds.service.datamining.snapshots.connect;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.datamining.DataMiningKey;
import com.valsato.beds.service.datamining.snapshots.AbstractDataMiningSnapshot;
import com.valsato.beds.service.ecu.api.Bms;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class Bms1DataMiningSnapshot extends AbstractDataMiningSnapshot {

    private static final String DATA_TYPE = "bms1-v2";
    private static final Version MIN_SW_VERSION_BMS = new Version(1, 7, 1, 0);
    private final Bms bms1;

    public Bms1DataMiningSnapshot(final CommunicationManager commManager,
                                  final ConfigurationManager confManager) {
        super(commManager, confManager);
        bms1 = commManager.getBms1Com();
    }

    @Override
    public void readData() {
        if (bikeIdentification.isBms1Connected() && hasService() && !hasData()) {
            LOGGER.debug("Reading Bms1-DataMining Data...");

            try {
                String numOfBlocks = bms1.readStatisticComponentCodeBlockCount().getString();
                Map<String, Object> dataBlocksCache = new TreeMap<>();
                if (StringUtils.isNotBlank(numOfBlocks)) {

                    // The count string is parsed on every loop test; a count of 3 reads blocks 0,
                    // 1 and 2, stored under the block key with suffixes -0, -1 and -2.
                    for (int i = 0; i < Integer.parseInt(numOfBlocks); i++) {
                        String dataBlock = bms1.readStatisticComponentCodeBlocks(i).getString();
                        dataBlocksCache.put(DataMiningKey.BMS1_STAT_DATA_BLOCK.getCffKey() + "-" + i, dataBlock);
                    }

                    // data is assigned only here, after all blocks were read; as a TreeMap it
                    // sorts block keys as strings, so -10 comes before -2.
                    data = new TreeMap<>();
                    data.put(DataMiningKey.BIKE_DATA_TYPE.getCffKey(), DATA_TYPE);
                    data.put(DataMiningKey.BMS1_DATA_BLOCK_COUNT.getCffKey(), numOfBlocks);
                    data.putAll(dataBlocksCache);

                    LOGGER.debug("Bms1-DataMining Data successfully read");
                }
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Failed to read statistic data", ex);
            }
        }
    }

    private boolean hasService() {
        boolean result = false;
        try {
            Version swVersion = Version.parse(bikeIdentification.getBms1Identification().getSwVersion());
            result = swVersion != null ? swVersion.compareTo(MIN_SW_VERSION_BMS) > 0 : false;
        } catch (IOException ex) {
            LOGGER.error("Failed to parse sw version of bms1", ex);
        }
        return result;
    }

}
