package com.valsato.ebike.common.configuration;

import org.apache.commons.lang3.StringUtils;

/**
 * Product lines of the drive units with their generation (1 = Classic+ BDU1xx ... 4 = BDU4xx).
 * The ODX name is the text the drive unit reports and the configuration files store; display
 * names repeat across generations, so the GUI lists them with the generation's component type.
 */
public enum ProductLine {
    NONE(0, "", ""),
    CLASSIC_PLUS(1, "CLASSIC_PLUS", "Classic+"),
    ACTIVE(2, "ACTIVE_LINE", "Active Line"),
    PERFORMANCE(2, "PERFORMANCE_LINE", "Performance Line"),
    X_LINE(2, "PERFORMANCE_LINE_CX", "Performance Line CX"),
    ACTIVE2(3, "ACTIVE_LINE_GEN3", "Active Line"),
    ACTIVE_PLUS(3, "ACTIVE_LINE_PLUS", "Active Line Plus"),
    GEN3_PERFORMANCE(3, "PERFORMANCE_LINE_GEN3", "Performance Line"),
    GEN4_PERFORMANCE(4, "PERFORMANCE_LINE_GEN4", "Performance Line"),
    GEN4_PERFORMANCE_CX(4, "PERFORMANCE_LINE_CX_GEN4", "Performance Line CX");

    private final int generation;
    private final String odxName;
    private final String displayName;

    ProductLine(int generation, String odxName, String displayName) {
        this.generation = generation;
        this.odxName = odxName;
        this.displayName = displayName;
    }

    public String getOdxName() {
        return odxName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The display name with the drive unit generation, e.g. "Performance Line (BDU3xx)". */
    public String getDisplayNameWithGenCompType() {
        return this == NONE ? "" : displayName + " (BDU" + generation + "xx)";
    }

    public boolean isGen1() {
        return generation == 1;
    }

    public boolean isGen2() {
        return generation == 2;
    }

    public boolean isGen3() {
        return generation == 3;
    }

    public boolean isGen4() {
        return generation == 4;
    }

    /** Null, blank or an unknown name gives NONE; case and surrounding blanks are ignored. */
    public static ProductLine fromOdxName(String odxName) {
        for (ProductLine productLine : values()) {
            if (productLine != NONE && StringUtils.equalsIgnoreCase(productLine.odxName, StringUtils.trim(odxName))) {
                return productLine;
            }
        }
        return NONE;
    }

    /** The inverse of {@link #getDisplayNameWithGenCompType()}; anything else gives NONE. */
    public static ProductLine fromDisplayNameWithCompType(String name) {
        for (ProductLine productLine : values()) {
            if (productLine != NONE && productLine.getDisplayNameWithGenCompType().equals(name)) {
                return productLine;
            }
        }
        return NONE;
    }
}
