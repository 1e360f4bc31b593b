package com.valsato.beds.service.configuration.impl;

import static com.valsato.beds.service.configuration.Attribute.Key.OPERATION_RESULT;
import static com.valsato.beds.service.configuration.Attribute.Value.OK;
import static com.valsato.beds.service.configuration.Attribute.Value.READ_FROM_FILE_FAILED;
import static com.valsato.beds.service.configuration.Attribute.Value.WRITE_TO_FILE_FAILED;
import static com.valsato.beds.service.configuration.ConfigurationKey.*;
import static com.valsato.beds.service.configuration.impl.ConfigurationXMLUtil.NODES_TO_CHECKED_FOR_CHANGES_CLASSIC;
import static com.valsato.beds.service.configuration.impl.ConfigurationXMLUtil.NODES_TO_CHECKED_FOR_CHANGES_VICTOR;

import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent.Action;
import com.valsato.ebike.common.util.ConverterUtils;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one configuration as a map from key to parameter. Each parameter carries a bike value and
 * a file value, and matchesFile caches whether the checked keys agree with the file.
 */
class BikeConfigurationImpl {

  private static final Logger LOGGER = LoggerFactory.getLogger(BikeConfigurationImpl.class);

  public static final String CLASSIC_PLUS_BIKETYPE_CONF = "Classic+";
  private final ConfigurationXMLUtil xmlUtil;
  private String fileName;
  private boolean matchesFile = true;
  private Map<ConfigurationKey, ConfigurationParameter> parameters = new EnumMap<ConfigurationKey, ConfigurationParameter>(ConfigurationKey.class);

  public BikeConfigurationImpl() {
      this.xmlUtil = new ConfigurationXMLUtil();
      init();
  }
  private void init() {
      clear();
  }

  /**
   * Sets the given value to the parameter identified by the given key.
   *
   * @param key identifying the parameter
   * @param value value to set
   * @return {@link BikeConfigurationChangedEvent} describing the change, or null if the value is unchanged
   */
  BikeConfigurationChangedEvent setValue(ConfigurationKey key, String value) {
      ConfigurationParameter parameter = parameters.get(key);
      // Numeric strings are compared by value, so setting "3.50" over "3.5" returns no event and
      // leaves matchesFile untouched.
      if (parameter != null && isSameValue(parameter.getValue(), value)) {
          return null;
      }
      String old = null;
      // A key not yet in the map gets a new parameter built from the value only, and the event
      // reports null as the old value.
      if (parameter == null) {
          parameter = new ConfigurationParameter(value);
      } else {
          old = parameter.getValue();
          parameter.setValue(value);
      }
      parameters.put(key, parameter);
      // Recomputed on every effective change, so isChanged only considers the keys chosen by
      // evaluateNodesToCheck.
      matchesFile = configurationMatchesFile();
      return new BikeConfigurationChangedEvent(key, old, value, matchesFile, Action.VALUE_CHANGED);
  }

  /**
   * Returns the value for the given key. If no parameter with the key exists, then null
   * is returned.
   *
   * @param key identifying the parameter
   * @return value of the parameter with the given key
   */
  String getValue(ConfigurationKey key) {
      ConfigurationParameter parameter = parameters.get(key);
      return parameter != null ? parameter.getValue() : null;
  }

  /**
   * Returns the value for the given key read from the configuration file currently cached.
   * If no parameter with the key exists, then null is returned.
   *
   * @param key identifying the parameter
   * @return value of the parameter with the given key
   */
  String getFileValue(ConfigurationKey key) {
      ConfigurationParameter parameter = parameters.get(key);
      return parameter != null ? parameter.getFileValue() : null;
  }

