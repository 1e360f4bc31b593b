/*
 * Base class for snapshots. Each subclass implements readData to fill the protected data map, and
 * callers then check hasData, read getData and reset with clearData. Subclasses share the
 * communication manager and bike identification set by the constructor.
 */
package com.valsato.beds.service.datamining.snapshots;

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
     * Stays null until a subclass assigns it, so getData can return null.
     */
    protected Map<String, Object> data;
    
    public AbstractDataMiningSnapshot(final CommunicationManager commManager, final ConfigurationManager confManager) {
        this.communicationManager = commManager;
        this.bikeIdentification = confManager.getBikeIdentification();
    }

    /**
     * Leaves both collaborators null, so a subclass using this constructor must not call them.
     */
    public AbstractDataMiningSnapshot() {
        this.communicationManager = null;
        this.bikeIdentification = null;
    }

    public abstract void readData();

    public Map<String, Object> getData() {
        return this.data;
    }

    /**
     * Sets the map to null rather than emptying it; afterwards hasData is false and getData
     * returns null.
     */
    public void clearData() {
        this.data = null;
    }

    /**
     * Helper method to collect the hex codes of the DTCs in a response
     * @param response Response with errorCodes
     * @return comma-separated hex codes, empty if the response is not positive
     */
    protected String parseErrorResponse(final DtcResponse response) {
        List<String> result = new ArrayList<>();
        if (response.isPositive()) {
            response.getDtcs().forEach(current -> result.add(current.getHexCode()));
        }
        // Two DTCs with hex codes "A1" and "B2" give "A1,B2"; an empty list joins to "".
        return result.stream().collect(Collectors.joining(","));
    }

    public boolean hasData() {
        // A null map and an empty map both count as no data.
        return this.data != null && !this.data.isEmpty();
    }
}
