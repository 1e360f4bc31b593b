// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// opens TrueType fonts (checked with PDFBox's fontbox parser).
package com.aspose.pdf;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;

public final class FontRepository {

    private FontRepository() {
    }

    /**
     * @param stream the TrueType data
     * @param type   font file type; 0 is TrueType, the only one read here
     */
    public static Font openFont(InputStream stream, int type) throws IOException {
        if (stream == null) {
            throw new IOException("No font stream");
        }
        byte[] data = stream.readAllBytes();
        try (TrueTypeFont ttf = new TTFParser().parse(new ByteArrayInputStream(data))) {
            return new Font(data, ttf.getName());
        }
    }
}
