/*
 * Reads bike configuration values from the drive unit (DU) and the display (HMI) into a
 * BikeConfigurationImpl, and writes configuration data back to those units. The component type and
 * software version decide which parameters are read or written. Most read steps store the response
 * text under a configuration key, or null when the answer is not positive, and report whether the
 * unit answered positively. Parameters a unit does not support are cleared on read and skipped on
 * write, and both cases count as success. Steps are combined with &=, so every step runs even
 * after an earlier one fails. writeToBike writes the DU side (plus ABS at OEM level) and the HMI
 * side separately, and tries each side up to three times with a reinitialisation between failed
 * attempts.
 */
package com.valsato.beds.service.configuration.impl;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.util.BoschHelper;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.valsato.beds.service.configuration.ConfigurationKey.*;

class ConfigurationHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationHandler.class);

	private final BikeIdentification bikeIdentification;
	private final ContainerConfiguration containerConfiguration;
	private final CommunicationManager communicationManager;

	/**
	 * Total number of attempts, counting the first one. Between attempts there are therefore at
	 * most two reinitialisations, because none follows the last failure.
	 */
	private static final int CONFIGURATION_PARAM_ATTEMPTS = 3;

	/**
	 * Minimum software version a BDU2xx needs for the battery lock key number, checked with >=.
	 * Other non-BDU1xx types ignore it.
	 */
	private static final Version BATTERY_LOCK_KEYNUMBER_MIN_VERSION = new Version(1, 4, 1, 0);
	/**
	 * Minimum HMI software version for reading and writing language and distance unit on a BUI33x,
	 * checked with >= on both paths.
	 */
	private static final Version KIOX_LANGUAGE_AND_UNIT_MIN_VERSION = new Version(1, 2, 0, 1);
	private static final Version SUPPORT_LIGHT_OUTPUT_VERSION_TRESHOLD = new Version(1, 5, 1, 0);
    /**
     * Applies only to BDU3xx units. A BDU4xx gets light power read and written regardless of its
     * version.
     */
    private static final Version LIGHT_POWER_SUPPLY_RESERVE_MIN_VERSION = new Version(1, 1, 0, 1);

	ConfigurationHandler(BikeIdentification bikeIdentification, ContainerConfiguration containerConfiguration, CommunicationManager communicationManager) {
		this.bikeIdentification = bikeIdentification;
		this.containerConfiguration = containerConfiguration;
		this.communicationManager = communicationManager;
	}

	/**
	 * Does nothing and returns true unless the HMI runs its application, so the keys keep whatever
	 * values they had before. HMI types not matched below get both keys cleared and still count as
	 * success.
	 */
	boolean readBuiConfigurationFromBike(BikeConfigurationImpl bikeConfig) {
		boolean success = true;
		if (bikeIdentification.getHmiIdentification().isApplication()) {
			final ComponentType type = bikeIdentification.getHmiIdentification().getComponentType();
			if (type.isBUI21x()) {
				success = readBui21xData(bikeConfig);
			} else if (type.isBUI25x() || type.isBUI35x()) {
				success = readBuiLanguageAndDistanceUnit(bikeConfig);
			} else if (type.isBUI33x()) {
				success = readBui33xData(bikeConfig);
			} else {
				bikeConfig.setValue(CYCLE_COMPUTER_LANGUAGE, null);
				bikeConfig.setValue(DISPLAY_UNITS_OF_CYCLE_COMPUTER_VALUE, null);
			}
		}
		return success;
	}

	private Version getHmiSwVersion() {
		final ComplexResponse response = communicationManager.getHmiCom().readSoftwareVersion();
		try {
			return response.getVersion();
		} catch (ComplexResponse.DataAccessException ex) {
			LOGGER.error("HMI software version response can not be parsed: '{}'", response, ex);
			return new Version(0, 0, 0, 0);
		}
	}

	/**
	 * A BUI21x has no language read, so the language key is cleared and only the distance unit
	 * decides success.
	 */
	private boolean readBui21xData(BikeConfigurationImpl bikeConfig) {
		bikeConfig.setValue(CYCLE_COMPUTER_LANGUAGE, null);
		ComplexResponse distanceUnit = communicationManager.getHmiCom().readDistanceUnit();
		bikeConfig.setValue(DISPLAY_UNITS_OF_CYCLE_COMPUTER_VALUE, distanceUnit.isPositive() ? distanceUnit.toString() : null);
		return distanceUnit.isPositive();
	}

	private boolean readBui33xData(BikeConfigurationImpl bikeConfig) {
		boolean success;
		if (getHmiSwVersion().compareTo(KIOX_LANGUAGE_AND_UNIT_MIN_VERSION) >= 0) {
			success = readBuiLanguageAndDistanceUnit(bikeConfig);
		} else {
			bikeConfig.setValue(CYCLE_COMPUTER_LANGUAGE, null);
			bikeConfig.setValue(DISPLAY_UNITS_OF_CYCLE_COMPUTER_VALUE, null);
			success = true;
		}
		return success;
	}

	/**
	 * The distance unit is read even when the language read fails, and success requires both. For
	 * example, a negative language answer with a positive unit answer stores null and the unit,
	 * and returns false.
	 */
	private boolean readBuiLanguageAndDistanceUnit(BikeConfigurationImpl bikeConfig) {
		ComplexResponse language = communicationManager.getHmiCom().readLanguageSetting();
		bikeConfig.setValue(CYCLE_COMPUTER_LANGUAGE, language.isPositive() ? language.toString() : null);
		ComplexResponse distanceUnit = communicationManager.getHmiCom().readDistanceUnit();
		bikeConfig.setValue(DISPLAY_UNITS_OF_CYCLE_COMPUTER_VALUE, distanceUnit.isPositive() ? distanceUnit.toString() : null);
		return language.isPositive() && distanceUnit.isPositive();
	}

	boolean readDuConfigurationFromBike(BikeConfigurationImpl bikeConfig) {
		boolean result = true;

		if (bikeIdentification.getDuIdentification().isApplication()) {
			final ComponentType duType = bikeIdentification.getDuIdentification().getComponentType();
			Version duVersion = new Version(0, 0, 0, 0);
			try {
				duVersion = Version.parse(bikeIdentification.getDuIdentification().getSwVersion());
			} catch (IOException ex) {
				LOGGER.error("parsing DU version from bike identification failed, set to default 0.0.0.0", ex);
			}

			// The non-short-circuit &= makes every later read run and store its value even after
			// an earlier read failed.
			result = readManufactureDate(bikeConfig);
			result &= readManufactureLocation(bikeConfig);
			result &= readBikeId(bikeConfig);
			result &= readBatteryLockKeyNumber(bikeConfig, duType, duVersion);
			result &= readMinimumGearRatio(bikeConfig);
			result &= readMaximumGearRatio(bikeConfig);
			result &= readWheelSize(bikeConfig);
			result &= readWheelSizeCorrection(bikeConfig, duType);
			result &= readLightSwitchOption(bikeConfig);
			result &= readWalkAssistOrDriveOff(bikeConfig, duType);
			result &= readAutoDownShift(bikeConfig, duType);
			result &= readLightOutputVoltage(bikeConfig, duType);
			result &= readHighPowerPortMode(bikeConfig, duType);
            result &= readLightPowerReserve(bikeConfig, duType, duVersion);
			// The ABS read is left out of the result. A failure there only clears the two ABS
			// keys.
			readAbsConfigurationFromBike(bikeConfig);
		}

		return result;
	}

	private boolean readManufactureDate(BikeConfigurationImpl bikeConfig) {
		ComplexResponse response = communicationManager.getDuCom().readBikeManufacturingDate();
		bikeConfig.setValue(DATE_OF_MANUFACTURE, response.isPositive() ? response.toString() : null);
		return response.isPositive();
	}

	private boolean readManufactureLocation(BikeConfigurationImpl bikeConfig) {
		ComplexResponse response = communicationManager.getDuCom().readBikeManufactureLocation();
		bikeConfig.setValue(PLACE_OF_MANUFACTURE, response.isPositive() ? response.toString() : null);
		return response.isPositive();
	}

	private boolean readBikeId(BikeConfigurationImpl bikeConfig) {
		ComplexResponse response = communicationManager.getDuCom().readBikeId();
		bikeConfig.setValue(BIKE_ID, response.isPositive() ? response.toString() : null);
		return response.isPositive();
	}

	/**
	 * Unsupported units get the key cleared and report success, so they never fail the overall
	 * read.
	 */
	private boolean readBatteryLockKeyNumber(BikeConfigurationImpl bikeConfig, ComponentType duType, Version duVersion) {
		if (duSupportsBatteryLockKeyNumber(duType, duVersion)) {
			final ComplexResponse response = communicationManager.getDuCom().readBatteryLockKeyNumber();
			bikeConfig.setValue(KEY_NUMBER_BATTERY_LOCK, response.isPositive() ? response.toString() : null);
			return response.isPositive();
		} else {
			bikeConfig.setValue(KEY_NUMBER_BATTERY_LOCK, null);
			return true;
		}
	}

	private boolean readMinimumGearRatio(BikeConfigurationImpl bikeConfig) {
		final ComplexResponse response = communicationManager.getDuCom().readMinGearRatio();
		bikeConfig.setValue(MIN_GEAR_RATIO, response.isPositive() ? response.toString() : null);
		return response.isPositive();
	}

	private boolean readMaximumGearRatio(BikeConfigurationImpl bikeConfig) {
		final ComplexResponse response = communicationManager.getDuCom().readMaxGearRatio();
		bikeConfig.setValue(MAX_GEAR_RATIO, response.isPositive() ? response.toString() : null);
		return response.isPositive();
	}

	private boolean readWheelSize(BikeConfigurationImpl bikeConfig) {
		final ComplexResponse response = communicationManager.getDuCom().readWheelSize();
		bikeConfig.setValue(WHEEL_CIRCUMFERENCE, response.isPositive() ? response.toString() : null);
		return response.isPositive();
	}

	/**
	 * BDU1xx units have no wheel size correction. The key is cleared and success is reported.
	 */
	private boolean readWheelSizeCorrection(BikeConfigurationImpl bikeConfig, ComponentType duType) {
		if (!duType.isBDU1xx()) {
			final ComplexResponse response = communicationManager.getDuCom().readWheelSizeCorrection();
			bikeConfig.setValue(WHEEL_SIZE_CORRECTION, response.isPositive() ? response.toString() : null);
			return response.isPositive();
		} else {
			bikeConfig.setValue(WHEEL_SIZE_CORRECTION, null);
			return true;
		}
	}

	private boolean readLightSwitchOption(BikeConfigurationImpl bikeConfig) {
		final ComplexResponse response = communicationManager.getDuCom().readLightSwitchingMode();
		bikeConfig.setValue(LIGHT_SWITCH_FUNCTION_VALUE, response.isPositive() ? response.toString() : null);
		return response.isPositive();
	}

	/**
	 * All three branches store into WALK_ASSIST_VALUE. Without drive-off support the walk assist
	 * enable flag is read. With drive-off support, a BDU1xx gets a fixed text and no device
	 * request, and other types get the drive-off enable flag.
	 */
	private boolean readWalkAssistOrDriveOff(BikeConfigurationImpl bikeConfig, ComponentType duType) {
		ComplexResponse response;
		if (!bikeIdentification.isDriveOffSupported()) {
			response = communicationManager.getDuCom().readWalkAssistEnable();
			bikeConfig.setValue(WALK_ASSIST_VALUE, response.isPositive() ? response.toString() : null);
			return response.isPositive();
		} else {
			if (duType.isBDU1xx()) {
				bikeConfig.setValue(WALK_ASSIST_VALUE, "WalkAssist enabled");
				return true;
			} else {
				response = communicationManager.getDuCom().readDriveOffEnable();
				bikeConfig.setValue(WALK_ASSIST_VALUE, response.isPositive() ? response.toString() : null);
				return response.isPositive();
			}
		}
	}

	/**
	 * Both the active flag and the default start gear are requested even if the first fails, and
	 * success needs both. BDU1xx units clear both keys.
	 */
	private boolean readAutoDownShift(BikeConfigurationImpl bikeConfig, ComponentType duType) {
		if (!duType.isBDU1xx()) {
			final ComplexResponse adsResponse = communicationManager.getDuCom().readAutoDownShiftActive();
			bikeConfig.setValue(AUTO_DOWNSHIFT_VALUE, adsResponse.isPositive() ? adsResponse.toString() : null);

			final ComplexResponse dsgResponse = communicationManager.getDuCom().readDefaultStartGear();
			bikeConfig.setValue(AUTO_DOWNSHIFT_STARTGEAR, dsgResponse.isPositive() ? dsgResponse.toString() : null);
			return adsResponse.isPositive() && dsgResponse.isPositive();
		} else {
			bikeConfig.setValue(AUTO_DOWNSHIFT_VALUE, null);
			bikeConfig.setValue(AUTO_DOWNSHIFT_STARTGEAR, null);
			return true;
		}
	}

	/**
	 * Only a BDU2xx is queried. BDU3xx and BDU4xx get a fixed 12 V value and BDU1xx a fixed 6 V
	 * value. Any other type leaves LIGHT_OUTPUT as it was, and every branch except the BDU2xx
	 * query returns true.
	 */
	private boolean readLightOutputVoltage(BikeConfigurationImpl bikeConfig, ComponentType duType) {
		if (duType.isBDU2xx()) {
			final ComplexResponse response = communicationManager.getDuCom().readLightPowerSupplyLevel();
			bikeConfig.setValue(LIGHT_OUTPUT, response.isPositive() ? response.toString() : null);
			return response.isPositive();
		} else if (duType.isBDU3xx() || duType.isBDU4xx()) {
			bikeConfig.setValue(LIGHT_OUTPUT, "LIGHT_SUPPLY_VOLTAGE_12V");
			return true;
		} else {
			if (duType.isBDU1xx()) {
				bikeConfig.setValue(LIGHT_OUTPUT, "LIGHT_SUPPLY_VOLTAGE_6V");
			}
			return true;
		}
	}

	private boolean readHighPowerPortMode(BikeConfigurationImpl bikeConfig, ComponentType duType) {
		if (duType.isBDU4xx()) {
			final ComplexResponse response = communicationManager.getDuCom().readHighPowerPortMode();
			bikeConfig.setValue(HIGH_POWER_PORT, response.isPositive() ? response.toString() : null);
			return response.isPositive();
		} else {
			bikeConfig.setValue(HIGH_POWER_PORT, null);
			return true;
		}
	}

    private boolean readLightPowerReserve(BikeConfigurationImpl bikeConfig, ComponentType duType, Version duVersion) {
        if (duType.isBDU4xx() || (duType.isBDU3xx() && duVersion.compareTo(LIGHT_POWER_SUPPLY_RESERVE_MIN_VERSION) >= 0)) {
            final ComplexResponse response = communicationManager.getDuCom().readLightPower();
            bikeConfig.setValue(LIGHT_POWER, response.isPositive() ? response.toString() : null);
            return response.isPositive();
        } else {
            bikeConfig.setValue(LIGHT_POWER, null);
            return true;
        }
    }

    private boolean duSupportsBatteryLockKeyNumber(ComponentType type, Version version) {
		return !type.isBDU1xx() && (!type.isBDU2xx() || version.compareTo(BATTERY_LOCK_KEYNUMBER_MIN_VERSION) >= 0);
	}

	private boolean writeCommonDuConfigurationToBike(BikeConfigurationData configuration) {
		LOGGER.debug("writeCommonDuConfigurationToBike()");
		final ComponentType duType = bikeIdentification.getDuIdentification().getComponentType();
		Version duVersion;
		try {
			duVersion = communicationManager.getDuCom().readSoftwareVersion().getVersion();
		} catch (ComplexResponse.DataAccessException ex) {
			LOGGER.error("Reading and parsing the software version from the drive unit failed, set to default 0.0.0.0", ex);
			duVersion = new Version(0, 0, 0, 0);
		}

		// Each write is sent even after an earlier one fails, and the method reports true only if
		// all of them succeed.
		boolean result = writeBatteryLockKeyNumber(configuration, duType, duVersion);
		result &= writeLightSwitchOption(configuration);
		result &= writeWalkAssist(configuration);
		result &= writeAutoDownShift(duType, configuration);
		result &= writeLightOutputVoltage(duType, duVersion, configuration);
		result &= writeHighPowerPortMode(duType, configuration);
        result &= writeLightPowerReserve(duType, duVersion, configuration);
		return result;
	}

	/**
	 * A null or empty key number is normalised to the empty string, so the write is still sent for
	 * supported units. Unsupported units skip it and count as success.
	 */
	private boolean writeBatteryLockKeyNumber(BikeConfigurationData configuration, ComponentType duType, Version duVersion) {
		if (duSupportsBatteryLockKeyNumber(duType, duVersion)) {
			String batteryLockKeyNumber = configuration.getBatteryLockKeyNumber();
			if (StringUtils.isEmpty(batteryLockKeyNumber)) {
				batteryLockKeyNumber = "";
			}
			return communicationManager.getDuCom().writeBatteryLockKeyNumber(batteryLockKeyNumber).isPositive();
		}
		return true;
	}

	private boolean writeLightSwitchOption(BikeConfigurationData configuration) {
		return communicationManager.getDuCom().writeLightSwitchingMode(configuration.getLightSwitchState()).isPositive();
	}

	/**
	 * When drive-off is supported, nothing is written here and true is returned.
	 */
	private boolean writeWalkAssist(BikeConfigurationData configuration) {
		boolean result = true;
		if (!bikeIdentification.isDriveOffSupported()) {
			final ComplexResponse resp = communicationManager.getDuCom().writeWalkAssistEnable(configuration.getWalkAssistState());
			result = resp.isPositive();
		}
		return result;
	}

	/**
	 * A loaded container configuration takes precedence over the bike identification in deciding
	 * whether auto downshift is supported. Without support the start gear "0" is written. Only the
	 * start gear is written, never the active flag, and BDU1xx units are skipped.
	 */
	private boolean writeAutoDownShift(ComponentType duType, BikeConfigurationData configuration) {
		if (!duType.isBDU1xx()) {
			String defaultStartGear;
			if (containerConfiguration.isLoaded()) {
				defaultStartGear =
						containerConfiguration.isAutoDownShiftSupported()
						? configuration.getAutoDownShiftStartGear()
						: "0";
			} else {
				defaultStartGear =
						bikeIdentification.isAutoDownShiftSupported()
						? configuration.getAutoDownShiftStartGear()
						: "0";
			}
			return communicationManager.getDuCom().writeDefaultStartGear(defaultStartGear).isPositive();
		} else {
			return true;
		}
	}

	private boolean writeLightOutputVoltage(ComponentType duType, Version duVersion, BikeConfigurationData configuration) {
		if (duType.isBDU2xx() && duVersion.compareTo(SUPPORT_LIGHT_OUTPUT_VERSION_TRESHOLD) > 0) {
			return communicationManager.getDuCom().writeLightPowerSupplyLevel(configuration.getLightOutputVoltage()).isPositive();
		}
		return true;
	}

	private boolean writeHighPowerPortMode(ComponentType duType, BikeConfigurationData configuration) {
		if (duType.isBDU4xx()) {
			return communicationManager.getDuCom().writeHighPowerPortMode(configuration.getHighPowerPortState()).isPositive();
		}
		return true;
	}

	/**
	 * Uses the same type and version gate as readLightPowerReserve. When the light switch state
	 * starts with either of the two texts, the configured light power is written. Otherwise "0.0"
	 * is written. A blank configured power skips the write and returns true.
	 */
	private boolean writeLightPowerReserve(ComponentType duType, Version duVersion, BikeConfigurationData configuration) {
        if (duType.isBDU4xx() || (duType.isBDU3xx() && duVersion.compareTo(LIGHT_POWER_SUPPLY_RESERVE_MIN_VERSION) >= 0)) {
            final boolean lightSwitchingEnabled = StringUtils.startsWithAny(configuration.getLightSwitchState(), "Bike light permanently on", "Bike light switchable");
            final String lightPower = lightSwitchingEnabled ? configuration.getLightPower() : "0.0";
			if (StringUtils.isNotBlank(lightPower)) {
				return communicationManager.getDuCom().writeLightPower(lightPower).isPositive();
			}
        }
        return true;
    }

	/**
	 * Date, location and bike id are always written. A BDU1xx receives wheel size and both gear
	 * ratios in one combined request. Other types receive them as three separate requests and then
	 * a wheel size correction request.
	 */
	private boolean writeOemSpecificDuConfigurationToBike(BikeConfigurationData configuration) {
		LOGGER.debug("writeOemSpecificDuConfigurationToBike()");
		ComplexResponse response;
		boolean result;

		response = communicationManager.getDuCom().writeBikeManufacturingDate(configuration.getManufactureDate());
		result = response.isPositive();

		response = communicationManager.getDuCom().writeBikeManufactureLocation(configuration.getManufactureLocation());
		result &= response.isPositive();

		response = communicationManager.getDuCom().writeBikeId(configuration.getBikeId());
		result &= response.isPositive();

		if (bikeIdentification.getDuIdentification().getComponentType().isBDU1xx()) {
			response = communicationManager.getDuCom().writeWheelSizeAndGearRatio(
					configuration.getWheelSize(),
					configuration.getMaxGearRatio(),
					configuration.getMinGearRatio());
			result &= response.isPositive();
		} else {
			response = communicationManager.getDuCom().writeMinGearRatio(configuration.getMinGearRatio());
			result &= response.isPositive();
			response = communicationManager.getDuCom().writeMaxGearRatio(configuration.getMaxGearRatio());
			result &= response.isPositive();
			response = communicationManager.getDuCom().writeWheelSize(configuration.getWheelSize());
			result &= response.isPositive();
		}

		if (!bikeIdentification.getDuIdentification().getComponentType().isBDU1xx()) {
			response = communicationManager.getDuCom().writeWheelSizeCorrection(configuration.getWheelSize());
			result &= response.isPositive();
		}

		return result;
	}

	/**
	 * Non-OEM levels write only the wheel size correction. A BDU1xx receives no request and
	 * reports success.
	 */
	private boolean writeIbdSpecificDuConfigurationToBike(BikeConfigurationData configuration) {
		LOGGER.debug("writeIbdSpecificDuConfigurationToBike()");
		boolean result = true;
		final ComponentType duType = bikeIdentification.getDuIdentification().getComponentType();

		if (!duType.isBDU1xx()) {
			result = communicationManager.getDuCom().writeWheelSizeCorrection(configuration.getWheelSizeCorrection()).isPositive();
		}
		return result;
	}

	/**
	 * With a blank checksum nothing is written and true is returned. Inside a flash process the
	 * variant code with its checksum is written, and the ABS variant code is reset when an ABS is
	 * connected. That reset's response does not affect the result. The wheel size with checksum is
	 * written whenever a checksum is present, inside or outside a flash process.
	 */
	private boolean writeAbsConfigurationToBike(BikeConfigurationData configuration, boolean inFlashProcess) {
		LOGGER.debug("writeAbsConfigurationToBike()");
		boolean result = true;
		String absParIdChecksum = configuration.getAbsIdChecksum();

		if (StringUtils.isNotBlank(absParIdChecksum)) {
			if (inFlashProcess) {
				ComplexResponse response = communicationManager.getDuCom().writeAbsVariantCodeWithChecksum(configuration.getAbsId(), absParIdChecksum);
				result = response.isPositive();
				if (bikeIdentification.isAbsConnected()) {
					communicationManager.getAbsCom().resetVariantCode();
				}
			}

			ComplexResponse response = communicationManager.getDuCom().writeWheelSizeWithChecksum(configuration.getWheelSize(), configuration.getWheelSizeChecksum());
			// Combined with &=, so a failed variant code write during flashing still makes the
			// method return false even if this write succeeds.
			result &= response.isPositive();
		}
		return result;
	}

	/**
	 * The variant code is converted from hex to an int and zero-padded to three digits, so a value
	 * of 7 is stored as "007". The checksum is stored with any "0x" removed. If the second
	 * parameter lookup fails after the first key was set, the catch clears both keys again.
	 */
	void readAbsConfigurationFromBike(BikeConfigurationImpl bikeConfig) {
		ComplexResponse response = communicationManager.getDuCom().readAbsVariantCodeWithChecksum();
		try {
			int absParId = BoschHelper.hex2int(response.getParameterByName("AbsVariantCode").getValue());
			bikeConfig.setValue(ABS_PARAMETER_ID, String.format("%03d", absParId));
			String absParIdChkSum = response.getParameterByName("AbsVariantCodeCheckPattern").getValue();
			bikeConfig.setValue(ABS_PARAMETER_ID_CHECKSUM, absParIdChkSum.replace("0x", ""));
		} catch (ComplexResponse.DataAccessException ex) {
			LOGGER.error("Error reading Abs variant code and checksum!", ex);
			bikeConfig.setValue(ABS_PARAMETER_ID, null);
			bikeConfig.setValue(ABS_PARAMETER_ID_CHECKSUM, null);
		}

	}

	/**
	 * A BUI25x always writes language and unit. A BUI21x writes only the unit. A BUI33x is
	 * version-gated. On a BUI35x a language failure does not count. Other HMI types write nothing
	 * and succeed.
	 */
	private boolean writeBuiConfigurationToBike(BikeConfigurationData configuration, UserLevel userLevel) {
		LOGGER.debug("writeBuiConfigurationToBike()");
		final ComponentType hmiType = bikeIdentification.getHmiIdentification().getComponentType();

		if (hmiType.isBUI25x()) {
			return writeBuiLanguageAndDistanceUnit(configuration);
		} else if (hmiType.isBUI21x()) {
			return writeBui21xData(configuration);
		} else if (hmiType.isBUI33x()) {
			return writeBui33xData(configuration, userLevel);
		} else if (hmiType.isBUI35x()) {
			return writeBui35xData(configuration);
		} else {
			return true;
		}
	}

	private boolean writeBui21xData(BikeConfigurationData configuration) {
		final ComplexResponse resp = communicationManager.getHmiCom().writeDistanceUnit(configuration.getDistanceUnit());
		return resp.isPositive();
	}

	private boolean writeBui33xData(BikeConfigurationData configuration, UserLevel userLevel) {
		Version swVersion;
		try {
			swVersion = userLevel == UserLevel.OEM ? getHmiSwVersion() : bikeIdentification.getHmiIdentification().getSwVersionResponse().getVersion();
		} catch (ComplexResponse.DataAccessException e) {
			LOGGER.error("Parsing of BUI software version failed, setting version to 0.0.0.0", e);
			swVersion = new Version(0, 0, 0, 0);
		}
		if (swVersion.compareTo(KIOX_LANGUAGE_AND_UNIT_MIN_VERSION) >= 0) {
			return writeBuiLanguageAndDistanceUnit(configuration);
		} else {
			return true;
		}
	}

	/**
	 * A failed language write is only logged, so success depends solely on the distance unit
	 * write.
	 */
	private boolean writeBui35xData(BikeConfigurationData configuration) {
		String language = configuration.getDisplayLanguage();
		if (communicationManager.getHmiCom().writeLanguageSetting(language).isNegative()) {
			LOGGER.warn("Setting display language '{}' for BUI350 failed.", language);
		}
		final ComplexResponse resp = communicationManager.getHmiCom().writeDistanceUnit(configuration.getDistanceUnit());
		return resp.isPositive();
	}

	/**
	 * The distance unit is written even when the language write fails, and the result needs both.
	 */
	private boolean writeBuiLanguageAndDistanceUnit(BikeConfigurationData configuration) {
		ComplexResponse resp;
		boolean result;

		resp = communicationManager.getHmiCom().writeLanguageSetting(configuration.getDisplayLanguage());
		result = resp.isPositive();
		resp = communicationManager.getHmiCom().writeDistanceUnit(configuration.getDistanceUnit());
		result &= resp.isPositive();

		return result;
	}

	/**
	 * Both sides are evaluated before they are combined, so the HMI is still written after a
	 * failed DU write. A side whose component is not in its application counts as success. An
	 * exception thrown anywhere returns false, and one thrown during the DU writes also prevents
	 * the HMI writes.
	 */
	boolean writeToBike(BikeConfigurationData configuration, UserLevel userLevel, boolean inFlashProcess) {
		try {
			LOGGER.debug("writeToBike('{}')", configuration);
			final boolean duSuccess = !bikeIdentification.getDuIdentification().isApplication() || writeDuConfigurationWithRetryOnFailure(configuration, userLevel, inFlashProcess);
			final boolean hmiSuccess = !bikeIdentification.getHmiIdentification().isApplication() || writeHmiConfigurationWithRetryOnFailure(configuration, userLevel);
			return duSuccess && hmiSuccess;
		} catch (Exception e) {
			LOGGER.error("Unexpected error while writing bike configuration data", e);
			return false;
		}
	}

	/**
	 * A successful attempt breaks out of the loop with hmiTry at most 3, while three failures
	 * leave it at 4. For example, fail, fail, succeed gives two reinitialisations and true. Three
	 * failures also give two reinitialisations, then false.
	 */
	private boolean writeHmiConfigurationWithRetryOnFailure(BikeConfigurationData configuration, UserLevel userLevel) {
		int hmiTry;
		for (hmiTry = 1; hmiTry <= CONFIGURATION_PARAM_ATTEMPTS; hmiTry++) {
			if (writeBuiConfigurationToBike(configuration, userLevel)) {
				break;
			} else {
				LOGGER.warn("Attempt '{}' to write HMI configuration failed.", hmiTry);
				if (hmiTry < CONFIGURATION_PARAM_ATTEMPTS) {
					reinitializeHmi();
				}
			}
		}
		return hmiTry <= CONFIGURATION_PARAM_ATTEMPTS;
	}

	/**
	 * Each attempt rewrites the full DU and ABS parameter set from the start. The counter follows
	 * the same rule as the HMI loop: a value of 4 after the loop means all attempts failed.
	 */
	private boolean writeDuConfigurationWithRetryOnFailure(BikeConfigurationData configuration, UserLevel userLevel, boolean inFlashProcess) {
		int duTry;
		for (duTry = 1; duTry <= CONFIGURATION_PARAM_ATTEMPTS; duTry++) {
			if (writeDuAndAbsConfigurationToBike(configuration, userLevel, inFlashProcess)) {
				break;
			} else {
				LOGGER.warn("Attempt '{}' to write DU configuration failed.", duTry);
				if (duTry < CONFIGURATION_PARAM_ATTEMPTS) {
					reinitializeDu();
				}
			}
		}
		return duTry <= CONFIGURATION_PARAM_ATTEMPTS;
	}

	/**
	 * Common DU parameters are written at every level. ABS parameters are written only at OEM
	 * level, and because of the && they are skipped once an earlier DU step has failed in that
	 * attempt.
	 */
	private boolean writeDuAndAbsConfigurationToBike(BikeConfigurationData configuration, UserLevel userLevel, boolean inFlashProcess) {
		boolean result = userLevel == UserLevel.OEM ? writeOemSpecificDuConfigurationToBike(configuration) : writeIbdSpecificDuConfigurationToBike(configuration);
		result &= writeCommonDuConfigurationToBike(configuration);
		result = userLevel == UserLevel.OEM ? result && writeAbsConfigurationToBike(configuration, inFlashProcess) : result;
		return result;
	}

	/**
	 * Hard-resets the drive unit and then opens a new diagnostic session before the next write
	 * attempt.
	 */
	private void reinitializeDu() {
		communicationManager.getDuCom().executeHardReset(true);
		communicationManager.startDuDiagnosticSession();
	}

	/**
	 * The HMI gets no reset, only a new diagnostic session.
	 */
	private void reinitializeHmi() {
		communicationManager.startHmiDiagnosticSession();
	}

}
