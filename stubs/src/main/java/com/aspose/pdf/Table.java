// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// a table: column widths in points ("127 95.75 ..."), rows, cell defaults and border. It breaks between rows at page ends.
package com.aspose.pdf;

public class Table extends BaseParagraph {

    final Rows rows = new Rows();
    String columnWidths;
    MarginInfo defaultCellPadding;
    BorderInfo defaultCellBorder;
    BorderInfo border;
    final TextState defaultCellTextState = new TextState();
    int broken;

    public Rows getRows() {
        return rows;
    }

    public TextState getDefaultCellTextState() {
        return defaultCellTextState;
    }

    public void setColumnWidths(String columnWidths) {
        this.columnWidths = columnWidths;
    }

    public void setDefaultCellPadding(MarginInfo defaultCellPadding) {
        this.defaultCellPadding = defaultCellPadding;
    }

    public void setDefaultCellBorder(BorderInfo defaultCellBorder) {
        this.defaultCellBorder = defaultCellBorder;
    }

    public void setBorder(BorderInfo border) {
        this.border = border;
    }

    /** How the table may break across pages; this stand-in always breaks between rows. */
    public void setBroken(int broken) {
        this.broken = broken;
    }
}
