package com.valsato.beds.service.crmclient.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The schema type name is BUI25xType. It adds only distance-unit, and code reading that value must
 * branch on the concrete class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BUI25xType")
public class BUI25XType
    extends BUIType
{

    @XmlAttribute(name = "distance-unit", required = true)
    protected String distanceUnit;

    /**
     * Gets the value of the distanceUnit property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDistanceUnit() {
        return distanceUnit;
    }

    /**
     * Sets the value of the distanceUnit property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDistanceUnit(String value) {
        this.distanceUnit = value;
    }

}
