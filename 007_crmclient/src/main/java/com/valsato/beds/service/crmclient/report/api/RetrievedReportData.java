/*
 * Mutable holder for a report fetched from the CRM: case number, account and contact details,
 * language, country, product family, purchase date, version, dongle id and the report itself as an
 * EBikeCRMType. Every field starts null and is set only through its setter, with no checks or
 * conversion.
 */
package com.valsato.beds.service.crmclient.report.api;

import com.valsato.beds.service.crmclient.xml.EBikeCRMType;

import java.time.LocalDate;

public class RetrievedReportData {
    private String caseNumber;
    private String accountnumber;
    private String contactname;
    private String email;
    private String language;
    private String country;
    private String productfamily;
    /**
     * Held as LocalDate, so it keeps a calendar date without time or zone.
     */
    private LocalDate purchasedate;
    private String version;
    private String dongleid;
    /**
     * The full report; getReport returns this same reference, not a copy.
     */
    private EBikeCRMType report;

    public String getCaseNumber() {
        return caseNumber;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }

    public String getContactName() {
        return contactname;
    }

    /**
     * The setter parameter customername is stored in contactname, which getContactName returns.
     */
    public void setContactName(String customername) {
        this.contactname = customername;
    }

    public String getAccountnumber() {
        return accountnumber;
    }

    /**
     * The setter parameter customernumber is stored in accountnumber.
     */
    public void setAccountnumber(String customernumber) {
        this.accountnumber = customernumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProductfamily() {
        return productfamily;
    }

    public void setProductfamily(String productfamily) {
        this.productfamily = productfamily;
    }

    public LocalDate getPurchasedate() {
        return purchasedate;
    }

    public void setPurchasedate(LocalDate purchasedate) {
        this.purchasedate = purchasedate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDongleid() {
        return dongleid;
    }

    public void setDongleid(String dongleid) {
        this.dongleid = dongleid;
    }

    public EBikeCRMType getReport() {
        return report;
    }

    public void setReport(EBikeCRMType report) {
        this.report = report;
    }
}
