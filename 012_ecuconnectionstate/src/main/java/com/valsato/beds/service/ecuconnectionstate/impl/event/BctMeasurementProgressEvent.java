/*
 * Carries one BctTestProgress snapshot and renders its remaining minutes and state of charge as
 * text.
 */
package com.valsato.beds.service.ecuconnectionstate.impl.event;

import com.valsato.beds.common.bct.BctTestProgress;

public class BctMeasurementProgressEvent {

    private final transient BctTestProgress progress;

    public BctMeasurementProgressEvent(BctTestProgress testProgress) {
        this.progress = testProgress;
    }

    public BctTestProgress getMeasurementProgress() {
        return progress;
    }

    public String toString() {
        // Calls the progress getters directly, so an event built with a null progress throws
        // NullPointerException here.
        return "RemainingMinutes: '" + progress.getRemainingMinutes()
                + "'; StateOfCharge: '" + progress.getStateOfCharge() + "'";
    }

}
