package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.ecuflash.api.FlashProcedure.FlashState;
import com.valsato.beds.service.ecuflash.impl.BaseFlashProcedure.FlashProgressType;
import com.valsato.ebike.common.configuration.ComponentType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>Contains the result of a flash procedure. These are aggregated
 * in the step between the Service and the FlashProcedure instance.</p>
 *
 */
public class FlashResult {

    // state of the overall flash result
    private FlashState resultState = FlashState.FLASH_ERROR;

    /**
     * Null until set and not considered by isSuccessful.
     */
    private FlashError flashError = null;

    // Collects the results of the single component flash processes.
    private final Set<FlashStatistic> statistics = new HashSet<>();

    /**
     * Null means the write was not attempted and does not count as failure. Only an explicit false
     * makes isSuccessful return false.
     */
    private Boolean oemParamsWritten = null;
    private Boolean configParamsWritten = null;
    private Boolean appParamsWritten = null;

    /**
     * Add a component's flash statistic to this complete flashing result.
     * @param statistic flash result info to add to this result overall
     */
    void addFlashStatistic(final FlashStatistic statistic) {
        // At most one statistic per FlashProgressType, so a second one for the same type is
        // rejected. Use addFlashStatisticOverwrite to replace an existing one.
        if (statistic == null) {
            throw new NullPointerException("Flash statistic to add is null");
        } else if (getFlashStatisticOf(statistic.getEcuType()) != null) {
            throw new IllegalArgumentException("A flash statistic of this component already exists");
        }
        this.statistics.add(statistic);
    }

    /**
     * Add a component's flash statistic to this complete flashing result.
     * In contrast to {@link #addFlashStatistic(FlashStatistic)}, this implementation
     * allows existing results for that component to be overwritten.
     * @param statistic flash result info to add to this result overall
     */
    void addFlashStatisticOverwrite(final FlashStatistic statistic) {
        if (statistic == null) {
            throw new NullPointerException("Flash statistic to add is null");
        }
        // Removing the found instance first keeps the one-per-progress-type rule before the new
        // statistic is added.
        FlashStatistic existingStatistic = getFlashStatisticOf(statistic.getEcuType());
        if (existingStatistic != null) {
            this.statistics.remove(existingStatistic);
        }
        this.statistics.add(statistic);
    }

    public Set<FlashStatistic> getStatistics() {
        return this.statistics;
    }

    void setState(FlashState state) {
        this.resultState = state;
    }

    public FlashState getState() {
        return this.resultState;
    }

    /**
     * Order follows the HashSet, not the order in which statistics were added.
     */
    List<ComponentType> getSuccessfullyFlashedComponentTypes() {
        List<ComponentType> result = new ArrayList<>();
        for (FlashStatistic stat : getStatistics()) {
            if (stat.getFlashState() == FlashState.FLASHED) {
                result.add(stat.getComponentType());
            }
        }
        return result;
    }

    /**
     * A statistic appears here whenever its error list is non-empty, regardless of its flash
     * state.
     */
    List<FlashStatistic> getAllStatisticsWithFlashErrors() {
        List<FlashStatistic> result = new ArrayList<>();
        for (FlashStatistic stat : getStatistics()) {
            if (!stat.getErrors().isEmpty()) {
                result.add(stat);
            }
        }
        return result;
    }

    public FlashError getFlashError() {
        return flashError;
    }

    void setFlashError(FlashError error) {
        flashError = error;
    }

    /**
     * Returns a flash statistic matching the provided flash progress type or null, if no such statistic
     * exists.
     * @param progressType flash progress type to look up
     * @return matching flash statistic for the provided flash progress or null
     */
    public FlashStatistic getFlashStatisticOf(FlashProgressType progressType) {
        // Linear scan; because of the one-per-type rule, at most one statistic can match.
        for (FlashStatistic stat : getStatistics()) {
            if (stat.getEcuType() == progressType) {
                return stat;
            }
        }
        return null;
    }

    /**
     * <p>Returns whether the flash result was successful or not.</p>
     * <p>It returns true if and only if the all of the following criteria are met:</p>
     * <ul>
     * <li>The flash state is either {@link FlashState#FLASHED} or {@link FlashState#SKIPPED}</li>
     * <li>No write parameter task failed</li>
     * </ul>
     *
     * @return True if the flash result was successful; false otherwise
     */
    public boolean isSuccessful() {
        // The default state FLASH_ERROR makes a result whose state was never set unsuccessful.
        final boolean flashedSuccesful = this.resultState == FlashState.FLASHED
            || this.resultState == FlashState.SKIPPED;
        return (flashedSuccesful && !isWriteOemParametersFailed() && !isWriteConfigParametersFailed()
                && !isWriteAppParametersFailed());
    }

    public boolean isWriteOemParametersFailed() {
        return oemParamsWritten != null && !oemParamsWritten;
    }

    public boolean isWriteConfigParametersFailed() {
        return configParamsWritten != null && !configParamsWritten;
    }

    private boolean isWriteAppParametersFailed() {
        return appParamsWritten != null && !appParamsWritten;
    }

    public void setOemParamsWritten(boolean success) {
        this.oemParamsWritten = success;
    }

    public void setConfigParamsWritten(boolean success) {
        this.configParamsWritten = success;
    }

    void setAppParamsWritten(boolean success) {
        this.appParamsWritten = success;
    }

    @Override
    public String toString() {
        return String.format("FlashResult: Result-State: %s with flashError=%s, appParams-Written=%s, oemParamsWritten=%s, configParamsWritten=%s",
                this.resultState, this.flashError, this.appParamsWritten, this.oemParamsWritten, this.configParamsWritten);
    }
}
