package com.valsato.beds.service.flashcontainer.cff3;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DesiredReplyType.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="DesiredReplyType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="preliminary"/>
 *     &lt;enumeration value="full"/>
 *     &lt;enumeration value="server-select"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 *
 */
@XmlType(name = "DesiredReplyType")
@XmlEnum
public enum DesiredReplyType {

    @XmlEnumValue("preliminary")
    PRELIMINARY("preliminary"),
    @XmlEnumValue("full")
    FULL("full"),
    @XmlEnumValue("server-select")
    SERVER_SELECT("server-select");
    private final String value;

    DesiredReplyType(String v) {
        value = v;
    }

    /**
     * Returns the XML spelling, which differs from name() for SERVER_SELECT.
     */
    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive against the schema strings. For example,
     * "server-select" gives SERVER_SELECT, but "Server-Select" or null throws
     * IllegalArgumentException.
     */
    public static DesiredReplyType fromValue(String v) throws IllegalArgumentException {
        for (DesiredReplyType c: DesiredReplyType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
