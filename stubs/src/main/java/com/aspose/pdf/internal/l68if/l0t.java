// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// the iterator type AnnotationCollection.iterator() returns (its name is the one the callers import).
package com.aspose.pdf.internal.l68if;

import java.util.Iterator;

public class l0t {

    private final Iterator<?> iterator;

    public l0t(Iterator<?> iterator) {
        this.iterator = iterator;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public Object next() {
        return iterator.next();
    }
}
