package com.valsato.beds.service.ecu.api;

import com.valsato.ebike.common.configuration.ComplexResponse;

/**
 * Interface for Eshift.
 */
public interface Eshift extends Ecu {

    /**
     * E-SHIFT vendor value for Shimano.
     */
    String SHIMANO = "SHIMANO";

    /**
     * Reads the vendor ID of E-SHIFT.
     *
     * @return the vendor ID.
     */
    ComplexResponse readVendorId();

    /**
     * Reads the product ID of E-SHIFT.
     *
     * @return the product ID.
     */
    ComplexResponse readProductId();

    /**
     * Reads the auto gear enable parameter of E-SHIFT.
     *
     * @return the auto gear enable parameter.
     */
    ComplexResponse readAutoGearEnabled();

    /**
     * Reads the gear box type parameter of E-SHIFT.
     *
     * @return the gear box type.
     */
    ComplexResponse readGearBoxType();

    /**
     * Reads the number of gears parameter of E-SHIFT.
     *
     * @return the number of gears.
     */
    ComplexResponse readNumberOfGears();
}
