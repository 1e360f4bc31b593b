/*
 * JAXB binding for one table row. The ordered value children are the candidate cells, and the
 * attributes carry the head flag, the parameter name, the caption key and the unit. Accessors read
 * and write the fields directly, and the value list is created on first access, so callers add to
 * the returned list instead of setting it.
 */
package com.valsato.beds.service.tableEvaluator.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tRow", propOrder = {
        "value"
})
public class TRow {

    @XmlElement(required = true)
    protected List<TValue> value;
    @XmlAttribute(name = "head")
    protected boolean head;
    @XmlAttribute(name = "parameterName")
    protected String parameterName;
    @XmlAttribute(name = "captionKey", required = true)
    protected String captionKey;
    @XmlAttribute(name = "unit")
    protected String unit;

    public List<TValue> getValue() {
        if (value == null) {
            value = new ArrayList<>();
        }
        return value;
    }

    // Boxed accessors over a primitive field: an absent head attribute reads as false, and passing
    // null to setHead throws NullPointerException on unboxing.
    public Boolean isHead() {
        return head;
    }

    public void setHead(Boolean value) {
        head = value;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String value) {
        parameterName = value;
    }

    public String getCaptionKey() {
        return captionKey;
    }

    public void setCaptionKey(String value) {
        captionKey = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String value) {
        unit = value;
    }
}
