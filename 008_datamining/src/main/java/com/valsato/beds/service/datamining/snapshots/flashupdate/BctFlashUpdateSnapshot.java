/*
 * Builds the BCT controller's entry for the flash-update statistics. When the BCT is connected, it
 * fills a sorted map with identification values, the software version read live from the device,
 * and the counter and lists kept by the base snapshot. If the captured identification reports a
 * bootloader, the version is read through the Fbl request instead of the normal one.
 */
package com.valsato.beds.service.datamining.snapshots.flashupdate;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.datamining.DataMiningKey;
import com.valsato.beds.service.ecu.api.Bct;
import com.valsato.beds.service.ecuflash.impl.BaseFlashProcedure;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

class BctFlashUpdateSnapshot extends AbstractFlashUpdateSnapshot {

    BctFlashUpdateSnapshot(final CommunicationManager commManager, final ConfigurationManager confManager) {
        super(commManager, confManager);
        // This is assigned after the base constructor, which has already called
        // initIdentification.
        ecuType = BaseFlashProcedure.FlashProgressType.BCT;
    }

    @Override
    void initIdentification() {
        identification = bikeIdentification.getBctIdentification();
    }

    @Override
    void collectData() {
        // If the BCT is disconnected, collectData writes nothing, and data keeps its earlier value
        // or stays null after a reset.
        if (bikeIdentification.isBctConnected()) {
            data = new TreeMap<>();
            data.put(DataMiningKey.BCT_COMPONENT_TYPE.getCffKey(), identification.getComponentType());
            data.put(DataMiningKey.BCT_SW_VERSION_PREVIOUS.getCffKey(), previousSwVersion);

            final Bct bctCom = communicationManager.getBctCom();
            // Which read is used depends on the identification captured at construction, not on a
            // fresh query of the device.
            final ComplexResponse swVersion = identification.isBootLoader() ? bctCom.readSoftwareVersionFbl() : bctCom.readSoftwareVersion();
            data.put(DataMiningKey.BCT_SW_VERSION.getCffKey(), swVersion.isPositive() ? swVersion.toString() : StringUtils.EMPTY);
            data.put(DataMiningKey.BCT_HW_VERSION.getCffKey(), identification.getHwVersion());

            data.put(DataMiningKey.BCT_FLASH_UPDATE_COUNTER.getCffKey(), flashCounter);
            // Progress entries keep the order in which statistics arrived. Example: entries P1 and
            // P2 produce "P1,P2".
            final String progresses = lastProgress.isEmpty() ? StringUtils.EMPTY : String.join(",", lastProgress);
            data.put(DataMiningKey.BCT_FLASH_UPDATE_PROGRESS_LIST.getCffKey(), progresses);
            // An error-free run stores an empty string, so the key is present even without errors.
            final String errors = errorCodes.isEmpty() ? StringUtils.EMPTY : String.join(",", errorCodes);
            data.put(DataMiningKey.BCT_FLASH_UPDATE_ERRORCODE_LIST.getCffKey(), errors);
        }
    }
}
