package com.valsato.beds.service.crmclient.xml;

import java.time.LocalDate;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Binds the schema type caseInfoType. It stands outside the ECUType hierarchy and mixes required
 * and optional attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "caseInfoType")
public class CaseInfoType {

    @XmlAttribute(name = "product-family", required = true)
    protected String productFamily;
    /**
     * Adapter2 converts between the attribute text and LocalDate. XmlSchemaType marks the
     * attribute as xs:date in a generated schema.
     */
    @XmlAttribute(name = "date-of-purchase", required = true)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected LocalDate dateOfPurchase;
    /**
     * A primitive boolean cannot be null. An absent attribute reads as false, indistinguishable
     * from an explicit false, and marshalling always writes it.
     */
    @XmlAttribute(name = "cross-exchange", required = true)
    protected boolean crossExchange;
    /**
     * These last three attributes are optional. They stay null when absent and are omitted from
     * marshalled output while null.
     */
    @XmlAttribute(name = "error-description")
    protected String errorDescription;
    @XmlAttribute(name = "serial-number-manual")
    protected String serialNumberManual;
    @XmlAttribute(name = "part-number-manual")
    protected String partNumberManual;

    /**
     * Gets the value of the productFamily property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getProductFamily() {
        return productFamily;
    }

    /**
     * Sets the value of the productFamily property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setProductFamily(String value) {
        this.productFamily = value;
    }

    /**
     * Gets the value of the dateOfPurchase property.
     * 
     * @return
     *     possible object is
     *     {@link LocalDate }
     *
     */
    public LocalDate getDateOfPurchase() {
        return dateOfPurchase;
    }

    /**
     * Sets the value of the dateOfPurchase property.
     * 
     * @param value
     *     allowed object is
     *     {@link LocalDate }
     *
     */
    public void setDateOfPurchase(LocalDate value) {
        // Accepts null. The required date is then left out of marshalled output.
        this.dateOfPurchase = value;
    }

    /**
     * Gets the value of the crossExchange property.
     * 
     */
    public boolean isCrossExchange() {
        return crossExchange;
    }

    /**
     * Sets the value of the crossExchange property.
     * 
     */
    public void setCrossExchange(boolean value) {
        this.crossExchange = value;
    }

    /**
     * Gets the value of the errorDescription property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Sets the value of the errorDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setErrorDescription(String value) {
        this.errorDescription = value;
    }

    /**
     * Gets the value of the serialNumberManual property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSerialNumberManual() {
        return serialNumberManual;
    }

    /**
     * Sets the value of the serialNumberManual property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSerialNumberManual(String value) {
        this.serialNumberManual = value;
    }

    /**
     * Gets the value of the partNumberManual property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPartNumberManual() {
        return partNumberManual;
    }

    /**
     * Sets the value of the partNumberManual property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPartNumberManual(String value) {
        this.partNumberManual = value;
    }

}
