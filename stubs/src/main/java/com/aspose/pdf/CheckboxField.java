// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// a check box of the form; Layout draws it as an empty box to tick on paper.
package com.aspose.pdf;

public class CheckboxField extends Annotation {

    final Page page;
    final Characteristics characteristics = new Characteristics();
    Border border;
    double width;
    double height;
    int style;

    public CheckboxField(Page page, Rectangle rect) {
        this.page = page;
        this.rect = rect;
        width = rect.urx - rect.llx;
        height = rect.ury - rect.lly;
    }

    public Characteristics getCharacteristics() {
        return characteristics;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public int getAnnotationType() {
        return WIDGET;
    }
}
