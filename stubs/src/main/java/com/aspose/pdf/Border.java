// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// the border of an annotation (form field).
package com.aspose.pdf;

public class Border {

    final Annotation parent;
    int width = 1;

    public Border(Annotation parent) {
        this.parent = parent;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
