// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// a page header or footer (drawn in the page's top or bottom margin, inset by its own margin).
package com.aspose.pdf;

public class HeaderFooter {

    final Paragraphs paragraphs = new Paragraphs();
    MarginInfo margin = new MarginInfo();

    public Paragraphs getParagraphs() {
        return paragraphs;
    }

    public void setMargin(MarginInfo margin) {
        this.margin = margin;
    }
}
