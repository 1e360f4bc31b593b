// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// finds the non-blank text fragments that the last layout drew on a page (inside the search rectangle, if one is set).
package com.aspose.pdf;

import java.util.List;

public class TextFragmentAbsorber {

    private final TextFragmentCollection textFragments = new TextFragmentCollection();
    private TextSearchOptions textSearchOptions;

    public void setTextSearchOptions(TextSearchOptions textSearchOptions) {
        this.textSearchOptions = textSearchOptions;
    }

    public TextFragmentCollection getTextFragments() {
        return textFragments;
    }

    public void visit(Page page) {
        collect(page, page.paragraphs.list);
    }

    private void collect(Page page, List<BaseParagraph> paragraphs) {
        for (BaseParagraph paragraph : paragraphs) {
            if (paragraph instanceof Table) {
                ((Table) paragraph).rows.list.forEach(row -> row.cells.list.forEach(cell -> collect(page, cell.paragraphs.list)));
            } else if (paragraph instanceof TextFragment) {
                TextFragment fragment = (TextFragment) paragraph;
                boolean inside = textSearchOptions == null || textSearchOptions.rectangle == null
                        || (fragment.drawnRect != null && fragment.drawnRect.intersects(textSearchOptions.rectangle));
                if (fragment.drawnOn == page && inside && !fragment.getText().isBlank()) {
                    textFragments.list.add(fragment);
                }
            }
        }
    }
}
