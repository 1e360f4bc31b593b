/*
 * Builds the document for the PDF service report on top of the shared document generator. Both
 * heading-title hooks are left empty, so nothing is added to the document heading's title.
 */
package com.valsato.beds.service.report.impl;

import com.aspose.pdf.TextFragment;
import com.valsato.beds.bct.report.impl.part.DocumentGenerator;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;

public class PdfDocumentGenerator extends DocumentGenerator<ServiceReportGeneratorData> {

    public PdfDocumentGenerator(AbstractReportGeneratorImpl parent) {
        super(parent);
    }

    @Override
    protected void fillDocumentHeadingTitleAddition(ServiceReportGeneratorData data) {
        // nothing to do
    }

    @Override
    protected void addDocumentHeadingTitleAddition(TextFragment wholeTitle) {
        // nothing to do
    }

}
