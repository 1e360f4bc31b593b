/*
 * Builds the configured text-field kinds behind the API interfaces, so callers never use the
 * package-private implementations. Each factory method fixes some constructor arguments; a
 * maxChars of 0 means no length filter.
 */
package com.valsato.beds.gui.customcomponents.impl;

import com.valsato.beds.gui.customcomponents.api.NumericTextField;
import com.valsato.beds.gui.customcomponents.api.TextField;

public class CustomComponentsFactory {

    public static TextField createTextFieldEMail(String componentName, TextField.TextFieldListener listener, boolean isEmptyAllowed,
            boolean isInformAboutEveryTextChange) {
        // The email pattern needs some text, an '@', more text, a dot and more text. The field
        // never holds focus, never shows a popup and has no length limit.
        return new TextFieldImpl(componentName, listener, isEmptyAllowed, ".+\\@.+\\..+", false, false, 0,
                isInformAboutEveryTextChange);
    }

    public static NumericTextField createNumericTextField(String componentName, TextField.TextFieldListener listener, boolean isEmptyAllowed,
            boolean yieldFocusOnInvalid, boolean showErrorPopupOnInvalid) {
        // Digits with at most one dot and an optional leading minus; the field itself then applies the range check.
        return new NumericTextFieldImpl(componentName, listener, isEmptyAllowed, "-?([0-9])*(\\.)?([0-9])*", yieldFocusOnInvalid, showErrorPopupOnInvalid,
                false);
    }

    public static TextField createTextFieldNoRegex(String componentName, TextField.TextFieldListener listener, boolean isEmptyAllowed) {
        // An empty pattern turns off the regex check, so any non-empty text is valid, and empty
        // text is valid when allowed.
        return new TextFieldImpl(componentName, listener, isEmptyAllowed, "", false, false, 0, false);
    }
}
