package com.valsato.beds.common.bct;

/**
 * Progress of a running battery test or discharge.
 */
public class BctTestProgress {

    private final int stateOfCharge;

    private final int remainingMinutes;

    public BctTestProgress(final int stateOfCharge, final int remainingMinutes) {
        this.stateOfCharge = stateOfCharge;
        this.remainingMinutes = remainingMinutes;
    }

    public int getStateOfCharge() {
        return stateOfCharge;
    }

    public int getRemainingMinutes() {
        return remainingMinutes;
    }
}
