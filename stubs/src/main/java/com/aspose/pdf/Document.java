// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// the document model (pages, page info, form); save() lays it out and writes a real PDF with Apache PDFBox.
// There is no licence: isLicensed() is always false.
package com.aspose.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PageLayout;

public class Document {

    private final PageInfo pageInfo = new PageInfo();
    private final PageCollection pages = new PageCollection();
    private final Form form = new Form();
    private int pageLayout;

    public static boolean isLicensed() {
        return false;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public PageCollection getPages() {
        return pages;
    }

    public Form getForm() {
        return form;
    }

    /** 1 single page, 2 one column, 3/4 two columns left/right, 5/6 two pages left/right; 0 viewer default. */
    public void setPageLayout(int pageLayout) {
        this.pageLayout = pageLayout;
    }

    /** No format conversion is done here: says so in the options' log and returns false. */
    public boolean convert(PdfFormatConversionOptions options) {
        if (options.logStream != null) {
            try {
                OutputStream log = options.logStream;
                log.write(("Conversion to format " + options.format + " not supported, document left as is\n")
                        .getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return false;
    }

    /** PDFBox writes compact files already; nothing more to do. */
    public void optimize() {
    }

    /** Lays the paragraphs out (into a scratch PDF) so that text positions are known. */
    public void processParagraphs() {
        try (PDDocument scratch = new PDDocument()) {
            new Layout(this, scratch).run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save(String path) {
        try (PDDocument pdf = new PDDocument()) {
            new Layout(this, pdf).run();
            if (pageLayout > 0 && pageLayout <= PageLayout.values().length) {
                pdf.getDocumentCatalog().setPageLayout(PageLayout.values()[pageLayout - 1]);
            }
            pdf.save(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The model holds no native resources: these only drop the recorded layout positions. */
    public void freeMemory() {
        for (Page page : pages) {
            Layout.forget(page.paragraphs);
        }
    }

    public void close() {
        freeMemory();
    }

    public void dispose() {
        freeMemory();
    }
}
