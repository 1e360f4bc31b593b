// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// the tab positions of a fragment; Layout advances a tab character to the next of them.
package com.aspose.pdf;

import java.util.ArrayList;
import java.util.List;

public class TabStops {

    final List<TabStop> list = new ArrayList<>();

    public TabStop add(float position) {
        TabStop stop = new TabStop(position);
        list.add(stop);
        return stop;
    }

    public TabStop get_Item(int index) {
        return list.get(index);
    }
}
