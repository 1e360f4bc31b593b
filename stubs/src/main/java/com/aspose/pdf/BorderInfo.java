// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// the border of a cell, row or table. The sides are bit flags: 1 left, 2 top, 4 right, 8 bottom (15 all, 0 none).
package com.aspose.pdf;

public class BorderInfo {

    final int sides;
    final GraphInfo left;
    final GraphInfo top;
    final GraphInfo right;
    final GraphInfo bottom;

    public BorderInfo(int sides) {
        this(sides, 1f);
    }

    public BorderInfo(int sides, float width) {
        this.sides = sides;
        left = new GraphInfo(width);
        top = new GraphInfo(width);
        right = new GraphInfo(width);
        bottom = new GraphInfo(width);
    }

    public GraphInfo getLeft() {
        return left;
    }

    public GraphInfo getTop() {
        return top;
    }

    public GraphInfo getRight() {
        return right;
    }

    public GraphInfo getBottom() {
        return bottom;
    }
}
