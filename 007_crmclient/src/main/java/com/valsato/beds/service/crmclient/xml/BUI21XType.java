package com.valsato.beds.service.crmclient.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The schema type name is BUI21xType with a lowercase x. An xsi:type value in a document must use
 * that spelling, not the Java class name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BUI21xType")
public class BUI21XType
    extends BUIType
{

    /**
     * distance-unit is also declared in BUI25XType. The two are separate fields, because BUIType
     * declares none.
     */
    @XmlAttribute(name = "distance-unit", required = true)
    protected String distanceUnit;
    @XmlAttribute(name = "status-battery", required = true)
    protected String statusBattery;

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

    /**
     * Gets the value of the statusBattery property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getStatusBattery() {
        return statusBattery;
    }

    /**
     * Sets the value of the statusBattery property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setStatusBattery(String value) {
        this.statusBattery = value;
    }

}
