package com.valsato.beds.gui.customcomponents;

/**
 * Callbacks a custom input component reports to. There are no default versions, so subclasses must
 * implement all three.
 */
public abstract class AbstractCustomComponentListener {

    /**
     * Gets called whenever the user leaves the textfield
     *
     * @return true: user informs that event is consumed, false otherwise
     */
    public abstract boolean onFocusLost();

    /**
     * Gets called whenever the verification state changed
     *
     * @param verificationState true: the string was verified; false otherwise
     */
    public abstract void onVerificationChanged(boolean verificationState);

    /**
     * Gets called with every change in the GUI
     *
     * @param value Actual value
     */
    public abstract void onValueChanged(Object value);
}
