package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.ecuflash.api.FlashProcedure.FlashState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Contains the result of a single flash procedure. This is configured by the flash procedure
 * implementation.
 *
 */
public class FlashProcedureResult {

    /**
     * Indices into getFlashStatistics for a dual battery result. The statistics must be passed to
     * the constructor in this order, BMS1 first.
     */
    static final int INDEX_DUAL_BAT_BMS1_FLASH_STATISTIC = 0;
    static final int INDEX_DUAL_BAT_BMS2_FLASH_STATISTIC = 1;

    private final List<FlashStatistic> flashStatistics = new ArrayList<>();
    private final FlashState flashState;

    /**
     * Create a flash procedure result.
     * @param state state of the flash procedure the result belongs to
     * @param statistics list of singular statistics within this result
     */
    public FlashProcedureResult(FlashState state, FlashStatistic... statistics) {
        this.flashState = state;
        this.flashStatistics.addAll(Arrays.asList(statistics));
    }

    /**
     * Only for results with exactly one statistic. More than one throws
     * UnsupportedOperationException, and none makes get(0) throw IndexOutOfBoundsException.
     */
    FlashStatistic getFlashStatistic() {
        if (this.flashStatistics.size() > 1) {
            throw new UnsupportedOperationException("There are more than one flash statistic available");
        }
        return this.flashStatistics.get(0);
    }

    List<FlashStatistic> getFlashStatistics() {
        return this.flashStatistics;
    }

    FlashState getFlashState() {
        return this.flashState;
    }

}
