// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// margins or paddings in points.
package com.aspose.pdf;

public class MarginInfo {

    double left;
    double bottom;
    double right;
    double top;

    public MarginInfo() {
    }

    /** Note the order: left, bottom, right, top. */
    public MarginInfo(double left, double bottom, double right, double top) {
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.top = top;
    }

    public double getLeft() {
        return left;
    }

    public double getRight() {
        return right;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public void setBottom(double bottom) {
        this.bottom = bottom;
    }

    public void setRight(double right) {
        this.right = right;
    }

    public void setTop(double top) {
        this.top = top;
    }
}
