package com.valsato.beds.gui.customcomponents.api;

/**
 * A Swing text field that validates its text and reports its value and validation state to one
 * TextFieldListener.
 */
public interface TextField {

    /**
     * Overrides the default setVisible method of an usual Swing JTextComponent
     * We need a revalidation and repaint for painting the current state
     * 
     * @param visible
     */
    public abstract void setVisible(boolean visible);

    public abstract boolean isVisible();

    /**
     * Overrides the default setEnabled method of an usual Swing JTextComponent
     * We need a revalidation and repaint for painting the current state
     * 
     * @param enabled
     */
    public abstract void setEnabled(boolean enabled);

    /**
     * Disabled or hidden fields are drawn with the normal border and colour even when the text is
     * invalid.
     */
    public abstract boolean isEnabled();

    /**
     * Sets a new text into the TextField <br>
     * Removes the DocumentListener to prevent multiple notifications and add the
     * DocumentListener again.
     * 
     * 
     * @param value
     */
    public abstract void setText(String value);

    public abstract void setToolTipText(String toolTipText);

    /**
     * A listener to be informed for every text change or on action performed and
     * the current state of the validation.
     */
    public interface TextFieldListener {

        /**
         * Informs about the current component state. It is called when the
         * validation state changes.
         */
        void onValidationStateChanged(String name, boolean isValid, String value);

        /**
         * Informs about the current component value. It is called on action
         * performed
         */
        void onValueChanged(String name, String value);
    }

}
