// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// border side flags (see BorderInfo: 1 left, 2 top, 4 right, 8 bottom).
package com.aspose.pdf;

public final class BorderSide {

    public static final int None = 0;

    private BorderSide() {
    }
}
