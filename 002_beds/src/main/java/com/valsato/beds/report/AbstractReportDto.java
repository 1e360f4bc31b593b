/*
 * Holds the shared input for a report: resource bundle, locale, display version, data path,
 * customer contact details and report type. It also holds a converter that turns Swing tables into
 * string-model DTOs. Subclasses pass themselves as T, so each setter returns the subclass type and
 * calls can be chained. ReportFactory.setGeneralValuesFromDto later copies most of these values
 * onto a generator data object.
 */
package com.valsato.beds.report;

import com.valsato.beds.service.report.api.dto.JTableStringModelDto;
import com.valsato.beds.service.report.api.dto.JTableToDtoConverter;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import java.util.Locale;

import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract report: parent dto for all dtos which provide data for {@link com.valsato.beds.report.api.ReportBuilder}.
 */
public abstract class AbstractReportDto<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractReportDto.class);
    /**
     * Characters handed out by getInvalidChars: path separators, wildcards and punctuation, ending
     * with the NUL character (code zero). The array is static, so every instance shares one copy.
     */
    private static final char[] invalidChars = {'|', '\\', '?', '*', '<', '\"', ':', '>', '+', '[', ']', '/', ',', '.', 0};
    /**
     * May be null. add is the only method here that uses it, and a null converter surfaces there
     * as a NullPointerException.
     */
    private final JTableToDtoConverter converter;
    private Utf8ResourceBundleFormatted bundle;
    private String displayVersion;
    private String dataPath;
    private Locale locale;
    private String customerWebSite;
    private String customerEmail;
    private String customerPhoneNumber;
    private String customerAddress;
    private String companyName;
    private String customerNumber;
    private ReportType reportType;


    public AbstractReportDto(JTableToDtoConverter converter) {
        this.converter = converter;
    }

    /**
     * Bundle key of the report header.
     */
    public abstract String getHeaderBundleKey();

    /**
     * {@link AbstractReportDto} is not able to convert any JTable to DTO, so we check if a
     * {@link JTableToDtoConverter} is set or not.
     *
     * @param table JTable which will be converted
     * @return {@link JTableStringModelDto} after successful convert
     */
    protected JTableStringModelDto add(JTable table) {
        // Every NullPointerException from this call is caught, whether the converter itself is
        // null or the conversion throws one internally. Both cases are logged and rethrown with
        // the same message.
        try {
            return converter.convertFromTable(table);
        } catch (NullPointerException npe) {
            final String msg = "Convert has set to be null, either convert " +
                    "the tables yourself or provide a converter implementation of type" +
                    JTableToDtoConverter.class.getName();
            LOGGER.error(msg, npe);
            // The new exception carries the explanatory message. Copying the original stack trace
            // keeps the failing frame visible to the caller, instead of pointing only at this
            // rethrow.
            final NullPointerException npe2 = new NullPointerException(msg);
            npe2.setStackTrace(npe.getStackTrace());
            throw npe2;
        }
    }

    public Utf8ResourceBundleFormatted getBundle() {
        return bundle;
    }

    public T setBundle(Utf8ResourceBundleFormatted bundle) {
        this.bundle = bundle;
        // The cast is unchecked. Chaining returns the subclass only when the subclass declares
        // itself as T; with any other T the cast fails at the caller's assignment, not here.
        return (T) this;
    }

    public String getDataPath() {
        return dataPath;
    }

    public T setDataPath(String dataPath) {
        this.dataPath = dataPath;
        return (T) this;
    }

    /**
     * Returns the shared static array itself, not a copy.
     */
    public char[] getInvalidChars() {
        return invalidChars;
    }

    public String getDisplayVersion() {
        return displayVersion;
    }

    public T setDisplayVersion(String displayVersion) {
        this.displayVersion = displayVersion;
        return (T) this;
    }

    public Locale getLocale() {
        return locale;
    }

    public T setLocale(Locale locale) {
        this.locale = locale;
        return (T) this;
    }

    public String getCustomerWebSite() {
        return customerWebSite;
    }

    public T setCustomerWebSite(String customerWebSite) {
        this.customerWebSite = customerWebSite;
        return (T) this;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public T setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
        return (T) this;
    }

    public String getCustomerPhoneNumber() {
        return customerPhoneNumber;
    }

    public T setCustomerPhoneNumber(String customerPhoneNumber) {
        this.customerPhoneNumber = customerPhoneNumber;
        return (T) this;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public T setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
        return (T) this;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public T setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
        return (T) this;
    }

    public String getCompanyName() {
        return companyName;
    }

    public T setCompanyName(String companyName) {
        this.companyName = companyName;
        return (T) this;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public T setReportType(ReportType reportType) {
        this.reportType = reportType;
        return (T) this;
    }

}
