// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// the look of an annotation (its border colour).
package com.aspose.pdf;

public class Characteristics {

    Color border;

    public void setBorder(Color border) {
        this.border = border;
    }
}
