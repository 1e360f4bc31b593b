/*
 * Routes each battery-management request to one of two communication layers, a classic-plus layer
 * or a victor layer, both built up front in the constructor on the same server API. Which layer
 * answers is decided per call by the type last stored through configureInstance, so that method
 * should run before the first request; until then the type is NONE and requests go to the victor
 * layer. When classic-plus is selected, requests that layer does not offer are answered locally
 * with a REQUEST_OUT_OF_RANGE negative response or a fixed value, without a device round trip. Two
 * information reads work the other way round and are refused for the victor layer. The two getters
 * hand out the layers directly and bypass this routing.
 */
package com.valsato.beds.service.ecu.impl.bms;

import com.valsato.beds.service.ecu.api.Bms;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.framework.util.Version;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.reboot.EcuRebootServiceResponse;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.NegativeResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of interface <code>{@link Bms}</code> for victor and classic plus bms.
 */
public class BmsImpl implements Bms {

    /**
     * Used only to record which layer configureInstance selected.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(BmsImpl.class);

    /**
     * Victor layer; it serves every request unless the configured type is CLASSIC_PP.
     */
    private final BmsVictor bmsVictor;
    /**
     * Classic-plus layer; it is called only while the configured type is CLASSIC_PP, although it
     * is constructed for every instance.
     */
    private final BmsClassicPlus bmsClassic;

    // As the BMS communication layer is a dynamic selection due to running BEDS we
    // need an
    // configurable member to determine the expected implementation layer. The
    // default configuration
    // is always 'BmsVictor'
    private Constants.EcuType configuredEcuType = Constants.EcuType.NONE;

    /**
     * Creates a new instance for the BEDS BmsImpl.
     */
    public BmsImpl(final BoschServerAPI boschServer, final int batteryNumber) {
        // Only the victor layer receives the battery number; the classic-plus layer is built from
        // the server API alone.
        this.bmsVictor = new BmsVictor(boschServer, batteryNumber);
        this.bmsClassic = new BmsClassicPlus(boschServer);
    }

    /**
     * Bms is implemented with two different layers (victor bms and classic bms) -
     * it will be configured here upfront to know which layer must be used.
     */
    public void configureInstance(final Constants.EcuType bmsType) {
        // Only the four listed types are accepted; null or any other EcuType is ignored without a
        // log entry, and the earlier setting stays in force. For example, after CLASSIC_PP a later
        // call with null leaves routing on classic-plus, while a call with NONE moves it back to
        // the victor layer.
        if ((bmsType != null)
                && ((bmsType == Constants.EcuType.VICTOR_PP1) || (bmsType == Constants.EcuType.VICTOR_PP2)
                        || (bmsType == Constants.EcuType.CLASSIC_PP) || (bmsType == Constants.EcuType.NONE))) {
            LOGGER.debug("Configured BMS communication layer to '{}'", bmsType);
            this.configuredEcuType = bmsType;
        }
    }

    /**
     * Only CLASSIC_PP selects the classic layer; VICTOR_PP1, VICTOR_PP2 and NONE all route to
     * victor. The field is read on every call, so reconfiguring switches layers at once without
     * rebuilding either one.
     */
    private boolean isClassicPlusBms() {
        return this.configuredEcuType == Constants.EcuType.CLASSIC_PP;
    }

    /**
     * BMS victor (NdT 'BeDS') services.
     */
    @Override
    public BmsVictor getBmsVictor() {
        // Returned whatever type is configured, so calls made through it skip the classic-plus
        // checks in this class.
        return this.bmsVictor;
    }

    /**
     * BMS classic plus (NdT 'BeDS') services.
     */
    @Override
    public BmsClassicPlus getBmsClassicPlus() {
        // Also returned regardless of configuration; callers must know the device really is
        // classic-plus before using it.
        return this.bmsClassic;
    }

    @Override
    public ComplexResponse readComponentType() {
        // For classic-plus the component type is a fixed constant built here instead of being read
        // from the device.
        return isClassicPlusBms() ? new ComplexResponse("COMP_BBP100")
                : this.bmsVictor.readComponentType();
    }

    @Override
    public ComplexResponse readComponentTypeFbl() {
        // Classic-plus has no separate bootloader value, so the same fixed constant as
        // readComponentType is returned.
        return isClassicPlusBms() ? new ComplexResponse("COMP_BBP100")
                : this.bmsVictor.readComponentTypeFbl();
    }

