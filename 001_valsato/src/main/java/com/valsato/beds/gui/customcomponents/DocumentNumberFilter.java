package com.valsato.beds.gui.customcomponents;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets a document hold only a (partly typed) number: digits, a leading minus sign while negative
 * numbers are allowed, and a '.' with at most the allowed number of decimals. A change that would
 * give other text is refused.
 */
public class DocumentNumberFilter extends DocumentFilter {

    private int decimals;
    private boolean negativeAllowed;

    public void allowFloatNumbers(int decimals) {
        this.decimals = decimals;
    }

    public void allowNegativeNumbers(boolean allowed) {
        this.negativeAllowed = allowed;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        replace(fb, offset, 0, string, attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        String current = fb.getDocument().getText(0, fb.getDocument().getLength());
        String result = current.substring(0, offset) + (text == null ? "" : text) + current.substring(offset + length);
        if (isNumber(result)) {
            super.replace(fb, offset, length, text, attrs);
        }
    }

    @Override
    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        replace(fb, offset, length, "", null);
    }

    boolean isNumber(String text) {
        String regex = (negativeAllowed ? "-?" : "") + "\\d*" + (decimals > 0 ? "(\\.\\d{0," + decimals + "})?" : "");
        return text.matches(regex);
    }
}
