// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// the pages of a document.
package com.aspose.pdf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PageCollection implements Iterable<Page> {

    final List<Page> list = new ArrayList<>();

    public Page add() {
        Page page = new Page(list.size() + 1);
        list.add(page);
        return page;
    }

    @Override
    public Iterator<Page> iterator() {
        return list.iterator();
    }
}
