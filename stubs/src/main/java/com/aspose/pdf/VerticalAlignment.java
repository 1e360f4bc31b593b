// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// vertical alignment values (0 = not set, 2 = center).
package com.aspose.pdf;

public final class VerticalAlignment {

    public static final int Top = 1;
    public static final int Bottom = 3;

    private VerticalAlignment() {
    }
}
