// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// a tab position in points.
package com.aspose.pdf;

public class TabStop {

    final float position;

    TabStop(float position) {
        this.position = position;
    }

    public float getPosition() {
        return position;
    }
}
