// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// a jump inside the document.
package com.aspose.pdf;

public class GoToAction extends PdfAction {

    private Object destination;

    public Object getDestination() {
        return destination;
    }

    public void setDestination(Object destination) {
        this.destination = destination;
    }
}
