/*
 * Mutable data holder for a battery report: the device identification, battery data, purchase
 * date, error state, commercial-use flag, evaluation text and measured energy. Each setter returns
 * this so a caller can fill the object in one chain. The title key is fixed by the class rather
 * than stored per instance.
 */
package com.valsato.beds.bct.report.impl;

import com.valsato.beds.common.bct.BctError;
import com.valsato.beds.report.AbstractReportDto;
import com.valsato.beds.service.communication.impl.bct.BctBatteryData;
import com.valsato.beds.service.report.api.dto.JTableToDtoConverter;
import com.valsato.ebike.common.configuration.EcuIdentification;

import java.time.LocalDate;

public class BctReportDto extends AbstractReportDto<BctReportDto> {

    /**
     * Returned by getHeaderBundleKey as the resource-bundle key for the report's title text.
     */
    private static final String HEADER_BUNDLE_KEY = "BctReport.title";

    private EcuIdentification bctIdentification;

    private BctBatteryData bctBatteryData;

    private LocalDate purchaseDate;

    /**
     * Starts at EMON_NO_FAULT, so a report built without calling setBctError still reports a value
     * and not null.
     */
    private BctError bctError = BctError.EMON_NO_FAULT;

    private boolean commercialUse;

    private String evaluationText;

    /**
     * Held as a String, so the number and unit are formatted by whoever sets it; nothing here
     * parses or checks it.
     */
    private String measuredBatteryEnergy;

    /**
     * The converter is only passed to the superclass; this class never uses it directly.
     */
    public BctReportDto(JTableToDtoConverter converter) {
        super(converter);
    }

    @Override
    public String getHeaderBundleKey() {
        return HEADER_BUNDLE_KEY;
    }

    public EcuIdentification getBctIdentification() {
        return bctIdentification;
    }

    /**
     * Setters return this, e.g. new BctReportDto(c).setPurchaseDate(d).setCommercialUse(true)
     * builds the object in one expression.
     */
    public BctReportDto setBctIdentification(EcuIdentification ecuIdentification) {
        this.bctIdentification = ecuIdentification;
        return this;
    }

    public BctReportDto setBctBatteryData(BctBatteryData bctBatteryData) {
        this.bctBatteryData = bctBatteryData;
        return this;
    }

    public BctBatteryData getBctBatteryData() {
        return bctBatteryData;
    }

    public LocalDate getPurchaseDate() {
        return purchaseDate;
    }

    public BctReportDto setPurchaseDate(LocalDate purchaseDate) {
        this.purchaseDate = purchaseDate;
        return this;
    }

    public BctReportDto setBctError(BctError error) {
        this.bctError = error;
        return this;
    }

    public BctError getBctError() {
        return bctError;
    }

    public BctReportDto setMeasuredBatteryEnergy(String energy) {
        this.measuredBatteryEnergy = energy;
        return this;
    }

    public String getMeasuredBatteryEnergy() {
        return measuredBatteryEnergy;
    }

    public BctReportDto setCommercialUse(boolean commercialUse) {
        this.commercialUse = commercialUse;
        return this;
    }

    public boolean getCommercialUse() {
        return commercialUse;
    }

    public BctReportDto setEvaluationText(String evaluationText) {
        this.evaluationText = evaluationText;
        return this;
    }

    public String getEvaluationText() {
        return evaluationText;
    }
}
