/*
 * Collects the inputs of a service report in one object, next to whatever ReportGeneratorDataImpl
 * already holds. Each property has its own ReportData holder. Every accessor is a single call into
 * that holder: getters call getValue, has-methods call hasValue, and setters call setValue. A
 * report builder fills the properties through the setters and later reads them back. No holder is
 * shared between properties, so setting one property never changes another.
 */
package com.valsato.beds.report.impl;

import com.valsato.beds.report.api.ReportData;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.service.report.api.ErrorCodeFilter;
import com.valsato.beds.service.report.api.dto.JTableStringModelDto;
import com.valsato.ebike.common.configuration.BikeIdentification;

import java.util.List;

import org.jfree.chart.JFreeChart;

/**
 * Every holder field is final and created with the object. A property is therefore changed only
 * through the holder's setValue, never by swapping the holder, and no accessor has to guard
 * against a missing holder.
 */
public class ServiceReportGeneratorDataImpl extends ReportGeneratorDataImpl implements ServiceReportGeneratorData {

	/**
	 * Both charts are stored as finished JFreeChart objects. This class does not build, size or
	 * render them.
	 */
	private final ReportData<JFreeChart> pieChartAssistModes = new ReportDataImpl<>();
	private final ReportData<JFreeChart> udamChart = new ReportDataImpl<>();
	/**
	 * This is a boxed Boolean holder. isEmbt unboxes its value to a primitive boolean on read.
	 */
	private final ReportData<Boolean> isEmbt = new ReportDataImpl<>();
	private final ReportData<String> unitDistance = new ReportDataImpl<>();
	/**
	 * Unlike almost every other property, the due-date array and the history list have no
	 * has-method here. Their only readers are the getters.
	 */
	private final ReportData<String[]> serviceIntervalDueDate = new ReportDataImpl<>();
	private final ReportData<List<String>> serviceHistoryData = new ReportDataImpl<>();
	/**
	 * All diagnosis and error-code tables share the JTableStringModelDto type. A table passed to
	 * the wrong setter therefore still compiles, and only the pairing of each setter with its
	 * field keeps them apart.
	 */
	private final ReportData<JTableStringModelDto> tblBBP2Diagnosis = new ReportDataImpl<>();
	private final ReportData<JTableStringModelDto> tblDUDiagnosis = new ReportDataImpl<>();
	private final ReportData<JTableStringModelDto> tblHMIDiagnosis = new ReportDataImpl<>();
	private final ReportData<JTableStringModelDto> tblAbsErrorCode = new ReportDataImpl<>();
	private final ReportData<JTableStringModelDto> tblAbsDiagnosis = new ReportDataImpl<>();
	private final ReportData<JTableStringModelDto> tblBMSDiagnosis = new ReportDataImpl<>();
	private final ReportData<JTableStringModelDto> tblBMSErrorCode = new ReportDataImpl<>();
	private final ReportData<JTableStringModelDto> tblBCTDiagnosis = new ReportDataImpl<>();
	private final ReportData<JTableStringModelDto> tblBCTErrorCode = new ReportDataImpl<>();
	private final ReportData<JTableStringModelDto> tblBcsDiagnosis = new ReportDataImpl<>();
	private final ReportData<JTableStringModelDto> tblBcsErrorCode = new ReportDataImpl<>();
	private final ReportData<JTableStringModelDto> tblDUErrorCode = new ReportDataImpl<>();
	private final ReportData<JTableStringModelDto> tblHMIErrorCode = new ReportDataImpl<>();
	private final ReportData<JTableStringModelDto> tblBBP2ErrorCode = new ReportDataImpl<>();
	private final ReportData<JTableStringModelDto> eShiftTable = new ReportDataImpl<>();
	private final ReportData<BikeIdentification> bikeIdent = new ReportDataImpl<>();
	/**
	 * The filter is only stored here. Nothing in this class applies it to the error-code tables.
	 */
	private final ReportData<ErrorCodeFilter> errorCodeFilter = new ReportDataImpl<>();
	/**
	 * This is a boxed Boolean holder, read through isServiceConfTableVisible with the same
	 * unboxing as isEmbt.
	 */
	private final ReportData<Boolean> serviceConfTableVisible = new ReportDataImpl<>();
	private final ReportData<List<String>> nominalEnergyValues = new ReportDataImpl<>();


