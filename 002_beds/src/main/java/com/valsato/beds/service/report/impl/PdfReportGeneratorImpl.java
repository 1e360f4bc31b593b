/*
 * Sets up a PDF report generator over a fresh Report and hands out the part generators that build
 * its sections. Each factory method passes this instance to the part, which then uses it for the
 * current page, table helpers, fonts and bundle text. createTestDocument runs a one-page document
 * through a full create, save and release cycle into a temporary file, then deletes the file,
 * keeping nothing.
 */
package com.valsato.beds.service.report.impl;

import com.aspose.pdf.Document;
import com.aspose.pdf.Page;
import com.aspose.pdf.TextFragment;
import com.valsato.beds.report.ReportType;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;
import com.valsato.beds.report.impl.FontProvider;
import com.valsato.beds.report.impl.ImageLoader;
import com.valsato.beds.report.impl.Report;
import com.valsato.beds.report.impl.part.PartGenerator;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("rawtypes")
public class PdfReportGeneratorImpl extends AbstractReportGeneratorImpl<ServiceReportGeneratorData, Report> {

    private static final Logger LOGGER = LoggerFactory.getLogger(PdfReportGeneratorImpl.class);

    public PdfReportGeneratorImpl(FontProvider fontProvider,
        ImageLoader imageLoader,
        ReportType reportType) {

        // Each generator gets a Report of its own, created here.
        super(fontProvider, imageLoader, reportType, new Report());
    }

    /**
     * An IOException is logged and swallowed; any other exception leaves the method after the
     * finally block has run.
     */
    public void createTestDocument() {
        Document document = null;
        File tempFile = null;
        try {
            tempFile = File.createTempFile("report", "warmUp");
            document = new Document();
            Page page = document.getPages().add();
            TextFragment textFragment = new TextFragment("test");
            page.getParagraphs().add(textFragment);
            document.save(tempFile.getAbsolutePath());
            document.freeMemory();
            document.dispose();
            document.close();
        } catch (IOException e) {
            LOGGER.error("Failed to create test report", e);
        } finally {
            // This runs whether or not the save succeeded. deleteQuietly accepts a null file,
            // which is the case when createTempFile itself failed. The document is closed again
            // here in case an exception skipped the close above.
            FileUtils.deleteQuietly(tempFile);
            if (document != null) {
                document.close();
            }
        }
    }
    
    /**
     * Every factory below returns a new part object on each call, built with this generator so the
     * part can reach its page, table and text helpers.
     */
    public PartGenerator<ServiceReportGeneratorData> eBikeTableGenerator() {
        return new EBikeTableGenerator(this);
    }

    public PartGenerator<ServiceReportGeneratorData> componentTableGenerator() {
        return new ComponentTableGenerator(this);
    }

    public PartGenerator<ServiceReportGeneratorData> serviceProtocolListGenerator() {
        return new ServiceProtocolListGenerator(this);
    }
    public PartGenerator<ServiceReportGeneratorData> statisticsTableGenerator() {
       return new StatisticsTableGenerator(this);
    }
    
    public PartGenerator<ServiceReportGeneratorData> settingsTableGenerator() {
       return new SettingsTableGenerator(this);
    }
    public PartGenerator<ServiceReportGeneratorData> udamChartTableGenerator() {
       return new UdamChartTableGenerator(this);
    }

    public PartGenerator<ServiceReportGeneratorData> energyUsedTableGenerator() {
        return new EnergyUsedTableGenerator(this);
     }
     public PartGenerator<ServiceReportGeneratorData> errorTableGenerator() {
        return new ErrorTableGenerator(this);
     }
    
    public PartGenerator<ServiceReportGeneratorData> serviceTableGenerator() {
        return new ServiceTableGenerator(this);
    }
    public PartGenerator<ServiceReportGeneratorData> serviceIntervalTable() {
       return new ServiceIntervalTableGenerator(this);
    }
    public PartGenerator<ServiceReportGeneratorData> absStatisticTableGenerator() {
       return new AbsStatisticsTableGenerator(this);
    }

}
