// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// a rectangle in page points (lower left x/y, upper right x/y).
package com.aspose.pdf;

public class Rectangle {

    final double llx;
    final double lly;
    final double urx;
    final double ury;

    public Rectangle(double llx, double lly, double urx, double ury) {
        this.llx = llx;
        this.lly = lly;
        this.urx = urx;
        this.ury = ury;
    }

    boolean intersects(Rectangle other) {
        return llx < other.urx && other.llx < urx && lly < other.ury && other.lly < ury;
    }
}
