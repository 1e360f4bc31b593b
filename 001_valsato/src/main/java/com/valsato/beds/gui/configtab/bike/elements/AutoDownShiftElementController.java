/*
 * Keeps the auto-downshift combo box, the start-gear field and the configuration in step.
 * Selecting "disabled" forces the gear to 0 and locks the field, and selecting "enabled" resets it
 * to 2. Each field change is revalidated and written to AUTO_DOWNSHIFT_STARTGEAR. validateSettings
 * sets enabled state from user level, connection and system type, and sets visibility from the
 * loaded container or the connected bike. Because the combo listener overwrites the field text,
 * setValue must select the combo item before it writes the gear.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.customcomponents.api.NumericTextField;
import com.valsato.beds.gui.customcomponents.api.TextField;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.util.ConverterUtils;

import java.awt.event.ItemEvent;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoDownShiftElementController extends AbstractConfigurationElementController {

    private static final Logger LOGGER = LoggerFactory.getLogger(AutoDownShiftElementController.class);

    private final AutoDownShiftElement element;

    public AutoDownShiftElementController(AutoDownShiftElement configurationElement, ConfigurationManager configurationManager, RightsManager rightsManager) {
        super(configurationElement, configurationManager, rightsManager);

        element = configurationElement;

        init();
    }

    /** Initializes the control. */
    private void init() {
        // Only SELECTED events are handled, so the deselect half of a switch does nothing. Each
        // handled switch discards any typed gear, puts in 0 or 2 and revalidates.
        element.getComboBox().addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                final JComboBox comboBox = (JComboBox) e.getSource();
                final NumericTextField field = element.getSpinner();
                if (comboBox.getSelectedItem() == AbstractComboBoxElementController.ComboBoxItem.AUTO_DOWN_SHIFT_DISABLED) {
                    field.setEnabled(false);
                    field.setAdditionalAllowedValues(new double[] {});
                    field.setText(String.valueOf(AutoDownShiftElement.DISABLED_START_GEAR));
                } else {
                    // Even with auto-downshift on, the field stays locked while OEM_WORKER mode is
                    // active.
                    field.setEnabled(!rightsManager.isModeActive(Mode.OEM_WORKER));
                    field.setAdditionalAllowedValues(null);
                    field.setText(String.valueOf(AutoDownShiftElement.DEFAULT_START_GEAR));
                }
                validateValue();
            }
        });

        element.getSpinner().setListener(new TextField.TextFieldListener() {
            // A validation change revalidates against the combo and then stores the text as a
            // value change. The configuration therefore receives the text whether or not it passed
            // validation.
            @Override
            public void onValidationStateChanged(String componentName, boolean isValid, String value) {
                validateValue();
                onValueChanged(componentName, value);
            }

            @Override
            public void onValueChanged(String componentName, String newText) {
                LOGGER.debug("Auto down shift changed to '{}'", newText);
                configurationManager.setConfigurationValue(ConfigurationKey.AUTO_DOWNSHIFT_STARTGEAR, newText);
            }

        });
    }

    /**
     * Valid only when the text is an integer that fits the current selection. For example "5"
     * passes with ENABLED and "8" fails, while "0" passes only with DISABLED. With no selection,
     * or with null or non-numeric text, valid stays false.
     */
    @Override
    public void validateValue() {
        boolean valid = false;
        final String gearValue = ( (JTextField) element.getSpinner() ).getText();
        if (ConverterUtils.isInteger(gearValue)) {
            final int gear = Integer.parseInt(gearValue);
            if (element.getComboBox().getSelectedItem() == AbstractComboBoxElementController.ComboBoxItem.AUTO_DOWN_SHIFT_ENABLED) {
                valid = gear >= AutoDownShiftElement.MIN_START_GEAR && gear <= AutoDownShiftElement.MAX_START_GEAR;
            } else if (element.getComboBox().getSelectedItem() == AbstractComboBoxElementController.ComboBoxItem.AUTO_DOWN_SHIFT_DISABLED) {
                valid = gear == AutoDownShiftElement.DISABLED_START_GEAR;
            }
        }
        setValid(valid);
    }

    @Override
    public void validateSettings() {
        validateState();
        validateVisibility();
    }

    private void validateState() {
        // Editable for an IBD-level user with a configurable bike connected, or for an OEM admin
        // with a container loaded or a bike connected, and never on CLASSIC_PLUS systems.
        final boolean ibdWithBike = rightsManager.isUserInLevel(UserLevel.IBD) && isConfigurableBikeConnected();
        final boolean oemAdminWithBikeOrContainer = rightsManager.isOemAdmin() && isContainerLoadedOrBikeConnected();
        final boolean enabled = (ibdWithBike || oemAdminWithBikeOrContainer)
                && configurationManager.getBikeIdentification().getSystemType() != Constants.SystemType.CLASSIC_PLUS;
        element.getComboBox().setEnabled(enabled);
        // The field additionally needs ENABLED to be selected, mirroring the listener's
        // enabled/disabled rule.
        element.getSpinner().setEnabled(enabled && element.getComboBox().getSelectedItem() == AbstractComboBoxElementController.ComboBoxItem.AUTO_DOWN_SHIFT_ENABLED);
        setEnabled(enabled);
    }

    private void validateVisibility() {
        setVisible(isSupportedByContainerOrBike());
    }

    private boolean isSupportedByContainerOrBike() {
        // A loaded container takes precedence; the bike identification is consulted only when no
        // container is loaded.
        if (configurationManager.isContainerLoaded()) {
            return configurationManager.getContainerConfiguration().isAutoDownShiftSupported();
        } else {
            return configurationManager.getBikeIdentification().isAutoDownShiftSupported();
        }
    }

    public void setValue(String startGear) {
        // The combo is set first. When that changes the selection, the listener rewrites the field
        // to 0 or 2, and setText then restores the requested gear. For example, setValue("5") from
        // DISABLED selects ENABLED, the listener writes "2", then "5" replaces it. Null,
        // non-integer input or a CLASSIC_PLUS system clears both controls, which validateValue
        // then marks invalid.
        if (ConverterUtils.isInteger(startGear)
                && configurationManager.getBikeIdentification().getSystemType() != Constants.SystemType.CLASSIC_PLUS) {
            final int gear = Integer.parseInt(startGear);
            element.getComboBox().setSelectedItem(gear == AutoDownShiftElement.DISABLED_START_GEAR
                    ? AbstractComboBoxElementController.ComboBoxItem.AUTO_DOWN_SHIFT_DISABLED
                    : AbstractComboBoxElementController.ComboBoxItem.AUTO_DOWN_SHIFT_ENABLED);
            element.getSpinner().setText(startGear);
        } else {
            element.getComboBox().setSelectedItem(null);
            element.getSpinner().setText(null);
        }
        validateValue();
    }

    public Integer getStartGear() {
        // Returns null on CLASSIC_PLUS or when the text is not an integer; a disabled feature
        // yields 0, not null.
        if (configurationManager.getBikeIdentification().getSystemType() != Constants.SystemType.CLASSIC_PLUS) {
            final String gearValue = ( (JTextField) element.getSpinner() ).getText();
            if (ConverterUtils.isInteger(gearValue)) {
                return Integer.valueOf(gearValue);
            }
        }
        return null;
    }

    @Override
    public void clearValue() {
        setValue(null);
    }

    @Override
    public boolean isValid() {
        // When neither container nor bike supports the feature, the element counts as valid
        // whatever its contents, so unsupported setups never fail validation here.
        return !isSupportedByContainerOrBike() || valid;
    }

    @Override
    public String getDisplayTextForValue(String value) {
        return value;
    }
}
