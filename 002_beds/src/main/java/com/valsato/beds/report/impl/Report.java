/*
 * Mutable holder for one PDF report: the Aspose document, the page currently written to, and the
 * creation date-time kept as preformatted text. It has no logic beyond plain getters and setters.
 */
package com.valsato.beds.report.impl;

import com.aspose.pdf.Document;
import com.aspose.pdf.Page;

public class Report {

    private Document pdfDocument;

    private Page pdfPage;

    private String reportCreationDateTime;

    public Document getPdfDocument() {
        return pdfDocument;
    }

    public void setPdfDocument(Document pdfDocument) {
        this.pdfDocument = pdfDocument;
    }

    public Page getPdfPage() {
        return pdfPage;
    }

    public void setPdfPage(Page pdfPage) {
        this.pdfPage = pdfPage;
    }

    public String getReportCreationDateTime() {
        return reportCreationDateTime;
    }

    public void setReportCreationDateTime(String reportCreationDateTime) {
        this.reportCreationDateTime = reportCreationDateTime;
    }

}
