/*
 * Checks values read from a configuration file against the bike configuration panel's element
 * controllers and reports every rejected value in one error dialog. showInvalidParameters runs a
 * fixed sequence of checks that all share one StringBuilder. Each failed check appends a line of
 * the form "label: value" and clears the offending control or combo box. Several checks are
 * skipped when the file holds a marker value such as "-1" or "0.0", or holds no value at all. The
 * two checksum checks become strict only when BAS100 data for the parameter ID is available. If
 * nothing was appended, no dialog appears.
 */
package com.valsato.beds.gui.configtab.bike;

import com.valsato.beds.gui.configtab.bike.container.Cff2ContentSelectionPanelController;
import com.valsato.beds.gui.configtab.bike.container.Cff3ContentSelectionPanelController;
import com.valsato.beds.gui.configtab.bike.elements.AbstractConfigurationElementController;
import com.valsato.beds.gui.configtab.bike.elements.LightOutputElementController;
import com.valsato.beds.gui.configtab.bike.elements.LightPowerElementController;
import com.valsato.beds.gui.configtab.bike.elements.WheelSizeElementController;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.util.ChecksumCalculator;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;

class ConfigParamValidator {
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    /**
     * Placed before every reported entry, so once the header is inserted each rejected parameter
     * sits on its own line.
     */
    private static final String SYSTEM_LINE_SEPARATOR = System.getProperty("line.separator");

    private final BikeConfigurationPanelController bikeConfigPanelController;
    private final ConfigurationManager configurationManager;
    private final Cff2ContentSelectionPanelController cff2SelectionPanelController;
    private final Cff3ContentSelectionPanelController cff3SelectionPanelController;
    /**
     * Fetched once in the constructor from the container configuration, so later checks use the
     * controller that was current at construction time.
     */
    private final BoschContainerController cffController;

    ConfigParamValidator(final BikeConfigurationPanelController bikeConfPanelcontroller, final ConfigurationManager configManager, final Cff2ContentSelectionPanelController cff2SelPanelController, final Cff3ContentSelectionPanelController cff3SelPanelController) {
        bikeConfigPanelController = bikeConfPanelcontroller;
        configurationManager = configManager;
        cff2SelectionPanelController = cff2SelPanelController;
        cff3SelectionPanelController = cff3SelPanelController;
        cffController = configurationManager.getContainerConfiguration().getContainerController();
    }

    /**
     * Generic check that relies on the controller's own isValid. The message is built from the
     * file value before clearValue runs, so the report shows what the file contained.
     */
    private void validateParameter(final StringBuilder sb, final AbstractConfigurationElementController elementController, final ConfigurationKey key) {
        if (!elementController.isValid()) {
            appendParameterToWarnMessage(sb, elementController, key);
            elementController.clearValue();
        }
    }

    private void validateDisplayLanguage(final StringBuilder sb) {
        // A missing or empty language entry is not an error, so the check only runs when the file
        // actually supplies one.
        if (StringUtils.isNotEmpty(configurationManager.getConfigurationFileValue(ConfigurationKey.CYCLE_COMPUTER_LANGUAGE))) {
            validateParameter(sb, bikeConfigPanelController.getBuiLanguageController(), ConfigurationKey.CYCLE_COMPUTER_LANGUAGE);
        }
    }

    private void validateParameterDistanceUnits(final StringBuilder sb, final AbstractConfigurationElementController elementController) {
        // A file value of exactly "-1" skips the check. Any other value, including null, goes
        // through the controller's validity test.
        if (!StringUtils.equals("-1", configurationManager.getConfigurationFileValue(ConfigurationKey.DISPLAY_UNITS_OF_CYCLE_COMPUTER_INDEX))) {
            validateParameter(sb, elementController, ConfigurationKey.DISPLAY_UNITS_OF_CYCLE_COMPUTER_INDEX);
        }
    }