    @Override
    public ComplexResponse readHardwareVersion() {
        return isClassicPlusBms() ? this.bmsClassic.readHardwareVersion() : this.bmsVictor.readHardwareVersion();
    }

    @Override
    public ComplexResponse readHardwareVersionFbl() {
        // Classic-plus has no bootloader-specific query, so the application hardware version is
        // returned for the FBL request too.
        return isClassicPlusBms() ? this.bmsClassic.readHardwareVersion() : this.bmsVictor.readHardwareVersionFbl();
    }

    @Override
    public ComplexResponse readHardwareVariant() {
        // Hardware variant is not offered by classic-plus; the caller gets a REQUEST_OUT_OF_RANGE
        // negative response built locally rather than a device answer.
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.readHardwareVariant();
    }

    @Override
    public ComplexResponse readHardwareVariantFbl() {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.readHardwareVariantFbl();
    }

    @Override
    public ComplexResponse readSoftwareVersion() {
        return isClassicPlusBms() ? this.bmsClassic.readSoftwareVersion() : this.bmsVictor.readSoftwareVersion();
    }

    @Override
    public ComplexResponse readSoftwareVersionFbl() {
        // As with the hardware version, the FBL software version falls back to the normal software
        // version on classic-plus.
        return isClassicPlusBms() ? this.bmsClassic.readSoftwareVersion() : this.bmsVictor.readSoftwareVersionFbl();
    }

    @Override
    public ComplexResponse readSoftwareVariant() {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.readSoftwareVariant();
    }

    @Override
    public ComplexResponse readSoftwareVariantFbl() {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.readSoftwareVariantFbl();
    }

    @Override
    public ComplexResponse readSerialNumber() {
        return isClassicPlusBms() ? this.bmsClassic.readSerialNumberFormatted()
                : this.bmsVictor.readSerialNumberFormatted();
    }

    @Override
    public ComplexResponse readSerialNumber(final Version bmsSwVersion) {
        // The software version argument only matters to the victor layer; classic-plus formats the
        // serial number without it.
        return isClassicPlusBms() ? this.bmsClassic.readSerialNumberFormatted()
                : this.bmsVictor.readSerialNumberFormatted(bmsSwVersion);
    }

    @Override
    public ComplexResponse readSerialNumberUnformatted() {
        // Both layers expose a raw form of the serial number alongside the formatted one used by
        // the two overloads above.
        return isClassicPlusBms() ? this.bmsClassic.readSerialNumberUnformatted()
                : this.bmsVictor.readSerialNumberUnformatted();
    }

    @Override
    public ComplexResponse readProductCode() {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.readProductCode();
    }

    @Override
    public ComplexResponse readPartNumber() {
        return isClassicPlusBms() ? this.bmsClassic.readPartNumber() : this.bmsVictor.readPartNumber();
    }

    /**
     * Unlike most methods here this returns an EcuMode value rather than a ComplexResponse, so
     * there is no negative-response path at this level.
     */
    @Override
    public Constants.EcuMode readEcuState() {
        return isClassicPlusBms() ? this.bmsClassic.readEcuState() : this.bmsVictor.readEcuState();
    }

    @Override
    public ComplexResponse readManufacturingDate() {
        return isClassicPlusBms() ? this.bmsClassic.readManufacturingDate() : this.bmsVictor.readManufacturingDate();
    }

    @Override
    public ComplexResponse readNominalCapacity() {
        return isClassicPlusBms() ? this.bmsClassic.readNominalCapacity() : this.bmsVictor.readNominalCapacity();
    }

    @Override
    public ComplexResponse readNominalEnergy() {
        return isClassicPlusBms() ? this.bmsClassic.readNominalEnergy() : this.bmsVictor.readNominalEnergy();
    }

    @Override
    public ComplexResponse readBatteryChargeState(final Version bmsSwVersion) {
        // The version argument is forwarded only to the victor layer; the classic-plus read takes
        // no arguments.
        return isClassicPlusBms() ? this.bmsClassic.readBatteryChargeState()
                : this.bmsVictor.readBatteryChargeState(bmsSwVersion);
    }

    @Override
    public ComplexResponse readBatteryVoltage() {
        return isClassicPlusBms() ? this.bmsClassic.readBatteryVoltage() : this.bmsVictor.readBatteryVoltage();
    }

    @Override
    public ComplexResponse readRemainingCapacity() {
        return isClassicPlusBms() ? this.bmsClassic.readRemainingCapacity() : this.bmsVictor.readRemainingCapacity();
    }

