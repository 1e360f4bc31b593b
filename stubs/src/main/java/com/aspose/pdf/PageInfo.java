// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// page size and margins in points (default A4).
package com.aspose.pdf;

public class PageInfo {

    double width = 595.0;
    double height = 842.0;
    final MarginInfo margin = new MarginInfo(72, 72, 72, 72);

    public MarginInfo getMargin() {
        return margin;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }
}
