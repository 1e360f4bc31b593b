/*
 * Keeps the wheel-size-correction slider and numeric text field in sync and stores the value,
 * always in millimetres, under ConfigurationKey.WHEEL_SIZE_CORRECTION. setRange derives the
 * allowed range as ±5% of the wheel circumference, clamped to 750–3000 mm. updateGui pushes that
 * range to the slider and, in millimetres or inches, to the text field and the unit label. Focus
 * decides the sync direction: the slider updates the text only while it has focus, and the text
 * moves the slider only while the slider does not. setUnit switches between metric and imperial
 * display while keeping the stored millimetre value.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.customcomponents.api.NumericTextField;
import com.valsato.beds.gui.customcomponents.api.TextField;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.util.ConverterUtils;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UI data model for the wheel size correction element.
 */
public class WheelSizeCorrectionElementController extends AbstractConfigurationElementController {

    private static final Logger LOGGER = LoggerFactory.getLogger(WheelSizeCorrectionElementController.class);

    private static final int MIN_LOWER_LIMIT = 750;

    private static final int MAX_UPPER_LIMIT = 3000;

    private static final double MAX_CORRECTION_FACTOR = 0.05;

    private final WheelSizeCorrectionElement element;

    /**
     * Display state: imperialUnit chooses inches for the text field, and wheelSize, lowerLimit and
     * upperLimit hold millimetres.
     */
    private boolean imperialUnit = false;

    /**
     * Forces the first setRange call to rebuild the range even when the circumference equals the
     * default wheelSize.
     */
    private boolean initializedWheelSize = false;

    private int wheelSize = MIN_LOWER_LIMIT;

    private int lowerLimit = MIN_LOWER_LIMIT;

    private int upperLimit = MIN_LOWER_LIMIT;

    private final TextField.TextFieldListener textListener = new TextField.TextFieldListener() {

        @Override
        public void onValidationStateChanged(String componentName, boolean isValid, String value) {
            // An invalid entry disables the slider so it cannot hold a value that disagrees with
            // the text.
            element.getSlider().setEnabled(isValid);
            setValid(isValid);
            // The handler runs once with null and then with the reported value.
            onTextChanged(null);
            onTextChanged(value);
        }

        @Override
        public void onValueChanged(String componentName, String newText) {
            onTextChanged(newText);
        }

        private void onTextChanged(String text) {
            String mm = null;

            // Inch input is converted to millimetres before it reaches the slider and the
            // configuration; text that is not numeric is stored as null.
            if (ConverterUtils.isDouble(text)) {
                mm = imperialUnit ? convertFromInchToMM(text) : text;
                // The slider is moved only when it is not focused, which keeps slider-driven edits
                // from echoing back into the slider.
                if (!element.getSlider().hasFocus()) {
                    try {
                        element.getSlider().setValue(Integer.parseInt(mm));
                    } catch (NumberFormatException e) {
                        element.getSlider().setValue(upperLimit);
                        LOGGER.info("Slider value too high to be parsed as Integer.");
                    }
                }
            }
            LOGGER.debug("Wheel size correction changed to '{}'", mm);
            configurationManager.setConfigurationValue(ConfigurationKey.WHEEL_SIZE_CORRECTION, mm);
        }
    };

    /**
     * Creates an instance of {@link WheelSizeCorrectionElementController}.
     *
     * @param configurationElement
     *            The instance of {@link AbstractConfigurationElement} that wraps the WheelSizeCorrection
     * @param configurationManager
     *            The {@link ConfigurationManager}
     * @param rightsManager
     *            The {@link RightsManager}
     */
    public WheelSizeCorrectionElementController(WheelSizeCorrectionElement configurationElement,
            ConfigurationManager configurationManager, RightsManager rightsManager) {
        super(configurationElement, configurationManager, rightsManager);
        this.element = configurationElement;
        init();
    }

    private void init() {
        // Only focused slider movement is pushed to the text field, so programmatic setValue calls
        // on the slider do not loop back.
        element.getSlider().addChangeListener(e -> {
            if (((JComponent)e.getSource()).hasFocus()) {
                setValue(String.format("%d", element.getSlider().getValue()));
            }
        });

        NumericTextField textField = element.getTextField();
        textField.setClearOnInputOutOfRange(false);
        // Zero decimals for the default metric display; updateGui switches this to 2 for inches.
        textField.setDecimal(0);
        textField.setListener(textListener);
    }

    @Override
    public void validateValue() {
        String text = getValue();
        // Validity is checked in millimetres against the current limits; a decimal result such as
        // "2100.5" counts as invalid.
        if (ConverterUtils.isInteger(text)) {
            int mm = Integer.parseInt(text);
            setValid(mm >= lowerLimit && mm <= upperLimit);
        } else {
            setValid(false);
        }
    }

    @Override
    public void validateSettings() {
        // Content runs first, so the range from the stored circumference is in place before
        // visibility and enabled state are applied.
        validateContent();
        validateVisibility();
        validateState();
    }

