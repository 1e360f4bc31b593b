package com.valsato.beds.common.bct;

/**
 * State of the battery tester (BCT) as the program sees it: the tester's operating state, split by
 * its operating mode into test (measurement) and discharge variants.
 */
public enum BctState {
    /** No answer from the tester. */
    NOT_CONNECTED,
    /** The tester answers, but only in its boot loader. */
    CONNECTED_FBL,
    /** Waiting for a battery type or a battery. */
    IDLE,
    /** Battery type set and battery detected. */
    IDLE_BATTERY_SET,
    TEST_RUNNING,
    TEST_FINISHED,
    TEST_ERROR,
    DISCHARGE_RUNNING,
    DISCHARGE_FINISHED,
    DISCHARGE_ERROR
}
