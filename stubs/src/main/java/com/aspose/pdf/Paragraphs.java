// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// the ordered paragraphs of a page, cell, header/footer or note.
package com.aspose.pdf;

import java.util.ArrayList;
import java.util.List;

public class Paragraphs {

    final List<BaseParagraph> list = new ArrayList<>();

    public void add(BaseParagraph paragraph) {
        list.add(paragraph);
    }
}
