package com.valsato.beds.gui.panels.diagnostictab.controller.pdfreport;

import com.valsato.beds.gui.service.guimanager.api.GuiManager;
import com.valsato.beds.report.ReportType;
import com.valsato.beds.report.api.ReportData;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.custom.CustomFileChooser;
import com.valsato.ebike.gui.DiagnosticTab;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.ebike.gui.testinterface.TestableJTabbedPane;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PdfServiceReportControllerDelegatorCommon {

    private static final Logger LOGGER = LoggerFactory.getLogger(PdfServiceReportControllerDelegatorCommon.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private static final char[] INVALID_CHARS = new char[]{'|', '\\', '?', '*', '<', '\"', ':', '>', '+', '[', ']', '/', ',', '.', '\u0000'};
    private static final int MAX_ENTRIES_SERVICE_HISTORY = 10;

    private final GuiManager guiManager;
    private final BikeIdentification bikeIdentification;
    private final DiagnosticTab diagnosticTab;
    private final TestableJTabbedPane diagnosticTabbedPane;
    private final CommunicationManager communicationManager;

    public PdfServiceReportControllerDelegatorCommon(
            GuiManager guiManager,
            TestableJTabbedPane diagnosticTabbedPane,
            DiagnosticTab diagnosticTab,
            BikeIdentification bikeIdentification,
            CommunicationManager communicationManager) {
        this.guiManager = guiManager;
        this.bikeIdentification = bikeIdentification;
        this.diagnosticTab = diagnosticTab;
        this.diagnosticTabbedPane = diagnosticTabbedPane;
        this.communicationManager = communicationManager;
    }

    String getServiceReportName(String bikeID, ReportType reportType, boolean isUserIbd) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        Date myDate = new Date();
        String dateString = fmt.format(myDate);
        String reportName = null;
        String parsedBikeId = "";

        // Parse the bike ID
        if (null != bikeID) {
            parsedBikeId = parseBikeID(bikeID);
        }

        if (isUserIbd) {
            if (ReportType.SERVICE == reportType) {
                reportName = dateString + "_Service_IBD_" + parsedBikeId + ".pdf";
            }
            if (ReportType.CUSTOMER == reportType || ReportType.CUSTOMER_BMS_ONLY == reportType) {
                reportName = dateString + "_Customer_IBD_" + parsedBikeId + ".pdf";
            }
        } else {
            if (ReportType.SERVICE == reportType) {
                reportName = dateString + "_" + parsedBikeId + ".pdf";
            }
            if (ReportType.CUSTOMER == reportType || ReportType.CUSTOMER_BMS_ONLY == reportType) {
                reportName = dateString + "_Customer_" + parsedBikeId + ".pdf";
            }
        }
        LOGGER.info("getServiceReportName(): Create report file name -> {}", reportName);
        return reportName;
    }
    
    /**
     * Replaces invalid character from original bike id string.
     * 
     * @param bikeID 
     *      the bike id  given by bike
     * @return 
     *      the bike id without invalid character.
     */
    private String parseBikeID(String bikeID) {
        // Replace invalid character from original bike id string.
        for (char invalidChar : INVALID_CHARS) {
            if(bikeID.contains(String.valueOf(invalidChar))) {
                bikeID = bikeID.replace(invalidChar , '_');
            }
        }
        // remove unexpected non displayed character  
        String noControlChar = bikeID.replaceAll("\\p{Cntrl}" , "_");
        return noControlChar.replaceAll( "[^\\p{Print}]" , "_" );
    }

    
    boolean showReportFileChooseDialog(ReportData<File> file, String defaultReportFileName) {
        LOGGER.trace("Open service report file choose dialog");
        JFileChooser fc = CustomFileChooser.getCustomFileChooser();
        File defaultFile = new File(defaultReportFileName);
        fc.setSelectedFile(defaultFile);
        FileNameExtensionFilter pdfFilter = new FileNameExtensionFilter("Portable Document Format (.pdf)", "pdf");
        fc.setFileFilter(pdfFilter);
        int returnVal = fc.showSaveDialog(diagnosticTabbedPane);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            file.setValue(fc.getSelectedFile());
            return true;
        } else {
            file.setValue(null);
            return false;
        }
    }

    boolean checkDataForReport() {
        if (!diagnosticTab.isSomeTableEmpty() && !hasAnTableNegativResponse()) {
            return true;
        }
        String message = BUNDLE.getString("EBikeReport.incompleteData.text");
        String title = BUNDLE.getString("EBikeReport.incompleteData.title");

        String[] dialogOptions = new String[]{BUNDLE.getString("JOptionPane.Yes"), BUNDLE.getString("JOptionPane.No")};
        int response = TestableJOptionPane.showOptionDialog(message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, dialogOptions,
                dialogOptions[1]);
        return (response == JOptionPane.YES_OPTION);
    }

    private boolean hasAnTableNegativResponse() {
        if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
            return false;
        }

        boolean duTableNegativResponse = bikeIdentification.isDuConnected() && diagnosticTab.getDuTab().hasDiagnosisTableNegativeResponse();
        boolean pp1TableNegativResponse = bikeIdentification.isBms1Connected() && diagnosticTab.getBms1Tab().hasDiagnosisTableNegativeResponse();
        boolean pp2TableNegativResponse = bikeIdentification.isBms2Connected() && diagnosticTab.getBms2Tab().hasDiagnosisTableNegativeResponse();
        boolean absTableNegativResponse = bikeIdentification.isAbsConnected() && diagnosticTab.getAbsTab().hasDiagnosisTableNegativeResponse();
        boolean eShiftTableNegativResponse = bikeIdentification.isEshiftConnected() && diagnosticTab.getEshiftTab().hasDiagnosisTableNegativeResponse();
        boolean bcsTableNegativResponse = bikeIdentification.isBcsConnected() && diagnosticTab.getBcsTab().hasDiagnosisTableNegativeResponse();

        LOGGER.debug("hasAnTableNegativResponse() --> DU='{}', BMS1='{}', BMS2='{}', ABS='{}', ESHIFT='{}', BCS='{}'",
                duTableNegativResponse, pp1TableNegativResponse, pp2TableNegativResponse,
                absTableNegativResponse, eShiftTableNegativResponse, bcsTableNegativResponse);

        return duTableNegativResponse || pp1TableNegativResponse || pp2TableNegativResponse
                || absTableNegativResponse || eShiftTableNegativResponse || bcsTableNegativResponse;
    }

    String getGlobalProperty(String key) {
        try {
            return SettingsProxy.getInstance()
                    .getGlobalSettings()
                    .getProperty(key);
        } catch (ConfigurationNotFoundException e) {
            LOGGER.error("Failed to read global settings property {}", key, e);
            return "";
        }
    }

    List<String> readServiceIntervalDataForReport() throws ConfigurationNotFoundException {
        List<String> serviceData = new ArrayList<>();
        if (bikeIdentification.isDuConnected()) {
            String unitDistance = SettingsProxy.getInstance().getGlobalSettings().getProperty("unit_distance");
            boolean convertOdometerToMiles = "1".equalsIgnoreCase(unitDistance);

            for (int index = 0; index < MAX_ENTRIES_SERVICE_HISTORY; index++) {
                readServiceIntervallData(serviceData, convertOdometerToMiles, index);
            }
        }
        return serviceData;
    }

    private void readServiceIntervallData(List<String> serviceData, boolean convertOdometerToMiles, int index) {
        ComplexResponse response = communicationManager.getDuCom().readServiceHistoryByIndex(String.valueOf(index));
        try {
            if (response.isPositive() && !StringUtils.equals(response.getParameterByName("date").getValue(), "2000-00-00")) {
                serviceData.add(response.getParameterByName("date").getValue());
                if (convertOdometerToMiles) {
                    serviceData.add(String.format("%.1f mi", ConverterUtil.kilometerToMileWithoutRounding(Double.parseDouble(response.getParameterByName("odometer").getValue()) / 1000)));
                } else {
                    serviceData.add(String.format("%.1f km", Double.parseDouble(response.getParameterByName("odometer").getValue()) / 1000));
                }
            }
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("Error reading and parsing service interval data", ex);
        }
    }
}
