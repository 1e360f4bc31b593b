/*
 * Serves diagnostic service parameters and error-memory (DTC) contents for the bike's ECUs from
 * two in-memory caches, reading from the device only on a cache miss. A miss goes through
 * ServiceParameterReaderProvider to the reader for the parameter's ECU, and every response that
 * reader returns is cached, not only the one requested. Configuration, hardware-connection and
 * preliminary-container events invalidate parts of the caches or store a model name, and some of
 * them notify registered DatapoolUpdatesListener instances. Entries stay cached until such an
 * event or an explicit reset removes them.
 */
package com.valsato.beds.diagnosticdatapool.impl;

import static com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent.HardwareConnectionStateChange.ECU_CONNECTED;
import static com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent.HardwareConnectionStateChange.ECU_DISCONNECTED;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.diagnosticdatapool.api.exception.ServiceNotImplementedException;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.DuServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter.Ecu;
import com.valsato.beds.diagnosticdatapool.impl.reader.AbsServiceParameterReader;
import com.valsato.beds.diagnosticdatapool.impl.reader.BmsServiceParameterReader;
import com.valsato.beds.diagnosticdatapool.impl.reader.EcuServiceParameterReader;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.BikeConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.ContainerConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.beds.service.flashcontainer.download.PreliminaryContainerDownloaderFactory;
import com.valsato.beds.service.flashcontainer.download.PreliminaryContainerDownloaderListener;
import com.valsato.beds.service.flashcontainer.download.PreliminaryContainerEvent;
import com.valsato.beds.service.flashcontainer.utils.BikeModelTranslationHelper;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.NegativeResponse;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceParameterDatapoolImpl implements ServiceParameterDatapool, PreliminaryContainerDownloaderListener,
        BikeConfigurationChangesListener, ContainerConfigurationChangesListener, HardwareConnectionChangesListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceParameterDatapool.class);

    /**
     * Parameter cache; an entry may hold a positive or a negative response, and a cached negative
     * response is returned as-is without a new read.
     */
    private Map<ServiceParameter, ComplexResponse> parameterDatapool = new HashMap<>();
    /**
     * DTC cache keyed by ECU; BMS1 and BMS2 have separate entries even though they share one
     * reader.
     */
    private Map<Ecu, DtcResponse> dtcDatapool = new EnumMap<>(Ecu.class);
    /**
     * Listeners are kept in registration order and duplicates are allowed, so a listener
     * registered twice is notified twice.
     */
    private List<DatapoolUpdatesListener> listeners = new LinkedList<>();

    private final ConfigurationManager configurationManager;
    private final BikeIdentification bikeIdentification;
    private ServiceParameterReaderProvider serviceParameterReaderProvider;

    /**
     * The bike identification is fetched once and the same object is passed to the reader
     * provider, so this class and every reader it creates share it.
     */
    ServiceParameterDatapoolImpl(CommunicationManager communicationManager, ConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
        bikeIdentification = configurationManager.getBikeIdentification();
        serviceParameterReaderProvider = new ServiceParameterReaderProvider(communicationManager, bikeIdentification);
        listenPreliminaryContainerDownloader(PreliminaryContainerDownloaderFactory.getPreliminaryContainerDownloader());
    }

    /*
     * This is the interface method from ServiceParameterDatapool
     */
    @Override
    public ComplexResponse getServiceParameter(ServiceParameter serviceParameter) {
        // A hit returns at once with no device access; only a missing entry triggers a read.
        ComplexResponse expectedResponse = parameterDatapool.get(serviceParameter);

        try {
            if (expectedResponse == null) {
                expectedResponse = handleServiceParameterRequest(serviceParameter);
            }
        } catch (ServiceNotImplementedException e) {
            LOGGER.error(e.getMessage());
            // Caching REQUEST_OUT_OF_RANGE for an unimplemented parameter makes later calls return
            // that negative response from the cache instead of failing again, until the entry is
            // reset.
            expectedResponse = handleServiceParameterNotImplementedError(serviceParameter);
        }

        return expectedResponse;
    }

    private ComplexResponse handleServiceParameterNotImplementedError(ServiceParameter serviceParameter) {
        ComplexResponse expectedResponse = new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
        parameterDatapool.put(serviceParameter, expectedResponse);
        return expectedResponse;
    }

    private ComplexResponse handleServiceParameterRequest(ServiceParameter serviceParameter) {
        // The reader is chosen by the parameter's ECU and may return several parameters in one
        // bundle; all of them are cached, so later requests for those neighbours are hits. If the
        // bundle lacks the requested parameter, null is returned and nothing is cached for it, so
        // the next call reads again.
        EcuServiceParameterReader ecuServiceParameterReader = serviceParameterReaderProvider
                .getParameterReader(serviceParameter);
        Map<ServiceParameter, ComplexResponse> responseBundle = ecuServiceParameterReader
                .readServiceParameter(serviceParameter);
        ComplexResponse expectedResponse = responseBundle.get(serviceParameter);
        parameterDatapool.putAll(responseBundle);
        return expectedResponse;
    }

    @Override
    public Map<ServiceParameter, ComplexResponse> getServiceParameterBundle(List<ServiceParameter> serviceParameterList) {
        Map<ServiceParameter, ComplexResponse> returnMap = new HashMap<>();
        for (ServiceParameter parameter : serviceParameterList) {
            returnMap.put(parameter, getServiceParameter(parameter));
        }

        return returnMap;
    }

    @Override
    public Map<ServiceParameter, ComplexResponse> getCleanServiceParameterBundle(
            List<ServiceParameter> serviceParameterList) {
        Map<ServiceParameter, ComplexResponse> returnMap = new HashMap<>();

        // Invalidation runs over the whole list before any read. Example: if one reader call for A
        // also returns B, the list [A, B] costs one read, because B is then served from the fresh
        // cache; resetting and reading pair by pair would discard that B and read it a second
        // time.
        for (ServiceParameter parameter : serviceParameterList) {
            resetServiceParameterCache(parameter);
        }

        for (ServiceParameter parameter : serviceParameterList) {
            returnMap.put(parameter, getServiceParameter(parameter));
        }

        return returnMap;
    }

    @Override
    public DtcResponse getErrorMemoryContent(Ecu ecu) {
        // Same cache-then-read pattern as for service parameters, but a DTC read yields a single
        // response for one ECU.
        DtcResponse expectedResponse = dtcDatapool.get(ecu);

        if (expectedResponse == null) {
            EcuServiceParameterReader ecuServiceParameterReader = serviceParameterReaderProvider.getParameterReader(ecu);
            // BMS1 and BMS2 share one BmsServiceParameterReader, so BMS2 needs its own read
            // method; the cast holds because the provider returns that reader type for BMS2.
            expectedResponse = Ecu.BMS2 == ecu
                    ? ((BmsServiceParameterReader)ecuServiceParameterReader).readDtcsBms2()
                    : ecuServiceParameterReader.readDtcs();
                    dtcDatapool.put(ecu, expectedResponse);
        }

        return expectedResponse;
    }

    private void resetCache() {
        // Both maps are replaced with new instances rather than cleared in place.
        resetServiceParameterCache();
        resetDtcCache();
    }

    private void resetServiceParameterCache() {
        parameterDatapool = new HashMap<>();
    }

    @Override
    public void resetServiceParameterCache(Ecu ecu) {
        // Removes every cached parameter whose ECU type matches, whether its response is positive
        // or negative.
        parameterDatapool.keySet().removeIf( parameter -> parameter.getEcuType() == ecu);

        // Drive-unit invalidation also covers ESHIFT entries; the recursion stops there because
        // ESHIFT is not DU.
        if (ecu.equals(Ecu.DU)) {
            resetServiceParameterCache(Ecu.ESHIFT);
        }
    }

    @Override
    public void resetServiceParameterCache(ServiceParameter serviceParameter) {
        try {
            parameterDatapool.remove(serviceParameter);
        } catch (NullPointerException e) {
            LOGGER.info("The service parameter {} has not been yet retrieved from the ECU", serviceParameter.getText());
        }
    }

    private void resetDtcCache() {
        dtcDatapool = new EnumMap<>(Ecu.class);
    }

    @Override
    public void resetDtcCache(Ecu ecu) {
        dtcDatapool.remove(ecu);

        // Mirrors the parameter reset: dropping the DU entry also drops the ESHIFT entry.
        if (ecu.equals(Ecu.DU)) {
            resetDtcCache(Ecu.ESHIFT);
        }
    }

    /*
     * This is the HardwareConnectionChangesListener interface, used to listen on
     * HardwareConnections events
     */
    @Override
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);


        // Only a drive-unit connection acts here; connections of other components leave the caches
        // untouched. The ABS reader's wheel size is refreshed first, then a model name is sought
        // if a container is loaded.
        if (event.getAction() == ECU_CONNECTED && event.getComponent().isDriveUnit()) {
            updateAbsReaderOnDriveUnitDataChange();

            if (configurationManager.isContainerLoaded()) {
                extractModelNameFromLoadedContainer();
                // Unlike onContainerConfigurationChanged, the result of the model-name lookup is
                // not checked, so listeners are notified whenever APPLICATION_ID is cached with a
                // positive response.
                if (shouldServiceTabBeRepainted()) {
                    notifyDatapoolUpdated();
                }
            }
        }

        if (event.getAction() == ECU_DISCONNECTED) {
            Ecu ecu;
            // Each disconnect maps a component to the ECU whose entries are dropped; unlisted
            // components are logged and leave the caches as they are.
            switch (event.getComponent()) {
                // These components clear both caches entirely and return, skipping the per-ECU
                // reset below.
                case BUI21X:
                case BUI25X:
                case BUI270:
                case BUI275:
                case BUI330:
                case BUI350:
                case COBI:
                    resetCache();
                    return;
                case CLASSIC_DU:
                case VICTOR_DU:
                    ecu = Ecu.DU;
                    // A drive-unit disconnect also refreshes the ABS reader's wheel size, as on
                    // connect; the DU reset below also clears ESHIFT.
                    updateAbsReaderOnDriveUnitDataChange();
                    break;
                case CLASSIC_PP:
                case VICTOR_PP1:
                    ecu = Ecu.BMS1;
                    break;
                case VICTOR_PP2:
                    ecu = Ecu.BMS2;
                    break;
                case BAS100:
                    ecu = Ecu.ABS;
                    break;
                case BCS250:
                    ecu = Ecu.BCS;
                    break;
                case BCT:
                    ecu = Ecu.BCT;
                    break;
                default:
                    LOGGER.warn("The disconnected ECU: {} is not recognized by the Datapool, aborting cleaning operation.", event.getComponent());
                    return;
            }
            // Both caches are reset for the mapped ECU, and no listener is notified on any
            // disconnect.
            resetServiceParameterCache(ecu);
            resetDtcCache(ecu);
        }
    }

    private void updateAbsReaderOnDriveUnitDataChange() {
        // The provider creates the ABS reader on first use, so this call may build it; the cast
        // holds because the provider returns an AbsServiceParameterReader for ABS.
        AbsServiceParameterReader absReader = (AbsServiceParameterReader)serviceParameterReaderProvider.getParameterReader(Ecu.ABS);
        absReader.updateWheelSizeFromDriveUnit();
    }

    @Override
    public void onPreliminaryContainerDownloaded(PreliminaryContainerEvent event) {
        // The downloaded model name is stored only when the bike's application id response has
        // non-blank text and the translated name is non-blank; unlike
        // extractModelNameFromLoadedContainer, it replaces any cached MODEL_NAME.
        final ComplexResponse applicationIdResponse = bikeIdentification.getApplicationIdResponse();

        if (StringUtils.isNotBlank(applicationIdResponse.toString())) {
            final ComplexResponse modelName = new ComplexResponse(event.getTranslatedBikeModel());

            if (StringUtils.isNotBlank(modelName.toString())) {
                parameterDatapool.put(DuServiceParameter.MODEL_NAME, modelName);
            }
        }

        // Listeners are notified on every download event, even when no model name was stored.
        notifyDatapoolUpdated();
    }

    @Override
    public void registerListener(DatapoolUpdatesListener listener) {
        listeners.add(listener);
    }

    private void notifyDatapoolUpdated() {
        LOGGER.info("Fire datapool updated event.");
        // Listeners run synchronously on the caller's thread, in registration order.
        for (DatapoolUpdatesListener listener : listeners) {
            listener.onDatapoolUpdated();
        }
    }

    @Override
    public void onBikeConfigurationChanged(BikeConfigurationChangedEvent event) {
        LOGGER.debug("BikeConfigurationChangedEvent received: '{}'", event);
        // Only WRITE_TO_BIKE invalidates: HMI and DU parameters (and ESHIFT through DU) are
        // dropped so they are read again, DTC caches are kept, and the ABS wheel size is refreshed
        // from the drive unit.
        if (event.getAction() == BikeConfigurationChangedEvent.Action.WRITE_TO_BIKE) {
            resetServiceParameterCache(Ecu.HMI);
            resetServiceParameterCache(Ecu.DU);
            updateAbsReaderOnDriveUnitDataChange();
        }
    }

    @Override
    public void onContainerConfigurationChanged(ContainerConfigurationChangedEvent event) {
        LOGGER.debug("ContainerConfigurationChangedEvent received: '{}'", event);
        // Listeners are notified only when this load stored a new model name and APPLICATION_ID is
        // cached with a positive response.
        if (event.getAction() == ContainerConfigurationChangedEvent.Action.LOADED) {
            if (extractModelNameFromLoadedContainer()) {
                if (shouldServiceTabBeRepainted()) {
                    notifyDatapoolUpdated();
                }
            }
        }
    }

    private boolean shouldServiceTabBeRepainted() {
        // Checks the cache only and never triggers a read, so it is false until APPLICATION_ID has
        // been requested and answered positively.
        final ComplexResponse response = parameterDatapool.get(DuServiceParameter.APPLICATION_ID);
        return response != null && response.isPositive();
    }

    private boolean extractModelNameFromLoadedContainer() {
        // Proceeds only while the cached MODEL_NAME text is blank, so an existing model name is
        // never overwritten here, and only when the application id text is non-blank.
        final ComplexResponse modelNameResponse = parameterDatapool.getOrDefault(DuServiceParameter.MODEL_NAME, new ComplexResponse(""));
        final ComplexResponse applicationIdResponse = bikeIdentification.getApplicationIdResponse();

        if (StringUtils.isBlank(modelNameResponse.toString())
                && StringUtils.isNotBlank(applicationIdResponse.toString())) {
            // The application id is trimmed before the container lookup, and the raw model name is
            // translated before it is cached.
            final String modelNameRaw = configurationManager.getContainerConfiguration().getContainerController()
                    .getBoschContainerCommonInterface().getEbikeModel(applicationIdResponse.toString().trim());
            final ComplexResponse modelName = new ComplexResponse(BikeModelTranslationHelper.createTranslatedBikeModel(modelNameRaw));

            // Returns true only when a non-blank name was stored; every other path returns false.
            if (StringUtils.isNotBlank(modelName.toString())) {
                parameterDatapool.put(DuServiceParameter.MODEL_NAME, modelName);

                return true;
            }
        }

        return false;
    }
}
