/*
 * Creates the PDF document and its first page for a diagnostic report, sets equal margins on all
 * four sides, and registers both with the parent as the current document and page. Other part
 * generators then add their content there. cleanUp() releases the document once the report is
 * done.
 */
package com.valsato.beds.service.report.impl;

import com.aspose.pdf.Document;
import com.aspose.pdf.MarginInfo;
import com.aspose.pdf.Page;
import com.aspose.pdf.PageInfo;
import com.aspose.pdf.PdfSaveOptions;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;
import com.valsato.beds.report.impl.part.PartGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiagnosticDocumentGenerator implements PartGenerator<ServiceReportGeneratorData> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DiagnosticDocumentGenerator.class);

    private final AbstractReportGeneratorImpl parent;

    protected Document document;

    public DiagnosticDocumentGenerator(AbstractReportGeneratorImpl parent) {
        this.parent = parent;
    }

    @Override
    public void create() {
        document = parent.createDocument();
        Page page = parent.createPage(document);

        setPageMarginToDiagnosticReport();
        setDefaultFont("BoschSans-Regular");

        parent.setCurrentDocument(document);
        parent.setCurrentPage(page);
    }

    @Override
    public void cleanUp() {
        // The null check lets cleanUp run even when create() never did; the document is freed,
        // closed and disposed in that order.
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
        // The margins are changed on the document's page info, and the paragraphs are processed
        // after all four are set.
        PageInfo pageInfo = document.getPageInfo();
        MarginInfo marginPage = pageInfo.getMargin();

        marginPage.setLeft(35.9918);
        marginPage.setRight(35.9918);
        marginPage.setTop(35.9918);
        marginPage.setBottom(35.9918);

        document.processParagraphs();
    }

    private void setDefaultFont(String fontName) {
        PdfSaveOptions ops = new PdfSaveOptions();
        ops.setDefaultFontName(fontName);
    }
}
