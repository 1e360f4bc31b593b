/*
 * Builds the diagnostic report's PDF document and first page through the parent report generator,
 * applies fixed page margins, and hands both to the parent as its current document and page.
 * create() must run before cleanUp() does any work. cleanUp() releases the document only after the
 * field has been set, calling freeMemory, close and dispose in that order.
 */
package com.valsato.beds.service.report.impl.part;

import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;
import com.valsato.beds.report.impl.part.PartGenerator;

/**
 * DiagnosticDocumentGenerator creates Diagnostic report (Document + Page)
 * in the Aspose API and sets the necessary properties.
 * After create():
 *   - this.document != null
 *   - AbstractReportGeneratorImpl <parent>
 *     - <currentDocument> is this.document
 *     - <currentPage> is the created page
 */
public class DiagnosticDocumentGenerator implements PartGenerator<ServiceReportGeneratorData> {

    private static final org.slf4j.Logger LOGGER =
            org.slf4j.LoggerFactory.getLogger(DiagnosticDocumentGenerator.class);

    private final AbstractReportGeneratorImpl parent;

    protected com.aspose.pdf.Document document;

    public DiagnosticDocumentGenerator(AbstractReportGeneratorImpl parent) {
        this.parent = parent;
    }

    @Override
    public void create() {
        // Assigned to the field first because the margin helper below reads the document from this
        // field.
        document = parent.createDocument();
        com.aspose.pdf.Page page = parent.createPage(document);

        // specific settings for this particular document
        setPageMarginToDiagnosticReport();
        setDefaultFont("BoschSans-Regular");

        // Registered with the parent only after the page and settings are done, so the parent's
        // current document is already configured when it is set.
        parent.setCurrentDocument(document);
        parent.setCurrentPage(page);
    }

    @Override
    public void cleanUp() {
        // The field is null until create() runs, so calling cleanUp() before create() does
        // nothing.
        if (document != null) {
            LOGGER.debug("freeMemory...");
            document.freeMemory();
            LOGGER.debug("close...");
            document.close();
            LOGGER.debug("dispose...");
            document.dispose();
        }
    }

    private void setPageMarginToDiagnosticReport() {
        com.aspose.pdf.PageInfo pageInfo = document.getPageInfo();
        com.aspose.pdf.MarginInfo marginPage = pageInfo.getMargin();
        marginPage.setLeft(35.9918);
        marginPage.setRight(35.9918);
        marginPage.setTop(35.9918);
        marginPage.setBottom(35.9918);

        document.processParagraphs();
    }

    private void setDefaultFont(String fontName) {
        com.aspose.pdf.PdfSaveOptions ops = new com.aspose.pdf.PdfSaveOptions();
        ops.setDefaultFontName(fontName);
    }
}