    private void validateAutoDownShift(final StringBuilder sb) {
        validateParameter(sb, bikeConfigPanelController.getAutoDownShiftController(), ConfigurationKey.AUTO_DOWNSHIFT_STARTGEAR);
    }

    private void validateLightOutput(final StringBuilder sb) {
        final LightOutputElementController controller = bikeConfigPanelController.getLightOutputController();
        final String fileValue = configurationManager.getConfigurationFileValue(ConfigurationKey.LIGHT_OUTPUT);
        // Gen1 product lines never report this parameter. For the others, the raw file value is
        // tested with isValueAllowed rather than the controller's current state.
        if (!configurationManager.getContainerConfiguration().getProductLine().isGen1() && !controller.isValueAllowed(fileValue)) {
            appendParameterToWarnMessage(sb, controller, ConfigurationKey.LIGHT_OUTPUT);
            controller.clearValue();
        }
    }

    private void validateParameterLightPower(final StringBuilder sb, final LightPowerElementController elementController) {
        // All three conditions must hold. Example: power "0.0" is never reported, and neither is
        // any power while the light switch index is "0". An invalid power with switch index "2" is
        // reported and cleared.
        if (!StringUtils.equals("0.0", configurationManager.getConfigurationFileValue(ConfigurationKey.LIGHT_POWER)) && !elementController.isValidValue() &&
                StringUtils.equalsAny(configurationManager.getConfigurationFileValue(ConfigurationKey.LIGHT_SWITCH_FUNCTION_INDEX), "1", "2")) {
            appendParameterToWarnMessage(sb, elementController, ConfigurationKey.LIGHT_POWER);
            elementController.clearValue();
        }
    }

    /**
     * Runs only while the wheel size control still counts as valid, so a size already rejected by
     * the plain check is not reported a second time here.
     */
    private void validateWheelSizeChecksum(final StringBuilder sb, final boolean checkSumMandatory) {
        final WheelSizeElementController elementController = bikeConfigPanelController.getWheelSizeController();
        if (elementController.isValid()) {
            final String fileValue = configurationManager.getConfigurationFileValue(ConfigurationKey.WHEEL_CIRCUMFERENCE);
            final String calculatedChecksum = ChecksumCalculator.calculateWheelSizeChecksum(fileValue);
            final String checksumFromFile = configurationManager.getConfigurationFileValue(ConfigurationKey.WHEEL_CIRCUMFERENCE_CHECKSUM);
            // When the checksum is optional, a blank file checksum passes. Otherwise the
            // calculated and stored checksums must match ignoring case, so "ab12" equals "AB12",
            // while an empty stored checksum fails.
            if ((checkSumMandatory || !StringUtils.isBlank(checksumFromFile)) && !StringUtils.equalsIgnoreCase(calculatedChecksum, checksumFromFile)) {
                appendParameterToWarnMessage(sb, elementController, ConfigurationKey.WHEEL_CIRCUMFERENCE);
                elementController.clearValue();
            }
        }
    }

    private void validateAbsParIdChecksum(final StringBuilder sb, final boolean checkSumMandatory) {
        final String fileValue = configurationManager.getConfigurationFileValue(ConfigurationKey.ABS_PARAMETER_ID);
        final String checksumFromFile = configurationManager.getConfigurationFileValue(ConfigurationKey.ABS_PARAMETER_ID_CHECKSUM);

        // The check is skipped only when it is optional and both the ID and its checksum are
        // absent. Once it runs, a missing ID or a missing checksum is reported just like a
        // mismatch.
        if (checkSumMandatory || fileValue != null || checksumFromFile != null) {
            final String calculatedChecksum = ChecksumCalculator.calculateAbsVariantIdChecksum(fileValue);
            if (fileValue == null || checksumFromFile == null || !StringUtils.equalsIgnoreCase(calculatedChecksum, checksumFromFile)) {
                // No element controller exists for this key, so the null makes the message show
                // the raw file value. The ABS selection is cleared in both the CFF2 and CFF3
                // panels.
                appendParameterToWarnMessage(sb, null, ConfigurationKey.ABS_PARAMETER_ID);
                cff2SelectionPanelController.clearAbsCmb();
                cff3SelectionPanelController.clearAbsCmb();
            }
        }
    }

