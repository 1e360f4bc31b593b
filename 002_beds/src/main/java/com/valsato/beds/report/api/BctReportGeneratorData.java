/*
 * Adds BCT-specific values to the common report inputs. Most values come as a getter, a has-check
 * and a setter, so a report part can test whether a value was set before reading it. The
 * commercial-use flag is the exception: it has no has-check. The purchase date is also offered as
 * display text.
 */
package com.valsato.beds.report.api;

import com.valsato.beds.common.bct.BctError;
import com.valsato.beds.service.communication.impl.bct.BctBatteryData;
import com.valsato.ebike.common.configuration.EcuIdentification;

import java.time.LocalDate;

public interface BctReportGeneratorData extends ReportGeneratorData {

	EcuIdentification getBctIdentification();

	boolean hasBctIdentification();

	void setBctIndentification(EcuIdentification bctIdent);

	BctError getBctError();

	boolean hasBctError();

	void setBctError(BctError bctError);

	String getMeasuredBatteryEnergy();

	boolean hasMeasuredBatteryEnergy();

	void setMeasuredBatteryEnergy(String batteryEnergy);

	BctBatteryData getBctBatteryData();

	boolean hasBctBatteryData();

	void setBatteryData(BctBatteryData bctBatteryData);

	LocalDate getPurchaseDate();

	/**
	 * Locale-formatted text of the purchase date rather than the LocalDate; the implementation
	 * returns an empty string when no date is set.
	 */
	String getPurchaseDateForDisplay();

	boolean hasPurchaseDate();

	void setPurchaseDate(LocalDate date);

	boolean isCommercialUse();

	void setCommercialUse(boolean bool);

	String getEvaluationText();

	boolean hasEvaluationText();

	void setEvaluationText(String evaluationText);
}
