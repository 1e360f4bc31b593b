// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// font style values.
package com.aspose.pdf;

public final class FontStyles {

    public static final int Regular = 0;
    public static final int Bold = 1;

    private FontStyles() {
    }
}
