/*
 * Builds the ABS controller's entry for the flash-update statistics. It takes the ABS
 * identification from the bike identification. When the ABS is connected, it fills a sorted map
 * with the component type, the previous and freshly read software versions, the hardware version,
 * the flash counter, and the comma-joined progress and error lists kept by the base snapshot.
 */
package com.valsato.beds.service.datamining.snapshots.flashupdate;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.datamining.DataMiningKey;
import com.valsato.beds.service.ecu.api.Abs;
import com.valsato.beds.service.ecuflash.impl.BaseFlashProcedure;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

class AbsFlashUpdateSnapshot extends AbstractFlashUpdateSnapshot {

    AbsFlashUpdateSnapshot(final CommunicationManager commManager, final ConfigurationManager confManager) {
        super(commManager, confManager);
        // This is set only after super() returns, so ecuType is still null while the base
        // constructor runs initIdentification.
        ecuType = BaseFlashProcedure.FlashProgressType.ABS;
    }

    @Override
    void initIdentification() {
        identification = bikeIdentification.getAbsIdentification();
    }

    @Override
    void collectData() {
        // When the ABS is not connected, data is left as it was, so after resetData it stays null
        // and no ABS keys are reported.
        if (bikeIdentification.isAbsConnected()) {
            data = new TreeMap<>();
            data.put(DataMiningKey.ABS_COMPONENT_TYPE.getCffKey(), identification.getComponentType());
            data.put(DataMiningKey.ABS_SW_VERSION_PREVIOUS.getCffKey(), previousSwVersion);

            final Abs absCom = communicationManager.getAbsCom();
            final ComplexResponse swVersion = absCom.readSoftwareVersion();
            // The version is read live from the ABS rather than taken from identification; a
            // non-positive response is stored as an empty string.
            data.put(DataMiningKey.ABS_SW_VERSION.getCffKey(), swVersion.isPositive() ? swVersion.toString() : StringUtils.EMPTY);
            data.put(DataMiningKey.ABS_HW_VERSION.getCffKey(), identification.getHwVersion());

            data.put(DataMiningKey.ABS_FLASH_UPDATE_COUNTER.getCffKey(), flashCounter);
            final String progresses = lastProgress.isEmpty() ? StringUtils.EMPTY : String.join(",", lastProgress);
            data.put(DataMiningKey.ABS_FLASH_UPDATE_PROGRESS_LIST.getCffKey(), progresses);
            final String errors = errorCodes.isEmpty() ? StringUtils.EMPTY : String.join(",", errorCodes);
            data.put(DataMiningKey.ABS_FLASH_UPDATE_ERRORCODE_LIST.getCffKey(), errors);
        }
    }
}
