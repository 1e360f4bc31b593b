/*
 * Base for per-component snapshots. A subclass's readData() fills the protected data map, and
 * callers then check hasData(), fetch the map with getData() and reset it with clearData().
 * parseErrorResponse turns a DTC response into a comma-separated string of hex codes.
 */
package com.valsato.beds.gui.datamining.snapshots;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.ebike.common.configuration.BikeIdentification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDataMiningSnapshot {

    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractDataMiningSnapshot.class);

    protected CommunicationManager communicationManager;
    protected BikeIdentification bikeIdentification;

    /**
     * Null before the first successful readData() and after clearData(). readData() may leave an
     * earlier map in place.
     */
    protected Map<String, Object> data;

    public AbstractDataMiningSnapshot(CommunicationManager commManager, ConfigurationManager confManager) {
        this.communicationManager = commManager;
        this.bikeIdentification = confManager.getBikeIdentification();
    }

    /**
     * Leaves both fields null, so subclasses whose readData() dereferences bikeIdentification need
     * the two-argument constructor.
     */
    public AbstractDataMiningSnapshot() {
        this.communicationManager = null;
        this.bikeIdentification = null;
    }

    /**
     * Reads the desired data of the component into {@link #data}.
     */
    public abstract void readData();

    public Map<String, Object> getData() {
        return data;
    }

    public void clearData() {
        this.data = null;
    }

    /**
     * A negative response yields "". A positive one with codes "0A01" and "0B02" yields
     * "0A01,0B02", in the order getDtcs() returns them.
     */
    protected String parseErrorResponse(DtcResponse response) {
        List<String> result = new ArrayList<>();
        if (response.isPositive()) {
            response.getDtcs().forEach(current -> result.add(current.getHexCode()));
        }
        return result.stream().collect(Collectors.joining(","));
    }

    public boolean hasData() {
        // Treats null and an empty map alike, so callers can skip snapshots that read nothing.
        return data != null && !data.isEmpty();
    }

}
