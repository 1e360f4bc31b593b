// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// a block of the document flow (text, table, image, form field); the drawing is done by Layout with Apache PDFBox.
package com.aspose.pdf;

public abstract class BaseParagraph {

    boolean inNewPage;
    boolean inLineParagraph;
    /** 0 = not set, else a {@link HorizontalAlignment} value. */
    int horizontalAlignment;
    final MarginInfo margin = new MarginInfo();

    /** The paragraph starts on a new page. */
    public void setInNewPage(boolean inNewPage) {
        this.inNewPage = inNewPage;
    }

    public void setInLineParagraph(boolean inLineParagraph) {
        this.inLineParagraph = inLineParagraph;
    }

    public void setHorizontalAlignment(int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    /** Space around the paragraph (top before, bottom after, left/right inset). */
    public MarginInfo getMargin() {
        return margin;
    }
}
