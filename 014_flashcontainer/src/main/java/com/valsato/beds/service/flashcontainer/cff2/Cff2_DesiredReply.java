package com.valsato.beds.service.flashcontainer.cff2;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DesiredReplyType.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="DesiredReplyType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="preliminary"/>
 *     &lt;enumeration value="full"/>
 *     &lt;enumeration value="server-select"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "DesiredReplyType")
@XmlEnum
public enum Cff2_DesiredReply {

    /**
     * The constant names differ from the XML spellings only in SERVER_SELECT, where the hyphen
     * becomes an underscore.
     */
    @XmlEnumValue("preliminary")
    PRELIMINARY("preliminary"),
    @XmlEnumValue("full")
    FULL("full"),
    @XmlEnumValue("server-select")
    SERVER_SELECT("server-select");
    private final String value;

    Cff2_DesiredReply(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static Cff2_DesiredReply fromValue(String v) {
        for (Cff2_DesiredReply c: Cff2_DesiredReply .values()) {
            // Matching is exact and case-sensitive against the XML spelling, so "Full" or
            // "server_select" is rejected.
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Also reached for null, since equals(null) is false. The exception message is the
        // unmatched input.
        throw new IllegalArgumentException(v);
    }

}
