package com.valsato.beds.service.flashcontainer.cff2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Definiert die Schnittstelle zu anbieterspezifischen abgeleiteten Parameten. 
 * 
 * <p>Java-Klasse für OemParameterType complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse
 * enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="OemParameterType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="sequence-no" use="required" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="request" use="required" type="OemExecutableRequestType" />
 *       &lt;attribute name="positive-response-id" use="required" type="HexNumber" />
 *       &lt;attribute name="negative-response-id" use="required" type="HexNumber" />
 *       &lt;attribute name="ignore-failure" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="info" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OemParameterType")
public class Cff2_OemParameter {

    /**
     * This is a primitive int, so an absent attribute reads as 0 rather than null. Without a
     * schema, required is not checked during unmarshalling. The schema type is unbounded, but
     * values outside the int range cannot be held here.
     */
    @XmlAttribute(name = "sequence-no", required = true)
    protected int sequenceNo;
    /**
     * Stored as the raw attribute text. Nothing here checks it against OemExecutableRequestType.
     */
    @XmlAttribute(name = "request", required = true)
    protected String request;
    /**
     * Both response ids stay as the hex text written in the document. Turning them into numbers is
     * left to callers, and two spellings of one value compare unequal.
     */
    @XmlAttribute(name = "positive-response-id", required = true)
    protected String positiveResponseId;
    @XmlAttribute(name = "negative-response-id", required = true)
    protected String negativeResponseId;
    /**
     * This is a primitive boolean, so a missing attribute reads as false, and a failure is then
     * not ignored.
     */
    @XmlAttribute(name = "ignore-failure", required = true)
    protected boolean ignoreFailure;
    /**
     * Optional. It is null when absent, and a null value writes no attribute on output.
     */
    @XmlAttribute(name = "info")
    protected String info;

    /**
     * Ruft den Wert der sequenceNo-Eigenschaft ab.
     * 
     */
    public int getSequenceNo() {
        return sequenceNo;
    }

    /**
     * Legt den Wert der sequenceNo-Eigenschaft fest.
     * 
     */
    public void setSequenceNo(int value) {
        this.sequenceNo = value;
    }

    /**
     * Ruft den Wert der Request-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequest() {
        return request;
    }

    /**
     * Legt den Wert der Request-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequest(String value) {
        this.request = value;
    }

    /**
     * Ruft den Wert der positiveResponseId-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPositiveResponseId() {
        return positiveResponseId;
    }

    /**
     * Legt den Wert der positiveResponseId-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPositiveResponseId(String value) {
        this.positiveResponseId = value;
    }

    /**
     * Ruft den Wert der negativeResponseId-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNegativeResponseId() {
        return negativeResponseId;
    }

    /**
     * Legt den Wert der negativeResponseId-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNegativeResponseId(String value) {
        this.negativeResponseId = value;
    }

    /**
     * Ruft den Wert der ignoreFailure-Eigenschaft ab.
     * 
     */
    public boolean isIgnoreFailure() {
        return ignoreFailure;
    }

    /**
     * Legt den Wert der ignoreFailure-Eigenschaft fest.
     * 
     */
    public void setIgnoreFailure(boolean value) {
        this.ignoreFailure = value;
    }

    /**
     * Ruft den Wert der info-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInfo() {
        return info;
    }

    /**
     * Legt den Wert der info-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInfo(String value) {
        this.info = value;
    }

}
