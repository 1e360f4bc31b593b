// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// font name, size and colour of a form field's text.
package com.aspose.pdf;

public class DefaultAppearance {

    final String fontName;
    final double fontSize;
    final java.awt.Color textColor;

    public DefaultAppearance(String fontName, double fontSize, java.awt.Color textColor) {
        this.fontName = fontName;
        this.fontSize = fontSize;
        this.textColor = textColor;
    }
}
