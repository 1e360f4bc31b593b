// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// a link annotation with its action.
package com.aspose.pdf;

public class LinkAnnotation extends Annotation {

    PdfAction action;

    public PdfAction getAction() {
        return action;
    }

    @Override
    public int getAnnotationType() {
        return LINK;
    }
}
