/*
 * Adds numeric rules to the base validating field. A document filter limits what can be typed by
 * decimal count and sign, and validateText adds a range check after the regex match. When the
 * value is passed on to the listener, it is padded to the configured number of decimals. The
 * setters for decimals, range and extra allowed values run validation again at once, so the border
 * and the listener show the new rule. On an invalid commit, a popup names the range and can clear
 * the field later on the event thread.
 */
package com.valsato.beds.gui.customcomponents.impl;

import com.valsato.beds.gui.customcomponents.DocumentNumberFilter;
import com.valsato.beds.gui.customcomponents.api.NumericTextField;
import com.valsato.beds.gui.customcomponents.api.TextField;
import com.valsato.ebike.common.util.ConverterUtils;
import com.valsato.ebike.gui.SpecialCharacterFilter;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.text.AbstractDocument;

import org.apache.commons.lang3.StringUtils;

class NumericTextFieldImpl extends TextFieldImpl implements NumericTextField {

    private static final long serialVersionUID = 4646577959237659767L;

    private static final String VALUE_OUT_OF_RANGE = BUNDLE
            .getString("EBikeConfigurationTab.CustomInputVerifier.RANGE_VALUE");

    private static final String VALUE_NOT_NUMERIC = BUNDLE
            .getString("EBikeConfigurationTab.CustomInputVerifier.VALID_VALUE");

    /**
     * If minValue equals maxValue, the range check is off, and any parsable number is valid.
     */
    private double minValue;

    private double maxValue;

    private int decimal;

    private transient DocumentNumberFilter documentNumberFilter;

    /**
     * These values are checked before the range, so they are valid even when they lie outside it.
     */
    private double[] allowedAdditionalValues = new double[] {};

    private boolean clearOnInputOutOfRange = true;

    /**
     * A printf pattern such as "%.2f", rebuilt whenever decimal changes.
     */
    private String formatter;

    public NumericTextFieldImpl(String componentName, TextField.TextFieldListener listener, boolean isEmptyAllowed, String validationRegEx,
            boolean yieldFocusOnInvalid, boolean showErrorPopupOnInvalidText, boolean isInformAboutEveryTextChange) {
        super(componentName, listener, isEmptyAllowed, validationRegEx, yieldFocusOnInvalid, showErrorPopupOnInvalidText, 0,
                isInformAboutEveryTextChange);
        // Starting with min equal to max means there is no range until setRange is called.
        this.minValue = 0;
        this.maxValue = 0;
        this.decimal = 0;
        updateFormatter();
        // This runs after the base constructor, so the number filter is set up with decimal 0 and
        // minValue 0: whole numbers only, with no minus sign.
        initDocumentFilterNumeric();
    }

    @Override
    public void setDecimal(int decimal) {
        // Negative counts and unchanged values are ignored, so neither triggers a new validation.
        if (decimal < 0 || this.decimal == decimal) {
            return; // ====>
        }
        this.decimal = decimal;
        updateFormatter();
        documentNumberFilter.allowFloatNumbers(decimal);
        setIsValid(validateText());
    }

    @Override
    public void setRange(double minValue, double maxValue) {
        // Sets the min and max value. No range , you are free to enter what you want.
        // Numbers between maxValue an minValue e.g. (0 and -1) are still allowed to
        // be typed in.
        boolean changes = false;
        // The minus-sign permission changes only when minValue changes. For example, setRange(-5,
        // 5) allows '-', and a later setRange(-5, 10) leaves it allowed.
        if (this.minValue != minValue) {
            this.minValue = minValue;
            documentNumberFilter.allowNegativeNumbers(minValue < 0);
            changes = true;
        }
        if (this.maxValue != maxValue) {
            this.maxValue = maxValue;
            changes = true;
        }
        if (changes) {
            setIsValid(validateText());
        }
    }

    @Override
    public void setListener(TextField.TextFieldListener listener) {
        // The new listener at once gets the current validation state and value, so it need not
        // wait for the next edit.
        this.listener = listener;
        if (listener != null) {
            listener.onValidationStateChanged(getName(), isValid, getText());
            listener.onValueChanged(getName(), getText());
        }
    }

    private void initDocumentFilterNumeric() {
        this.documentNumberFilter = new DocumentNumberFilter();
        documentNumberFilter.allowFloatNumbers(decimal);
        documentNumberFilter.allowNegativeNumbers(minValue < 0);
        ((AbstractDocument) getDocument()).setDocumentFilter(new SpecialCharacterFilter(documentNumberFilter));
    }

