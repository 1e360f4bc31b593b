/*
 * Declares how callers read service parameters from the datapool, one at a time or as maps keyed
 * by parameter, and read an ECU's error memory as a DtcResponse. Other methods clear stored
 * parameter values per ECU or per parameter, clear stored DTCs per ECU, and register update
 * listeners.
 */
package com.valsato.beds.diagnosticdatapool.api;

import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.diagnosticdatapool.impl.DatapoolUpdatesListener;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.util.List;
import java.util.Map;

public interface ServiceParameterDatapool {
    ComplexResponse getServiceParameter(ServiceParameter serviceParameter);

    Map<ServiceParameter, ComplexResponse> getServiceParameterBundle(List<ServiceParameter> serviceParameterList);

    Map<ServiceParameter, ComplexResponse> getCleanServiceParameterBundle(List<ServiceParameter> serviceParameterList);

    DtcResponse getErrorMemoryContent(ServiceParameter.Ecu ecu);

    void resetServiceParameterCache(ServiceParameter.Ecu ecu);

    void resetServiceParameterCache(ServiceParameter serviceParameter);

    void resetDtcCache(ServiceParameter.Ecu ecu);

    void registerListener(DatapoolUpdatesListener updatesListener);
}
