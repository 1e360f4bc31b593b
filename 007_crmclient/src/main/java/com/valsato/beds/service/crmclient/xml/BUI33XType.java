package com.valsato.beds.service.crmclient.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The schema type name is BUI33xType. It carries only battery-charge-state, which is declared
 * separately here and in two sibling classes, so code reading it must branch on the concrete
 * class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BUI33xType")
public class BUI33XType
    extends BUIType
{

    @XmlAttribute(name = "battery-charge-state", required = true)
    protected String batteryChargeState;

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

}