    /**
     * Set the value in correct the on the correct unit (default is mm).
     */
    public void setValue(String value) {
        if (ConverterUtils.isInteger(value)) {
            // The millimetre value is shown converted to inches in imperial mode; anything that is
            // not an integer clears the field.
            element.getTextField().setText(imperialUnit ? convertFromMmToInch(value) : value);
        } else {
            element.getTextField().setText("");
        }
    }

    /**
     * Returns the value in correct the on the correct unit (default is mm).
     */
    public String getValue() {
        String text = ((JTextField)element.getTextField()).getText();
        // Inch text is converted back, so callers always get millimetres; blank text is returned
        // unchanged.
        if (imperialUnit && StringUtils.isNotBlank(text)) {
            return convertFromInchToMM(text);
        }
        return text;
    }

    /**
     * sets the display unit of this element.
     * 
     * @param imperial
     *            true if imperial unit, otherwise metric
     */
    public void setUnit(boolean imperial) {
        if (imperialUnit != imperial) {
            // The listener is detached so redisplaying the value does not write it back. The value
            // is read before the unit flag flips, because getValue converts according to the
            // current flag.
            element.getTextField().setListener(null);
            String value = getValue();
            imperialUnit = imperial;
            updateGui();
            setValue(value);
            element.getTextField().setListener(textListener);
        }
    }

    private void updateGui() {
        // Example: wheelSize 2000 gives a correction of 100 and a range of 1900–2100. The default
        // 750 gives 787 and 712, and 712 is raised to 750. A size of 3000 gives 3150, which is
        // capped at 3000.
        double correction = wheelSize * MAX_CORRECTION_FACTOR;
        upperLimit = (int)(wheelSize + correction);
        if (upperLimit > MAX_UPPER_LIMIT) {
            upperLimit = MAX_UPPER_LIMIT;
        }
        lowerLimit = (int)(wheelSize - correction);
        if (lowerLimit < MIN_LOWER_LIMIT) {
            lowerLimit = MIN_LOWER_LIMIT;
        }
        // The slider always works in millimetres, whatever unit the text field shows.
        element.getSlider().setMaximum(upperLimit);
        element.getSlider().setMinimum(lowerLimit);
        if (imperialUnit) {
            // In imperial mode the text field range and the unit label use the inch equivalents
            // with 2 decimals.
            double minimum = ConverterUtil.millimeterToInch(lowerLimit);
            double maximum = ConverterUtil.millimeterToInch(upperLimit);
            element.getTextField().setRange(minimum, maximum);
            element.setUnit(String.format("(%.2f - %.2f) %s", minimum, maximum, BUNDLE.getString("EBikeConfigurationTab.inch")));
            element.getTextField().setDecimal(2);
        } else {
            element.getTextField().setRange(lowerLimit, upperLimit);
            element.setUnit(String.format("(%d - %d) mm", lowerLimit, upperLimit));
            element.getTextField().setDecimal(0);
        }
    }

    /**
     * Sets the range corresponding to the wheel size circumference.
     * 
     * @param circumference
     *            Theoretical circumference of the wheel in millimeters which are corrected by +/- 5%
     */
    public void setRange(int circumference) {
        // The range is rebuilt only on the first call or when the circumference changes. The
        // current value is read in millimetres before updateGui and shown again afterwards.
        if (wheelSize != circumference || !initializedWheelSize) {
            wheelSize = circumference;
            initializedWheelSize = true;
            String value = getValue();
            updateGui();
            setValue(value);
        }
    }

    private void validateContent() {
        String circumference = configurationManager.getConfigurationValue(ConfigurationKey.WHEEL_CIRCUMFERENCE);
        if (ConverterUtils.isDouble(circumference)) {
            try {
                // A value that passes isDouble but is not an integer, such as "2100.0", throws
                // here and is logged, and the previous range stays in place.
                setRange(Integer.parseInt(circumference));
            } catch (NumberFormatException e) {
                LOGGER.error("Error setting wheel size correction range from configuration value '{}'", circumference, e);
            }
        }
    }

    private void validateState() {
        // Only IBD users with a connected bike can edit; the panel itself is not toggled, only its
        // two children.
        boolean enabled = isIbdWithBikeConnected();
        element.getSlider().setEnabled(enabled);
        element.getTextField().setEnabled(enabled);
    }

    private void validateVisibility() {
        // Shown only for IBD-level users and never when the bike's system type is CLASSIC_PLUS.
        setVisible(configurationManager.getBikeIdentification().getSystemType() != Constants.SystemType.CLASSIC_PLUS
                && rightsManager.isUserInLevel(UserLevel.IBD));
    }

    @Override
    public void clearValue() {
        // Clearing goes through setValue, which empties the text field for a null value.
        setValue(null);
    }

    @Override
    public String getDisplayTextForValue(String value) {
        return value;
    }
}
