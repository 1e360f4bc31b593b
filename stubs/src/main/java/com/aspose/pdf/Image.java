// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// an image (PNG/JPEG bytes) placed in the flow.
package com.aspose.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Image extends BaseParagraph {

    byte[] data;
    double fixWidth;
    double fixHeight;
    double imageScale = 1;

    public void setFile(String file) {
        try {
            data = Files.readAllBytes(Paths.get(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The stream is read at once (callers close it right after). */
    public void setImageStream(InputStream stream) {
        try {
            data = stream.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void setFixWidth(double fixWidth) {
        this.fixWidth = fixWidth;
    }

    public void setFixHeight(double fixHeight) {
        this.fixHeight = fixHeight;
    }

    public void setImageScale(double imageScale) {
        this.imageScale = imageScale;
    }
}