  /**
   * Copies every file value into its bike value. Does nothing while fileName is null, i.e. before
   * any successful read or write, or after a clear.
   */
  void updateFromFile() {
      if (fileName != null) {
          Set<Entry<ConfigurationKey, ConfigurationParameter>> entrySet = parameters.entrySet();
          for (Entry<ConfigurationKey, ConfigurationParameter> entry : entrySet) {
              ConfigurationParameter parameter = entry.getValue();
              parameter.setBikeValueToFileValue();
          }
          matchesFile = true;
      }
  }

  /**
   * Reads the configuration from the given {@link File}.
   *
   * @param file the file to read from
   * @return {@link BikeConfigurationChangedEvent} containing the result of the reading
   */
  BikeConfigurationChangedEvent readFromFile(File file) {
      // Replaces the whole map. An empty result counts as a failed read and leaves the
      // configuration as cleared, without a file name.
      parameters = xmlUtil.readConfig(file);
      fileName = parameters.isEmpty() ? null : file.getName();
      matchesFile = true;
      // Compatibility changes run before hex formatting, and both run even when the read returned
      // nothing.
      ConfigurationBackwardCompatibility.doBackwardCompatibilityChanges(parameters);
      ConfigurationBackwardCompatibility.checkAndFormatHexValues(parameters);
      // The event carries no key or values; success or failure is only in the OPERATION_RESULT
      // attribute.
      BikeConfigurationChangedEvent e = new BikeConfigurationChangedEvent(null, null, null, false,
              Action.READ_FROM_FILE);
      e.addAttribute(OPERATION_RESULT, parameters.isEmpty() ? READ_FROM_FILE_FAILED : OK);
      return e;
  }

  /**
   * Writes the configuration to the given file.
   *
   * @param file the file to write to
   * @return {@link BikeConfigurationChangedEvent} containing the result of the writing
   */
  BikeConfigurationChangedEvent writeToFile(File file) {
      boolean result = xmlUtil.writeConfig(file, parameters);
      // On a failed write, fileName and matchesFile keep their previous values.
      if (result) {
          fileName = file.getName();
          matchesFile = true;
      }
      BikeConfigurationChangedEvent e = new BikeConfigurationChangedEvent(null, null, null, false,
              Action.WRITE_TO_FILE);
      e.addAttribute(OPERATION_RESULT, result ? OK : WRITE_TO_FILE_FAILED);
      return e;
  }

  /**
   * Clears the configuration.
   *
   * @return {@link BikeConfigurationChangedEvent} containing the {@link Action#CLEAR}
   */
  BikeConfigurationChangedEvent clear() {
      fileName = null;
      matchesFile = true;
      parameters = new EnumMap<ConfigurationKey, ConfigurationParameter>(ConfigurationKey.class);
      return new BikeConfigurationChangedEvent(null, null, null, false, Action.CLEAR);
  }

  /**
  * Deletes the data read from the bike.
  */
  void clearBikeData() {
    clearBikeValue(AUTO_DOWNSHIFT_STARTGEAR);
    clearBikeValue(AUTO_DOWNSHIFT_VALUE);
    clearBikeValue(KEY_NUMBER_BATTERY_LOCK);
    clearBikeValue(DISPLAY_UNITS_OF_CYCLE_COMPUTER_INDEX);
    clearBikeValue(DISPLAY_UNITS_OF_CYCLE_COMPUTER_VALUE);
    clearBikeValue(BIKE_ID);
    clearBikeValue(CYCLE_COMPUTER_LANGUAGE);
    clearBikeValue(LIGHT_OUTPUT);
    clearBikeValue(LIGHT_SWITCH_FUNCTION_INDEX);
    clearBikeValue(LIGHT_SWITCH_FUNCTION_VALUE);
    clearBikeValue(DATE_OF_MANUFACTURE);
    clearBikeValue(PLACE_OF_MANUFACTURE);
    clearBikeValue(MAX_GEAR_RATIO);
    clearBikeValue(MIN_GEAR_RATIO);
    clearBikeValue(WALK_ASSIST_INDEX);
    clearBikeValue(WALK_ASSIST_VALUE);
    clearBikeValue(WHEEL_CIRCUMFERENCE);
    clearBikeValue(WHEEL_SIZE_CORRECTION);
  }

