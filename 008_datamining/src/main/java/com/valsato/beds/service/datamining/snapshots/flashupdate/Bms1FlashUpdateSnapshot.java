/*
 * Builds the entry for the first battery management unit in the flash-update statistics. When BMS1
 * is connected, it fills a sorted map with identification values, a live software-version read and
 * the statistics kept by the base snapshot. The read uses the Fbl request when the identification
 * captured at construction reports a bootloader, and the normal request otherwise.
 */
package com.valsato.beds.service.datamining.snapshots.flashupdate;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.datamining.DataMiningKey;
import com.valsato.beds.service.ecu.api.Bms;
import com.valsato.beds.service.ecuflash.impl.BaseFlashProcedure;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

class Bms1FlashUpdateSnapshot extends AbstractFlashUpdateSnapshot {

    Bms1FlashUpdateSnapshot(final CommunicationManager commManager, final ConfigurationManager confManager) {
        super(commManager, confManager);
        // This runs after initIdentification, which the base constructor already called.
        ecuType = BaseFlashProcedure.FlashProgressType.BMS1;
    }

    @Override
    void initIdentification() {
        identification = bikeIdentification.getBms1Identification();
    }

    @Override
    void collectData() {
        // No connection means no map is created, so this ECU adds nothing to the combined
        // snapshot.
        if (bikeIdentification.isBms1Connected()) {
            data = new TreeMap<>();
            data.put(DataMiningKey.BMS1_COMPONENT_TYPE.getCffKey(), identification.getComponentType());
            data.put(DataMiningKey.BMS1_SW_VERSION_PREVIOUS.getCffKey(), previousSwVersion);

            final Bms bms1Com = communicationManager.getBms1Com();
            // Both branches use the same BMS1 channel and differ only in the request sent.
            final ComplexResponse swVersion = identification.isBootLoader() ? bms1Com.readSoftwareVersionFbl() : bms1Com.readSoftwareVersion();
            // A non-positive response is recorded as an empty string instead of its text.
            data.put(DataMiningKey.BMS1_SW_VERSION.getCffKey(), swVersion.isPositive() ? swVersion.toString() : StringUtils.EMPTY);
            data.put(DataMiningKey.BMS1_HW_VERSION.getCffKey(), identification.getHwVersion());

            data.put(DataMiningKey.BMS1_FLASH_UPDATE_COUNTER.getCffKey(), flashCounter);
            // Example: progress entries P1 and P2 produce "P1,P2"; an empty list produces an empty
            // string.
            final String progresses = lastProgress.isEmpty() ? StringUtils.EMPTY : String.join(",", lastProgress);
            data.put(DataMiningKey.BMS1_FLASH_UPDATE_PROGRESS_LIST.getCffKey(), progresses);
            // Error codes from every non-skipped attempt are joined together, in the order they
            // were added.
            final String errors = errorCodes.isEmpty() ? StringUtils.EMPTY : String.join(",", errorCodes);
            data.put(DataMiningKey.BMS1_FLASH_UPDATE_ERRORCODE_LIST.getCffKey(), errors);
        }
    }
}
