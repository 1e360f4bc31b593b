/*
 * Inputs for service and diagnostic reports on top of the common report data: prebuilt JFreeChart
 * charts, per-component diagnosis and error-code tables as JTableStringModelDto string models,
 * bike identification, an error-code filter, the distance unit, service history and due dates, and
 * nominal energy values. All values but two follow the getter, has-check and setter pattern. The
 * service interval due dates and the service history have no has-check, so callers can only judge
 * them from the returned value.
 */
package com.valsato.beds.report.api;

import com.valsato.beds.service.report.api.ErrorCodeFilter;
import com.valsato.beds.service.report.api.dto.JTableStringModelDto;
import com.valsato.ebike.common.configuration.BikeIdentification;

import java.util.List;

import org.jfree.chart.JFreeChart;

public interface ServiceReportGeneratorData extends ReportGeneratorData{
    
    JFreeChart getPieChartAssistModes();
    
    boolean hasPieChartAssistModes();
    
    void setPieChartAssistModes(JFreeChart pieChartAssistModes);
    
    JFreeChart getUdamChart();
    
    boolean hasUdamChart();
    
    void setUdamChart(JFreeChart udamChart);
    
    /**
     * isEmbt gives the flag itself while hasEmbt reports whether it was set; note the setter is
     * named setEmbtFlag.
     */
    boolean isEmbt();
    
    boolean hasEmbt();
    
    void setEmbtFlag(boolean hasEmbt);
    
    String getUnitDistance();
    
    boolean hasUnitDistance();
    
    void setUnitDistance(String unitDistance);
    
    /**
     * No has-check exists here, so a caller must inspect the returned array itself.
     */
    String[] getServiceIntervalDueDate();
    
    void setServiceIntervalDueDate(String[] serviceIntervalDueDate);
    
    /**
     * Like the due dates, the history list has no has-check.
     */
    List<String> getServiceHistoryData();
    
    void setServiceHistoryData(List<String> serviceHistoryData);
    
    /**
     * Each component's diagnosis and error-code table has its own has-check, so parts can be
     * tested one at a time.
     */
    JTableStringModelDto getTblBBP2Diagnosis();
    
    boolean hasTblBBP2Diagnosis();
    
    void setTblBBP2Diagnosis(JTableStringModelDto tblBbp2Diagnosis);
    
    JTableStringModelDto getTblDUDiagnosis();
    
    boolean hasTblDUDiagnosis();
    
    void setTblDUDiagnosis(JTableStringModelDto tblDuDiagnosis);
    
    JTableStringModelDto getTblHMIDiagnosis();
    
    boolean hasTblHMIDiagnosis();
    
    void setTblHMIDiagnosis(JTableStringModelDto tblHmiDiagnosis);
    
    JTableStringModelDto getTblAbsErrorCode();
    
    boolean hasTblAbsErrorCode();
    
    void setTblAbsErrorCode(JTableStringModelDto tblAbsErrorCode);
    
    JTableStringModelDto getTblAbsDiagnosis();
    
    boolean hasTblAbsDiagnosis();
    
    void setTblAbsDiagnosis(JTableStringModelDto tblAbsDiagnosis);
    
    JTableStringModelDto getTblBMSDiagnosis();
    
    boolean hasTblBMSDiagnosis();
    
    void setTblBMSDiagnosis(JTableStringModelDto tblBmsDiagnosis);
    
    JTableStringModelDto getTblBMSErrorCode();
    
    boolean hasTblBMSErrorCode();
    
    void setTblBMSErrorCode(JTableStringModelDto tblBmsErrorCode);
    
    JTableStringModelDto getTblBCTDiagnosis();
    
    boolean hasTblBCTDiagnosis();
    
    void setTblBCTDiagnosis(JTableStringModelDto tblBctDiagnosis);
    
    JTableStringModelDto getTblBCTErrorCode();
    
    boolean hasTblBCTErrorCode();
    
    void setTblBCTErrorCode(JTableStringModelDto tblBctErrorCode);
    
    /**
     * The getter and has-check spell this Bcs, while the two setters spell it BCS; search for both
     * forms when renaming.
     */
    JTableStringModelDto getTblBcsDiagnosis();
    
    boolean hasTblBcsDiagnosis();
    
    void setTblBCSDiagnosis(JTableStringModelDto tblBcsDiagnosis);
    
    JTableStringModelDto getTblBcsErrorCode();
    
    boolean hasTblBcsErrorCode();
    
    void setTblBCSErrorCode(JTableStringModelDto tblBcsErrorCode);
    
    JTableStringModelDto getTblDUErrorCode();
    
    boolean hasTblDUErrorCode();
    
    void setTblDUErrorCode(JTableStringModelDto tblDuErrorCode);
    
    JTableStringModelDto getTblHMIErrorCode();
    
    boolean hasTblHMIErrorCode();
    
    void setTblHMIErrorCode(JTableStringModelDto tblHmiErrorCode);
    
    JTableStringModelDto getTblBBP2ErrorCode();
    
    boolean hasTblBBP2ErrorCode();
    
    void setTblBBP2ErrorCode(JTableStringModelDto tblBbp2ErrorCode);
    
    /**
     * The lower-case e prefix gives the accessor names geteShiftTable, haseShiftTable and
     * seteShiftTable.
     */
    JTableStringModelDto geteShiftTable();
    
    boolean haseShiftTable();
    
    void seteShiftTable(JTableStringModelDto eShiftTable);
    
    BikeIdentification getBikeIdent();
    
    boolean hasBikeIdent();
    
    /**
     * The setter is named setBikeIdentification while the getter and has-check use BikeIdent.
     */
    void setBikeIdentification(BikeIdentification bikeIdent);
    
    ErrorCodeFilter getErrorCodeFilter();
    
    boolean hasErrorCodeFilter();
    
    void setErrorCodeFilter(ErrorCodeFilter errorCodeFilter);
    
    boolean isServiceConfTableVisible();
    
    boolean hasServiceConfTableVisible();
    
    /**
     * Setter for the value read by isServiceConfTableVisible; the name drops the Service prefix.
     */
    void setConfTableVisible(boolean confTableVisible);
    
    List<String> getNominalEnergyValues();
    
    /**
     * The has-check is singular while the getter and setter use the plural NominalEnergyValues.
     */
    boolean hasNominalEnergyValue();
    
    void setNominalEnergyValues(List<String> nominalEnergyValues);
}
