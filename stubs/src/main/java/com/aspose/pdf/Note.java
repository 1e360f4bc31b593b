// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// a foot or end note: its mark (text) and its paragraphs.
package com.aspose.pdf;

public class Note {

    final Paragraphs paragraphs = new Paragraphs();
    String text = "";

    public Paragraphs getParagraphs() {
        return paragraphs;
    }

    /** The mark shown at the referencing fragment and before the note. */
    public void setText(String text) {
        this.text = text == null ? "" : text;
    }
}