	@Override
	public JFreeChart getPieChartAssistModes() {
		return pieChartAssistModes.getValue();
	}


	@Override
	public boolean hasPieChartAssistModes() {
		return pieChartAssistModes.hasValue();
	}


	/**
	 * The parameter shadows the field of the same name, so the body needs this. to reach the
	 * holder. Without it, setValue would be called on the JFreeChart argument, which has no such
	 * method, and the code would not compile.
	 */
	@Override
	public void setPieChartAssistModes(final JFreeChart pieChartAssistModes) {
		this.pieChartAssistModes.setValue(pieChartAssistModes);
	}


	@Override
	public JFreeChart getUdamChart() {
		return udamChart.getValue();
	}


	@Override
	public boolean hasUdamChart() {
		return udamChart.hasValue();
	}


	@Override
	public void setUdamChart(final JFreeChart udamChart) {
		this.udamChart.setValue(udamChart);
	}


	/**
	 * The holder yields a Boolean, and Java unboxes it here. If getValue yields null, this call
	 * throws NullPointerException, so a caller can consult hasEmbt first.
	 */
	@Override
	public boolean isEmbt() {
		return isEmbt.getValue();
	}


	@Override
	public boolean hasEmbt() {
		return isEmbt.hasValue();
	}


	@Override
	public void setEmbtFlag(final boolean isEmbt) {
		this.isEmbt.setValue(isEmbt);
	}


	@Override
	public String getUnitDistance() {
		return unitDistance.getValue();
	}


	@Override
	public boolean hasUnitDistance() {
		return unitDistance.hasValue();
	}


	@Override
	public void setUnitDistance(final String unitDistance) {
		this.unitDistance.setValue(unitDistance);
	}


	/**
	 * This returns whatever array the holder gives back. Callers get String[] directly, with no
	 * has-method to test first.
	 */
	@Override
	public String[] getServiceIntervalDueDate() {
		return serviceIntervalDueDate.getValue();
	}


	@Override
	public void setServiceIntervalDueDate(final String[] serviceIntervalDueDate) {
		this.serviceIntervalDueDate.setValue(serviceIntervalDueDate);
	}


	@Override
	public List<String> getServiceHistoryData() {
		return serviceHistoryData.getValue();
	}


	@Override
	public void setServiceHistoryData(final List<String> serviceHistoryData) {
		this.serviceHistoryData.setValue(serviceHistoryData);
	}

	@Override
	public JTableStringModelDto getTblBBP2Diagnosis() {
		return this.tblBBP2Diagnosis.getValue();
	}



	@Override
	public boolean hasTblBBP2Diagnosis() {
		return this.tblBBP2Diagnosis.hasValue();
	}


	@Override
	public void setTblBBP2Diagnosis(final JTableStringModelDto tableModel) {
		this.tblBBP2Diagnosis.setValue(tableModel);
	}

	@Override
	public JTableStringModelDto getTblDUDiagnosis() {
		return this.tblDUDiagnosis.getValue();
	}

	@Override
	public boolean hasTblDUDiagnosis() {
		return this.tblDUDiagnosis.hasValue();
	}


	@Override
	public void setTblDUDiagnosis(final JTableStringModelDto tableModel) {
		this.tblDUDiagnosis.setValue(tableModel);
	}


	@Override
	public JTableStringModelDto getTblHMIDiagnosis() {
		return this.tblHMIDiagnosis.getValue();
	}


	@Override
	public boolean hasTblHMIDiagnosis() {
		return this.tblHMIDiagnosis.hasValue();
	}


