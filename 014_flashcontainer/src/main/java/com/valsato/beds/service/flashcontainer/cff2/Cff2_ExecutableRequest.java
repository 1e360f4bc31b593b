package com.valsato.beds.service.flashcontainer.cff2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ExecutableRequestType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ExecutableRequestType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="sw-type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="sw-version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="sw-variant" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="hw-type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="hw-version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="hw-variant" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExecutableRequestType")
public class Cff2_ExecutableRequest {

    /**
     * Six required attributes describe the software (type, version, variant) and the hardware
     * (type, version, variant). All are plain strings and stay null if missing when unmarshalling
     * without a schema.
     */
    @XmlAttribute(name = "sw-type", required = true)
    protected String swType;
    /**
     * Version strings are kept in whatever format the XML carries. Nothing in this class compares
     * or parses them.
     */
    @XmlAttribute(name = "sw-version", required = true)
    protected String swVersion;
    @XmlAttribute(name = "sw-variant", required = true)
    protected String swVariant;
    @XmlAttribute(name = "hw-type", required = true)
    protected String hwType;
    /**
     * Unlike Cff2_ComponentCompatibility, the request also carries a hardware version alongside
     * type and variant.
     */
    @XmlAttribute(name = "hw-version", required = true)
    protected String hwVersion;
    @XmlAttribute(name = "hw-variant", required = true)
    protected String hwVariant;

    /**
     * Gets the value of the swType property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getSwType() {
        // Returns null if the attribute was absent.
        return swType;
    }

    /**
     * Sets the value of the swType property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setSwType(String value) {
        // Setting null leaves sw-type out on marshal, producing output that breaks the schema's
        // required rule.
        this.swType = value;
    }

    /**
     * Gets the value of the swVersion property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getSwVersion() {
        return swVersion;
    }

    /**
     * Sets the value of the swVersion property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setSwVersion(String value) {
        this.swVersion = value;
    }

    /**
     * Gets the value of the swVariant property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getSwVariant() {
        return swVariant;
    }

    /**
     * Sets the value of the swVariant property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setSwVariant(String value) {
        this.swVariant = value;
    }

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
        this.hwType = value;
    }

    /**
     * Gets the value of the hwVersion property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getHwVersion() {
        return hwVersion;
    }

    /**
     * Sets the value of the hwVersion property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setHwVersion(String value) {
        this.hwVersion = value;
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
