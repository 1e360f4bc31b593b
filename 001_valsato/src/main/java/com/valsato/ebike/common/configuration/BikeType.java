package com.valsato.ebike.common.configuration;

import org.apache.commons.lang3.StringUtils;

/**
 * Bike types. The XML attribute is the text the drive unit and the containers use, the display
 * name the one the configuration file stores. PEDELEC is the type a Victor drive unit reports for
 * a bike limited to 25 km/h.
 */
public enum BikeType {
    UNDEFINED("", ""),
    CLASSIC_PLUS("CLASSIC_PLUS", "Classic+"),
    PEDELEC("PEDELEC", "Pedelec"),
    SPEED("SPEED_PEDELEC", "S-Pedelec");

    private final String xmlAttribute;
    private final String displayName;

    BikeType(String xmlAttribute, String displayName) {
        this.xmlAttribute = xmlAttribute;
        this.displayName = displayName;
    }

    public String getXmlAttribute() {
        return xmlAttribute;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Null, blank or an unknown attribute gives UNDEFINED; case and blanks are ignored. */
    public static BikeType getValueByXmlAttribute(String xmlAttribute) {
        for (BikeType bikeType : values()) {
            if (bikeType != UNDEFINED && StringUtils.equalsIgnoreCase(bikeType.xmlAttribute, StringUtils.trim(xmlAttribute))) {
                return bikeType;
            }
        }
        return UNDEFINED;
    }

    /**
     * The configuration file holds the display name, or the XML attribute when the value was taken
     * over from the bike; both are accepted. Anything else gives UNDEFINED.
     */
    public static BikeType fromDisplayName(String displayName) {
        for (BikeType bikeType : values()) {
            if (bikeType != UNDEFINED && StringUtils.equalsIgnoreCase(bikeType.displayName, StringUtils.trim(displayName))) {
                return bikeType;
            }
        }
        return getValueByXmlAttribute(displayName);
    }
}
