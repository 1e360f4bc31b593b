/*
 * Keeps each BCT report value in its own ReportDataImpl holder, so each getter reads the holder's
 * value and each has-check asks the holder. The shared report fields come from
 * ReportGeneratorDataImpl. The only derived values are the title bundle key and the purchase date
 * formatted for display.
 */
package com.valsato.beds.report.impl;

import com.valsato.beds.common.bct.BctError;
import com.valsato.beds.report.api.BctReportGeneratorData;
import com.valsato.beds.report.api.ReportData;
import com.valsato.beds.service.communication.impl.bct.BctBatteryData;
import com.valsato.dart2.bosch.service.internationalization.I18NDateTimesFormats;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.ebike.common.configuration.EcuIdentification;

import java.time.LocalDate;

public class BctReportGeneratorDataImpl extends ReportGeneratorDataImpl implements BctReportGeneratorData {

	/**
	 * Holders are created with the instance, so accessors never meet a null holder field.
	 */
	private ReportData<EcuIdentification> bctIdentification = new ReportDataImpl<EcuIdentification>();
	private ReportData<BctError> bctError = new ReportDataImpl<BctError>();
	private ReportData<String> measuredBatteryEnergy = new ReportDataImpl<String>();
	private ReportData<BctBatteryData> bctBatteryData = new ReportDataImpl<BctBatteryData>();
	private ReportData<LocalDate> purchaseDate = new ReportDataImpl<LocalDate>();
	private ReportData<Boolean> isCommercialUse = new ReportDataImpl<Boolean>();
	private ReportData<String> evaluationText = new ReportDataImpl<String>();

	@Override
	public String getHeaderBundleKey() {
		// Yields the bundle key "BctReport.title".
		return "BctReport" + ".title"; //$NON-NLS-1$
	}

	@Override
	public EcuIdentification getBctIdentification() {
		return this.bctIdentification.getValue();
	}

	@Override
	public boolean hasBctIdentification() {
		return this.bctIdentification.hasValue();
	}

	@Override
	public void setBctIndentification(EcuIdentification bctIdentResponse) {
		this.bctIdentification.setValue(bctIdentResponse);
	}

	@Override
	public BctError getBctError() {
		return this.bctError.getValue();
	}

	@Override
	public boolean hasBctError() {
		return this.bctError.hasValue();
	}

	@Override
	public void setBctError(BctError bctError) {
		this.bctError.setValue(bctError);
	}

	@Override
	public String getMeasuredBatteryEnergy() {
		return this.measuredBatteryEnergy.getValue();
	}

	@Override
	public boolean hasMeasuredBatteryEnergy() {
		return this.measuredBatteryEnergy.hasValue();
	}

	@Override
	public void setMeasuredBatteryEnergy(String measuredBatteryEnergy) {
		this.measuredBatteryEnergy.setValue(measuredBatteryEnergy);
	}

	@Override
	public BctBatteryData getBctBatteryData() {
		return this.bctBatteryData.getValue();
	}

	@Override
	public boolean hasBctBatteryData() {
		return this.bctBatteryData.hasValue();
	}

	@Override
	public void setBatteryData(BctBatteryData bctBatteryData) {
		this.bctBatteryData.setValue(bctBatteryData);
	}

	@Override
	public LocalDate getPurchaseDate() {
		return this.purchaseDate.getValue();
	}

	@Override
	public String getPurchaseDateForDisplay() {
		// LocalDate.toString gives ISO yyyy-MM-dd text, which reFormatDateByLocale rewrites for
		// the locale from I18NUtil.getLocale(), not for getLocale() of this object.
		if (this.purchaseDate.getValue() != null) {
			return I18NDateTimesFormats.reFormatDateByLocale(this.purchaseDate.getValue().toString(),
					I18NUtil.getLocale());
		}
		// Empty text, not null, when no purchase date is stored.
		return "";
	}

	@Override
	public boolean hasPurchaseDate() {
		return this.purchaseDate.hasValue();
	}

	@Override
	public void setPurchaseDate(LocalDate purchaseDate) {
		this.purchaseDate.setValue(purchaseDate);
	}

	@Override
	public boolean isCommercialUse() {
		// Unboxes the stored Boolean to the primitive return type.
		return this.isCommercialUse.getValue();
	}

	@Override
	public void setCommercialUse(boolean isCommercialUse) {
		// The primitive argument is boxed into the holder.
		this.isCommercialUse.setValue(isCommercialUse);
	}

	@Override
	public String getEvaluationText() {
		return this.evaluationText.getValue();
	}

	@Override
	public boolean hasEvaluationText() {
		return this.evaluationText.hasValue();
	}

	@Override
	public void setEvaluationText(final String evaluationText) {
		this.evaluationText.setValue(evaluationText);
	}

}
