/*
 * Migrates a configuration map that has just been read from a file so that values from older
 * containers match the current format. doBackwardCompatibilityChanges runs the migrations only
 * when FILE_VERSION parses to an integer below 4, while checkAndFormatHexValues upper-cases two
 * checksum parameters for any version. Most migrations rewrite a parameter's file value and then
 * copy it into the bike value, so the migrated parameter still matches the file. All methods
 * change the given parameters in place, and the auto-downshift step also adds and removes map
 * entries.
 */
package com.valsato.beds.service.configuration.impl;

import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.ebike.common.configuration.ProductLine;
import com.valsato.ebike.common.util.ConverterUtils;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConfigurationBackwardCompatibility {

  private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationBackwardCompatibility.class);

  /**
   * No default constructor allowed.
   */
  private ConfigurationBackwardCompatibility() {

  }

  /**
   * Checks if an older Configuration container is used and does backward compatibility changes.
   *
   * @param parameters for backward compatibility changes
   */
  static void doBackwardCompatibilityChanges(Map<ConfigurationKey, ConfigurationParameter> parameters) {
      ConfigurationParameter readFileVersion = parameters.getOrDefault(ConfigurationKey.FILE_VERSION, null);
      int fileVersion;
      // The version is taken from the bike value, not the file value; a missing or empty version
      // skips every migration.
      if (readFileVersion == null || StringUtils.isEmpty(readFileVersion.getValue())) {
          LOGGER.info("backward compatibility check is not possible -> parameter 'fileVersion' is missing or empty in the configuration");
          return;
      }
      try {
          fileVersion = Integer.parseInt(readFileVersion.getValue());
          // Version 4 and above are left untouched. Version 3 runs every step except the product
          // line mapping, which needs version 2 or lower. The ABS ID padding runs before the
          // checksum step, so the checksum step reads the padded ID, where "000" still parses to
          // 0.
          if (4 > fileVersion) {
            cffThreeProductLineCompatibiliyChanges(fileVersion, parameters.getOrDefault(ConfigurationKey.CFF3_PRODUCT_LINE, null));
            doGearRatioCompatibilityChanges(parameters.getOrDefault(ConfigurationKey.MAX_GEAR_RATIO, null));
            doGearRatioCompatibilityChanges(parameters.getOrDefault(ConfigurationKey.MIN_GEAR_RATIO, null));
            doAbsParIdCompatibilityChanges(parameters.getOrDefault(ConfigurationKey.ABS_PARAMETER_ID, null));
            doAbsParIdChecksumCompatibilityChanges(parameters.getOrDefault(ConfigurationKey.ABS_PARAMETER_ID, null),
                    parameters.getOrDefault(ConfigurationKey.ABS_PARAMETER_ID_CHECKSUM, null));
            doAutodownshiftCompatibilityChanges(parameters);
          }
      } catch (NumberFormatException ex) {
          // A non-integer version such as "3a" is only logged, and the migrations are not applied.
          LOGGER.error("Could not parse the parameter 'fileVersion' to an integer value '{}'", readFileVersion.getValue(), ex);
      }
  }

  private static void doAutodownshiftCompatibilityChanges(Map<ConfigurationKey, ConfigurationParameter> parameters) {
      ConfigurationParameter autoDownshiftOld = parameters.getOrDefault(ConfigurationKey.AUTO_DOWNSHIFT_COMPATIBILITY_MY18, null);
      if (autoDownshiftOld != null) {
        // A file value of "-1" or "1" in the old key counts as disabled, and the start gear is
        // then replaced by a new parameter built with "0". If a start gear already existed, its
        // current value is kept as the first argument.
        boolean autoDownshiftDisabled = StringUtils.equals(autoDownshiftOld.getFileValue(), "-1")
            || StringUtils.equals(autoDownshiftOld.getFileValue(), "1");
            if (autoDownshiftDisabled) {
                ConfigurationParameter defaultGear = parameters.getOrDefault(ConfigurationKey.AUTO_DOWNSHIFT_STARTGEAR, null);
                parameters.put(ConfigurationKey.AUTO_DOWNSHIFT_STARTGEAR, defaultGear == null
                        ? new ConfigurationParameter("0", "0")
                        : new ConfigurationParameter(defaultGear.getValue(), "0"));
            }
        }
      // The old key is removed in every case, even when it was absent or not disabled, so later
      // code never sees it.
      parameters.remove(ConfigurationKey.AUTO_DOWNSHIFT_COMPATIBILITY_MY18);
  }

  /**
   * Checks if hex values of parameters are written in uppercase or numbers and changes them for configuration data.
   *
   * @param parameters for hex value formatting
   */
  static void checkAndFormatHexValues(Map<ConfigurationKey, ConfigurationParameter> parameters) {
      // Missing keys yield null here, and the helper skips null. Both the file value and the bike
      // value are upper-cased, so the pair still compares equal.
      setParameterValuesToUpperCase(parameters.get(ConfigurationKey.ABS_PARAMETER_ID_CHECKSUM));
      setParameterValuesToUpperCase(parameters.get(ConfigurationKey.WHEEL_CIRCUMFERENCE_CHECKSUM));
  }

  /**
   * Sets a parameter's values to upper case.
   *
   * @param parameter to set values of
   */
  private static void setParameterValuesToUpperCase(ConfigurationParameter parameter) {
      if (parameter != null) {
          if (parameter.getFileValue() != null) {
              parameter.setFileValue(parameter.getFileValue().toUpperCase());
          }
          if (parameter.getValue() != null) {
              parameter.setValue(parameter.getValue().toUpperCase());
          }
      }
  }

  /**
   * Changes the CFFv3ProductLine values to the ODX nomination.
   *
   * @param productLine to change values of
   */
  private static void cffThreeProductLineCompatibiliyChanges(int fileVersion, ConfigurationParameter productLine) {
    // Matching is done on the bike value and the result goes into the file value. An unknown name
    // is only logged and leaves the file value as it was. In both cases the bike value is then
    // overwritten with the file value.
    if (fileVersion <= 2 && productLine != null) {
        String old = productLine.getValue();
        if (StringUtils.equals(old, "Classic+")) {
          productLine.setFileValue(ProductLine.CLASSIC_PLUS.getOdxName());
        } else if (StringUtils.equals(old, "Active Line 1")) {
          productLine.setFileValue(ProductLine.ACTIVE.getOdxName());
        } else if (StringUtils.equals(old, "Performance Line")) {
            productLine.setFileValue(ProductLine.PERFORMANCE.getOdxName());
        } else if (StringUtils.equals(old, "Performance Line CX")) {
            productLine.setFileValue(ProductLine.X_LINE.getOdxName());
        } else if (StringUtils.equals(old, "Active Line 2")) {
            productLine.setFileValue(ProductLine.ACTIVE2.getOdxName());
        } else if (StringUtils.equals(old, "Active Line Plus")) {
            productLine.setFileValue(ProductLine.ACTIVE_PLUS.getOdxName());
        } else {
            LOGGER.error("Could not parse parameter 'cff3ProductLine' value '{}' to current format", old);
        }
        productLine.setBikeValueToFileValue();
    }
  }

  /**
   * Formats gear ratio values with two decimals.
   *
   * @param gearRatio to change values of
   */
  private static void doGearRatioCompatibilityChanges(ConfigurationParameter gearRatio) {
      if (gearRatio != null) {
        String oldGearRatio = gearRatio.getValue();
          if (ConverterUtils.isDouble(oldGearRatio)) {
              // For example, "3.5" becomes "3.50", with a point in every locale.
              gearRatio.setFileValue(String.format(Locale.ROOT, "%.2f", Double.parseDouble(oldGearRatio)));
              gearRatio.setBikeValueToFileValue();
          }
      }
  }

  /**
   * Formats numeric abs parameter ID values to three digits with leading zeros.
   *
   * @param absParameterId to change values of
   */
  private static void doAbsParIdCompatibilityChanges(ConfigurationParameter absParameterId) {
      if (absParameterId != null) {
          String oldAbsParId = absParameterId.getValue();
          // Only digit-only IDs are padded, for example "7" becomes "007"; values such as "A1" or
          // "-1" are left unchanged.
          if (StringUtils.isNumeric(oldAbsParId)) {
              absParameterId.setFileValue(String.format("%03d", Integer.parseInt(oldAbsParId)));
              absParameterId.setBikeValueToFileValue();
          }
      }
  }

  /**
   * Sets the abs parameter checksum to "FF" for the abs parameter ID 0, otherwise removes the checksum value.
   */
  private static void doAbsParIdChecksumCompatibilityChanges(
          ConfigurationParameter absParameterId, ConfigurationParameter absPararmeterIdChecksum) {
          if (absPararmeterIdChecksum != null && absParameterId != null
                  && StringUtils.isNumeric(absParameterId.getValue())) {
              // ID 0 gives checksum "FF", and any other numeric ID, such as "12", sets the
              // checksum to null in both the file value and the bike value.
              String absChecksum = Integer.parseInt(absParameterId.getValue()) == 0 ? "FF" : null;
              absPararmeterIdChecksum.setFileValue(absChecksum);
              absPararmeterIdChecksum.setBikeValueToFileValue();
          }
  }
}
