// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// a text field of the form; Layout writes it as a fillable PDF text field.
package com.aspose.pdf;

public class TextBoxField extends Annotation {

    final Document document;
    DefaultAppearance defaultAppearance;
    double width;
    double height;
    int maxLen;
    boolean multiline;
    boolean scrollable = true;
    int verticalAlignment;

    public TextBoxField(Document document) {
        this.document = document;
    }

    public void setDefaultAppearance(DefaultAppearance defaultAppearance) {
        this.defaultAppearance = defaultAppearance;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setVerticalAlignment(int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    @Override
    public int getAnnotationType() {
        return WIDGET;
    }
}
