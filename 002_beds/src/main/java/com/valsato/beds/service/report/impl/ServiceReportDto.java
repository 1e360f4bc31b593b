/*
 * Carries the data for a service report into PDF generation: diagnosis and error-code tables taken
 * from Swing JTables, charts, service interval values, flags, an ECU name and the bike
 * identification. Each addX method converts a JTable through the inherited add and stores the
 * result, replacing any earlier value for that slot. Setters return this so calls can be chained,
 * and getters return exactly what was stored, or null for fields that were never set.
 */
package com.valsato.beds.service.report.impl;

import com.aspose.pdf.Table;
import com.valsato.beds.report.AbstractReportDto;
import com.valsato.beds.service.report.api.ErrorCodeFilter;
import com.valsato.beds.service.report.api.dto.JTableStringModelDto;
import com.valsato.beds.service.report.api.dto.JTableToDtoConverter;
import com.valsato.ebike.common.configuration.BikeIdentification;

import java.util.List;

import javax.swing.JTable;

import org.jfree.chart.JFreeChart;

/**
 * The type parameter is the class itself, so base-class methods can return this concrete type for
 * chaining.
 */
public class ServiceReportDto extends AbstractReportDto<ServiceReportDto> {
    /**
     * Returned by getHeaderBundleKey as the bundle key for the report title.
     */
    private static final String HEADER_BUNDLE_KEY = "EBikeReport.pdf.title";

    private Table pdfTable;
    /**
     * The file names start as empty strings rather than null; of the four, only the HMI name has a
     * setter here.
     */
    private String fileNameHMI = "";
    private String fileNameDU = "";
    private String fileNameBat = "";
    private String fileNameBat2 = "";
    private ErrorCodeFilter ecFilter;
    private JFreeChart pieChartAssistModes;
    private JFreeChart udamChart;
    private String unitDistance;
    /**
     * The array and the lists below are stored and returned as the same instances, so a caller
     * that changes them afterwards changes what the report sees.
     */
    private String[] serviceIntervalDueDate;
    private List<String> serviceIntervalData;
    /**
     * Written by setVisibilityServiceConfiguration and read by getServiceConfTableVisible; false
     * until set.
     */
    private boolean serviceConfTableVisible;
    /**
     * Written by setEmbtFlag and read by isEmbtFlag; false until set.
     */
    private boolean isEmtb;
    private String ecuName;
    private List<String> nominalEnergyValues;

    /**
     * One diagnosis table per component, each written only by its matching addXDiagnosis method
     * and null until then.
     */
    private JTableStringModelDto tblBBP2Diagnosis;
    private JTableStringModelDto tblAbsDiagnosis;
    private JTableStringModelDto tblDUDiagnosis;
    private JTableStringModelDto tblBMSDiagnosis;
    private JTableStringModelDto tblHMIDiagnosis;
    private JTableStringModelDto tblBCTDiagnosis;
    private JTableStringModelDto tblBCSDiagnosis;

    /**
     * Error-code tables per component; tblAbsErrorCodes is written by addAbsErrorCode and read by
     * getTblAbsErrorCode.
     */
    private JTableStringModelDto tblAbsErrorCodes;
    private JTableStringModelDto tblBBP2ErrorCode;
    private JTableStringModelDto tblDUErrorCode;
    private JTableStringModelDto tblBMSErrorCode;
    private JTableStringModelDto tblBCTErrorCode;
    private JTableStringModelDto tblBCSErrorCode;
    private JTableStringModelDto tblHMIErrorCode;

    /**
     * Written both by addEshift, from a JTable, and by setTblEshift, from an existing model;
     * whichever runs last wins.
     */
    private JTableStringModelDto tblEshift;
    private BikeIdentification bikeIdentification;

    /**
     * The converter is handed to the base class, which holds it for the add calls made by each
     * addX method.
     */
    public ServiceReportDto(JTableToDtoConverter converter) {
        super(converter);
    }

    @Override
    public String getHeaderBundleKey() {
        return HEADER_BUNDLE_KEY;
    }

