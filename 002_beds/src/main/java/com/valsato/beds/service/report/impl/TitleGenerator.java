/*
 * Writes the report's title block onto the page captured in create(): a title line, the current
 * date and time, the tool name with its display version, an optional customer number line, and a
 * spacer before the following parts. Each line is a new text fragment from the parent, appended to
 * the page's paragraphs in that order. create() must therefore run before fill().
 */
package com.valsato.beds.service.report.impl;

import com.aspose.pdf.Page;
import com.aspose.pdf.TextFragment;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.part.PartGenerator;
import com.valsato.dart2.bosch.service.internationalization.I18NDateTimesFormats;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * generates the title header
 *
 */
public class TitleGenerator implements PartGenerator<ServiceReportGeneratorData> {
    // static fields
    private static final float LINE_SPACE_SERVICE_TITLE = 8;

    // objects
    private final DiagnosticReportGeneratorImpl parent;

    /**
     * Captured when create() runs; fill() writes to this page even if the parent's current page
     * has changed since.
     */
    private Page page;

    /**
     *
     * @param parent
     */
    TitleGenerator(final DiagnosticReportGeneratorImpl parent) {
        this.parent = parent;
    }

    @Override
    public void create() {
        page = parent.getCurrentPage();
    }

    @Override
    public void fill(final ServiceReportGeneratorData data) {
        TextFragment frag;
        // title
        frag = parent.createTextFragment(true, 15, true, true, LINE_SPACE_SERVICE_TITLE);
        frag.setText(data.getBundle().getString("RTFFileGeneratorUtil.Report.title"));
        page.getParagraphs().add(frag);

        // date & time
        frag = parent.createTextFragment(true, 13, true, true, LINE_SPACE_SERVICE_TITLE);

        // One instant feeds both parts. The date uses the current default locale, while the time
        // uses the locale carried by the report data.
        final Date date = new Date();
        final String day = I18NDateTimesFormats.formatDateByCurrentLocale(date);
        final String time = I18NDateTimesFormats.formatTimeByLocale(date, data.getLocale());
        frag.setText(day + " " + time);
        page.getParagraphs().add(frag);

        // powered by tool
        frag = parent.createTextFragment(true, 13, true, true, LINE_SPACE_SERVICE_TITLE);
        frag.setText(data.getBundle().getString("Bosch.diagnostic.tool") + " " + data.getBundle().getString("EBikeApplication.frame.VERSION")
                + ": " + data.getDisplayVersion());
        page.getParagraphs().add(frag);

        // Skipped when the customer number is null, empty or only whitespace.
        if (StringUtils.isNotBlank(data.getCustomerNumber())){
            // customerNumber
            final String text = data.getBundle().getString("EBikeSettingsTab.customData.lblCustomerNumber")
                    + " " + data.getCustomerNumber();
            frag = parent.createTextFragment(true, 13, true, true, LINE_SPACE_SERVICE_TITLE);
            frag.setText(text);
            page.getParagraphs().add(frag);
        }

        // single line spacing between title/logo and the major parts
        frag = parent.createTextFragment(false, 5, false, false, 0.5f);
        // The fragment holds only a line break, so its own settings alone decide the height of the
        // gap.
        frag.setText("\r\n");
        page.getParagraphs().add(frag);
    }
}
