package com.valsato.ebike.common.configuration;

import org.apache.commons.lang3.StringUtils;

/**
 * Component types as the ECUs report them ("COMP_" plus the product code, e.g. COMP_BUI330).
 * The declaration order matters: callers walk {@link #values()} and take the first match.
 * NONE means not known, COMP_UNSPECIFIED is the ECU's own answer for an unspecified type.
 */
public enum ComponentType {
    NONE,
    COMP_UNSPECIFIED,
    // HMIs
    COMP_BUI210,
    COMP_BUI215,
    COMP_BUI250,
    COMP_BUI251,
    COMP_BUI255,
    COMP_BUI270,
    COMP_BUI275,
    COMP_BUI330,
    COMP_BUI350,
    COMP_CUI100,
    // drive units
    COMP_BDU100,
    COMP_BDU190,
    COMP_BDU250,
    COMP_BDU255,
    COMP_BDU310,
    COMP_BDU330,
    COMP_BDU350,
    COMP_BDU365,
    COMP_BDU380,
    COMP_BDU385,
    COMP_BDU386,
    COMP_BDU450,
    COMP_BDU480,
    COMP_BDU490,
    // batteries
    COMP_BBP100,
    COMP_BBP200,
    COMP_BBP210,
    COMP_BBP250,
    COMP_BBP280,
    COMP_BBP281,
    COMP_BBP282,
    COMP_BBP283,
    COMP_BBP290,
    COMP_BBP291,
    // others
    COMP_BBA100,
    COMP_BCS250,
    COMP_BCT100;

    private static final String PREFIX = "COMP_";

    /**
     * The type of the given name, e.g. "COMP_BUI330" (surrounding blanks and case are ignored).
     * Null or an unknown name gives NONE.
     */
    public static ComponentType parse(String name) {
        if (name != null) {
            for (ComponentType type : values()) {
                if (type.name().equalsIgnoreCase(name.trim())) {
                    return type;
                }
            }
        }
        return NONE;
    }

    /** The product code without prefix, e.g. "BUI330". */
    public String getName() {
        return StringUtils.removeStart(name(), PREFIX);
    }

    /** The product name with the code, e.g. "Kiox (BUI330)"; empty for NONE. */
    public String getDisplayName() {
        if (this == NONE || this == COMP_UNSPECIFIED) {
            return "";
        }
        String productName = getProductName();
        return productName.isEmpty() ? getName() : productName + " (" + getName() + ")";
    }

    public String getProductName() {
        if (isBUI21x()) {
            return "Intuvia";
        } else if (isBUI25x()) {
            return "Purion";
        } else if (isBUI27x() || isBUI35x()) {
            return "Nyon";
        } else if (isBUI33x()) {
            return "Kiox";
        } else if (isCUI1xx()) {
            return "COBI";
        } else if (isDriveUnit()) {
            return "Drive Unit";
        } else if (isPowerTube()) {
            return "PowerTube";
        } else if (isBms()) {
            return "PowerPack";
        } else if (isAbs()) {
            return "ABS";
        } else if (isBcs()) {
            return "BCS";
        } else if (isBct()) {
            return "Capacity Tester";
        }
        return "";
    }

    /**
     * The ECU name of the ODX data that serves this type ("" for NONE and COMP_UNSPECIFIED). A
     * Victor battery is named as the first battery (BBP1).
     */
    public String getOdxEcuName() {
        if (isBUI21x()) {
            return "BUI210";
        } else if (isBUI25x()) {
            return "BUI2x0";
        } else if (isBUI27x()) {
            return "BUI270";
        } else if (isBUI33x()) {
            return "BUI33x";
        } else if (isBUI35x()) {
            return "BUI35x";
        } else if (isCUI1xx()) {
            return "CUI100";
        } else if (isBDU1xx()) {
            return "DU";
        } else if (isBDU2xx()) {
            return "BDU250";
        } else if (isBDU3xx() || isBDU4xx()) {
            return "BDU3XX";
        } else if (isBBP1xx()) {
            return "BMS";
        } else if (isBBP2xx()) {
            return "BBP1";
        } else if (isAbs()) {
            return "ABS";
        } else if (isBcs()) {
            return "BCS";
        } else if (isBct()) {
            return "BCT";
        }
        return "";
    }

    private boolean is(String codePrefix) {
        return name().startsWith(PREFIX + codePrefix);
    }

    public boolean isBUI21x() {
        return is("BUI21");
    }

    public boolean isBUI25x() {
        return is("BUI25");
    }

    public boolean isBUI27x() {
        return is("BUI27");
    }

    public boolean isBUI33x() {
        return is("BUI33");
    }

    public boolean isBUI35x() {
        return is("BUI35");
    }

    public boolean isCUI1xx() {
        return is("CUI1");
    }

    /** Nyon of the first generation (BUI27x), the HMI with user defined assistance modes. */
    public boolean isNyon() {
        return isBUI27x();
    }

    public boolean isBDU1xx() {
        return is("BDU1");
    }

    public boolean isBDU2xx() {
        return is("BDU2");
    }

    public boolean isBDU3xx() {
        return is("BDU3");
    }

    public boolean isBDU4xx() {
        return is("BDU4");
    }

    /** Drive units of the Victor systems (all after Classic+). */
    public boolean isBDUVictor() {
        return isBDU2xx() || isBDU3xx() || isBDU4xx();
    }

    public boolean isDriveUnit() {
        return is("BDU");
    }

    public boolean isBBP1xx() {
        return is("BBP1");
    }

    public boolean isBBP2xx() {
        return is("BBP2");
    }

    public boolean isBms() {
        return is("BBP");
    }

    public boolean isBmsVictor() {
        return isBBP2xx();
    }

    /** The batteries built into the frame tube (BBP28x, BBP29x). */
    public boolean isPowerTube() {
        return is("BBP28") || is("BBP29");
    }

    public boolean isAbs() {
        return this == COMP_BBA100;
    }

    public boolean isBcs() {
        return this == COMP_BCS250;
    }

    public boolean isBct() {
        return this == COMP_BCT100;
    }
}
