/*
 * Reads the drive unit's statistic component code blocks into data with the bdu-v2 type tag. It
 * follows the same count-then-blocks pattern as the battery snapshots: blocks go to a staging map,
 * and data is replaced only after all reads succeed. Whether the drive unit offers the service
 * depends on its generation, which hasService decides.
 */
package com.valsato.beds.service.datamining.snapshots.connect;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.datamining.DataMiningKey;
import com.valsato.beds.service.datamining.snapshots.AbstractDataMiningSnapshot;
import com.valsato.beds.service.ecu.api.Du;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class DuDataMiningSnapshot extends AbstractDataMiningSnapshot {

    private static final String DATA_TYPE = "bdu-v2";
    /**
     * Both minimum versions are exclusive, since each is compared with > 0.
     */
    private static final Version MIN_SW_VERSION_BDU_GEN2 = new Version(1, 7, 0, 0);
    private static final Version MIN_SW_VERSION_BDU_GEN3 = new Version(1, 0, 1, 0);
    private final Du du;

    public DuDataMiningSnapshot(final CommunicationManager commManager,
                                final ConfigurationManager confManager) {
        super(commManager, confManager);
        du = commManager.getDuCom();
    }

    @Override
    public void readData() {
        if (bikeIdentification.isDuConnected() && hasService() && !hasData()) {

            LOGGER.debug("Reading Du-DataMining Data...");

            try {
                String numOfBlocks = du.readStatisticComponentCodeBlockCount().getString();
                Map<String, Object> dataBlocksCache = new TreeMap<>();
                if (StringUtils.isNotBlank(numOfBlocks)) {

                    for (int i = 0; i < Integer.parseInt(numOfBlocks); i++) {
                        String dataBlock = du.readStatisticComponentCodeBlocks(i).getString();
                        dataBlocksCache.put(DataMiningKey.DU_STAT_DATA_BLOCK.getCffKey() + "-" + i, dataBlock);
                    }

                    data = new TreeMap<>();
                    data.put(DataMiningKey.BIKE_DATA_TYPE.getCffKey(), DATA_TYPE);
                    data.put(DataMiningKey.DU_DATA_BLOCK_COUNT.getCffKey(), numOfBlocks);
                    data.putAll(dataBlocksCache);

                    LOGGER.debug("Du-DataMining Data successfully read");
                }
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Failed to read statistic data", ex);
            }
        }
    }

    private boolean hasService() {
        // Generation flags come from the component type and are checked in the order 4xx, 3xx,
        // 2xx, so a type reporting more than one flag is judged by the first match.
        boolean gen4 = bikeIdentification.getDuIdentification().getComponentType().isBDU4xx();
        boolean gen3 = bikeIdentification.getDuIdentification().getComponentType().isBDU3xx();
        boolean gen2 = bikeIdentification.getDuIdentification().getComponentType().isBDU2xx();
        boolean result = false;
        try {
            Version swVersion = Version.parse(bikeIdentification.getDuIdentification().getSwVersion());

            // Even a 4xx unit needs a version that parses to non-null before it passes.
            if (swVersion == null) {
                return result;
            }

            if (gen4) {
                return true;
            }

            if (gen3) {
                return swVersion.compareTo(MIN_SW_VERSION_BDU_GEN3) > 0;
            }

            // A component of none of the three generations has no service and yields false.
            if (!gen2) {
                return result;
            }

            result = swVersion.compareTo(MIN_SW_VERSION_BDU_GEN2) > 0;

        } catch (IOException ex) {
            LOGGER.error("Failed to parse sw version of bdu", ex);
        }
        return result;
    }

}
