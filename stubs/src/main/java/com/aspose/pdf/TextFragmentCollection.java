// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// text fragments found by a TextFragmentAbsorber.
package com.aspose.pdf;

import java.util.ArrayList;
import java.util.List;

public class TextFragmentCollection {

    final List<TextFragment> list = new ArrayList<>();

    public int size() {
        return list.size();
    }
}
