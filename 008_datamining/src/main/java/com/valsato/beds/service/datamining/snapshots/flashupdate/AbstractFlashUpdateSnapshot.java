/*
 * Holds the state that each per-ECU flash-update snapshot shares. The constructor fixes the
 * communication manager and the bike identification, and lets the subclass pick its ECU
 * identification. updateStatistics accumulates the flash attempts, and setPreviousSwVersion
 * records the old software version. The subclass's collectData then copies these values into data
 * at the moment it is called. resetData returns everything to its initial state for the next run.
 */
package com.valsato.beds.service.datamining.snapshots.flashupdate;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.ecuflash.api.FlashProcedure;
import com.valsato.beds.service.ecuflash.impl.BaseFlashProcedure;
import com.valsato.beds.service.ecuflash.impl.FlashStatistic;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.EcuIdentification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractFlashUpdateSnapshot {
    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractFlashUpdateSnapshot.class);
    protected CommunicationManager communicationManager;
    protected BikeIdentification bikeIdentification;
    protected EcuIdentification identification;
    protected BaseFlashProcedure.FlashProgressType ecuType;
    protected Map<String, Object> data;
    /**
     * Counts the statistics that were not SKIPPED; isFlashed is true only once this is above zero.
     */
    protected int flashCounter = 0;
    protected String previousSwVersion = StringUtils.EMPTY;
    protected List<String> lastProgress = new ArrayList<>();
    protected List<String> errorCodes = new ArrayList<>();

    AbstractFlashUpdateSnapshot(final CommunicationManager commManager, final ConfigurationManager confManager) {
        communicationManager = commManager;
        bikeIdentification = confManager.getBikeIdentification();
        // This runs before any subclass constructor body, so overrides may use only fields
        // assigned above it, such as bikeIdentification.
        initIdentification();
    }

    /**
     * Returns the data.
     *
     * @return data
     */
    Map<String, Object> getData() {
        return data;
    }

    /**
     * Returns the ecuType.
     *
     * @return ecuType
     */
    BaseFlashProcedure.FlashProgressType getEcuType() {
        return ecuType;
    }

    abstract void initIdentification();

    boolean hasData() {
        return data != null && !data.isEmpty();
    }

    /**
     * Fresh lists replace the old ones. Afterwards hasData and isFlashed both return false until
     * collectData and updateStatistics run again.
     */
    void resetData() {
        data = null;
        flashCounter = 0;
        previousSwVersion = StringUtils.EMPTY;
        lastProgress = new ArrayList<>();
        errorCodes = new ArrayList<>();
    }

    void updateStatistics(final FlashStatistic statistic) {
        // A SKIPPED statistic changes nothing. Example: three statistics for this ECU, one of them
        // SKIPPED, give flashCounter 2 and two progress entries, and the error codes of both are
        // appended.
        if (statistic.getFlashState() != FlashProcedure.FlashState.SKIPPED) {
            flashCounter++;
            lastProgress.add(statistic.getLastProgressAsString());
            errorCodes.addAll(statistic.getErrorCodes());
        }
    }

    abstract void collectData();

    protected void setPreviousSwVersion() {
        // Only a blank value is filled, so the first non-blank version is kept across repeated
        // calls until resetData clears it.
        if (StringUtils.isBlank(previousSwVersion)) {
            previousSwVersion = identification.getSwVersion();
        }
    }

    boolean isFlashed() {
        return flashCounter > 0;
    }
}
