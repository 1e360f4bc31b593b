package com.valsato.beds.gui.panels.bct.measurefinished.warranty;

/**
 * The different warranty cases, containing related information about the possible outcomes of the warranty check implied by the energy and warranty parameters currently received from the battery.
 */
public enum WarrantyCase {
    /**
     * Indicates that the energy and warranty parameters could not be read successfully from the battery.
     */
    UNKNOWN,
    /**
     * Indicates that the warranty limit has not been exceeded.
     */
    ENERGY_WITHIN_RANGE,

    //!!! IMPORTANT !!! WARRANTY LIMIT EXCEEDED

    /**
     * Indicates that the warranty passed the check successfully.
     */
    // Warranty check passed
    ENERGY_BEYOND_RANGE_WARRANTY,

    /* NOTE: Different possible warranty check fails */

    /**
     * Indicates that the warranty has expired because of too many cycles.
     */
    ENERGY_BEYOND_RANGE_NO_WARRANTY_TOO_MANY_CYCLES,
    /**
     * Indicates that the warranty has expired because of exceeding the date limit.
     */
    ENERGY_BEYOND_RANGE_NO_WARRANTY_DATE_EXCEEDED,
    /**
     * Indicates that the warranty has expired because of too many cycles and exceeded date limit.
     */
    ENERGY_BEYOND_RANGE_NO_WARRANTY_DATE_AND_CYCLES
}
