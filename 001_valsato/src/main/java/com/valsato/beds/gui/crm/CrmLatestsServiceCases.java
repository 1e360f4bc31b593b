package com.valsato.beds.gui.crm;

import com.valsato.beds.settings.global.GlobalSettingsProxy;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches and manages the last used service case numbers.
 */
class CrmLatestsServiceCases {

	private static final Logger LOGGER = LoggerFactory.getLogger(CrmLatestsServiceCases.class);

	private static final String SETTINGS_KEY_LATEST_SERVICE_CASES = "crm.latestServiceCases";

	private static final String SETTINGS_KEY_MAX_LATEST_SERVICE_CASES = "crm.maxCountLatestServiceCases";

	private static final String SEPARATOR_LATEST_SERVICE_CASES = ";";

	private final ArrayList<String> latestServiceCases;

	/**
	 * Default maximum, used when no settings are available.
	 */
	private int maxNumberOfLatestServiceCases = 10;

	private final GlobalSettingsProxy globalSettings;

	/**
	 * Constructor
	 *
	 * @param globalSettings GlobalSettings
	 */
	CrmLatestsServiceCases(GlobalSettingsProxy globalSettings) {
		this.globalSettings = globalSettings;
		latestServiceCases = new ArrayList<>();
		readMaxNumberOfLatestServiceCases();
		readCasesFromProperties();
	}

	/**
	 * Adds a service case number to the list of latest
	 * service cases numbers. It will only be added, if it starts with "EB-"
	 * @param crmServiceCaseNumber String
	 */
	void addServiceCaseNumber(String crmServiceCaseNumber) {
		// StringUtils.startsWith is null-safe, so null or unprefixed numbers are ignored and
		// nothing is saved.
		if (StringUtils.startsWith(crmServiceCaseNumber, "EB-")) {
			// remove duplicates from list
			latestServiceCases.remove(crmServiceCaseNumber);

			// add case number to the beginning of the list
			latestServiceCases.add(0, crmServiceCaseNumber);

			// remove cases to much in the list, if the number of
			// latest cases exceeds the maximum number of latest cases
			while (latestServiceCases.size() > maxNumberOfLatestServiceCases) {
				// Trims from the end, which holds the oldest entries. Example: with a maximum of
				// 10 and 11 entries, index 10 is removed. A maximum of 0 empties the list.
				latestServiceCases.remove(maxNumberOfLatestServiceCases);
			}

			// persist latests service cases
			saveCasesToProperties();
		}
	}

	/**
	 * Returns all latest service cases numbers as a list.
	 *
	 * @return ArrayList of latest serice cases
	 */
	@SuppressWarnings("unchecked")
	ArrayList<String> getLatestServiceCases() {
		// Reloads from the settings on every call, replacing the in-memory list.
		readCasesFromProperties();
		// Returns a copy, so callers cannot change the cached list.
		return (ArrayList<String>) latestServiceCases.clone();
	}

	/**
	 * Reads the list of latest service cases from settings properties.
	 */
	private void readCasesFromProperties() {
		latestServiceCases.clear();

		if (globalSettings != null) {
			String latestCases = globalSettings.getProperty(SETTINGS_KEY_LATEST_SERVICE_CASES);
			// Returns null for a missing property and drops empty tokens, so "a;;b" yields two
			// entries.
			String[] arrayLatestCases = StringUtils.split(latestCases, SEPARATOR_LATEST_SERVICE_CASES);

			if (arrayLatestCases == null) {
				return;
			}

			latestServiceCases.addAll(Arrays.asList(arrayLatestCases));
			LOGGER.debug("latest crm service cases readed from settings properties");
		}
	}

	/**
	 * Saves the list of latests service cases to settings properties
	 */
	private void saveCasesToProperties() {
		if (globalSettings != null) {
			// An empty list is stored as an empty string.
			String latestCases = String.join(SEPARATOR_LATEST_SERVICE_CASES, latestServiceCases);
			globalSettings.setProperty(SETTINGS_KEY_LATEST_SERVICE_CASES, latestCases);
			LOGGER.debug("latest crm service cases written to settings properties");
		}
	}

	/**
	 * (Re-)reads the maximum number of latests service cases numbers to store.<br>
	 * If no setting property is readable, the maximum number will be set to default of 10.
	 */
	private void readMaxNumberOfLatestServiceCases() {
		if (globalSettings != null) {
			// Read only once, in the constructor; 10 is used if the property is missing.
			maxNumberOfLatestServiceCases = globalSettings.getInteger(SETTINGS_KEY_MAX_LATEST_SERVICE_CASES, 10);
		}
	}
}
