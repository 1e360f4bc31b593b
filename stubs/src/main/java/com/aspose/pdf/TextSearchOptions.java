// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// limits a text search to a rectangle of the page.
package com.aspose.pdf;

public class TextSearchOptions {

    final Rectangle rectangle;

    public TextSearchOptions(Rectangle rectangle) {
        this.rectangle = rectangle;
    }
}