    /**
     * Checks with regex if the text is numeric. Regex Check must be positive. Every
     * Range i.e. 0.0d to 0.0d is valid<br>
     * 
     * 
     * @see com.valsato.beds.gui.customcomponents.impl.TextFieldImpl#validateText()
     */
    @Override
    synchronized boolean validateText() {
        boolean valid = false;
        // There are three accepting paths: empty text when empty is allowed, a regex match that
        // also passes the numeric check, or any non-empty text when there is no regex. Text such
        // as "-" matches the regex but fails to parse, so it is invalid.
        boolean withRegexCheck = StringUtils.isNotBlank(validationRegEx);
        String text = getText();
        boolean textIsEmpty = StringUtils.isEmpty(text);
        if (isEmptyAllowed && textIsEmpty) {
            valid = true;
        } else if (withRegexCheck && !textIsEmpty && text.matches(validationRegEx)) {
            valid = validateNumeric(text);
        } else if (!withRegexCheck && !textIsEmpty) {
            valid = true;
        }
        return valid;
    }

    private boolean validateNumeric(String text) {
        boolean valid = false;
        if (StringUtils.isNotEmpty(text)) {
            double value;
            try {
                value = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                return false;
            }
            // A match on an extra allowed value returns before the range is checked.
            for (int i = 0; allowedAdditionalValues.length > i; i++) {
                if (allowedAdditionalValues[i] == value) {
                    return true;
                }
            }
            // With min 1 and max 10, the value 12 fails here, 5 passes the next branch, and 0
            // matches no branch and stays invalid. If max is below min, for example min 5 and max
            // 0, this branch is skipped, so any value of 5 or more passes.
            if (maxValue > minValue && value > maxValue) {
                valid = false;
            } else if (minValue != maxValue && value >= minValue) {
                valid = true;
            } else if (minValue == maxValue) {
                valid = true;
            }
        }
        return valid;
    }

    @Override
    void showWarningPopup() {
        // The popup appears only when the field is invalid, popups are enabled and the text is not
        // empty.
        if (!isValid && showErrorPopupOnInvalidText && StringUtils.isNotEmpty(getText())) {
            String message;
            String title = BUNDLE.getString("EBikeConfigurationTab.CustomInputVerifier.optionPane.title");
            if (!isEmptyAllowed && StringUtils.isEmpty(getText())) {
                message = VALUE_NOT_NUMERIC;
            } else {
                // The bounds use the default-locale formatter, so with decimal 2 a min of 1 is
                // shown with two decimals.
                message = String.format(VALUE_OUT_OF_RANGE, String.format(formatter, minValue),
                        String.format(formatter, maxValue));
            }
            TestableJOptionPane.showMessageDialog(message, title, JOptionPane.WARNING_MESSAGE);
            if (clearOnInputOutOfRange) {
                // Clearing is deferred until the current event handling has finished. The later
                // setText("") then runs validation again and tells the listener.
                EventQueue.invokeLater(() -> {
                    NumericTextFieldImpl.this.setText("");
                });
            }
        }
    }

    private void updateFormatter() {
        this.formatter = "%." + decimal + "f";
    }

    @Override
    void doFormatingsBeforeInformListeners(String textValue) {
        // Leading zeros are removed first. For "007.5" with decimal 2, the text becomes "7.5", and
        // the parsed value 7.5 is formatted as "7.50". Locale.ROOT keeps the dot as the decimal
        // separator.
        String correctedValue = removeLeadingZeros(textValue);
        if (decimal > 0 && ConverterUtils.isDouble(correctedValue)) {
            Double myValue = new Double(textValue);
            // Format the user input to the configured number of decimals
            correctedValue = String.format(Locale.ROOT, formatter, myValue);
        }
        // The text is written back only when it changed. The nested base setText formats again,
        // gets the same text and so stops after one level.
        if (!StringUtils.equals(textValue, correctedValue)) {
            super.setText(correctedValue);
        }
    }

    private String removeLeadingZeros(String textValue) {
        // A zero is stripped only while zeros are followed by a digit from 1 to 9. "0105" becomes
        // "105", while "0.5", "00" and "0" stay as they are.
        while (textValue != null && textValue.length() > 1 && textValue.matches("(0+)([1-9]+).*")) {
            textValue = StringUtils.removeStart(textValue, "0");
        }
        return textValue;
    }

    @Override
    public void setText(String value) {
        // Null is mapped to "", so the base class's comparison with getText() does not log an
        // error.
        super.setText(value == null ? "" : value);
    }

    @Override
    public void setAdditionalAllowedValues(double[] allowedValues) {
        // Null becomes an empty array, so the loop in validateNumeric never meets null.
        if (allowedValues == null) {
            allowedValues = new double[] {};
        }
        this.allowedAdditionalValues = allowedValues;
        setIsValid(validateText());
    }

    @Override
    public void setClearOnInputOutOfRange(boolean clearOnInputOutOfRange) {
        this.clearOnInputOutOfRange = clearOnInputOutOfRange;
    }
}
