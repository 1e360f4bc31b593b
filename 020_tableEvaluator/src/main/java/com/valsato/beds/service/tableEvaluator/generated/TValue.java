/*
 * JAXB binding for one candidate cell: visible holds an expression text that the evaluator runs to
 * decide whether this cell applies, and the optional key names a bundle entry whose text replaces
 * the cell's value.
 */
package com.valsato.beds.service.tableEvaluator.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tValue")
public class TValue {

    @XmlAttribute(name = "visible", required = true)
    protected String visible;
    @XmlAttribute(name = "key")
    protected String key;

    public String getVisible() {
        return visible;
    }

    public void setVisible(String value) {
        visible = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        key = value;
    }

}