  /**
   * Clears the data read from the bike identified by the given key.
   */
  private void clearBikeValue(ConfigurationKey key) {
      ConfigurationParameter parameter = parameters.get(key);
      if (parameter != null) {
          parameter.clearValue();
      }
  }

  /**
   * Deletes all the data read from the configuration container loaded from the last read file.
   */
  void clearContainerData() {
    // Clears the file values of all keys, then also the bike values of the keys that identify the
    // container.
    fileName = null;
    Set<Entry<ConfigurationKey, ConfigurationParameter>> entrySet = parameters.entrySet();
    for (Entry<ConfigurationKey, ConfigurationParameter> entry : entrySet) {
        ConfigurationParameter parameter = entry.getValue();
        parameter.clearFileValue();
    }
    clearBikeValue(CFF_FILE);
    clearBikeValue(ABS_PARAMETER_ID);
    clearBikeValue(CFF3_PRODUCT_LINE);
    clearBikeValue(CFF3_BIKE_TYPE);
    clearBikeValue(CFF3_BIKE_MODEL);
  }

  String getFileName() {
    return fileName;
  }

  /**
   * Returns true, if any <b>relevant</b> bike value differs from its file value.
   *
   * @return true, if a <b>relevant</b> bike value does not match the file value, false otherwise
   */
  boolean isChanged() {
    // Reflects the state after the last setValue, read, write, clear or updateFromFile;
    // clearBikeData and clearContainerData do not refresh it.
    return !matchesFile;
  }

  /**
   * The key list depends on the file value of CFF3_BIKE_TYPE. A case-insensitive "Classic+"
   * selects the classic list; a missing key or null file value falls back to the Victor list.
   */
  private ConfigurationKey[] evaluateNodesToCheck() {
    ConfigurationParameter bikeType = parameters.getOrDefault(CFF3_BIKE_TYPE, null);
    if (bikeType != null && bikeType.getFileValue() != null) {
        return CLASSIC_PLUS_BIKETYPE_CONF.equalsIgnoreCase(bikeType.getFileValue())
            ? NODES_TO_CHECKED_FOR_CHANGES_CLASSIC
            : NODES_TO_CHECKED_FOR_CHANGES_VICTOR;
    }
    return NODES_TO_CHECKED_FOR_CHANGES_VICTOR;
  }
  private boolean configurationMatchesFile() {
      ConfigurationKey[] nodesToCheck = evaluateNodesToCheck();
      for (ConfigurationKey key : nodesToCheck) {
          ConfigurationParameter parameter = parameters.get(key);
          // Keys absent from the map are skipped. The check stops and logs at the first mismatch.
          if (parameter != null && !parameter.matchesFile()) {
              LOGGER.info("Value of parameter '{}' does not match configuration file value: {}", key, parameter);
              return false;
          }
      }
      return true;
  }

  /**
   * Compares the values and returns true if both are the same in another representation (e.g. 3.50 == 3.5).
   *
   * @return true if values are the same, false otherwise
   */
  private boolean isSameValue(String v1, String v2) {
      if (ConverterUtils.isDouble(v1) && ConverterUtils.isDouble(v2)) {
          // Double.equals compares bit patterns, so "3.50" and "3.5" are equal (both 3.5), while
          // "0" and "-0" differ.
          return Double.valueOf(v1).equals(Double.valueOf(v2));
      }
      // Null-safe: two null values count as the same, so a null set on a null value yields no
      // event.
      return StringUtils.equals(v1, v2);
  }

  /**
   * Returns an object holding all relevant data of the current configuration.
   * The returned {@link BikeConfigurationData} should not be modified.
   */
  BikeConfigurationData getCurrentConfiguration() {
      return new BikeConfigurationData(parameters);
  }
}
