/*
 * Gathers the content of a PDF service or customer report from the diagnostic tab's tables, the
 * bike identification, live DU and BMS reads and the global settings. setUpReportDto is the entry
 * point: it fills one ServiceReportDto part by part, and after each part it calls the matching
 * ReportFactory setter to copy that part into the generator data. In BCT GUI mode the BMS1 link is
 * moved to an extended session with security access before any reads and back to the default
 * session at the end. Settings lookups and the service history read go through the shared common
 * delegator.
 */
package com.valsato.beds.gui.panels.diagnostictab.controller.pdfreport;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.DuServiceParameter;
import com.valsato.beds.gui.service.guimanager.api.GuiManager;
import com.valsato.beds.report.ReportFactory;
import com.valsato.beds.report.ReportType;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.report.api.dto.JTableToDtoConverterImpl;
import com.valsato.beds.service.report.impl.ServiceReportDto;
import com.valsato.beds.service.report.impl.StandardErrorCodeFilterImpl;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.gui.DiagnosticTab;
import com.valsato.ebike.utils.ConfigUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PdfServiceReportControllerDelegatorData {

    private static final Logger LOGGER = LoggerFactory.getLogger(PdfServiceReportControllerDelegatorData.class);

    /**
     * Shared helper: its getGlobalProperty returns an empty string when the global settings cannot
     * be read, and it reads the DU service history for the report.
     */
    private final PdfServiceReportControllerDelegatorCommon delegatorCommon;
    private final BikeIdentification bikeIdentification;
    private final DiagnosticTab diagnosticTab;
    private final CommunicationManager communicationManager;
    private final GuiManager guiManager;
    private final ServiceParameterDatapool serviceParameterDatapool;
    private final ConfigurationManager configurationManager;

    public PdfServiceReportControllerDelegatorData(PdfServiceReportControllerDelegatorCommon delegatorCommon,
            BikeIdentification bikeIdentification, DiagnosticTab diagnosticTab,
            CommunicationManager communicationManager,
            GuiManager guiManager,
            ServiceParameterDatapool serviceParameterDatapool,
            ConfigurationManager configurationManager) {
        this.delegatorCommon = delegatorCommon;
        this.bikeIdentification = bikeIdentification;
        this.diagnosticTab = diagnosticTab;
        this.communicationManager = communicationManager;
        this.guiManager = guiManager;
        this.serviceParameterDatapool = serviceParameterDatapool;
        this.configurationManager = configurationManager;
    }

    /**
     * Each add step is followed by the ReportFactory call for the same part of the dto. Keep each
     * pair in that order when moving steps, so a copy never runs before its part is filled.
     */
    void setUpReportDto(ServiceReportGeneratorData data, ReportType reportType, UserLevel userLevel) {
        // The user level given here is the one used for BMS1 security access. The session opened
        // here is closed again by the startDefaultSession call at the end of this method.
        if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
            communicationManager.getBms1Com().executeExtendedSessionAndSecurityAccess(userLevel);
        }

        ServiceReportDto dto = new ServiceReportDto(new JTableToDtoConverterImpl());

        addGeneralValues(dto, reportType);
        
        ReportFactory.setGeneralValuesFromDto(data, dto);
        
        LOGGER.trace("Read data: setGeneralValuesFromDto");
        
        addServiceGeneralValues(dto, reportType);
        
        ReportFactory.setServiceGeneralValuesFromDto(data, dto);
        
        LOGGER.trace("Read data: setServiceGeneralValuesFromDto");
        
        // The identification object is passed through as is; no reads are made for this step.
        dto.setBikeIdentification(bikeIdentification);
        
        ReportFactory.setBikeIdentificationFromDto(data, dto);
        
        LOGGER.trace("Read data: setBikeIdentificationFromDto");
        
        addTableValues(dto, reportType);
        
        ReportFactory.setTableValuesFromDto(data, dto);
       
        LOGGER.trace("Read data: setTableValuesFromDto");
        
        addServiceIntervalDueDateValues(dto);
        
        ReportFactory.setServiceIntervalDueDateFromDto(data, dto);
        
        LOGGER.trace("Read data: setServiceIntervalDueDateFromDto");
        
        addNominalEnergyValue(dto, reportType);
        
        ReportFactory.setNominalEnergyFromDto(data, dto);
        
        LOGGER.trace("Read data: setNominalEnergyFromDto");
           
        addEmtbValue(dto);
        
        ReportFactory.setEmbtFlagFromDto(data, dto);
        
        LOGGER.trace("Read data: setEmbtFlagFromDto");
        
        dto.setVisibilityServiceConfiguration(isServiceConfigurationValid());
        
        ReportFactory.setVisibilityServiceConfigurationFromDto(data, dto);
        
        addServiceIntervallValue(dto);
        
        ReportFactory.setServiceIntervallDataFromDto(data, dto);
        
        LOGGER.trace("Read data: setServiceIntervallDataFromDto");

        if (guiManager.isGuiInMode(GuiManager.GuiMode.BCT)) {
            communicationManager.getBms1Com().startDefaultSession(false);
        }
    }
    
    /**
     * Locale, display version, data path and customer number are set for every report type.
     * Company and contact fields are added only for CUSTOMER and CUSTOMER_BMS_ONLY. A settings
     * read failure leaves a field as an empty string rather than stopping the report.
     */
    private void addGeneralValues(ServiceReportDto dto, ReportType reportType) {
       dto.setLocale(I18NUtil.getLocale())
        .setDisplayVersion(ConfigUtil.getDisplayVersion())
        .setDataPath(SettingsProxy.getInstance().getDataPath())
        .setCustomerNumber(delegatorCommon.getGlobalProperty("settings_userdata_customerNumber"));
        if(isCustomerReport(reportType)){
            dto.setCompanyName(delegatorCommon.getGlobalProperty("settings_userdata_companyName"))
                .setCustomerEmail(delegatorCommon.getGlobalProperty("settings_userdata_customerEMail"))
                .setCustomerAddress(delegatorCommon.getGlobalProperty("settings_userdata_customerAddress"))
                .setCustomerPhoneNumber(delegatorCommon.getGlobalProperty("settings_userdata_customerPhoneNumber"))
                .setCustomerWebSite(delegatorCommon.getGlobalProperty("settings_userdata_customerWebsite"));
        }
    }

    /**
     * The error code filter is always set. For CUSTOMER_BMS_ONLY, the distance unit, the UDAM
     * chart and the assist mode pie chart are never set. The UDAM chart comes from index 1 of the
     * HMI panel array, so that array needs at least two panels.
     */
    private  void addServiceGeneralValues(ServiceReportDto dto, ReportType reportType){
        dto.setErrorCodeFilter(new StandardErrorCodeFilterImpl());
        if(reportType != ReportType.CUSTOMER_BMS_ONLY) {
        dto.setUnitDistance(delegatorCommon.getGlobalProperty("unit_distance"))
                .setUdamChart(diagnosticTab.getHmiTab().getUdamPanel()[1].getChart())
                .setPieChartAssistModes(diagnosticTab.getDuTab().getPnlStatisticsData().getChartForServiceReport());
        }
    }
        
    /**
     * CUSTOMER_BMS_ONLY reports get only the BMS1 diagnosis and error code tables. Every other
     * type gets the tables of all tabs whether or not the component is connected. The BBP2 entries
     * are fed from the BMS2 tab, and no error code table is added for the eShift tab.
     */
    private void addTableValues(ServiceReportDto dto, ReportType reportType){
        if(reportType == ReportType.CUSTOMER_BMS_ONLY) {
            dto.addBMSDiagnosis(diagnosticTab.getBms1Tab().getDiagnosisTable())
                    .addBMSErrorCode(diagnosticTab.getBms1Tab().getErrorCodeTable());
        } else {
            dto.addDUDiagnosis(diagnosticTab.getDuTab().getDiagnosisTable())
                    .addHMIDiagnosis(diagnosticTab.getHmiTab().getDiagnosisTable())
                    .addBMSDiagnosis(diagnosticTab.getBms1Tab().getDiagnosisTable())
                    .addBCTDiagnosis(diagnosticTab.getBctTab().getDiagnosisTable())
                    .addBCSDiagnosis(diagnosticTab.getBcsTab().getDiagnosisTable())
                    .addBBP2Diagnosis(diagnosticTab.getBms2Tab().getDiagnosisTable())
                    .addAbsDiagnosis(diagnosticTab.getAbsTab().getDiagnosisTable())
                    .addEshift(diagnosticTab.getEshiftTab().getDiagnosisTable())
                    .addDUErrorCode(diagnosticTab.getDuTab().getErrorCodeTable())
                    .addHMIErrorCode(diagnosticTab.getHmiTab().getErrorCodeTable())
                    .addBMSErrorCode(diagnosticTab.getBms1Tab().getErrorCodeTable())
                    .addBBP2ErrorCode(diagnosticTab.getBms2Tab().getErrorCodeTable())
                    .addBCTErrorCode(diagnosticTab.getBctTab().getErrorCodeTable())
                    .addBCSErrorCode(diagnosticTab.getBcsTab().getErrorCodeTable())
                    .addAbsErrorCode(diagnosticTab.getAbsTab().getErrorCodeTable());
        }
    }
    
    private void addServiceIntervalDueDateValues(ServiceReportDto dto){
        // Slot 0 holds the due date and slot 1 the odometer. They stay empty when no DU is
        // connected or the response is negative.
        String[] serviceIntervalDueData = {"", ""};
        if (bikeIdentification.isDuConnected()) {
            ComplexResponse response = communicationManager.getDuCom().readServiceIntervalDueData();
            if (response.isPositive()) {
                // The date is stored before the odometer is read. If reading the odometer
                // parameter fails, the date is kept and the odometer slot stays empty; if the date
                // fails, both stay empty.
                try {
                    serviceIntervalDueData[0] = response.getParameterByName("date").getValue();
                    serviceIntervalDueData[1] = response.getParameterByName("odometer").getValue();
                } catch (ComplexResponse.DataAccessException ex) {
                    LOGGER.error("Error reading and parsing service interval due data from ComplexResponse", ex);
                }
            } else {
                LOGGER.error("Negative response reading service interval due data");
            }
        }
        dto.setServiceIntervalDueDate(serviceIntervalDueData);
    }
    
    /**
     * Non-customer reports get an empty list. Customer reports get one BMS1 entry, plus a second
     * one only when BMS2 is connected. For example, a customer report with BMS2 connected and a
     * negative BMS2 reply gives two entries: the BMS1 value, then "".
     */
    private void addNominalEnergyValue(ServiceReportDto dto, ReportType reportType){
        List<String> nominalEnergyResponse = new ArrayList<>();
        if (isCustomerReport(reportType)) {
            ComplexResponse readNominalEnergy = communicationManager.getBms1Com().readNominalEnergy();
            nominalEnergyResponse.add(readNominalEnergy.isPositive() ? readNominalEnergy.toString() : "");
            if (bikeIdentification.isBms2Connected()) {
                ComplexResponse readNominalEnergyBms2 = communicationManager.getBms2Com().readNominalEnergy();
                nominalEnergyResponse.add(readNominalEnergyBms2.isPositive() ? readNominalEnergyBms2.toString() : "");
            }
        }
        dto.setNominalEnergyValues(nominalEnergyResponse);
    }
    
    /**
     * The flag is true only outside BCT mode, with the DU in its application and the system type
     * VICTOR. In that case the configured eMTB parameter must also read "TRUE", compared without
     * regard to case. In all other cases it stays false.
     */
    private void addEmtbValue(ServiceReportDto dto){
        boolean emtbFlag = false;
        boolean isVictorBoschBikeConnected =
                !guiManager.isGuiInMode(GuiManager.GuiMode.BCT)
                && bikeIdentification.getDuIdentification().isApplication()
                && bikeIdentification.getSystemType() == Constants.SystemType.VICTOR;
        if (isVictorBoschBikeConnected) {
            // A non-positive cached value is reset first, so the following getServiceParameter
            // call does not reuse that failed result.
            if (!serviceParameterDatapool
                    .getServiceParameter(DuServiceParameter.EMTB_MODE_CONFIGURED)
                    .isPositive()) {
                serviceParameterDatapool.resetServiceParameterCache(DuServiceParameter.EMTB_MODE_CONFIGURED);
            }
            emtbFlag = StringUtils.equalsIgnoreCase(
                    serviceParameterDatapool.getServiceParameter(DuServiceParameter.EMTB_MODE_CONFIGURED).toString(),
                    "TRUE");
        }
        dto.setEmbtFlag(emtbFlag);
    }
    
    /**
     * The version starts as the one the DU reports. When a container is loaded and gives a
     * non-blank version for the connected DU, that version replaces it.
     */
    private boolean isServiceConfigurationValid() {

        String duVersion = bikeIdentification.getDuIdentification().getSwVersion();

        if (configurationManager.isContainerLoaded()) {
            final String cffVersion = configurationManager.getContainerConfiguration()
                    .getContainerController()
                    .getBoschContainerCommonInterface()
                    .getSwVersionConnectedDu(
                            bikeIdentification.getDuIdentification().getComponentType(),
                            bikeIdentification.getSystemType(),
                            configurationManager.getContainerConfiguration().getConfiguredParId());

            if (!StringUtils.isBlank(cffVersion)) {
                duVersion = cffVersion;
            }
        }

        ComponentType compType = bikeIdentification.getDuIdentification().getComponentType();

        return !bikeIdentification.isDuConnected()
                || (Version.isAtLeast(duVersion, "1.5.0.0") && compType.isBDU2xx())
                || compType.isBDU3xx()
                || compType.isBDU4xx();
    }
    
    private boolean isCustomerReport(ReportType reportType) {
        return reportType == ReportType.CUSTOMER || reportType == ReportType.CUSTOMER_BMS_ONLY;
    }
    
    /**
     * The list holds pairs of date and distance, read from up to ten DU service history slots, and
     * only when a DU is connected. Slots whose date is the placeholder 2000-00-00 are skipped.
     * Distances are the odometer divided by 1000, shown in miles when unit_distance is "1" and in
     * km otherwise.
     */
    private void addServiceIntervallValue(ServiceReportDto dto) {
        List<String> serviceIntervallData;
        try {
            serviceIntervallData = delegatorCommon.readServiceIntervalDataForReport();
        } catch (ConfigurationNotFoundException e) {
            LOGGER.error("Failed to readServiceIntervalDataForReport", e);
            serviceIntervallData = Collections.emptyList();
        }
        dto.setServiceIntervallData(serviceIntervallData);
    }
}
