package com.valsato.beds.common.bct;

/**
 * Last error of the battery tester, as its "LastError" value names it.
 */
public enum BctError {
    EMON_NO_FAULT("No fault."),
    EMON_LOST_CAN_COMMUNICATION("The communication with the battery was lost during the %s."),
    EMON_BAT_DISCONNECTED_DURING_MEASUREMENT("The battery was disconnected during the %s."),
    EMON_MEASUREMENT_CANCELED_BY_TESTER("The %s was cancelled on the tester."),
    UNKNOWN("Unknown error of the battery tester.");

    private final String text;

    BctError(final String text) {
        this.text = text;
    }

    /**
     * @param lastError the tester's error name; unknown or missing names give UNKNOWN
     */
    public static BctError parse(final String lastError) {
        if (lastError != null) {
            for (final BctError error : values()) {
                if (error.name().equalsIgnoreCase(lastError.trim())) {
                    return error;
                }
            }
        }
        return UNKNOWN;
    }

    /**
     * @return the text for a measurement
     */
    public String getText() {
        return getText(false);
    }

    /**
     * @param dischargeMode true words the text for a discharge, false for a measurement
     */
    public String getText(final boolean dischargeMode) {
        return String.format(text, dischargeMode ? "discharge" : "measurement");
    }

    /**
     * @return true for the errors that break off a measurement but leave its partial results
     */
    public boolean isMeasurementError() {
        return this == EMON_LOST_CAN_COMMUNICATION || this == EMON_BAT_DISCONNECTED_DURING_MEASUREMENT;
    }
}
