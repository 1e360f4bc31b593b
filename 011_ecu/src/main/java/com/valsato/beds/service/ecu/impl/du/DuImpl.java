/*
 * Presents one drive-unit diagnostic interface on top of four generation-specific delegates that
 * all share the same diagnostic server, and picks among them on every call from one stored
 * component type. Callers set that type through either configureInstance overload. After that,
 * each read, write, session or reset method checks predicates on the type and either forwards to a
 * delegate or answers with a REQUEST_OUT_OF_RANGE negative response, or an empty map, when the
 * chosen branch has no such operation. Most methods split only between duGen1 and duGen2, and a
 * few test the 3xx and 4xx predicates first.
 */
package com.valsato.beds.service.ecu.impl.du;

import com.valsato.beds.service.ecu.api.Du;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.dart2.framework.util.Version;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.diagserver.bosch.reboot.EcuRebootServiceResponse;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.NegativeResponse;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DuImpl implements Du {

	private static final Logger LOGGER = LoggerFactory.getLogger(DuImpl.class);

	/**
	 * The delegates are built once in the constructor and never replaced, so changing the
	 * configured type only changes which of them later calls reach; it does not re-create or
	 * reconnect them.
	 */
	private final DuGen1 duGen1;
	private final DuGen2 duGen2;
	private final DuGen3 duGen3;
	private final DuGen4 duGen4;

	/**
	 * Single piece of mutable state that all routing reads. It starts as COMP_UNSPECIFIED, so any
	 * call made before configureInstance is routed by whatever that constant's isBDU1xx, isBDU3xx
	 * and isBDU4xx report.
	 */
	private ComponentType configuredEcuType = ComponentType.COMP_UNSPECIFIED;

	public DuImpl(final BoschServerAPI boschServer) {
		// Each delegate gets the shared server, a label, the CAN protocol and three short values;
		// duGen1 is given a different trio from the other three, which all receive the same
		// values.
		duGen1 = new DuGen1(boschServer, "DU", ComCtrl.PROTOCOL.CAN, (short) 0x3B, (short) 0x3E, (short) 0x39);
		duGen2 = new DuGen2(boschServer, "BDU250", ComCtrl.PROTOCOL.CAN, (short) 0x20, (short) 0x21, (short) 0x5D);
		duGen3 = new DuGen3(boschServer, "BDU3XX", ComCtrl.PROTOCOL.CAN, (short) 0x20, (short) 0x21, (short) 0x5D);
		duGen4 = new DuGen4(boschServer, "BDU3XX", ComCtrl.PROTOCOL.CAN, (short) 0x20, (short) 0x21, (short) 0x5D);
	}

	/**
	 * Translates the coarser EcuType into a ComponentType and stores it through the other
	 * overload, so both entry points end with the same field update and debug log.
	 */
	public void configureInstance(final Constants.EcuType duType) {
		// Null is treated like NONE, and the early return skips the extra debug line below, so
		// null input is logged only once by the other overload.
		if (duType == null) {
			configureInstance(ComponentType.NONE);
			return;
		}
		// Only CLASSIC_DU, VICTOR_DU and NONE get a concrete mapping. For example, CLASSIC_DU
		// stores COMP_BDU100 and VICTOR_DU stores COMP_BDU250; any other EcuType value lands on
		// the default branch.
		switch (duType) {
			case CLASSIC_DU:
				configureInstance(ComponentType.COMP_BDU100);
				break;
			case VICTOR_DU:
				configureInstance(ComponentType.COMP_BDU250);
				break;
			case NONE:
				configureInstance(ComponentType.NONE);
				break;
			default:
				// Unmapped EcuType values reset the field to the same COMP_UNSPECIFIED it starts
				// with, rather than keeping the previously configured type.
				configureInstance(ComponentType.COMP_UNSPECIFIED);
				break;
		}

		DuImpl.LOGGER.debug("Configured DU communication layer to '{}'", configuredEcuType);
	}

	@Override
	public void configureInstance(final ComponentType duType) {
		configuredEcuType = duType;

		LOGGER.debug("Configured DU communication layer to '{}'", configuredEcuType);
	}

	/**
	 * Main routing switch: true sends most calls to duGen1, and false sends them to duGen2 for
	 * every other type, including ones the 3xx and 4xx helpers also match.
	 */
	private boolean isClassicPlusDu() {
		return this.configuredEcuType.isBDU1xx();
	}

	/**
	 * Consulted only by the few methods that reach duGen3; everywhere else a 3xx type is handled
	 * by the duGen1/duGen2 split.
	 */
	private boolean isGen3() {
		return configuredEcuType.isBDU3xx();
	}

	private boolean isGen4() {
		return configuredEcuType.isBDU4xx();
	}

	@Override
	public DuGen2 getDuVictor() {
		return duGen2;
	}

	@Override
	public DuGen1 getDuClassicPlus() {
		return duGen1;
	}

	@Override
	public ComplexResponse readHardwareVersion() {
		// Typical routing shape: one predicate call per request, reading the field at call time,
		// so a reconfigure between two calls sends them to different delegates.
		return isClassicPlusDu() ? duGen1.readHardwareVersion() : duGen2.readHardwareVersion();
	}

	@Override
	public ComplexResponse readHardwareVersionFbl() {
		// For the duGen1 branch there is no separate boot-loader read here; it returns the same
		// readHardwareVersion result as the non-Fbl method.
		return isClassicPlusDu() ? duGen1.readHardwareVersion() : duGen2.readHardwareVersionFbl();
	}

	@Override
	public ComplexResponse readSoftwareVersion() {
		return isClassicPlusDu() ? duGen1.readSoftwareVersion() : duGen2.readSoftwareVersion();
	}

	@Override
	public ComplexResponse readSoftwareVersionFbl() {
		return isClassicPlusDu() ? duGen1.readSoftwareVersion() : duGen2.readSoftwareVersionFbl();
	}

	@Override
	public ComplexResponse readHardwareVariant() {
		// Operations that exist on only one branch answer with a freshly built
		// REQUEST_OUT_OF_RANGE response rather than null, so callers can always inspect the
		// returned object.
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readHardwareVariant();
	}

	@Override
	public ComplexResponse readHardwareVariantFbl() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readHardwareVariantFbl();
	}

	@Override
	public ComplexResponse readSoftwareVariant() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readSoftwareVariant();
	}

	@Override
	public ComplexResponse readSoftwareVariantFbl() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readSoftwareVariantFbl();
	}

	@Override
	public ComplexResponse readComponentType() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readComponentType();
	}

	@Override
	public ComplexResponse readComponentTypeFbl() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readComponentTypeFbl();
	}

	@Override
	public ComplexResponse readSerialNumber() {
		return isClassicPlusDu() ? duGen1.readSerialNumberFormatted() : duGen2.readSerialNumberFormatted();
	}

	@Override
	public ComplexResponse readSerialNumber(final Version duSwVersion, final ComponentType comType) {
		// The version and component type arguments are passed on only to duGen2; on the duGen1
		// branch they are ignored and the call matches the no-argument overload.
		return isClassicPlusDu() ? duGen1.readSerialNumberFormatted() : duGen2.readSerialNumberFormatted(duSwVersion, comType);
	}

	@Override
	public ComplexResponse readPartNumber() {
		// Checks run in a fixed order and the first match wins: 4xx, then 3xx, then 1xx, else
		// duGen2. The order decides the outcome only if a type satisfies more than one predicate.
		if(isGen4())
			return duGen4.readPartNumber();

		if(isGen3())
			return duGen3.readPartNumber();

		if(isClassicPlusDu())
			return duGen1.readPartNumber();
		else
			return duGen2.readPartNumber();
	}

	@Override
	public ComplexResponse readProductLine() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readProductLine();
	}

	@Override
	public ComplexResponse readProductLineFbl() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readProductLineFbl();
	}

	@Override
	public ComplexResponse readBikeType() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readBikeType();
	}

	@Override
	public ComplexResponse readBikeTypeFbl() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readBikeTypeFbl();
	}

	@Override
	public ComplexResponse readEndOfLineConfiguration() {
		// Inverse of the usual split: this read exists only on duGen1, so the duGen2 branch gets
		// the negative response.
		return isClassicPlusDu() ? duGen1.readEndOfLineConfiguration() : new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
	}

	@Override
	public ComplexResponse readMaxSpeedForAssistance() {
		return isClassicPlusDu() ? duGen1.readMaxSpeedForAssistance() : duGen2.readMaxSpeedForAssistance();
	}

	@Override
	public ComplexResponse readIbdConfigurationRights() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readIbdConfigurationRights();
	}

	@Override
	public ComplexResponse readManufacturingDate() {
		return isClassicPlusDu() ? duGen1.readManufacturingDate() : duGen2.readManufacturingDate();
	}

	@Override
	public ComplexResponse readModelYear() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readModelYear();
	}

	@Override
	public ComplexResponse readMinGearRatio() {
		return isClassicPlusDu() ? duGen1.readMinGearRatio() : duGen2.readMinGearRatio();
	}

	@Override
	public ComplexResponse writeMinGearRatio(final String minGearRatio) {
		// On the duGen1 branch, gear ratios can be read one at a time, but writing them goes
		// through writeWheelSizeAndGearRatio, which sets all three values in one call.
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.writeMinGearRatio(minGearRatio);
	}

	@Override
	public ComplexResponse readMaxGearRatio() {
		return isClassicPlusDu() ? duGen1.readMaxGearRatio() : duGen2.readMaxGearRatio();
	}

	@Override
	public ComplexResponse writeMaxGearRatio(final String maxGearRatio) {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.writeMaxGearRatio(maxGearRatio);
	}

	@Override
	public ComplexResponse readWheelSize() {
		return isClassicPlusDu() ? duGen1.readWheelSize() : duGen2.readWheelSize();
	}

	@Override
	public ComplexResponse writeWheelSize(final String wheelSize) {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.writeWheelSize(wheelSize);
	}

	@Override
	public ComplexResponse readWheelSizeAndGearRatio() {
		return isClassicPlusDu() ? duGen1.readWheelSizeAndGearRatio() : new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
	}

	@Override
	public ComplexResponse writeWheelSizeAndGearRatio(final String wheelSize, final String maxGearRatio, final String minGearRatio) {
		// The argument order here is wheel size, max ratio, min ratio, and it is passed through to
		// duGen1 unchanged.
		return isClassicPlusDu() ? duGen1.writeWheelSizeAndGearRatio(wheelSize, maxGearRatio, minGearRatio) : new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);		
	}

	@Override
	public ComplexResponse readWheelSizeCorrection() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readWheelSizeCorrection();
	}

	@Override
	public ComplexResponse writeWheelSizeCorrection(final String value) {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.writeWheelSizeCorrection(value);
	}

	@Override
	public ComplexResponse readApplicationId() {
		return isClassicPlusDu() ? duGen1.readApplicationId() : duGen2.readApplicationId();
	}

	@Override
	public ComplexResponse readApplicationIdFbl() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readApplicationIdFbl();
	}

	@Override
	public ComplexResponse readBikeId() {
		return isClassicPlusDu() ? duGen1.readBikeId() : duGen2.readBikeId();
	}

	@Override
	public ComplexResponse writeBikeId(final String value) {
		// Identity and production fields (bike id, bike manufacturing date and location) can be
		// both read and written on both branches, unlike most setters here.
		return isClassicPlusDu() ? duGen1.writeBikeId(value) : duGen2.writeBikeId(value);
	}

	@Override
	public ComplexResponse readBikeManufacturingDate() {
		return isClassicPlusDu() ? duGen1.readBikeManufacturingDate() : duGen2.readBikeManufacturingDate();
	}

	@Override
	public ComplexResponse writeBikeManufacturingDate(final String value) {
		return isClassicPlusDu() ? duGen1.writeBikeManufacturingDate(value) : duGen2.writeBikeManufacturingDate(value);
	}

	@Override
	public ComplexResponse readBikeManufactureLocation() {
		return isClassicPlusDu() ? duGen1.readBikeManufactureLocation() : duGen2.readBikeManufactureLocation();
	}

	@Override
	public ComplexResponse writeBikeManufactureLocation(final String value) {
		return isClassicPlusDu() ? duGen1.writeBikeManufactureLocation(value) : duGen2.writeBikeManufactureLocation(value);
	}

	@Override
	public ComplexResponse readAutoDownShiftActive() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readAutoDownShiftActive();
	}

	@Override
	public ComplexResponse readDefaultStartGear() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readDefaultStartGear();
	}

	@Override
	public ComplexResponse writeDefaultStartGear(final String value) {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.writeDefaultStartGear(value);
	}

	@Override
	public ComplexResponse readWalkAssistEnable() {
		return isClassicPlusDu() ? duGen1.readWalkAssistEnable() : duGen2.readWalkAssistEnable();
	}

	@Override
	public ComplexResponse writeWalkAssistEnable(final String value) {
		return isClassicPlusDu() ? duGen1.writeWalkAssistEnable(value) : duGen2.writeWalkAssistEnable(value);
	}

	@Override
	public ComplexResponse readDriveOffEnable() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readDriveOffEnable();
	}

	@Override
	public ComplexResponse readBatteryLockKeyNumber() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readBatteryLockKeyNumber();
	}

	@Override
	public ComplexResponse writeBatteryLockKeyNumber(final String value) {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.writeBatteryLockKeyNumber(value);
	}

	@Override
	public ComplexResponse readLightPowerSupplyLevel() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readLightPowerSupplyLevel();
	}

	@Override
	public ComplexResponse writeLightPowerSupplyLevel(final String value) {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.writeLightPowerSupplyLevel(value);
	}

	@Override
	public ComplexResponse readServiceIntervalDueData() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readServiceIntervalDueData();
	}

	@Override
	public ComplexResponse writeServiceIntervalDueData(final String serviceDate, final String serviceMileage) {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.writeServiceIntervalDueData(serviceDate, serviceMileage);
	}

	@Override
	public ComplexResponse writeNewServiceHistoryEntry(final String serviceDate, final String serviceMileage) {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.writeNewServiceHistoryEntry(serviceDate, serviceMileage);
	}

	@Override
	public ComplexResponse readServiceHistoryByIndex(final String index) {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readServiceHistoryByIndex(index);
	}

	@Override
	public ComplexResponse readOdometer() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readOdometer();
	}

	@Override
	public ComplexResponse readTotalMotorOnTime() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readTotalMotorOnTime();
	}

	@Override
	public ComplexResponse readTotalPowerOnTime() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readTotalPowerOnTime();
	}

	@Override
	public ComplexResponse readDisplayValueMaxSpeed() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readDisplayValueMaxSpeed();
	}

	@Override
	public ComplexResponse readDuLifeTimeInfo() {
		return isClassicPlusDu() ? duGen1.readDuLifeTimeInfo() : new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
	}

	@Override
	public ComplexResponse readDuConfiguration() {
		return isClassicPlusDu() ? duGen1.readDuConfiguration() : new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
	}

	@Override
	public ComplexResponse readProductCode() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readProductCode();
	}

	@Override
	public ComplexResponse readAssistanceWithoutHmiPossible() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readAssistanceWithoutHmiPossible();
	}

	@Override
	public ComplexResponse readManipulationDetected() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readManipulationDetected();
	}

	@Override
	public ComplexResponse readManipulationsNumber() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readManipulationsNumber();
	}

	@Override
	public ComplexResponse readEmtbModeConfigured() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readEmtbModeConfigured();
	}

	@Override
	public ComplexResponse resetStatistics() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.resetStatistics();
	}

	@Override
	public Map<AssistanceMode, ComplexResponse> readDistanceInAssistanceModes() {
		// Map-returning reads answer with Collections.emptyMap() on the duGen1 branch instead of a
		// negative response; that map is immutable, so callers that add to the result get
		// UnsupportedOperationException.
		return isClassicPlusDu() ? Collections.emptyMap() : duGen2.readDistanceInAssistanceModes();
	}

	@Override
	public Map<AssistanceMode, ComplexResponse> readDistanceInUserDefinedAssistanceModes() {
		return isClassicPlusDu() ? Collections.emptyMap() : duGen2.readDistanceInUserDefinedAssistanceModes();
	}

	@Override
	public Map<AssistanceMode, ComplexResponse> readEnergyInAssistanceModes() {
		return isClassicPlusDu() ? Collections.emptyMap() : duGen2.readEnergyInAssistanceModes();
	}

	@Override
	public Map<AssistanceMode, ComplexResponse> readEnergyInUserDefinedAssistanceModes() {
		return isClassicPlusDu() ? Collections.emptyMap() : duGen2.readEnergyInUserDefinedAssistanceModes();
	}

	@Override
	public ComplexResponse readLightSwitchingMode() {
		return isClassicPlusDu() ? duGen1.readLightSwitchingMode() : duGen2.readLightSwitchingMode();
	}

	@Override
	public ComplexResponse writeLightSwitchingMode(final String mode) {
		return isClassicPlusDu() ? duGen1.writeLightSwitchingMode(mode) : duGen2.writeLightSwitchingMode(mode);
	}

	@Override
	public ComplexResponse writeAbsVariantCodeWithChecksum(final String calc, final String check) {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.writeAbsVariantCodeWithChecksum(calc, check);
	}

	@Override
	public ComplexResponse readAbsVariantCodeWithChecksum() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readAbsVariantCodeWithChecksum();
	}

	@Override
	public ComplexResponse writeWheelSizeWithChecksum(final String calc, final String check) {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.writeWheelSizeWithChecksum(calc, check);
	}

	@Override
	public ComplexResponse readWheelSizeWithChecksum() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readWheelSizeWithChecksum();
	}

	@Override
	public Constants.EcuMode readEcuState() {
		// Returns a plain EcuMode rather than a ComplexResponse, so both branches must supply a
		// mode; no out-of-range answer is possible here.
		return isClassicPlusDu() ? duGen1.readEcuState() : duGen2.readEcuState();
	}

	@Override
	public ComplexResponse readStatisticComponentCodeBlockCount() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readStatisticComponentCodeBlockCount();
	}

	@Override
	public ComplexResponse readStatisticComponentCodeBlocks(int count) {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readStatisticComponentCodeBlocks(count);
	}

	@Override
	public ComplexResponse readGearPropertiesReceivingState() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.readGearPropertiesReceivingState();
	}

	@Override
	public ComplexResponse sendTesterPresent() {
		return isClassicPlusDu() ? duGen1.sendTesterPresent() : duGen2.sendTesterPresent();
	}

	@Override
	public ComplexResponse startExtendedSession() {
		return isClassicPlusDu() ? duGen1.startExtendedSession() : duGen2.startExtendedSession();
	}

	@Override
	public EcuRebootServiceResponse startProgrammingSession(final boolean waitForReconnect) {
		// Session changes and resets pass waitForReconnect straight through and return the
		// delegate's reboot response; which delegate handles them depends on the type configured
		// at the moment of the call.
		return isClassicPlusDu() ? duGen1.startProgrammingSession(waitForReconnect) : duGen2.startProgrammingSession(waitForReconnect);
	}

	@Override
	public EcuRebootServiceResponse startDefaultSession(final boolean waitForReconnect) {
		return isClassicPlusDu() ? duGen1.startDefaultSession(waitForReconnect) : duGen2.startDefaultSession(waitForReconnect);
	}

	@Override
	public EcuRebootServiceResponse executeHardReset(final boolean waitForReconnect) {
		return isClassicPlusDu() ? duGen1.executeHardReset(waitForReconnect) : duGen2.executeHardReset(waitForReconnect);
	}

	@Override
	public DtcResponse readErrorMemory() {
		return isClassicPlusDu() ? duGen1.readErrorMemory() : duGen2.readErrorMemory();
	}

	@Override
	public ComplexResponse clearErrorMemory() {
		return isClassicPlusDu() ? duGen1.clearErrorMemory() : duGen2.clearErrorMemory();
	}

	@Override
	public ComplexResponse executeSecurityAccess(final Constants.AccessLevel configuredLevel) {
		// The requested access level is forwarded unchanged to the selected delegate.
		return isClassicPlusDu() ? duGen1.executeSecurityAccess(configuredLevel) : duGen2.executeSecurityAccess(configuredLevel);
	}

	@Override
	public ComplexResponse configureDtcSetting(final boolean enable) {
		// Programming support (DTC setting, prepare, precondition check) is only on the duGen2
		// branch.
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.configureDtcSetting(enable);
	}

	@Override
	public ComplexResponse prepareProgramming() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.prepareProgramming();
	}

	@Override
	public ComplexResponse checkProgrammingPreconditions() {
		return isClassicPlusDu() ? new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE) : duGen2.checkProgrammingPreconditions();
	}

	@Override
	public ComplexResponse readIsSampleSoftware() {
		// Here 3xx is tested before 4xx, which is the reverse of readPartNumber. Any type matching
		// neither, including 1xx and duGen2-routed types, gets the negative response.
		if(isGen3())
			return duGen3.readIsSampleSoftware();

		if(isGen4())
			return duGen4.readIsSampleSoftware();

		return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
	}

	@Override
	public ComplexResponse readHighPowerPortMode() {
		// Only a 4xx type reaches a delegate for the high-power port mode; every other type,
		// including 3xx, gets REQUEST_OUT_OF_RANGE.
		if(isGen4())
			return duGen4.readHighPowerPortMode();

		return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
	}

	@Override
	public ComplexResponse writeHighPowerPortMode(String value) {
		if(isGen4())
			return duGen4.writeHighPowerPortMode(value);

		return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
	}

	@Override
	public ComplexResponse readLightPower() {
		// The light-power and disabler/recovery methods below follow the same pattern: duGen3 for
		// 3xx, duGen4 for 4xx, and the negative response for the rest.
		if(isGen3())
			return duGen3.readLightPower();

		if(isGen4())
			return duGen4.readLightPower();

		return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
	}

	@Override
	public ComplexResponse writeLightPower(String value) {
		if(isGen3())
			return duGen3.writeLightPower(value);

		if(isGen4())
			return duGen4.writeLightPower(value);

		return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
	}

	@Override
	public ComplexResponse readDisablerStatusLocked() {
		if(isGen3())
			return duGen3.readDisablerStatusLocked();

		if(isGen4())
			return duGen4.readDisablerStatusLocked();

		return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
	}

	@Override
	public ComplexResponse readDisablerFunctionEnable() {
		if(isGen3())
			return duGen3.readDisablerFunctionEnable();

		if(isGen4())
			return duGen4.readDisablerFunctionEnable();

		return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
	}

	@Override
	public ComplexResponse readRecoveryIdentifier() {
		if(isGen3())
			return duGen3.readRecoveryIdentifier();

		if(isGen4())
			return duGen4.readRecoveryIdentifier();

		return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
	}

	@Override
	public ComplexResponse writeResetRecoveryPin(String value) {
		// The value is forwarded unchanged; any checking of the recovery pin happens inside the
		// delegate, not here.
		if(isGen3())
			return duGen3.writeResetRecoveryPin(value);

		if(isGen4())
			return duGen4.writeResetRecoveryPin(value);

		return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
	}

	@Override
	public ComplexResponse startFblIdentificationSession() {
		// The duGen1 branch returns a response built from an empty string rather than
		// REQUEST_OUT_OF_RANGE, unlike the other unsupported operations. The duGen2 branch calls a
		// differently named delegate method with a fixed argument.
		return isClassicPlusDu() ? new ComplexResponse("") : duGen2.startVictorFblIdentificationSession(0x16);
	}
}
