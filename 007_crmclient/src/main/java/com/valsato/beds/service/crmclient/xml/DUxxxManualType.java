package com.valsato.beds.service.crmclient.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DUxxxManualType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DUxxxManualType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="brand" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="external-reference" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="bike-id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="product-line" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="gear-type1" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="gear-type2" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="gear-ratio" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="highest-gear-ratio" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="lowest-gear-ratio" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="wheel-circumference-unit" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="wheel-circumference-value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="light-switch-status" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="walk-assist" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="light-output" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="light-power" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="high-power-port" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="application-id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="eBike-abs-variant" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DUxxxManualType")
public class DUxxxManualType {

    /**
     * With field access, JAXB reads and writes these fields directly. The getters and setters
     * below are not part of the binding, so any logic added to them is bypassed during marshalling
     * and unmarshalling. The required flags mirror the schema, but the binding itself does not
     * check them. Without schema validation, a missing attribute simply leaves its String field
     * null.
     */
    @XmlAttribute(name = "brand", required = true)
    protected String brand;
    /**
     * The XML name is given explicitly, so renaming the field keeps the attribute name unchanged.
     * Only editing the name string changes what is read and written.
     */
    @XmlAttribute(name = "external-reference", required = true)
    protected String externalReference;
    @XmlAttribute(name = "bike-id", required = true)
    protected String bikeId;
    @XmlAttribute(name = "product-line", required = true)
    protected String productLine;
    @XmlAttribute(name = "gear-type1", required = true)
    protected String gearType1;
    @XmlAttribute(name = "gear-type2", required = true)
    protected String gearType2;
    /**
     * The gear-ratio values are kept as text exactly as they appear in the document. Nothing here
     * parses or compares them, so a lowest ratio that exceeds the highest one is accepted as is.
     */
    @XmlAttribute(name = "gear-ratio", required = true)
    protected String gearRatio;
    @XmlAttribute(name = "highest-gear-ratio", required = true)
    protected String highestGearRatio;
    @XmlAttribute(name = "lowest-gear-ratio", required = true)
    protected String lowestGearRatio;
    /**
     * The unit and the value travel as two separate strings, and the value alone carries no unit.
     * Any conversion of the circumference has to read both attributes together.
     */
    @XmlAttribute(name = "wheel-circumference-unit", required = true)
    protected String wheelCircumferenceUnit;
    @XmlAttribute(name = "wheel-circumference-value", required = true)
    protected String wheelCircumferenceValue;
    @XmlAttribute(name = "light-switch-status", required = true)
    protected String lightSwitchStatus;
    /**
     * A missing boolean attribute leaves the primitive field at false, so an absent walk-assist
     * cannot be told apart from an explicit false. The same holds for high-power-port and
     * eBike-abs-variant.
     */
    @XmlAttribute(name = "walk-assist", required = true)
    protected boolean walkAssist;
    @XmlAttribute(name = "light-output", required = true)
    protected String lightOutput;
    @XmlAttribute(name = "light-power", required = true)
    protected String lightPower;
    @XmlAttribute(name = "high-power-port", required = true)
    protected boolean highPowerPort;
    @XmlAttribute(name = "application-id", required = true)
    protected String applicationId;
    /**
     * Attribute names are case-sensitive. The mixed-case spelling must match the incoming document
     * exactly, or the attribute is not bound and the field stays false.
     */
    @XmlAttribute(name = "eBike-abs-variant", required = true)
    protected boolean eBikeAbsVariant;

