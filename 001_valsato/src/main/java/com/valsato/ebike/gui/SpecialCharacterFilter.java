package com.valsato.ebike.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Removes characters that cannot be shown or stored as text (control characters, format characters
 * such as zero-width spaces, private-use, unassigned and lone surrogate characters) from typed or
 * pasted text, then hands the rest to the wrapped filter (size or number filter).
 */
public class SpecialCharacterFilter extends DocumentFilter {

    private final DocumentFilter filter;

    public SpecialCharacterFilter(DocumentFilter filter) {
        this.filter = filter;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        filter.insertString(fb, offset, clean(string), attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        filter.replace(fb, offset, length, clean(text), attrs);
    }

    @Override
    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        filter.remove(fb, offset, length);
    }

    static String clean(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        text.codePoints().filter(SpecialCharacterFilter::isPrintable).forEach(sb::appendCodePoint);
        return sb.toString();
    }

    private static boolean isPrintable(int codePoint) {
        switch (Character.getType(codePoint)) {
            case Character.CONTROL:
            case Character.FORMAT:
            case Character.PRIVATE_USE:
            case Character.SURROGATE:
            case Character.UNASSIGNED:
                return false;
            default:
                return true;
        }
    }
}