    private void appendParameterToWarnMessage(final StringBuilder sb, final AbstractConfigurationElementController controller, final ConfigurationKey key) {
        sb.append(SYSTEM_LINE_SEPARATOR);
        sb.append(getConfigurationParameterLabel(key));
        sb.append(getConfigurationParameterValue(controller, key));
    }

    private String getConfigurationParameterLabel(final ConfigurationKey key) {
        // Avoids a doubled colon: a label "Wheel size" becomes "Wheel size: ", and a label "Wheel
        // size:" becomes "Wheel size: ".
        return StringUtils.endsWith(key.getLabel(), ":") ? key.getLabel() + " " : key.getLabel() + ": ";
    }

    private String getConfigurationParameterValue(final AbstractConfigurationElementController controller, final ConfigurationKey key) {
        // With a controller, the file value is turned into that controller's display text. Without
        // one, the raw file value is used. A null result is shown as "-".
        final String text = controller != null ? controller.getDisplayTextForValue(configurationManager.getConfigurationFileValue(key)) : configurationManager.getConfigurationFileValue(key);
        return text == null ? "-" : text;
    }

    void showInvalidParameters() {
        final StringBuilder sb = new StringBuilder();

        validateParameterDistanceUnits(sb, bikeConfigPanelController.getDistanceUnitController());
        validateParameter(sb, bikeConfigPanelController.getLightSwitchOptionController(), ConfigurationKey.LIGHT_SWITCH_FUNCTION_INDEX);
        validateParameter(sb, bikeConfigPanelController.getMaxGearRatioController(), ConfigurationKey.MAX_GEAR_RATIO);
        validateParameter(sb, bikeConfigPanelController.getManufactureLocationController(), ConfigurationKey.PLACE_OF_MANUFACTURE);
        validateParameter(sb, bikeConfigPanelController.getMinGearRatioController(), ConfigurationKey.MIN_GEAR_RATIO);
        validateParameter(sb, bikeConfigPanelController.getWalkAssistController(), ConfigurationKey.WALK_ASSIST_INDEX);
        validateLightOutput(sb);
        validateParameter(sb, bikeConfigPanelController.getHighPowerPortController(), ConfigurationKey.HIGH_POWER_PORT);
        validateParameterLightPower(sb, bikeConfigPanelController.getLightPowerController());

        // The plain range check runs before the checksum check, which looks at the controller's
        // state after this call.
        validateParameter(sb, bikeConfigPanelController.getWheelSizeController(), ConfigurationKey.WHEEL_CIRCUMFERENCE);
        // Computed once and shared by both the wheel size and ABS parameter ID checksum checks.
        final boolean checkSumMandatory = cffController.getBas100Interface().isBas100DataForParIdAvailable();
        validateWheelSizeChecksum(sb, checkSumMandatory);

        validateAbsParIdChecksum(sb, checkSumMandatory);
        validateParameter(sb, bikeConfigPanelController.getWheelSizeCorrectionController(), ConfigurationKey.WHEEL_SIZE_CORRECTION);

        validateAutoDownShift(sb);
        validateDisplayLanguage(sb);

        // An empty buffer means every check passed, so no dialog is shown.
        if (StringUtils.isNotEmpty(sb)) {
            // The localized header goes in front of the accumulated lines, which already begin
            // with a line separator.
            sb.insert(0, BUNDLE.getString("ConfigurationFile.invalidParameters"));
            TestableJOptionPane.showMessageDialog(sb.toString(), BUNDLE.getString("Bosch.diagnostic.tool"), JOptionPane.ERROR_MESSAGE);
        }
    }


}