    /**
     * Gets the value of the brand property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBrand() {
        // Returns null when the attribute was absent from the unmarshalled document.
        return brand;
    }

    /**
     * Sets the value of the brand property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBrand(String value) {
        // No check is made on the value. A null brand is written by leaving the attribute out, and
        // the output then no longer satisfies the required rule of the schema.
        this.brand = value;
    }

    /**
     * Gets the value of the externalReference property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExternalReference() {
        return externalReference;
    }

    /**
     * Sets the value of the externalReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExternalReference(String value) {
        this.externalReference = value;
    }

    /**
     * Gets the value of the bikeId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBikeId() {
        return bikeId;
    }

    /**
     * Sets the value of the bikeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBikeId(String value) {
        this.bikeId = value;
    }

    /**
     * Gets the value of the productLine property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProductLine() {
        return productLine;
    }

    /**
     * Sets the value of the productLine property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProductLine(String value) {
        this.productLine = value;
    }

    /**
     * Gets the value of the gearType1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGearType1() {
        return gearType1;
    }

    /**
     * Sets the value of the gearType1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGearType1(String value) {
        this.gearType1 = value;
    }

    /**
     * Gets the value of the gearType2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGearType2() {
        return gearType2;
    }

    /**
     * Sets the value of the gearType2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGearType2(String value) {
        this.gearType2 = value;
    }

    /**
     * Gets the value of the gearRatio property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGearRatio() {
        return gearRatio;
    }

    /**
     * Sets the value of the gearRatio property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGearRatio(String value) {
        this.gearRatio = value;
    }

    /**
     * Gets the value of the highestGearRatio property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHighestGearRatio() {
        return highestGearRatio;
    }

    /**
     * Sets the value of the highestGearRatio property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHighestGearRatio(String value) {
        this.highestGearRatio = value;
    }

    /**
     * Gets the value of the lowestGearRatio property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLowestGearRatio() {
        return lowestGearRatio;
    }

    /**
     * Sets the value of the lowestGearRatio property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLowestGearRatio(String value) {
        this.lowestGearRatio = value;
    }

    /**
     * Gets the value of the wheelCircumferenceUnit property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWheelCircumferenceUnit() {
        return wheelCircumferenceUnit;
    }

    /**
     * Sets the value of the wheelCircumferenceUnit property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWheelCircumferenceUnit(String value) {
        this.wheelCircumferenceUnit = value;
    }

    /**
     * Gets the value of the wheelCircumferenceValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWheelCircumferenceValue() {
        return wheelCircumferenceValue;
    }

    /**
     * Sets the value of the wheelCircumferenceValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWheelCircumferenceValue(String value) {
        this.wheelCircumferenceValue = value;
    }

    /**
     * Gets the value of the lightSwitchStatus property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLightSwitchStatus() {
        return lightSwitchStatus;
    }

    /**
     * Sets the value of the lightSwitchStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLightSwitchStatus(String value) {
        this.lightSwitchStatus = value;
    }

    /**
     * Gets the value of the walkAssist property.
     * 
     */
    public boolean isWalkAssist() {
        return walkAssist;
    }

    /**
     * Sets the value of the walkAssist property.
     * 
     */
    public void setWalkAssist(boolean value) {
        this.walkAssist = value;
    }

    /**
     * Gets the value of the lightOutput property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLightOutput() {
        return lightOutput;
    }

    /**
     * Sets the value of the lightOutput property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLightOutput(String value) {
        this.lightOutput = value;
    }

    /**
     * Gets the value of the lightPower property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLightPower() {
        return lightPower;
    }

    /**
     * Sets the value of the lightPower property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLightPower(String value) {
        this.lightPower = value;
    }

    /**
     * Gets the value of the highPowerPort property.
     * 
     */
    public boolean isHighPowerPort() {
        return highPowerPort;
    }

    /**
     * Sets the value of the highPowerPort property.
     * 
     */
    public void setHighPowerPort(boolean value) {
        this.highPowerPort = value;
    }

    /**
     * Gets the value of the applicationId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getApplicationId() {
        return applicationId;
    }

    /**
     * Sets the value of the applicationId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setApplicationId(String value) {
        this.applicationId = value;
    }

    /**
     * Gets the value of the eBikeAbsVariant property.
     * 
     */
    public boolean isEBikeAbsVariant() {
        return eBikeAbsVariant;
    }

    /**
     * Sets the value of the eBikeAbsVariant property.
     * 
     */
    public void setEBikeAbsVariant(boolean value) {
        this.eBikeAbsVariant = value;
    }

}
