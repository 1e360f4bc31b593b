// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// an annotation of a page (links, form widgets). Form widgets also sit in the paragraph flow, hence BaseParagraph.
package com.aspose.pdf;

public abstract class Annotation extends BaseParagraph {

    /** Type code of link annotations. */
    static final int LINK = 13;
    /** Type code of form field widgets. */
    static final int WIDGET = 20;

    Rectangle rect;

    public Rectangle getRect() {
        return rect;
    }

    public abstract int getAnnotationType();
}
