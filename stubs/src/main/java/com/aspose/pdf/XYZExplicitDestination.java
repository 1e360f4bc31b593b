// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// a jump target: page number, left, top and zoom.
package com.aspose.pdf;

public class XYZExplicitDestination {

    private final int pageNumber;
    private final double left;
    private final double top;
    private final double zoom;

    public XYZExplicitDestination(int pageNumber, double left, double top, double zoom) {
        this.pageNumber = pageNumber;
        this.left = left;
        this.top = top;
        this.zoom = zoom;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public double getLeft() {
        return left;
    }

    public double getTop() {
        return top;
    }

    public double getZoom() {
        return zoom;
    }
}
