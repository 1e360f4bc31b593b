package com.valsato.beds.service.flashcontainer.cff3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ExecutableRequestType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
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
public class ExecutableRequestType {

    /**
     * All six attributes are required strings and the class has no elements. required is not
     * checked on unmarshal without a schema, so missing attributes read as null.
     */
    @XmlAttribute(name = "sw-type", required = true)
    protected String swType;
    /**
     * sw-version is kept as text. No ordering or numeric comparison of versions is done in this
     * class.
     */
    @XmlAttribute(name = "sw-version", required = true)
    protected String swVersion;
    @XmlAttribute(name = "sw-variant", required = true)
    protected String swVariant;
    /**
     * The hw-* triple mirrors the sw-* triple. ComponentCompatibilityType carries only hw-type and
     * hw-variant, without hw-version.
     */
    @XmlAttribute(name = "hw-type", required = true)
    protected String hwType;
    /**
     * hw-version, like sw-version, is an unparsed string.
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
     *      {@link String }
     *
     */
    public String getSwType() {
        return swType;
    }

    /**
     * Sets the value of the swType property.
     *
     * @param value
     *      allowed object is
     *      {@link String }
     *
     */
    public void setSwType(String value) {
        this.swType = value;
    }

    /**
     * Gets the value of the swVersion property.
     *
     * @return
     *     possible object is
     *      {@link String }
     *
     */
    public String getSwVersion() {
        return swVersion;
    }

    /**
     * Sets the value of the swVersion property.
     *
     * @param value
     *      allowed object is
     *      {@link String }
     *
     */
    public void setSwVersion(String value) {
        this.swVersion = value;
    }

    /**
     * Gets the value of the swVariant property.
     *
     * @return
     *     possible object is
     *      {@link String }
     *
     */
    public String getSwVariant() {
        return swVariant;
    }

    /**
     * Sets the value of the swVariant property.
     *
     * @param value
     *      allowed object is
     *      {@link String }
     *
     */
    public void setSwVariant(String value) {
        this.swVariant = value;
    }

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
     * Gets the value of the hwVersion property.
     *
     * @return
     *     possible object is
     *      {@link String }
     *
     */
    public String getHwVersion() {
        return hwVersion;
    }

    /**
     * Sets the value of the hwVersion property.
     *
     * @param value
     *      allowed object is
     *      {@link String }
     *
     */
    public void setHwVersion(String value) {
        this.hwVersion = value;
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
