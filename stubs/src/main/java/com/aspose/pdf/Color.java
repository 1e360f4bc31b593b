// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// a colour (kept as java.awt.Color).
package com.aspose.pdf;

public final class Color {

    final java.awt.Color awt;

    private Color(java.awt.Color awt) {
        this.awt = awt;
    }

    public static Color fromArgb(int red, int green, int blue) {
        return new Color(new java.awt.Color(red, green, blue));
    }

    public static Color fromRgb(java.awt.Color color) {
        return new Color(color);
    }

    public static Color getRed() {
        return new Color(java.awt.Color.RED);
    }
}