	@Override
	public void setTblHMIDiagnosis(final JTableStringModelDto tableModel) {
		this.tblHMIDiagnosis.setValue(tableModel);
	}

	@Override
	public JTableStringModelDto getTblAbsErrorCode() {
		return this.tblAbsErrorCode.getValue();
	}


	@Override
	public boolean hasTblAbsErrorCode() {
		return this.tblAbsErrorCode.hasValue();
	}


	@Override
	public void setTblAbsErrorCode(final JTableStringModelDto tableModel) {
		this.tblAbsErrorCode.setValue(tableModel);
	}


	@Override
	public JTableStringModelDto getTblAbsDiagnosis() {
		return this.tblAbsDiagnosis.getValue();
	}


	@Override
	public boolean hasTblAbsDiagnosis() {
		return this.tblAbsDiagnosis.hasValue();
	}


	@Override
	public void setTblAbsDiagnosis(final JTableStringModelDto tableModel) {
		this.tblAbsDiagnosis.setValue(tableModel);
	}

	@Override
	public JTableStringModelDto getTblBMSDiagnosis() {
		return this.tblBMSDiagnosis.getValue();
	}


	@Override
	public boolean hasTblBMSDiagnosis() {
		return this.tblBMSDiagnosis.hasValue();
	}


	@Override
	public void setTblBMSDiagnosis(final JTableStringModelDto tableModel) {
		this.tblBMSDiagnosis.setValue(tableModel);
	}

	@Override
	public JTableStringModelDto getTblBMSErrorCode() {
		return this.tblBMSErrorCode.getValue();
	}


	@Override
	public boolean hasTblBMSErrorCode() {
		return this.tblBMSErrorCode.hasValue();
	}


	@Override
	public void setTblBMSErrorCode(final JTableStringModelDto tableModel) {
		this.tblBMSErrorCode.setValue(tableModel);
	}

	@Override
	public JTableStringModelDto getTblBCTDiagnosis() {
		return this.tblBCTDiagnosis.getValue();
	}


	@Override
	public boolean hasTblBCTDiagnosis() {
		return this.tblBCTDiagnosis.hasValue();
	}


	@Override
	public void setTblBCTDiagnosis(final JTableStringModelDto tableModel) {
		this.tblBCTDiagnosis.setValue(tableModel);
	}

	@Override
	public JTableStringModelDto getTblBCTErrorCode() {
		return this.tblBCTErrorCode.getValue();
	}


	@Override
	public boolean hasTblBCTErrorCode() {
		return this.tblBCTErrorCode.hasValue();
	}


	@Override
	public void setTblBCTErrorCode(final JTableStringModelDto tableModel) {
		this.tblBCTErrorCode.setValue(tableModel);
	}

	@Override
	public JTableStringModelDto getTblBcsDiagnosis() {
		return this.tblBcsDiagnosis.getValue();
	}


	@Override
	public boolean hasTblBcsDiagnosis() {
		return this.tblBcsDiagnosis.hasValue();
	}


	/**
	 * The setter spells BCS in capitals, while the getter and has-method spell it Bcs. All three
	 * still use the one tblBcsDiagnosis holder.
	 */
	@Override
	public void setTblBCSDiagnosis(final JTableStringModelDto tableModel) {
		this.tblBcsDiagnosis.setValue(tableModel);
	}

	@Override
	public JTableStringModelDto getTblBcsErrorCode() {
		return this.tblBcsErrorCode.getValue();
	}


	@Override
	public boolean hasTblBcsErrorCode() {
		return this.tblBcsErrorCode.hasValue();
	}


	/**
	 * The same capital-letter mismatch applies here: setTblBCSErrorCode writes the holder that
	 * getTblBcsErrorCode and hasTblBcsErrorCode read.
	 */
	@Override
	public void setTblBCSErrorCode(final JTableStringModelDto tableModel) {
		this.tblBcsErrorCode.setValue(tableModel);
	}

	@Override
	public JTableStringModelDto getTblDUErrorCode() {
		return this.tblDUErrorCode.getValue();
	}


