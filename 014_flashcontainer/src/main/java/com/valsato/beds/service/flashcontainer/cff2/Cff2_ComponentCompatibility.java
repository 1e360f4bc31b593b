package com.valsato.beds.service.flashcontainer.cff2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ComponentCompatibilityType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ComponentCompatibilityType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="hw-type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="hw-variant" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ComponentCompatibilityType")
public class Cff2_ComponentCompatibility {

    /**
     * Both attributes are declared required, but that flag alone does not reject a missing
     * attribute when unmarshalling without a schema. In that case the field is left null.
     */
    @XmlAttribute(name = "hw-type", required = true)
    protected String hwType;
    /**
     * The variant is always read together with hwType from the same element. One entry in a
     * reply's compatibility list names both.
     */
    @XmlAttribute(name = "hw-variant", required = true)
    protected String hwVariant;

    /**
     * Gets the value of the hwType property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getHwType() {
        return hwType;
    }

    /**
     * Sets the value of the hwType property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setHwType(String value) {
        // No check is made here. A null value leaves the attribute out when marshalling.
        this.hwType = value;
    }

    /**
     * Gets the value of the hwVariant property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getHwVariant() {
        return hwVariant;
    }

    /**
     * Sets the value of the hwVariant property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setHwVariant(String value) {
        this.hwVariant = value;
    }

}
