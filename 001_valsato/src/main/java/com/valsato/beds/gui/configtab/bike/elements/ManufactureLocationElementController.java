/*
 * Edits the place-of-manufacture setting through one of two fields: a free-text field capped at
 * MAX_CHAR characters, or a numeric field that accepts integers from 0 to 256. Whichever field is
 * the element's controlled component decides how setValue, getValue and validateValue behave, so
 * every one of them checks it first. validateType picks the format from the DU update version, the
 * container's product line or the DU component type, switches the element if needed and reloads
 * the stored value. Both field listeners write each change straight to
 * ConfigurationKey.PLACE_OF_MANUFACTURE.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.customcomponents.AbstractCustomComponentListener;
import com.valsato.beds.gui.customcomponents.CustomTextField;
import com.valsato.beds.gui.customcomponents.api.NumericTextField;
import com.valsato.beds.gui.customcomponents.api.TextField;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.ProductLine;
import com.valsato.ebike.common.util.ConverterUtils;

import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManufactureLocationElementController extends AbstractConfigurationElementController {

    private static final Logger LOGGER = LoggerFactory.getLogger(ManufactureLocationElementController.class);

    /**
     * Threshold for Gen2 product lines and BDU2xx units: only DU versions strictly above it get
     * the free-text format, and an equal version keeps the numeric one.
     */
    private static final Version DU_MIN_SW_MANUFACTURELOCATION_TEXT = new Version(new Integer[] { 1, 4, 1, 0 });

    private static final int MAX_CHAR = 20;

    /**
     * The two alternative inputs come from the element; only the one that is currently the
     * controlled component is read or validated.
     */
    private final ManufactureLocationElement element;
    private final CustomTextField txtLocation;
    private final NumericTextField txtNumericLocation;

    /**
     * Creates an instance of {@link ManufactureLocationElementController}.
     * 
     * @param configurationElement
     *            The instance of {@link AbstractConfigurationElement} that wraps the manufacture location fields
     * @param configurationManager
     *            The {@link ConfigurationManager}
     * @param rightsManager
     *            The {@link RightsManager}
     */
    public ManufactureLocationElementController(ManufactureLocationElement configurationElement, ConfigurationManager configurationManager,
            RightsManager rightsManager) {
        super(configurationElement, configurationManager, rightsManager);
        this.element = configurationElement;
        this.txtLocation = this.element.getTextField();
        this.txtNumericLocation = this.element.getNumericTextField();
        init();
    }

    private void init() {
        txtLocation.setMaxInputLength(MAX_CHAR);
        txtLocation.setEmptyText(BUNDLE.getString("EBikeConfigurationTab.TEXT_PROMPT"));

        // The free-text listener mirrors the field's verification into the element's validity and
        // stores getValue(), so blank text reaches the configuration as null.
        txtLocation.setListener(new AbstractCustomComponentListener() {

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
                LOGGER.debug("Manufacture location value changed to '{}'", getValue());
                configurationManager.setConfigurationValue(ConfigurationKey.PLACE_OF_MANUFACTURE, getValue());
            }
        });
        // A validation change on the numeric field also re-sends its text, so the configuration is
        // updated even when only the validity flips.
        txtNumericLocation.setListener(new TextField.TextFieldListener() {

            @Override
            public void onValidationStateChanged(String componentName, boolean isValid, String value) {
                setValid(isValid);
                onValueChanged(componentName, value);
            }

            @Override
            public void onValueChanged(String componentName, String newText) {
                LOGGER.debug("Manufacture location value changed to '{}'", newText);
                configurationManager.setConfigurationValue(ConfigurationKey.PLACE_OF_MANUFACTURE, newText);
            }
        });
    }

    /**
     * Numeric mode keeps only integer strings and clears the field otherwise. Free-text mode turns
     * null into an empty string. Validation always runs afterwards, so the valid state matches the
     * new text.
     */
    public void setValue(String value) {
        if (getConfigurationElement().getControlledComponent().equals(txtNumericLocation)) {
            txtNumericLocation.setText(ConverterUtils.isInteger(value) ? value : null);
        } else {
            txtLocation.setText(value != null ? value : "");
        }
        validateValue();
    }

    public String getValue() {
        String text;
        if (getConfigurationElement().getControlledComponent().equals(txtNumericLocation)) {
            text = ((JTextField)txtNumericLocation).getText();
        } else {
            text = txtLocation.getText();
        }
        // Blank text such as "   " is returned as null, so callers never see whitespace-only
        // locations.
        return StringUtils.isBlank(text) ? null : text;
    }

    /**
     * Check the ManufactureLocation for valid value.
     */
    @Override
    public void validateValue() {
        boolean valid = false;
        if (getConfigurationElement().getControlledComponent().equals(txtNumericLocation)) {
            String text = ((JTextField)txtNumericLocation).getText();
            // Numeric mode accepts integers in the inclusive range 0 to 256: "256" is valid, while
            // "257", "-1" or "abc" are invalid.
            if (ConverterUtils.isInteger(text)) {
                int i = Integer.parseInt(text);
                valid = i >= 0 && i <= 256;
            }
        } else {
            // Free-text validity is delegated to the field's own verification.
            valid = txtLocation.verifyTextInput(false);
        }
        setValid(valid);
    }

    @Override
    public void validateSettings() {
        // The type is resolved first, so any field switch and value reload happen before the
        // enabled state is applied.
        validateType();
        validateState();
    }

    private void validateState() {
        // Editing is allowed only for an administrator who has a container or bike loaded.
        setEnabled(isAdminWithContainerOrBike());
    }

    private void validateType() {
        Version duSwVersion = getDuUpdateVersion();
        ComponentType compType = configurationManager.getBikeIdentification().getDuIdentification().getComponentType();
        ProductLine productLine = configurationManager.getContainerConfiguration().getProductLine();
        boolean newTextFormat;
        // An all-zero DU update version selects the free-text format without looking at the
        // product line or component type.
        if (duSwVersion.compareTo(new Version(new Integer[] { 0, 0, 0, 0 })) == 0) {
            newTextFormat = true;
        } else if (productLine != ProductLine.NONE) {
            // && binds tighter than ||, so Gen4 and Gen3 always qualify, while Gen2 also needs a
            // DU version above the threshold.
            newTextFormat = productLine.isGen4() || productLine.isGen3()
                    || productLine.isGen2() && duSwVersion.compareTo(DU_MIN_SW_MANUFACTURELOCATION_TEXT) > 0;
            if (!newTextFormat) {
                // If the product line does not qualify, free text is still used when a CFF3 file
                // is loaded and the container has no bike model.
                newTextFormat = (configurationManager.getContainerConfiguration().getContainerController().isCff3Loaded()
                        && StringUtils.isBlank(configurationManager.getContainerConfiguration().getBikeModel()));
            }
        } else {
            // Without a product line the DU component type decides; NONE, BDU4xx and BDU3xx always
            // qualify, and BDU2xx qualifies only above the threshold version.
            newTextFormat = compType == ComponentType.NONE || compType.isBDU4xx() || compType.isBDU3xx()
                    || compType.isBDU2xx() && duSwVersion.compareTo(DU_MIN_SW_MANUFACTURELOCATION_TEXT) > 0;
        }
        if (newTextFormat) {
            // The element is switched only when the other field is showing; the stored value is
            // then reapplied, so setValue fills whichever field is now controlled.
            if (getConfigurationElement().getControlledComponent().equals(txtNumericLocation)) {
                element.showTextField();
                setValue(configurationManager.getConfigurationValue(ConfigurationKey.PLACE_OF_MANUFACTURE));
            }
        } else {
            if (getConfigurationElement().getControlledComponent().equals(txtLocation)) {
                element.showSpinner();
                setValue(configurationManager.getConfigurationValue(ConfigurationKey.PLACE_OF_MANUFACTURE));
            }
        }
    }

    @Override
    public void clearValue() {
        // Clearing goes through setValue, so the field is emptied and validity is recomputed in
        // the same way as any other value.
        setValue(null);
    }

    @Override
    public String getDisplayTextForValue(String value) {
        return value;
    }
}
