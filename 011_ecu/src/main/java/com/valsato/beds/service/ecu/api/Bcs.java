package com.valsato.beds.service.ecu.api;

import com.valsato.ebike.common.configuration.ComplexResponse;

/**
 * Interface for BCS.
 */
public interface Bcs extends Ecu {

    /**
     * Reads the energy provided by the BCS over the whole lifetime.
     *
     * @return energy provided.
     */
    ComplexResponse readProvidedEnergyOverLifetime();

    /**
     * Reads the last connected batteries.
     *
     * @return last connected batteries.
     */
    ComplexResponse readLastConnectedBatteriesList();

    /**
     * Stops charging of BCS.
     *
     * @return True, if charging is stopped successfully and false otherwise.
     */
    boolean stopCharging();

}
