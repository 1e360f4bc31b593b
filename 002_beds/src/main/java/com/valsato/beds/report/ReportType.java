/*
 * Lists report variants, each with a display type name, and finds a variant by that name, ignoring
 * case.
 */
package com.valsato.beds.report;

/**
 * Report Type: Selector for different report types to generate.
 */
public enum ReportType {
    DEALER_SERVICE("OEM"), SERVICE("Dealer"), CUSTOMER_BMS_ONLY("Customer"), CUSTOMER("Customer");

    private final String typeName;

    ReportType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName(){
        return typeName;
    }

    public ReportType getByTypeName(String typeName) {
        ReportType result = null;

        if (typeName != null) {
            for (ReportType reportType : ReportType.values()) {
                // Declaration order decides ties, so "customer" matches CUSTOMER_BMS_ONLY before
                // CUSTOMER. A null or unknown name gives null.
                if (typeName.equalsIgnoreCase(reportType.getTypeName())) {
                    result = reportType;
                    break;
                }
            }
        }

        return result;
    }
}
