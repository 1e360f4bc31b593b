// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// the text state of a whole fragment (the fallback of its segments).
package com.aspose.pdf;

public class TextFragmentState extends TextState {
}