	@Override
	public boolean hasTblDUErrorCode() {
		return this.tblDUErrorCode.hasValue();
	}


	@Override
	public void setTblDUErrorCode(final JTableStringModelDto tableModel) {
		this.tblDUErrorCode.setValue(tableModel);
	}

	@Override
	public JTableStringModelDto getTblHMIErrorCode() {
		return this.tblHMIErrorCode.getValue();
	}


	@Override
	public boolean hasTblHMIErrorCode() {
		return this.tblHMIErrorCode.hasValue();
	}


	@Override
	public void setTblHMIErrorCode(final JTableStringModelDto tableModel) {
		this.tblHMIErrorCode.setValue(tableModel);
	}

	@Override
	public JTableStringModelDto getTblBBP2ErrorCode() {
		return this.tblBBP2ErrorCode.getValue();
	}


	@Override
	public boolean hasTblBBP2ErrorCode() {
		return this.tblBBP2ErrorCode.hasValue();
	}


	@Override
	public void setTblBBP2ErrorCode(final JTableStringModelDto tableModel) {
		this.tblBBP2ErrorCode.setValue(tableModel);
	}

	/**
	 * The lower-case e stays after the get, has and set prefixes on all three accessors, so the
	 * names match the interface exactly.
	 */
	@Override
	public JTableStringModelDto geteShiftTable() {
		return this.eShiftTable.getValue();
	}

	@Override
	public boolean haseShiftTable() {
		return this.eShiftTable.hasValue();
	}


	@Override
	public void seteShiftTable(final JTableStringModelDto tableModel) {
		this.eShiftTable.setValue(tableModel);
	}

	@Override
	public BikeIdentification getBikeIdent() {
		return this.bikeIdent.getValue();
	}


	@Override
	public boolean hasBikeIdent() {
		return this.bikeIdent.hasValue();
	}


	/**
	 * setBikeIdentification writes the holder that getBikeIdent and hasBikeIdent read, even though
	 * its name differs from theirs.
	 */
	@Override
	public void setBikeIdentification(final BikeIdentification bikeIdent) {
		this.bikeIdent.setValue(bikeIdent);
	}

	@Override
	public ErrorCodeFilter getErrorCodeFilter() {
		return this.errorCodeFilter.getValue();
	}


	@Override
	public boolean hasErrorCodeFilter() {
		return this.errorCodeFilter.hasValue();
	}


	@Override
	public void setErrorCodeFilter(final ErrorCodeFilter ecFilter) {
		this.errorCodeFilter.setValue(ecFilter);
	}

	/**
	 * This unboxes the stored Boolean, as isEmbt does. A null value would throw
	 * NullPointerException, and hasServiceConfTableVisible is the matching check.
	 */
	@Override
	public boolean isServiceConfTableVisible() {
		return this.serviceConfTableVisible.getValue();
	}


	@Override
	public boolean hasServiceConfTableVisible() {
		return this.serviceConfTableVisible.hasValue();
	}


	/**
	 * The setter name drops the Service prefix that the getter and has-method carry. It still
	 * writes serviceConfTableVisible.
	 */
	@Override
	public void setConfTableVisible(final boolean serviceConfTableVisible) {
		this.serviceConfTableVisible.setValue(serviceConfTableVisible);
	}

	@Override
	public List<String> getNominalEnergyValues() {
		return this.nominalEnergyValues.getValue();
	}


	/**
	 * The has-method is singular while the getter and setter are plural. All three use the
	 * nominalEnergyValues holder.
	 */
	@Override
	public boolean hasNominalEnergyValue() {
		return this.nominalEnergyValues.hasValue();
	}


	/**
	 * The list is handed to the holder as given. This class adds no check for null or for an empty
	 * list.
	 */
	@Override
	public void setNominalEnergyValues(final List<String> nominalEnergyValues) {
		this.nominalEnergyValues.setValue(nominalEnergyValues);
	}

}
