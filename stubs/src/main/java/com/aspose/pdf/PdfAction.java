// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// an action of a link.
package com.aspose.pdf;

public abstract class PdfAction {
}
