// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// options of Document.convert.
package com.aspose.pdf;

import java.io.OutputStream;

public class PdfFormatConversionOptions {

    final int format;
    OutputStream logStream;
    boolean lowMemoryMode;
    boolean optimizeFileSize;
    int transparencyAction;

    public PdfFormatConversionOptions(int format) {
        this.format = format;
    }

    public void setLogStream(OutputStream logStream) {
        this.logStream = logStream;
    }

    public void setLowMemoryMode(boolean lowMemoryMode) {
        this.lowMemoryMode = lowMemoryMode;
    }

    public void setOptimizeFileSize(boolean optimizeFileSize) {
        this.optimizeFileSize = optimizeFileSize;
    }

    public void setTransparencyAction(int transparencyAction) {
        this.transparencyAction = transparencyAction;
    }
}
