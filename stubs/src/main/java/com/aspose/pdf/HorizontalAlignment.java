// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// horizontal alignment values (0 = not set).
package com.aspose.pdf;

public final class HorizontalAlignment {

    public static final int Left = 1;
    public static final int Center = 2;
    public static final int Right = 3;

    private HorizontalAlignment() {
    }
}
