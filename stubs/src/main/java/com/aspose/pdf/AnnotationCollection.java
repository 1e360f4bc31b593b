// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// the annotations of a page.
package com.aspose.pdf;

import com.aspose.pdf.internal.l68if.l0t;

import java.util.ArrayList;
import java.util.List;

public class AnnotationCollection {

    final List<Annotation> list = new ArrayList<>();

    public l0t iterator() {
        return new l0t(list.iterator());
    }

    public void delete(Annotation annotation) {
        list.remove(annotation);
    }
}
