// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// the segments of a fragment.
package com.aspose.pdf;

import java.util.ArrayList;
import java.util.List;

public class TextSegmentCollection {

    final List<TextSegment> list = new ArrayList<>();

    public void add(TextSegment segment) {
        list.add(segment);
    }
}