    public ServiceReportDto addBBP2Diagnosis(JTable table) {
        // Converts the JTable through the inherited add; calling again replaces the earlier model.
        this.tblBBP2Diagnosis = add(table);
        return this;
    }

    public ServiceReportDto addAbsDiagnosis(JTable table) {
        this.tblAbsDiagnosis = add(table);
        return this;
    }

    /**
     * The stored identification is returned unchanged by getBikeIdentification.
     */
    public ServiceReportDto setBikeIdentification(BikeIdentification bikeIdent) {
        this.bikeIdentification = bikeIdent;
        return this;
    }

    public BikeIdentification getBikeIdentification() {
        return bikeIdentification;
    }

    public ServiceReportDto addBBP2ErrorCode(JTable table) {
        this.tblBBP2ErrorCode = add(table);
        return this;
    }

    public ServiceReportDto addBCTErrorCode(JTable table) {
        this.tblBCTErrorCode = add(table);
        return this;
    }

    public ServiceReportDto addBCSErrorCode(JTable table) {
        this.tblBCSErrorCode = add(table);
        return this;
    }

    public ServiceReportDto addDUDiagnosis(JTable table) {
        this.tblDUDiagnosis = add(table);
        return this;
    }

    public ServiceReportDto addDUErrorCode(JTable table) {
        this.tblDUErrorCode = add(table);
        return this;
    }

    public ServiceReportDto addBMSDiagnosis(JTable table) {
        this.tblBMSDiagnosis = add(table);
        return this;
    }

    public ServiceReportDto addBCTDiagnosis(JTable table) {
        this.tblBCTDiagnosis = add(table);
        return this;
    }

    public ServiceReportDto addBCSDiagnosis(JTable table) {
        this.tblBCSDiagnosis = add(table);
        return this;
    }

    public JTableStringModelDto getTblBCSDiagnosis() {
        return tblBCSDiagnosis;
    }

    /**
     * Stores into tblAbsErrorCodes, the one error-code field whose name ends in a plural.
     */
    public ServiceReportDto addAbsErrorCode(JTable table) {
        this.tblAbsErrorCodes = add(table);
        return this;
    }

    public ServiceReportDto addHMIDiagnosis(JTable table) {
        this.tblHMIDiagnosis = add(table);
        return this;
    }

    public ServiceReportDto addHMIErrorCode(JTable table) {
        this.tblHMIErrorCode = add(table);
        return this;
    }

    public ServiceReportDto addBMSErrorCode(JTable table) {
        this.tblBMSErrorCode = add(table);
        return this;
    }

    public ServiceReportDto addEshift(JTable table) {
        this.tblEshift = add(table);
        return this;
    }

    public JTableStringModelDto getTblBBP2Diagnosis() {
        return tblBBP2Diagnosis;
    }

    public JTableStringModelDto getTblAbsDiagnosis() {
        return tblAbsDiagnosis;
    }

    public JTableStringModelDto getTblDUDiagnosis() {
        return tblDUDiagnosis;
    }

    public JTableStringModelDto getTblBMSDiagnosis() {
        return tblBMSDiagnosis;
    }

    public JTableStringModelDto getTblBCTDiagnosis() {
        return tblBCTDiagnosis;
    }

    public JTableStringModelDto getTblHMIDiagnosis() {
        return tblHMIDiagnosis;
    }

    public JTableStringModelDto getTblAbsErrorCode() {
        return tblAbsErrorCodes;
    }

    public JTableStringModelDto getTblBMSErrorCode() {
        return tblBMSErrorCode;
    }

    public JTableStringModelDto getTblHMIErrorCode() {
        return tblHMIErrorCode;
    }

    public JTableStringModelDto getTblDUErrorCode() {
        return tblDUErrorCode;
    }

    public JTableStringModelDto getTblBBP2ErrorCode() {
        return tblBBP2ErrorCode;
    }

    public JTableStringModelDto getTblBCTErrorCode() {
        return tblBCTErrorCode;
    }

