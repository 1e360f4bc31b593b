/*
 * Binds a custom text field to the INFO_TEXT configuration value. The field takes at most 30
 * characters, rejects commas, semicolons and Unicode control-category characters, and accepts
 * empty text. Each value change in the field is written straight to the configuration manager, and
 * the field's own verification result sets the element's valid flag. Visibility depends only on
 * the OEM user level. Editability also needs a global boolean setting, which is read again on
 * every validateSettings call.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.customcomponents.AbstractCustomComponentListener;
import com.valsato.beds.gui.customcomponents.CustomTextField;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a controller for the info text feature unit.
 */
public class InfoTextElementController extends AbstractConfigurationElementController {
    private static final Logger LOGGER = LoggerFactory.getLogger(InfoTextElementController.class);

    /**
     * Upper bound on the text length, handed to the field in init.
     */
    private static final int MAX_CHAR = 30;

    private final TextFieldElement element;
    private final CustomTextField txtKey;

    public InfoTextElementController(TextFieldElement configurationElement, ConfigurationManager configurationManager, RightsManager rightsManager) {
        super(configurationElement, configurationManager, rightsManager);
        element = configurationElement;
        // The cast assumes the element's controlled component is a CustomTextField; any other type
        // fails here with a ClassCastException at construction.
        txtKey = (CustomTextField) element.getControlledComponent();

        // init configures txtKey, so it must run after the field is assigned above.
        init();
    }

    private void init() {
        txtKey.setMaxInputLength(MAX_CHAR);
        txtKey.setInvalidChars(new char[] {
            ',', ';'
        });
        // \p{C} matches the Unicode "Other" category: control, format, unassigned, private-use and
        // surrogate characters.
        txtKey.setNonPrintablesRegex("\\p{C}");
        txtKey.setEmptyAllowed(true);
        txtKey.setListener(new AbstractCustomComponentListener() {
            @Override
            public boolean onFocusLost() {
                return true;
            }

            @Override
            public void onValueChanged(Object value) {
                LOGGER.debug("Info text value changed to '{}'", InfoTextElementController.this.getValue());
                // The stored value is the field text at that moment, so an emptied field stores an
                // empty string, not null.
                configurationManager.setConfigurationValue(ConfigurationKey.INFO_TEXT, InfoTextElementController.this.getValue());
            }

            @Override
            public void onVerificationChanged(boolean valid) {
                InfoTextElementController.this.setValid(valid);
            }
        });
    }

    public void setValue(String value) {
        if (!StringUtils.equals(value, getValue())) {
            // Null is shown as empty text. Because the comparison above is against the current
            // text, setValue(null) on an already empty field still compares null with "", so it
            // rewrites "" and revalidates.
            txtKey.setText(value == null ? StringUtils.EMPTY : value);
            validateValue();
        }
    }

    public String getValue() {
        return txtKey.getText();
    }

    @Override
    public void validateValue() {
        setValid(txtKey.verifyTextInput(false));
    }

    @Override
    public void validateSettings() {
        validateState();
        validateVisibility();
    }

    /**
     * Visible only in OEM level.
     */
    private void validateVisibility() {
        setVisible(rightsManager.getUserLevel() == UserLevel.OEM);
    }

    /**
     * Enabled for OEM with container or bike, if enabled in the settings.
     */
    private void validateState() {
        setEnabled(isOemWithContainerOrBike() && enabledInSettings());
    }

    private boolean enabledInSettings() {
        try {
            // A missing setting counts as false, so the element stays disabled rather than
            // failing.
            return SettingsProxy.getInstance().getGlobalSettings().getBoolean("configurationtab_configuration_comment_visible");
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.warn("Failed to read configuration comment setting from configuration: {}", ex.getMessage());
            return false;
        }
    }

    @Override
    public void clearValue() {
        // Clearing goes through setValue, so the field ends up empty and is revalidated.
        setValue(null);
    }

    @Override
    public String getDisplayTextForValue(String value) {
        // Info text is shown exactly as stored, with no mapping to display text.
        return value;
    }
}
