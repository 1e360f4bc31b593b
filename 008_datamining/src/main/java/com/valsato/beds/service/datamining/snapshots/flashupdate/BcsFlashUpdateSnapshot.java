/*
 * Builds the BCS controller's entry for the flash-update statistics. It fills a sorted map only
 * while the BCS is connected. Static values come from the BCS identification captured at
 * construction. The current software version is read from the device, and the counter, progress
 * and error lists come from the base snapshot as they stand at the time of the call.
 */
package com.valsato.beds.service.datamining.snapshots.flashupdate;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.datamining.DataMiningKey;
import com.valsato.beds.service.ecu.api.Bcs;
import com.valsato.beds.service.ecuflash.impl.BaseFlashProcedure;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

class BcsFlashUpdateSnapshot extends AbstractFlashUpdateSnapshot {

    public BcsFlashUpdateSnapshot(final CommunicationManager commManager, final ConfigurationManager confManager) {
        super(commManager, confManager);
        // The base constructor has already run initIdentification by this point, so identification
        // is set even though ecuType is assigned last.
        ecuType = BaseFlashProcedure.FlashProgressType.BCS;
    }

    @Override
    void initIdentification() {
        identification = bikeIdentification.getBcsIdentification();
    }

    @Override
    void collectData() {
        if (bikeIdentification.isBcsConnected()) {
            data = new TreeMap<>();
            data.put(DataMiningKey.BCS_COMPONENT_TYPE.getCffKey(), identification.getComponentType());
            // This stays an empty string unless setPreviousSwVersion ran before this call.
            data.put(DataMiningKey.BCS_SW_VERSION_PREVIOUS.getCffKey(), previousSwVersion);

            final Bcs bcsCom = communicationManager.getBcsCom();
            final ComplexResponse swVersion = bcsCom.readSoftwareVersion();
            // Only a positive response's text is kept; otherwise the key still appears, with an
            // empty value.
            data.put(DataMiningKey.BCS_SW_VERSION.getCffKey(), swVersion.isPositive() ? swVersion.toString() : StringUtils.EMPTY);
            data.put(DataMiningKey.BCS_HW_VERSION.getCffKey(), identification.getHwVersion());

            data.put(DataMiningKey.BCS_FLASH_UPDATE_COUNTER.getCffKey(), flashCounter);
            // Entries are joined in the order updateStatistics added them. For example, two
            // progress strings P1 and P2 become "P1,P2", and no entries give an empty string.
            final String progresses = lastProgress.isEmpty() ? StringUtils.EMPTY : String.join(",", lastProgress);
            data.put(DataMiningKey.BCS_FLASH_UPDATE_PROGRESS_LIST.getCffKey(), progresses);
            final String errors = errorCodes.isEmpty() ? StringUtils.EMPTY : String.join(",", errorCodes);
            data.put(DataMiningKey.BCS_FLASH_UPDATE_ERRORCODE_LIST.getCffKey(), errors);
        }
    }
}
