// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// a paragraph of text made of segments, with optional foot or end note. Layout records where it was drawn.
package com.aspose.pdf;

public class TextFragment extends BaseParagraph {

    final TextFragmentState textState = new TextFragmentState();
    final TextSegmentCollection segments = new TextSegmentCollection();
    TabStops tabStops;
    Note footNote;
    Note endNote;
    /** Where the last layout drew this fragment (null before), and on which page of the model. */
    Rectangle drawnRect;
    Page drawnOn;

    public TextFragment() {
    }

    public TextFragment(String text) {
        setText(text);
    }

    public TextFragment(TabStops tabStops) {
        this.tabStops = tabStops;
    }

    public TextFragmentState getTextState() {
        return textState;
    }

    public TextSegmentCollection getSegments() {
        return segments;
    }

    public String getText() {
        StringBuilder text = new StringBuilder();
        segments.list.forEach(segment -> text.append(segment.text));
        return text.toString();
    }

    /** Replaces all segments by one that takes the fragment's text state. */
    public void setText(String text) {
        segments.list.clear();
        TextSegment segment = new TextSegment();
        segment.setText(text);
        segments.add(segment);
    }

    public void setFootNote(Note footNote) {
        this.footNote = footNote;
    }

    public void setEndNote(Note endNote) {
        this.endNote = endNote;
    }
}
