// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// a table row with its cells, border and height rules.
package com.aspose.pdf;

public class Row {

    final Cells cells = new Cells();
    BorderInfo border;
    double fixedRowHeight;
    double minRowHeight;

    public Cells getCells() {
        return cells;
    }

    public BorderInfo getBorder() {
        return border;
    }

    public void setBorder(BorderInfo border) {
        this.border = border;
    }

    /** The row gets exactly this height whatever its content. */
    public void setFixedRowHeight(double fixedRowHeight) {
        this.fixedRowHeight = fixedRowHeight;
    }

    public void setMinRowHeight(double minRowHeight) {
        this.minRowHeight = minRowHeight;
    }
}
