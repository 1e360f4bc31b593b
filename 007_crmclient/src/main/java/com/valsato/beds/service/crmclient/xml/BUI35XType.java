package com.valsato.beds.service.crmclient.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The schema type name is BUI35xType. Its attributes match BUI27XType, but the classes share no
 * field, so a value read from one is not reachable through the other's type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BUI35xType")
public class BUI35XType
    extends BUIType
{

    /**
     * Front-end and map versions are kept as text. Comparing them as versions needs parsing by the
     * caller.
     */
    @XmlAttribute(name = "sw-version-front-end", required = true)
    protected String swVersionFrontEnd;
    @XmlAttribute(name = "sw-version-map", required = true)
    protected String swVersionMap;
    /**
     * battery-charge-state carries no range check. The text is stored exactly as received.
     */
    @XmlAttribute(name = "battery-charge-state", required = true)
    protected String batteryChargeState;
    /**
     * The four udam attributes are each required and independent. Absence leaves the field null
     * unless a schema validates input.
     */
    @XmlAttribute(name = "udam1", required = true)
    protected String udam1;
    @XmlAttribute(name = "udam2", required = true)
    protected String udam2;
    @XmlAttribute(name = "udam3", required = true)
    protected String udam3;
    @XmlAttribute(name = "udam4", required = true)
    protected String udam4;

    /**
     * Gets the value of the swVersionFrontEnd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSwVersionFrontEnd() {
        return swVersionFrontEnd;
    }

    /**
     * Sets the value of the swVersionFrontEnd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSwVersionFrontEnd(String value) {
        // Accepts null. The attribute is then left out when marshalling.
        this.swVersionFrontEnd = value;
    }

    /**
     * Gets the value of the swVersionMap property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSwVersionMap() {
        return swVersionMap;
    }

    /**
     * Sets the value of the swVersionMap property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSwVersionMap(String value) {
        this.swVersionMap = value;
    }

    /**
     * Gets the value of the batteryChargeState property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getBatteryChargeState() {
        return batteryChargeState;
    }

    /**
     * Sets the value of the batteryChargeState property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setBatteryChargeState(String value) {
        this.batteryChargeState = value;
    }

    /**
     * Gets the value of the udam1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUdam1() {
        return udam1;
    }

    /**
     * Sets the value of the udam1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUdam1(String value) {
        this.udam1 = value;
    }

    /**
     * Gets the value of the udam2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUdam2() {
        return udam2;
    }

    /**
     * Sets the value of the udam2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUdam2(String value) {
        this.udam2 = value;
    }

    /**
     * Gets the value of the udam3 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUdam3() {
        return udam3;
    }

    /**
     * Sets the value of the udam3 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUdam3(String value) {
        this.udam3 = value;
    }

    /**
     * Gets the value of the udam4 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUdam4() {
        return udam4;
    }

    /**
     * Sets the value of the udam4 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUdam4(String value) {
        this.udam4 = value;
    }

}
