package com.valsato.beds.service.flashcontainer.cff3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ComponentCompatibilityType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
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
public class ComponentCompatibilityType {

    /**
     * Access type is FIELD, so JAXB writes these fields directly and never calls the setters
     * during unmarshalling. Keep logic out of the accessors.
     */
    @XmlAttribute(name = "hw-type", required = true)
    protected String hwType;
    /**
     * required = true marks the attribute in a generated schema but is not checked on unmarshal
     * unless a schema is set. A missing hw-variant therefore leaves this field null.
     */
    @XmlAttribute(name = "hw-variant", required = true)
    protected String hwVariant;

    /**
     * Gets the value of the hwType property.
     *
     * @return
     *     possible object is
     *      {@link String }
     *
     */
    public String getHwType() {
        return hwType;
    }

    /**
     * Sets the value of the hwType property.
     *
     * @param value
     *      allowed object is
     *      {@link String }
     *
     */
    public void setHwType(String value) {
        this.hwType = value;
    }

    /**
     * Gets the value of the hwVariant property.
     *
     * @return
     *     possible object is
     *      {@link String }
     *
     */
    public String getHwVariant() {
        return hwVariant;
    }

    /**
     * Sets the value of the hwVariant property.
     *
     * @param value
     *      allowed object is
     *      {@link String }
     *
     */
    public void setHwVariant(String value) {
        this.hwVariant = value;
    }
}
