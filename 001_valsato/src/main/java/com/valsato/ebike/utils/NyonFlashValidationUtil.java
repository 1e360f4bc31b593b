/*
 * Gathers the checks made before flashing a Nyon display unit: whether its battery charge reaches
 * a minimum for its component type, and how the map version the unit reports compares with the map
 * version in the local repository. The bike identification is read from the configuration manager
 * once, in the constructor, and both checks query its HMI identification on each call. The charge
 * check talks to the unit through the communication manager. The map check pairs the unit's
 * reported version, reformatted by customizedMapVersion, with the first entry parsed from the
 * repository's map selection XML.
 */
package com.valsato.ebike.utils;

import com.valsato.beds.gui.panels.mapstab.exception.XmlFileParsingException;
import com.valsato.beds.gui.panels.mapstab.parser.MapData;
import com.valsato.beds.gui.panels.mapstab.parser.MapXmlFileParser;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NyonFlashValidationUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(NyonFlashValidationUtil.class);

	/**
	 * Minimum charge for a BUI27x unit, compared with >= against the integer the unit reports;
	 * checkNyonChargeLevelTry picks it only when isBUI27x is true.
	 */
	public static final int BUI270_FLASH_CHARGE_LEVEL = 85;

	/**
	 * Minimum charge for every unit that is not a BUI27x, not only for a BUI350.
	 */
	public static final int BUI350_FLASH_CHARGE_LEVEL = 20;

	private final BikeIdentification bikeIdentification;

	private final CommunicationManager communicationManager;

	private final MapXmlFileParser mapXmlFileParser;

	/**
	 * Result of checkNyonMapVersionToLocal; FAILED means no comparison took place, because the
	 * unit's response was not positive or no local version was found.
	 */
	public enum MapVersionCompare {
		EQUAL, NYON_MAPS_OUTDATED, LOCAL_MAPS_OUTDATED, FAILED;
	}

	public NyonFlashValidationUtil(ConfigurationManager confManger, CommunicationManager commManager) {
		this.bikeIdentification = confManger.getBikeIdentification();
		this.communicationManager = commManager;
		this.mapXmlFileParser = new MapXmlFileParser();
	}

	/**
	 * Returns true without contacting the unit unless the HMI is both an application and a Nyon.
	 * For such a unit, charge text that is not an integer, or a failed read of the response,
	 * counts as below the minimum and gives false.
	 */
	public boolean checkNyonChargeLevel() {
        boolean levelAboveMin;

		if (bikeIdentification.getHmiIdentification().isApplication() && bikeIdentification.getHmiIdentification().getComponentType().isNyon()) {
			try {
				levelAboveMin = checkNyonChargeLevelTry();
			} catch (NumberFormatException | ComplexResponse.DataAccessException e) {
				LOGGER.error("Parsing nyon battery charge value failed.", e);
                levelAboveMin = false;
			}
        } else {
            levelAboveMin = true;
        }

		return levelAboveMin;
	}
	private boolean checkNyonChargeLevelTry() throws ComplexResponse.DataAccessException {
		final ComplexResponse batteryChargeValHmi = readBatteryChargeValue();
		final int nyonChargeValue = Integer.parseInt(batteryChargeValHmi.getString());
		// Example: a BUI27x unit reporting "84" is checked against 85 and fails, while any other
		// unit reporting "20" is checked against 20 and passes.
		final int minChargeValue = bikeIdentification.getHmiIdentification().getComponentType().isBUI27x() ?
				BUI270_FLASH_CHARGE_LEVEL
				: BUI350_FLASH_CHARGE_LEVEL;
		LOGGER.debug("Nyon charge value is '{}', should be at least '{}'", nyonChargeValue, minChargeValue);
		return nyonChargeValue >= minChargeValue;
	}

	private ComplexResponse readBatteryChargeValue() {
		ComplexResponse response = communicationManager.getHmiCom().readBatteryChargeValue();
		// After the retry the second response is returned whether it is positive or not, so the
		// caller's getString call decides what a second failure means.
		if (!response.isPositive()) {
			// retry once after starting an extended session
			communicationManager.getHmiCom().startExtendedSession();
			response = communicationManager.getHmiCom().readBatteryChargeValue();
		}
		return response;
	}

	public MapVersionCompare checkNyonMapVersionToLocal() {
		// The unit's version is converted before the comparison, so when the conversion succeeds
		// it is compared in the customized format.
		final ComplexResponse nyonMapVersion = customizedMapVersion(bikeIdentification.getHmiIdentification().getMapVersionRequiredResponse());
		final String localMapVersion = getLocalMapsVersion();
		// A null local version from getLocalMapsVersion, as after an empty list or a parse
		// failure, also lands in the FAILED branch.
		if (nyonMapVersion.isPositive() && StringUtils.isNotBlank(localMapVersion)) {
			return determineMapVersionCompareResult(nyonMapVersion.toString(), localMapVersion);
		} else {
			LOGGER.warn("mapVersionNyon was null can't compare map versions");
			return MapVersionCompare.FAILED;
		}
	}

	private MapVersionCompare determineMapVersionCompareResult(String nyonMapVersion, String localMapVersion) {
		// This is a lexicographic String comparison, character by character, not a numeric one. A
		// positive result means the unit's string sorts after the local one, so the local maps are
		// the older. For example, "2580304" against "2580303" gives 1 and LOCAL_MAPS_OUTDATED.
		final int result = nyonMapVersion.compareTo(localMapVersion);
		MapVersionCompare mapVersionCompare;
		if (result >= 1) {
			mapVersionCompare = MapVersionCompare.LOCAL_MAPS_OUTDATED;
		} else if (result <= -1) {
			mapVersionCompare = MapVersionCompare.NYON_MAPS_OUTDATED;
		} else {
			mapVersionCompare = MapVersionCompare.EQUAL;
		}
		return mapVersionCompare;
	}

	private String getLocalMapsVersion() {
		String localMapsVersion = null;
		try {
			// COMP_BUI350 reads the BUI350 selection XML; every other component type reads the
			// BUI27x one.
			final List<MapData> list = bikeIdentification.getHmiIdentification().getComponentType() == ComponentType.COMP_BUI350
			                                                                                           ? mapXmlFileParser.parseBUI350MapSelectionXmlFromRepository()
			                                                                                           : mapXmlFileParser.parseBUI27xMapSelectionXmlFromRepository();
			// Only the first map entry's version is used; an empty list leaves the result null.
			if (list.size() > 0) {
				localMapsVersion = list.get(0).getMapVersion();
			}
		} catch (ConfigurationNotFoundException | XmlFileParsingException ex) {
			LOGGER.warn("Local maps version could not be obtained", ex);
		}
		return localMapsVersion;
	}

	/**
	 * Converts a positive response with a four element version into the customized map version format.
	 *
	 * @param value the map version response
	 * @return the customized response, or {@code value} if it cannot be converted
	 */
	public static ComplexResponse customizedMapVersion(final ComplexResponse value) {

		try {
			if (value.isPositive() && value.getVersion().getElementCount() == 4) {

				final Version version = value.getVersion();
				if (version.getElementCount() != 4) {
					return value;
				}

				final StringBuilder customMapVersion = new StringBuilder();

				int major = version.getMAJOR();
				int minor = version.getMINOR();
				int bugfix = version.getBUILD();
				int internal = version.getINTERNAL();

				customMapVersion.append(256 * major + minor);

				int length = String.valueOf(bugfix).length();
				if (length == 1) {
					customMapVersion.append("0");
				}
				customMapVersion.append(bugfix);

				length = String.valueOf(internal).length();
				if (length == 1) {
					customMapVersion.append("0");
				}
				customMapVersion.append(internal);

				return new ComplexResponse(customMapVersion.toString());
			}
		} catch (final ComplexResponse.DataAccessException ex) {
			LOGGER.error("Error reading and parsing map version", ex);
		}
		return value;
	}
}
