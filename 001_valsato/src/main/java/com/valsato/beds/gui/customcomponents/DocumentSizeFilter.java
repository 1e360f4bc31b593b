package com.valsato.beds.gui.customcomponents;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Keeps a document at most maxChars characters long: of typed or pasted text only the part that
 * still fits is taken.
 */
public class DocumentSizeFilter extends DocumentFilter {

    private final int maxChars;

    public DocumentSizeFilter(int maxChars) {
        this.maxChars = maxChars;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        replace(fb, offset, 0, string, attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        if (text == null) {
            super.replace(fb, offset, length, null, attrs);
            return;
        }
        int free = Math.max(0, maxChars - (fb.getDocument().getLength() - length));
        super.replace(fb, offset, length, text.length() > free ? text.substring(0, free) : text, attrs);
    }
}