    @Override
    public ComplexResponse readInternalResistance() {
        return isClassicPlusBms() ? this.bmsClassic.readInternalResistance() : this.bmsVictor.readInternalResistance();
    }

    @Override
    public ComplexResponse readBmsInformation() {
        // The reverse of most methods: only classic-plus supports this read, and with victor
        // routing the negative response is built locally.
        return isClassicPlusBms() ? this.bmsClassic.readBmsInformation()
                : new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
    }

    @Override
    public ComplexResponse readBmsLifetimeInfo() {
        // Same inverted routing as readBmsInformation: the victor layer is never asked for
        // lifetime information.
        return isClassicPlusBms() ? this.bmsClassic.readBmsLifetimeInfo()
                : new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
    }

    @Override
    public ComplexResponse readDateOfMeasurement() {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.readDateOfMeasurement();
    }

    @Override
    public ComplexResponse readMinPackTemperature() {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.readMinPackTemperature();
    }

    @Override
    public ComplexResponse readBalanceDurationTotal(final Version bmsSwVersion) {
        // Version-dependent victor read; on classic-plus the version is ignored and the request is
        // refused locally.
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.readBalanceDurationTotal(bmsSwVersion);
    }

    @Override
    public ComplexResponse readVoltageCellDebalanceMax(final Version bmsSwVersion) {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.readVoltageCellDebalanceMax(bmsSwVersion);
    }

    @Override
    public ComplexResponse readMaxPossibleCurrentOfBattery() {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.readMaxPossibleCurrentOfBattery();
    }

    @Override
    public ComplexResponse readBatteryTemperature() {
        return isClassicPlusBms() ? this.bmsClassic.readBatteryTemperature()
                : this.bmsVictor.readBatteryTemperature();
    }

    @Override
    public ComplexResponse readMaxTemperature() {
        return isClassicPlusBms() ? this.bmsClassic.readMaxTemperature() : this.bmsVictor.readMaxTemperature();
    }

    @Override
    public ComplexResponse readDurationInThermalProtection() {
        return isClassicPlusBms() ? this.bmsClassic.readDurationInThermalProtection()
                : this.bmsVictor.readDurationInThermalProtection();
    }

    @Override
    public ComplexResponse readBatteryCode(final Version bmsSwVersion) {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.readBatteryCode(bmsSwVersion);
    }

    @Override
    public ComplexResponse readProvidedChargeTotal(final Version bmsSwVersion) {
        // Both layers answer here, but only the victor call receives the software version.
        return isClassicPlusBms() ? this.bmsClassic.readProvidedChargeTotal()
                : this.bmsVictor.readProvidedChargeTotal(bmsSwVersion);
    }

    @Override
    public ComplexResponse readBatteryDeactivationState() {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.readBatteryDeactivationState();
    }

    @Override
    public ComplexResponse deactivateBattery() {
        // Deactivation is a victor-only action; with classic-plus selected nothing is sent to the
        // device and a negative response comes back.
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.deactivateBattery();
    }

    @Override
    public ComplexResponse readCellType(final Version bmsSwVersion) {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.readCellType(bmsSwVersion);
    }

    @Override
    public ComplexResponse readEndOfDischargeVoltage() {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.readEndOfDischargeVoltage();
    }

    @Override
    public ComplexResponse readMinBatteryVoltage(final Version bmsSwVersion) {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.readMinBatteryVoltage(bmsSwVersion);
    }

    @Override
    public ComplexResponse writeBctSerialNumber(final String bctSerialNr) {
        // The three write requests below are victor-only; on classic-plus the supplied value is
        // discarded and the request refused.
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.writeBctSerialNumber(bctSerialNr);
    }

    @Override
    public ComplexResponse writeBctSwVersion(final String bctSwVerStr) {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.writeBctSwVersion(bctSwVerStr);
    }

    @Override
    public ComplexResponse writeBctCurrentDate() {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.writeBctCurrentDate();
    }

    @Override
    public ComplexResponse startShowCurrentIdentityOnLEDs() {
        // The LED identity display is started and stopped by two separate requests, both refused
        // on classic-plus.
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.startShowCurrentIdentityOnLEDs();
    };

    @Override
    public ComplexResponse stopShowCurrentIdentityOnLEDs() {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.stopShowCurrentIdentityOnLEDs();
    };

    @Override
    public ComplexResponse readLoadCycles() {
        return isClassicPlusBms() ? this.bmsClassic.readLoadCycles() : this.bmsVictor.readLoadCycles();
    }

