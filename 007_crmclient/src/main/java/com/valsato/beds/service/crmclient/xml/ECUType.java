package com.valsato.beds.service.crmclient.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ECUType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ECUType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="dtcs" type="{http://www.bosch-ebike.de/crm/v1}DTCType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="part-number" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="product-code" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="serial-number" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="hw-version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="sw-version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="fbl-mode" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="sw-sample" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="hw-sample" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ECUType", propOrder = {
    "dtcs"
})
@XmlSeeAlso({
    // XmlSeeAlso makes these classes known to any JAXBContext that includes ECUType, even when
    // they are not passed in when the context is created. Removing an entry leaves that class
    // unknown to such a context.
    BAS100Type.class,
    BBP2XxType.class,
    BDUxxxType.class,
    BCT100Type.class,
    BCS250 .class,
    BUIType.class
})
public class ECUType {

    // Without @XmlElement, each DTC is written as a repeated element named dtcs, after the field,
    // with no wrapper around the list.
    protected List<DTCType> dtcs;
    @XmlAttribute(name = "part-number", required = true)
    protected String partNumber;
    @XmlAttribute(name = "product-code", required = true)
    protected String productCode;
    @XmlAttribute(name = "serial-number", required = true)
    protected String serialNumber;
    @XmlAttribute(name = "hw-version", required = true)
    protected String hwVersion;
    @XmlAttribute(name = "sw-version", required = true)
    protected String swVersion;
    // A missing boolean attribute leaves fblMode, swSample and hwSample at false. An absent value
    // cannot be told apart from an explicit false.
    @XmlAttribute(name = "fbl-mode", required = true)
    protected boolean fblMode;
    @XmlAttribute(name = "sw-sample", required = true)
    protected boolean swSample;
    @XmlAttribute(name = "hw-sample", required = true)
    protected boolean hwSample;

    /**
     * Gets the value of the dtcs property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dtcs property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDtcs().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DTCType }
     * 
     * 
     */
    public List<DTCType> getDtcs() {
        // The list is created on first access, so callers never get null. Items must be added
        // through the returned live list.
        if (dtcs == null) {
            dtcs = new ArrayList<DTCType>();
        }
        return this.dtcs;
    }

    /**
     * Gets the value of the partNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPartNumber() {
        return partNumber;
    }

    /**
     * Sets the value of the partNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPartNumber(String value) {
        this.partNumber = value;
    }

    /**
     * Gets the value of the productCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * Sets the value of the productCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProductCode(String value) {
        this.productCode = value;
    }

    /**
     * Gets the value of the serialNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Sets the value of the serialNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }

    /**
     * Gets the value of the hwVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHwVersion() {
        return hwVersion;
    }

    /**
     * Sets the value of the hwVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHwVersion(String value) {
        this.hwVersion = value;
    }

    /**
     * Gets the value of the swVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSwVersion() {
        return swVersion;
    }

    /**
     * Sets the value of the swVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSwVersion(String value) {
        this.swVersion = value;
    }

    /**
     * Gets the value of the fblMode property.
     * 
     */
    public boolean isFblMode() {
        return fblMode;
    }

    /**
     * Sets the value of the fblMode property.
     * 
     */
    public void setFblMode(boolean value) {
        this.fblMode = value;
    }

    /**
     * Gets the value of the swSample property.
     * 
     */
    public boolean isSwSample() {
        return swSample;
    }

    /**
     * Sets the value of the swSample property.
     * 
     */
    public void setSwSample(boolean value) {
        this.swSample = value;
    }

    /**
     * Gets the value of the hwSample property.
     * 
     */
    public boolean isHwSample() {
        return hwSample;
    }

    /**
     * Sets the value of the hwSample property.
     * 
     */
    public void setHwSample(boolean value) {
        this.hwSample = value;
    }

}
