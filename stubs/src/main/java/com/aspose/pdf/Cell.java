// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// a table cell: paragraphs, border, background, span, padding and alignment.
package com.aspose.pdf;

public class Cell {

    final Paragraphs paragraphs = new Paragraphs();
    BorderInfo border;
    Color backgroundColor;
    int colSpan = 1;
    int rowSpan = 1;
    /** Padding; null takes the table's default cell padding. */
    MarginInfo margin;
    int alignment;
    int verticalAlignment;
    boolean wordWrapped = true;

    public Paragraphs getParagraphs() {
        return paragraphs;
    }

    public BorderInfo getBorder() {
        return border;
    }

    public void setBorder(BorderInfo border) {
        this.border = border;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public void setMargin(MarginInfo margin) {
        this.margin = margin;
    }

    /** A {@link HorizontalAlignment} value. */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /** A {@link VerticalAlignment} value (2 = center). */
    public void setVerticalAlignment(int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public void setWordWrapped(boolean wordWrapped) {
        this.wordWrapped = wordWrapped;
    }
}