    @Override
    public ComplexResponse controlBatteryBehaviorWithChargerStart() {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.controlBatteryBehaviorWithChargerStart();
    }

    @Override
    public ComplexResponse readStatisticComponentCodeBlockCount() {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.readStatisticComponentCodeBlockCount();
    }

    @Override
    public ComplexResponse readStatisticComponentCodeBlocks(final int block) {
        // The block index is passed to the victor layer unchanged; no range check is done at this
        // level.
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.readStatisticComponentCodeBlocks(block);
    }

    @Override
    public ComplexResponse configureDtcSetting(final boolean on) {
        // Turning DTC setting on or off is victor-only; on classic-plus the flag is ignored.
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.configureDtcSetting(on);
    }

    @Override
    public ComplexResponse prepareProgramming() {
        // Programming preparation and its precondition check are both victor-only and refused on
        // classic-plus.
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.prepareProgramming();
    }

    @Override
    public ComplexResponse checkProgrammingPreconditions() {
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.checkProgrammingPreconditions();
    }

    @Override
    public ComplexResponse sendTesterPresent() {
        // Tester-present and session control are supported by both layers, so these calls only
        // pick the layer.
        return isClassicPlusBms() ? this.bmsClassic.sendTesterPresent() : this.bmsVictor.sendTesterPresent();
    }

    @Override
    public ComplexResponse startExtendedSession() {
        return isClassicPlusBms() ? this.bmsClassic.startExtendedSession() : this.bmsVictor.startExtendedSession();
    }

    @Override
    public EcuRebootServiceResponse startProgrammingSession(final boolean waitForReconnect) {
        // Session changes that can restart the ECU return an EcuRebootServiceResponse;
        // waitForReconnect is forwarded unchanged to whichever layer is active.
        return isClassicPlusBms() ? this.bmsClassic.startProgrammingSession(waitForReconnect)
                : this.bmsVictor.startProgrammingSession(waitForReconnect);
    }

    @Override
    public EcuRebootServiceResponse startDefaultSession(final boolean waitForReconnect) {
        return isClassicPlusBms() ? this.bmsClassic.startDefaultSession(waitForReconnect)
                : this.bmsVictor.startDefaultSession(waitForReconnect);
    }

    @Override
    public ComplexResponse executeSecurityAccess(final Constants.AccessLevel level) {
        // The requested access level is passed through; each layer performs its own security
        // access sequence.
        return isClassicPlusBms() ? this.bmsClassic.executeSecurityAccess(level) : this.bmsVictor.executeSecurityAccess(level);
    }

    @Override
    public ComplexResponse executeExtendedSessionAndSecurityAccess(final UserLevel userLevel) {
        // Combined helper: each layer opens its extended session and then runs security access for
        // the given user level.
        return isClassicPlusBms() ? this.bmsClassic.executeExtendedSessionAndSecurityAccess(userLevel)
                : this.bmsVictor.executeExtendedSessionAndSecurityAccess(userLevel);
    }

    @Override
    public EcuRebootServiceResponse executeHardReset(final boolean waitForReconnect) {
        // A hard reset restarts the ECU, which is why it returns a reboot response and takes the
        // reconnect flag.
        return isClassicPlusBms() ? this.bmsClassic.executeHardReset(waitForReconnect)
                : this.bmsVictor.executeHardReset(waitForReconnect);
    }

    @Override
    public DtcResponse readErrorMemory() {
        // Error memory is read into a DtcResponse rather than a ComplexResponse.
        return isClassicPlusBms() ? this.bmsClassic.readErrorMemory() : this.bmsVictor.readErrorMemory();
    }

    @Override
    public ComplexResponse clearErrorMemory() {
        return isClassicPlusBms() ? this.bmsClassic.clearErrorMemory() : this.bmsVictor.clearErrorMemory();
    }

    @Override
    public ComplexResponse readIsSampleSoftware() {
        // Sample-software detection is victor-only and refused on classic-plus.
        return isClassicPlusBms() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE)
                : this.bmsVictor.readIsSampleSoftware();
    }

    @Override
    public ComplexResponse startFblIdentificationSession() {
        // Classic-plus gets a ComplexResponse built from an empty string instead of a negative
        // response, so this request does not fail on that layer.
        if (isClassicPlusBms()) {
            return new ComplexResponse("");
        } else {
            // The victor layer is given the fixed value 0x17 for its bootloader identification
            // session.
            return this.bmsVictor.startVictorFblIdentificationSession(0x17);
        }
    }
}
