/*
 * Passes a replacement through to the document only when the whole new text matches the given
 * regular expression; otherwise it drops the change and notifies an optional listener.
 */
package com.valsato.ebike.gui.tabSettings.filter;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class PasswordDocumentFilter extends DocumentFilter {

    private InvalidPasswordListener listener;
    private final String validCharsRegex;


    public PasswordDocumentFilter(String regex) {
        validCharsRegex = regex;
    }


    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        // String.matches must cover the entire text, so a regex like "[a-z]" rejects a pasted
        // "ab"; empty text passes only if the regex matches the empty string.
        if (!text.matches(validCharsRegex)) {
            fireOnInvalidPasswordCharactersFound();
        } else {
            super.replace(fb, offset, length, text, attrs);
        }
    }

    private void fireOnInvalidPasswordCharactersFound() {
        // There is at most one listener, and setListener replaces it; while it is unset, rejected
        // text is dropped silently.
        if (listener != null) {
            listener.onInvalidPassword();
        }
    }

    public void setListener(InvalidPasswordListener listener) {
        this.listener = listener;
    }

    public interface InvalidPasswordListener {
        void onInvalidPassword();
    }
}
