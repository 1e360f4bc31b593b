/*
 * Hands out one diagnostic reader per ECU family, creating each lazily on first request and
 * returning the same instance afterwards. Every reader is built with the communication manager and
 * bike identification given at construction. A parameter is routed through its ECU type, so
 * parameter lookups and ECU lookups share the same instances.
 */
package com.valsato.beds.diagnosticdatapool.impl;

import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter.Ecu;
import com.valsato.beds.diagnosticdatapool.impl.reader.AbsServiceParameterReader;
import com.valsato.beds.diagnosticdatapool.impl.reader.BcsServiceParameterReader;
import com.valsato.beds.diagnosticdatapool.impl.reader.BctServiceParameterReader;
import com.valsato.beds.diagnosticdatapool.impl.reader.BmsServiceParameterReader;
import com.valsato.beds.diagnosticdatapool.impl.reader.DuServiceParameterReader;
import com.valsato.beds.diagnosticdatapool.impl.reader.EShiftServiceParameterReader;
import com.valsato.beds.diagnosticdatapool.impl.reader.EcuServiceParameterReader;
import com.valsato.beds.diagnosticdatapool.impl.reader.HmiServiceParameterReader;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.ebike.common.configuration.BikeIdentification;

class ServiceParameterReaderProvider {

    private CommunicationManager communicationManager;
    private BikeIdentification bikeIdentification;

    /**
     * Each reader field stays null until first requested; once created, a reader is kept for the
     * lifetime of this provider.
     */
    private EcuServiceParameterReader hmiParameterReader;
    private EcuServiceParameterReader bduParameterReader;
    private EcuServiceParameterReader bmsParameterReader;
    private EcuServiceParameterReader bctParameterReader;
    private EcuServiceParameterReader absParameterReader;
    private EcuServiceParameterReader bcsParameterReader;
    private EcuServiceParameterReader eShiftParameterReader;

    ServiceParameterReaderProvider(CommunicationManager communicationManager, BikeIdentification bikeIdentification) {
        this.communicationManager = communicationManager;
        this.bikeIdentification = bikeIdentification;
    }

    EcuServiceParameterReader getParameterReader(ServiceParameter ecuServiceParameter) {
        Ecu ecu = ecuServiceParameter.getEcuType();
        return getParameterReader(ecu);
    }

    /**
     * Each case creates its reader at most once per provider, so the ABS reader that the datapool
     * updates from the drive unit is the same instance later used for ABS reads.
     */
    EcuServiceParameterReader getParameterReader(Ecu ecu) {
        switch (ecu) {
            case HMI:
                if (hmiParameterReader == null) {
                    hmiParameterReader = new HmiServiceParameterReader(communicationManager, bikeIdentification);
                }
                return hmiParameterReader;

            // Example: a BMS2 request after a BMS1 request returns the instance created for BMS1.
            case BMS1:
            case BMS2:
                // a single module handles all BMS ecu's
                if (bmsParameterReader == null) {
                    bmsParameterReader = new BmsServiceParameterReader(communicationManager, bikeIdentification);
                }
                return bmsParameterReader;

            case DU:
                if (bduParameterReader == null) {
                    bduParameterReader = new DuServiceParameterReader(communicationManager, bikeIdentification);
                }
                return bduParameterReader;

            case ABS:
                if (absParameterReader == null) {
                    absParameterReader = new AbsServiceParameterReader(communicationManager, bikeIdentification);
                }
                return absParameterReader;

            case BCS:
                if (bcsParameterReader == null) {
                    bcsParameterReader = new BcsServiceParameterReader(communicationManager, bikeIdentification);
                }
                return bcsParameterReader;

            case BCT:
                if (bctParameterReader == null) {
                    bctParameterReader = new BctServiceParameterReader(communicationManager, bikeIdentification);
                }
                return bctParameterReader;
            case ESHIFT:
                if (eShiftParameterReader == null) {
                    eShiftParameterReader = new EShiftServiceParameterReader(communicationManager, bikeIdentification);
                }
                return eShiftParameterReader;

            // Any Ecu value without a case here yields null.
            default:
                return null;
        }
    }
}
