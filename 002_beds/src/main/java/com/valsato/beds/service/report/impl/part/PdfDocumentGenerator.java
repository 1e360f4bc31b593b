/*
 * Document generator for service report data that reuses the base DocumentGenerator through the
 * parent. Both heading-title addition hooks are overridden with empty bodies, so this generator
 * adds nothing to the document heading title.
 */
package com.valsato.beds.service.report.impl.part;

import com.aspose.pdf.TextFragment;
import com.valsato.beds.bct.report.impl.part.DocumentGenerator;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;

public class PdfDocumentGenerator extends DocumentGenerator<ServiceReportGeneratorData>{

    public PdfDocumentGenerator(AbstractReportGeneratorImpl parent) {
        super(parent);
    }

    @Override
    protected void addDocumentHeadingTitleAddition(TextFragment wholeTitle) {

    }

    @Override
    protected void fillDocumentHeadingTitleAddition(ServiceReportGeneratorData data) {

    }
}
