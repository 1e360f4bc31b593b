package com.valsato.beds.gui.customcomponents.api;

/**
 * Equal range bounds accept every number, and values given as additional allowed values are valid
 * even outside the range.
 */
public interface NumericTextField extends TextField {

    /**
     * Valid decimal precision :<br>
     * 0 - only Integer allowed, 1..n - number of decimal places<br>
     * Default: 0
     *
     * @param decimal
     */
    void setDecimal(int decimal);

    /**
     * Give the allowed Range
     * Default: no range, between 0.0d and 0.0d
     *
     *
     * @param minValue
     * @param maxValue
     */
    void setRange(double minValue, double maxValue);

    /**
     * The listener to be informed on text changes.
     * null is allowed
     *
     *
     * @param listener
     */
    void setListener(TextFieldListener listener);

    /**
     * Values that are valid regardless of the range. null clears them.
     *
     * @param allowedValues
     */
    void setAdditionalAllowedValues(double[] allowedValues);

    /**
     * When true, an invalid non-empty entry is cleared after the warning popup is shown.
     */
    void setClearOnInputOutOfRange(boolean clearOnInputOutOfRange);
}
