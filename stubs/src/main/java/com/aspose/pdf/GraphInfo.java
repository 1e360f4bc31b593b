// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// colour and width of one border line.
package com.aspose.pdf;

public class GraphInfo {

    Color color = Color.fromRgb(java.awt.Color.BLACK);
    float lineWidth;

    GraphInfo(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
