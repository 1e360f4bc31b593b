/*
 * Collects the inputs of a report, each in its own blocking ReportDataImpl: a resource bundle,
 * locale, data path, display version, company and customer contact details, and product line. A
 * getter waits until the matching setter has run, possibly on another thread, while each has
 * method answers at once. Callers can therefore check before reading to avoid blocking. Only the
 * header bundle key is fixed rather than set.
 */
package com.valsato.beds.report.impl;

import com.valsato.beds.report.api.ReportData;
import com.valsato.beds.report.api.ReportGeneratorData;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.ProductLine;

import java.util.Locale;

public class ReportGeneratorDataImpl implements ReportGeneratorData {

    /**
     * Fields are final and created eagerly, so every has method starts false and every getter
     * blocks until its setter runs or the thread is interrupted.
     */
    private final ReportData<Utf8ResourceBundleFormatted> bundle = new ReportDataImpl<>();
    private final ReportData<Locale> locale = new ReportDataImpl<>();
    private final ReportData<String> dataPath = new ReportDataImpl<>();
    private final ReportData<String> displayVersion = new ReportDataImpl<>();
    private final ReportData<String> companyName = new ReportDataImpl<>();
    private final ReportData<String> customerPhoneNumber = new ReportDataImpl<>();
    private final ReportData<String> customerAddress = new ReportDataImpl<>();
    private final ReportData<String> customerEmail = new ReportDataImpl<>();
    private final ReportData<String> customerWebSite = new ReportDataImpl<>();
    private final ReportData<String> customerNumber = new ReportDataImpl<>();
    private final ReportData<ProductLine> productLine = new ReportDataImpl<>();

    @Override
    public String getHeaderBundleKey() {
        // Returns the same key on every call and needs no setter, so it never blocks.
        return "EBikeReport.pdf.title";
    }

    @Override
    public Utf8ResourceBundleFormatted getBundle() {
        // Blocks until setBundle has run; an interrupted thread gets null back instead.
        return bundle.getValue();
    }

    @Override
    public boolean hasBundle() {
        return bundle.hasValue();
    }

    @Override
    public void setBundle(Utf8ResourceBundleFormatted bundle) {
        // Setting again replaces the bundle and wakes any threads still waiting.
        this.bundle.setValue(bundle);
    }

    @Override
    public Locale getLocale() {
        // Like every getter here, this waits only on its own field, so a missing locale does not
        // stall reading other values.
        return locale.getValue();
    }

    @Override
    public boolean hasLocale() {
        return locale.hasValue();
    }

    @Override
    public void setLocale(Locale locale) {
        this.locale.setValue(locale);
    }

    @Override
    public String getDataPath() {
        // Blocks until setDataPath runs; a null passed to the setter still counts as set and is
        // returned.
        return dataPath.getValue();
    }

    @Override
    public boolean hasDataPath() {
        return dataPath.hasValue();
    }

    @Override
    public void setDataPath(String dataPath) {
        this.dataPath.setValue(dataPath);
    }

    @Override
    public String getDisplayVersion() {
        return displayVersion.getValue();
    }

    @Override
    public boolean hasDisplayVersion() {
        // Non-blocking; true once setDisplayVersion was called, even with null.
        return displayVersion.hasValue();
    }

    @Override
    public void setDisplayVersion(String displayVersion) {
        this.displayVersion.setValue(displayVersion);
    }

    @Override
    public String getCompanyName() {
        // Waits for setCompanyName; each contact field below works the same way, one holder per
        // value.
        return companyName.getValue();
    }

    @Override
    public boolean hasCompanyName() {
        return companyName.hasValue();
    }

    @Override
    public void setCompanyName(String companyName) {
        this.companyName.setValue(companyName);
    }

    @Override
    public String getCustomerPhoneNumber() {
        return customerPhoneNumber.getValue();
    }

    @Override
    public boolean hasCustomerPhoneNumber() {
        return customerPhoneNumber.hasValue();
    }

    @Override
    public void setCustomerPhoneNumber(String customerPhoneNumber) {
        // Wakes any reader blocked in getCustomerPhoneNumber.
        this.customerPhoneNumber.setValue(customerPhoneNumber);
    }

    @Override
    public String getCustomerAddress() {
        return customerAddress.getValue();
    }

    @Override
    public boolean hasCustomerAddress() {
        return customerAddress.hasValue();
    }

    @Override
    public void setCustomerAddress(String customerAddress) {
        this.customerAddress.setValue(customerAddress);
    }

    @Override
    public String getCustomerEmail() {
        return customerEmail.getValue();
    }

    @Override
    public boolean hasCustomerEmail() {
        return customerEmail.hasValue();
    }

    @Override
    public void setCustomerEmail(String customerEmail) {
        this.customerEmail.setValue(customerEmail);
    }

    @Override
    public String getCustomerWebSite() {
        // Callers that may never set a value should check hasCustomerWebSite first, or this waits
        // indefinitely.
        return customerWebSite.getValue();
    }

    @Override
    public boolean hasCustomerWebSite() {
        return customerWebSite.hasValue();
    }

    @Override
    public void setCustomerWebSite(String customerWebSite) {
        this.customerWebSite.setValue(customerWebSite);
    }

    @Override
    public String getCustomerNumber() {
        return customerNumber.getValue();
    }

    @Override
    public boolean hasCustomerNumber() {
        return customerNumber.hasValue();
    }

    @Override
    public void setCustomerNumber(String customerNumber) {
        this.customerNumber.setValue(customerNumber);
    }

    @Override
    public ProductLine getProductLine() {
        // Blocks until setProductLine; the product line is kept as given, with no conversion.
        return productLine.getValue();
    }

    @Override
    public boolean hasProductLine() {
        return productLine.hasValue();
    }

    @Override
    public void setProductLine(ProductLine productLine) {
        this.productLine.setValue(productLine);
    }

}
