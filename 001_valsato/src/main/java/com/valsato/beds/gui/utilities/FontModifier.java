/*
 * Wraps a Font so variants can be chained: underline() derives an underlined copy and returns it
 * in a new modifier, and build() returns the wrapped font.
 */
package com.valsato.beds.gui.utilities;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Map;

public class FontModifier {

    private final Font original;

    public FontModifier(Font original) {
        this.original = original;
    }

    public Font build() {
        return original;
    }

    public FontModifier underline() {
        Map attributes = original.getAttributes();
        attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        return new FontModifier(original.deriveFont(attributes));
    }
}
