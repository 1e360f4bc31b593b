/*
 * A document for text fields that can strip whitespace from inserted text and cap the total
 * length.
 */
package com.valsato.ebike.custom;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class JTextFieldLimiter extends PlainDocument {
	private static final long serialVersionUID = 1L;
	private boolean allowSpaces = false;
	/**
	 * -1 means no length limit.
	 */
	private int limit = -1;

	public JTextFieldLimiter(boolean allowSpaces) {
		super();
		this.allowSpaces = allowSpaces;
	}

	public JTextFieldLimiter(boolean allowSpaces, int limit) {
		super();
		this.allowSpaces = allowSpaces;
		this.limit = limit;
	}

	@Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
        	return;
        }
        StringBuilder newstr = new StringBuilder(str);
        if (allowSpaces == false) {
            // Walks backwards so that deleting from newstr keeps the remaining indices aligned
            // with str.
            for (int i = (newstr.length() - 1); i >= 0; i--) {
                if (Character.isWhitespace(str.charAt(i))) {
                    newstr.deleteCharAt(i);
                }
            }
        }
        if (limit == -1)
        	super.insertString(offs, newstr.toString(), a);
        else if ((getLength() + newstr.length()) <= limit) {        	
        	super.insertString(offs, newstr.toString(), a);
        }
    }
}
