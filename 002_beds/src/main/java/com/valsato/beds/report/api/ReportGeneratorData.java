/*
 * Report inputs shared by every report kind: message bundle and locale for text, data path,
 * display version, customer contact details and product line. Each value has a getter, a has-check
 * and a setter, so a report part can skip any value that was never set.
 */
package com.valsato.beds.report.api;

import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.ProductLine;

import java.util.Locale;

public interface ReportGeneratorData {
    
    /**
     * Key of the report title in the resource bundle; each report kind supplies its own, for
     * example the BCT data returns "BctReport.title".
     */
    String getHeaderBundleKey();

	Utf8ResourceBundleFormatted getBundle();

	boolean hasBundle();

	void setBundle(Utf8ResourceBundleFormatted bundle);

	Locale getLocale();

	boolean hasLocale();

	void setLocale(Locale locale);

	String getDataPath();

	boolean hasDataPath();

	void setDataPath(String dataPath);

	String getDisplayVersion();

	boolean hasDisplayVersion();

	void setDisplayVersion(String version);

	String getCompanyName();

	boolean hasCompanyName();

	void setCompanyName(String name);

	String getCustomerPhoneNumber();

	boolean hasCustomerPhoneNumber();

	void setCustomerPhoneNumber(String phoneNumber);

	String getCustomerAddress();

	boolean hasCustomerAddress();

	void setCustomerAddress(String address);

	String getCustomerEmail();

	boolean hasCustomerEmail();

	void setCustomerEmail(String email);

	String getCustomerWebSite();

	boolean hasCustomerWebSite();

	void setCustomerWebSite(String webSite);

	String getCustomerNumber();

	boolean hasCustomerNumber();

	void setCustomerNumber(String customerNumber);

	ProductLine getProductLine();

	boolean hasProductLine();

	void setProductLine(ProductLine line);
}
