// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// save options (the default font name for text without a font).
package com.aspose.pdf;

public class PdfSaveOptions {

    String defaultFontName;

    public void setDefaultFontName(String defaultFontName) {
        this.defaultFontName = defaultFontName;
    }
}
