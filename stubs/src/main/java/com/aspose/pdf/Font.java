// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// a TrueType font read from a stream; Layout embeds it into the PDF with PDFBox.
package com.aspose.pdf;

public class Font implements Cloneable {

    final byte[] data;
    final String name;
    boolean embedded;
    boolean subset;

    Font(byte[] data, String name) {
        this.data = data;
        this.name = name;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public void setSubset(boolean subset) {
        this.subset = subset;
    }

    /** A copy sharing the font data (Layout embeds each font data once per document). */
    @Override
    public Font clone() {
        try {
            return (Font) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
