// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// text formatting; a value not set (null) falls back to the enclosing fragment, then the table default, then Layout's default.
package com.aspose.pdf;

public class TextState {

    Font font;
    Float fontSize;
    Integer fontStyle;
    Color foregroundColor;
    Integer horizontalAlignment;
    Float lineSpacing;
    Boolean underline;

    public void setFont(Font font) {
        this.font = font;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setForegroundColor(Color foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public void setHorizontalAlignment(int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    /** Extra space between lines, in points. */
    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    /** Copies every value that is set in the other state. */
    public void applyChangesFrom(TextState other) {
        if (other.font != null) font = other.font;
        if (other.fontSize != null) fontSize = other.fontSize;
        if (other.fontStyle != null) fontStyle = other.fontStyle;
        if (other.foregroundColor != null) foregroundColor = other.foregroundColor;
        if (other.horizontalAlignment != null) horizontalAlignment = other.horizontalAlignment;
        if (other.lineSpacing != null) lineSpacing = other.lineSpacing;
        if (other.underline != null) underline = other.underline;
    }
}
