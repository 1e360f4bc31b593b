/*
 * A Swing text field that checks its content for emptiness and an optional regex, shows an invalid
 * state with a red border and red text, and reports to one listener. Validation runs on each
 * document insert or remove, on setText, on enable or visibility changes, and when focus leaves
 * through the InputVerifier. The listener hears about validation only when the state flips. Values
 * are passed on after setText, on Enter, when focus leaves, and on every edit if that is enabled.
 * Subclasses change validateText and showWarningPopup, and format text through
 * doFormatingsBeforeInformListeners before the listener is told.
 */
package com.valsato.beds.gui.customcomponents.impl;

import com.valsato.beds.gui.customcomponents.DocumentSizeFilter;
import com.valsato.beds.gui.customcomponents.api.TextField;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.SpecialCharacterFilter;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.ebike.gui.testinterface.TestableJTextField;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TextFieldImpl extends TestableJTextField implements TextField {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextFieldImpl.class);
    private static final long serialVersionUID = -7793186103080916627L;
    public static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private static final String TEXT_FIELDBORDER = "TextField.border";
    private static final String TEXT_FIELDFOREGROUND = "TextField.foreground";
    private static final LineBorder BORDER_INVALID = new LineBorder(Color.RED, 2, false);
    private static final Color FOREGROUND_INVALID = BORDER_INVALID.getLineColor();
    /**
     * The field starts invalid, so the first successful validation fires onValidationStateChanged,
     * but a failing one does not.
     */
    boolean isValid = false;
    transient TextFieldListener listener;
    final boolean isEmptyAllowed;
    private final boolean yieldFocusOnInvalid;
    final boolean showErrorPopupOnInvalidText;
    private final boolean isInformAboutEveryTextChange;
    final String validationRegEx;
    private final boolean withRegexCheck;
    /**
     * A value of 0 or less installs no size filter.
     */
    private final int maxChars;

    /**
     * Only inserts and removes can change the text; changedUpdate reports attribute changes and is
     * ignored.
     */
    private final DocumentListener documentListener = new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
            onValueChange();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            onValueChange();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
        }

        private void onValueChange() {
            setIsValid(validateText());
            if (isInformAboutEveryTextChange) {
                informListenerAndShowPopup(false);
            }
        }
    };

    TextFieldImpl(String componentName, TextFieldListener listener, boolean isEmptyAllowed, String validationRegEx,
            boolean yieldFocusOnInvalid, boolean showErrorPopupOnInvalidText, int maxChars, boolean isInformAboutEveryTextChange) {
        super();
        // A null or empty name throws NullPointerException.
        if (StringUtils.isEmpty(componentName)) {
            throw new NullPointerException("componentName must not be null or empty");
        }
        super.setName(componentName);
        this.listener = listener;
        this.isEmptyAllowed = isEmptyAllowed;
        this.validationRegEx = validationRegEx;
        this.withRegexCheck = StringUtils.isNotBlank(validationRegEx);
        this.yieldFocusOnInvalid = yieldFocusOnInvalid;
        this.showErrorPopupOnInvalidText = showErrorPopupOnInvalidText;
        this.maxChars = maxChars;
        this.isInformAboutEveryTextChange = isInformAboutEveryTextChange;
        Insets insets = getMargin();
        // Sets the left and right margins to 5 and keeps the look-and-feel top and bottom.
        insets.set(insets.top, 5, insets.bottom, 5);
        setMargin(insets);
        // This runs last, because painting and the listeners use the fields set above. A subclass
        // constructor body runs only after it.
        init();
    }

    @Override
    public void setText(String value) {
        // Without the listener, the remove and insert caused by super.setText do not each trigger
        // validation and notification. The work is done once below, and then the listener is added
        // again.
        getDocument().removeDocumentListener(documentListener);
        super.setText(value);
        // If a document filter rejected or changed the value, or the value was null (getText()
        // returns ""), an error is logged and the field is cleared.
        if (!StringUtils.equals(value, getText())) {
            LOGGER.error("value '{}' could not be set to Field '{}'. Empty Text is set.", value, super.getName());
            super.setText("");
        }
        setIsValid(validateText());
        informListenerAndShowPopup(false);
        getDocument().addDocumentListener(documentListener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // paintJob is called explicitly because its look depends on enabled and visible. For
        // example, disabling an invalid field must restore the normal border even though isValid
        // stays the same.
        setIsValid(validateText());
        paintJob();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        setIsValid(validateText());
        paintJob();
    }

    private void init() {
        getDocument().addDocumentListener(documentListener);
        initInputVerifier();
        // Pressing Enter fires an action, which tells the listener and can show the popup.
        addActionListener(e -> informListenerAndShowPopup(true));
        if (maxChars > 0) {
            ((AbstractDocument) getDocument()).setDocumentFilter(new SpecialCharacterFilter(new DocumentSizeFilter(maxChars)));
        }
        paintJob();
    }

    public boolean isValidWsdl() {
        // Returns the last computed state without validating again.
        return isValid;
    }

    void setIsValid(boolean isValid) {
        // Setting the same value does nothing. Only a real change repaints and informs the
        // listener.
        if (this.isValid != isValid) {
            this.isValid = isValid;
            paintJob();
            if (listener != null) {
                listener.onValidationStateChanged(getName(), this.isValid, getText());
            }
        }
    }

    private void initInputVerifier() {
        setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                // Swing calls this when focus tries to leave, so every focus change validates,
                // tells the listener and can show the popup.
                setIsValid(validateText());
                informListenerAndShowPopup(true);
                return isValid;
            }

            @Override
            public boolean shouldYieldFocus(JComponent input) {
                verify(input);
                // Focus is kept only when yieldFocusOnInvalid is set, the field is invalid and it
                // has text. For example, invalid "abc" keeps focus, while empty text always lets
                // focus go.
                return !yieldFocusOnInvalid || isValid || !StringUtils.isNotEmpty(((JTextField) input).getText());
            }
        });
    }

    /**
     * Checks if the text is not empty or blank. Check with the regEx must be
     * positive.
     * 
     * @see javax.swing.InputVerifier#verify(javax.swing.JComponent)
     */
    synchronized boolean validateText() {
        boolean valid = false;
        String text = getText();
        boolean textIsEmpty = StringUtils.isEmpty(text);
        // String.matches requires the whole text to match the pattern. If empty is not allowed,
        // empty text falls through every branch and is invalid.
        if (isEmptyAllowed && textIsEmpty) {
            valid = true;
        } else if (withRegexCheck && !textIsEmpty && text.matches(validationRegEx)) {
            valid = true;
        } else if (!withRegexCheck && !textIsEmpty) {
            valid = true;
        }
        return valid;
    }

    private void paintJob() {
        // A disabled or hidden field always looks normal, even when it is invalid. An invalid one
        // gets a red 2-pixel line around the look-and-feel border.
        if (isValid || !(super.isEnabled() && super.isVisible())) {
            setBorder(UIManager.getBorder(TEXT_FIELDBORDER));
            setForeground(UIManager.getColor(TEXT_FIELDFOREGROUND));
        } else {
            setBorder(BorderFactory.createCompoundBorder(BORDER_INVALID, UIManager.getBorder(TEXT_FIELDBORDER)));
            setForeground(FOREGROUND_INVALID);
        }
    }

    private synchronized void informListenerAndShowPopup(boolean showPopup) {
        // Formatting runs only when a listener is set. If it changes the text, its setText also
        // informs the listener.
        if (listener != null) {
            doFormatingsBeforeInformListeners(getText());
            listener.onValueChanged(getName(), getText());
        }
        if (showPopup) {
            showWarningPopup();
        }
    }

    void showWarningPopup() {
        // The message joins two resource-bundle entries with a newline.
        if (!isValid && showErrorPopupOnInvalidText) {
            String message = BUNDLE.getString("EBikeConfigurationTab.CustomInputVerifier.INVALID_CHARACTERS");
            message = message + "\n" + BUNDLE.getString("EBikeConfigurationTab.CustomInputVerifier.CHECK_VALUE");
            String title = BUNDLE.getString("EBikeConfigurationTab.CustomInputVerifier.optionPane.title");
            TestableJOptionPane.showMessageDialog(message, title, JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * This default does nothing.
     */
    void doFormatingsBeforeInformListeners(String text) {
        // Override this Method if formating is needed,
        // because all Listeners will be informed after this formatings are done
    }
}