    public JTableStringModelDto getTblBCSErrorCode() {
        return tblBCSErrorCode;
    }

    public Table getPdfTable() {
        return pdfTable;
    }

    /**
     * The Aspose table is held as given; nothing here reads or changes it.
     */
    public ServiceReportDto setPdfTable(Table pdfTable) {
        this.pdfTable = pdfTable;
        return this;
    }

    public String getFileNameHMI() {
        return fileNameHMI;
    }

    /**
     * The only file-name setter; the DU and both battery names keep their empty default.
     */
    public ServiceReportDto setFileNameHMI(String fileNameHMI) {
        this.fileNameHMI = fileNameHMI;
        return this;
    }

    public String getFileNameDU() {
        return fileNameDU;
    }

    public String getFileNameBat() {
        return fileNameBat;
    }

    public String getFileNameBat2() {
        return fileNameBat2;
    }

    public JFreeChart getPieChartAssistModes() {
        return pieChartAssistModes;
    }

    public ServiceReportDto setPieChartAssistModes(JFreeChart pieChartAssistModes) {
        this.pieChartAssistModes = pieChartAssistModes;
        return this;
    }

    public JFreeChart getUdamChart() {
        return udamChart;
    }

    public ServiceReportDto setUdamChart(JFreeChart udamChart) {
        this.udamChart = udamChart;
        return this;
    }

    /**
     * The accessors for ecFilter are named getErrorCodeFilter and setErrorCodeFilter.
     */
    public ErrorCodeFilter getErrorCodeFilter() {
        return ecFilter;
    }

    public ServiceReportDto setErrorCodeFilter(ErrorCodeFilter ecFilter) {
        this.ecFilter = ecFilter;
        return this;
    }

    public String getUnitDistance() {
        return unitDistance;
    }

    public ServiceReportDto setUnitDistance(String unitDistance) {
        this.unitDistance = unitDistance;
        return this;
    }

    public String[] getServiceIntervalDueDate() {
        return serviceIntervalDueDate;
    }

    /**
     * Stores the caller's array without copying it.
     */
    public ServiceReportDto setServiceIntervalDueDate(String[] serviceIntervalDueDate) {
        this.serviceIntervalDueDate = serviceIntervalDueDate;
        return this;
    }

    /**
     * Pairs with setServiceIntervallData; both use the serviceIntervalData field.
     */
    public List<String> getServiceIntervallData() {
        return serviceIntervalData;
    }

    public ServiceReportDto setServiceIntervallData(List<String> data) {
        this.serviceIntervalData = data;
        return this;
    }

    /**
     * Pairs with isEmbtFlag; both use the isEmtb field.
     */
    public ServiceReportDto setEmbtFlag(boolean isEmtb) {
        this.isEmtb = isEmtb;
        return this;
    }

    public boolean isEmbtFlag() {
        return isEmtb;
    }

    public String getEcuName() {
        return ecuName;
    }

    public ServiceReportDto setEcuName(String ecuName) {
        this.ecuName = ecuName;
        return this;
    }

    public JTableStringModelDto getTblEshift() {
        return tblEshift;
    }

    /**
     * Replaces whatever addEshift stored, without any conversion.
     */
    public ServiceReportDto setTblEshift(JTableStringModelDto tblEshift) {
        this.tblEshift = tblEshift;
        return this;
    }

    /**
     * The value is stored as passed and read back through getServiceConfTableVisible.
     */
    public ServiceReportDto setVisibilityServiceConfiguration(boolean validateVisibilityServiceConfiguration) {
        this.serviceConfTableVisible = validateVisibilityServiceConfiguration;
        return this;
    }

    public boolean getServiceConfTableVisible() {
        return serviceConfTableVisible;
    }

    /**
     * The list is stored by reference, like the service interval data.
     */
    public ServiceReportDto setNominalEnergyValues(List<String> nominalEnergyValues) {
        this.nominalEnergyValues = nominalEnergyValues;
        return this;
    }

    public List<String> getNominalEnergyValues() {
        return nominalEnergyValues;
    }
}
