// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// a page of the model: its paragraphs flow onto as many PDF pages as they need; each of those is announced to
// OnBeforePageGenerate first (with its number) and gets this page's header and footer unless the handler sets others.
package com.aspose.pdf;

public class Page {

    /** Called for every generated PDF page before it is drawn. */
    public interface BeforePageGenerate {
        void invoke(Page page);
    }

    public final BeforePageGenerateEvent OnBeforePageGenerate = new BeforePageGenerateEvent();
    final Paragraphs paragraphs = new Paragraphs();
    final AnnotationCollection annotations = new AnnotationCollection();
    HeaderFooter header;
    HeaderFooter footer;
    int number;

    Page(int number) {
        this.number = number;
    }

    public Paragraphs getParagraphs() {
        return paragraphs;
    }

    public AnnotationCollection getAnnotations() {
        return annotations;
    }

    /** The page number in the document (after a layout: of its first generated PDF page). */
    public int getNumber() {
        return number;
    }

    public void setHeader(HeaderFooter header) {
        this.header = header;
    }

    public void setFooter(HeaderFooter footer) {
        this.footer = footer;
    }
}
