package com.valsato.beds.service.flashcontainer.cff2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DuParameterReplyType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="DuParameterReplyType">
 *   &lt;complexContent>
 *     &lt;extension base="{}ParameterReplyType">
 *       &lt;attribute name="par-product-line" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="par-bike-type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ebike-model" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ebike-model-year" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ebike-manufacturer" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DuParameterReplyType")
public class Cff2_DuParameterReply
    extends Cff2_ParameterReply {

    /**
     * These five attributes are bound in addition to whatever Cff2_ParameterReply binds. Each is
     * declared required, but a missing one unmarshals to null unless a schema is applied.
     */
    @XmlAttribute(name = "par-product-line", required = true)
    protected String parProductLine;
    @XmlAttribute(name = "par-bike-type", required = true)
    protected String parBikeType;
    @XmlAttribute(name = "ebike-model", required = true)
    protected String ebikeModel;
    /**
     * The model year is kept as a string. It is not range-checked, and text such as leading zeros
     * passes through unchanged.
     */
    @XmlAttribute(name = "ebike-model-year", required = true)
    protected String ebikeModelYear;
    /**
     * Free text, with no normalisation of case or whitespace applied in this class.
     */
    @XmlAttribute(name = "ebike-manufacturer", required = true)
    protected String ebikeManufacturer;

    /**
     * Gets the value of the parProductLine property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getParProductLine() {
        // Returns null when the attribute was absent from the parsed element.
        return parProductLine;
    }

    /**
     * Sets the value of the parProductLine property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setParProductLine(String value) {
        // Setting null drops par-product-line when marshalling, which yields output that no longer
        // meets the schema's required rule.
        this.parProductLine = value;
    }

    /**
     * Gets the value of the parBikeType property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getParBikeType() {
        return parBikeType;
    }

    /**
     * Sets the value of the parBikeType property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setParBikeType(String value) {
        this.parBikeType = value;
    }

    /**
     * Gets the value of the ebikeModel property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getEbikeModel() {
        return ebikeModel;
    }

    /**
     * Sets the value of the ebikeModel property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setEbikeModel(String value) {
        this.ebikeModel = value;
    }

    /**
     * Gets the value of the ebikeModelYear property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getEbikeModelYear() {
        return ebikeModelYear;
    }

    /**
     * Sets the value of the ebikeModelYear property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setEbikeModelYear(String value) {
        this.ebikeModelYear = value;
    }

    /**
     * Gets the value of the ebikeManufacturer property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getEbikeManufacturer() {
        return ebikeManufacturer;
    }

    /**
     * Sets the value of the ebikeManufacturer property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setEbikeManufacturer(String value) {
        this.ebikeManufacturer = value;
    }

}
