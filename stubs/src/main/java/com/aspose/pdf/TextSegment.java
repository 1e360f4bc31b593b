// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// a run of text with its own state inside a fragment.
package com.aspose.pdf;

public class TextSegment {

    String text = "";
    final TextState textState = new TextState();

    public TextState getTextState() {
        return textState;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }
}
