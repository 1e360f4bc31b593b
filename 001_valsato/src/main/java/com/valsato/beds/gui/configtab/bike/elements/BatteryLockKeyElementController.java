/*
 * Connects a free-text battery lock key field to the configuration's KEY_NUMBER_BATTERY_LOCK
 * entry. Text changes reported by the field's listener are written straight to the configuration,
 * and verification results become this controller's validity. validateSettings shows the field
 * depending on product line and drive-unit software version. It enables the field from the user's
 * role together with a global settings flag.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.customcomponents.AbstractCustomComponentListener;
import com.valsato.beds.gui.customcomponents.CustomTextField;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.ProductLine;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatteryLockKeyElementController extends AbstractConfigurationElementController {

    private static final Logger LOGGER = LoggerFactory.getLogger(BatteryLockKeyElementController.class);

    private static final int MAX_CHAR = 30;

    /**
     * Lowest drive-unit software version at which a Gen2 product line shows this field.
     */
    private static final Version DU_MIN_SW_BATTERYLOCKKEY = new Version(new Integer[] { 1, 4, 1, 0 });

    private final TextFieldElement element;
    private final CustomTextField txtKey;

    public BatteryLockKeyElementController(TextFieldElement configurationElement, ConfigurationManager configurationManager, RightsManager rightsManager) {
        super(configurationElement, configurationManager, rightsManager);

        element = configurationElement;
        txtKey = (CustomTextField) element.getControlledComponent();

        init();
    }

    /** Initializes the control. */
    private void init() {
        // Input is capped at 30 characters and may be left empty.
        txtKey.setMaxInputLength(MAX_CHAR);
        txtKey.setEmptyAllowed(true);
        txtKey.setListener(new AbstractCustomComponentListener() {
            @Override
            public boolean onFocusLost() {
                return true;
            }

            @Override
            public void onVerificationChanged(boolean textValid) {
                setValid(textValid);
            }

            @Override
            public void onValueChanged(Object value) {
                // Writes getValue rather than the listener's argument, so on CLASSIC_PLUS systems
                // the configuration receives null.
                LOGGER.debug("Battery lock key value changed to '{}'", getValue());
                configurationManager.setConfigurationValue(ConfigurationKey.KEY_NUMBER_BATTERY_LOCK, getValue());
            }
        });
    }

    /**
     * Set value
     *
     * @param value Display text
     */
    public void setValue(String value) {
        // Compares against getValue, so the text is rewritten only when it differs. On
        // CLASSIC_PLUS getValue is null, so setValue(null) leaves the field untouched. On other
        // systems null becomes an empty string.
        if (!StringUtils.equals(value, getValue())) {
            txtKey.setText(value == null ? "" : value);
            validateValue();
        }
    }

    /**
     * Get the current value.
     *
     * @return the current text, or null for Classic+ systems.
     */
    public String getValue() {
        if (configurationManager.getBikeIdentification().getSystemType() == Constants.SystemType.CLASSIC_PLUS) {
            return null;
        }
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

    private void validateVisibility() {
        final Version duSwVersion = getDuUpdateVersion();
        final ProductLine cffProductLine = getSelectedProductLine();
        boolean visible = true;
        // && binds tighter than ||, so Gen1 always hides the field. Gen2 hides it only when the
        // drive-unit version compares below DU_MIN_SW_BATTERYLOCKKEY. Gen2 at that version or
        // later, and every other product line, show it.
        if (cffProductLine.isGen1() || cffProductLine.isGen2() && duSwVersion.compareTo(DU_MIN_SW_BATTERYLOCKKEY) < 0) {
            visible = false;
        }
        setVisible(visible);
    }

    private void validateState() {
        // Reads as (OEM with container or bike AND the settings flag) OR IBD with bike connected,
        // so the IBD branch ignores the settings flag.
        setEnabled(isOemWithContainerOrBike() && enabledInSettings() || isIbdWithBikeConnected());
    }

    private boolean enabledInSettings() {
        try {
            // A missing setting makes the field non-editable on the OEM branch instead of raising
            // an error.
            return SettingsProxy.getInstance().getGlobalSettings().getBoolean("flashassistant_battery_key_visible");
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.warn("Failed to read battery lock key setting from configuration.", ex.getMessage());
            return false;
        }
    }

    @Override
    public void clearValue() {
        setValue(null);
    }

    @Override
    public String getDisplayTextForValue(String value) {
        return value;
    }
}
