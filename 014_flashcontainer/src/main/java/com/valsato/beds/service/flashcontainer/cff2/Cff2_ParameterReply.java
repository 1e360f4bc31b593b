package com.valsato.beds.service.flashcontainer.cff2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Repräsentiert das Antwortaudruckverhalten des Parameters, der in der Antwort-
 *             Container enthalten ist.
 * 
 * <p>Java-Klasse für ParameterReplyType complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse
 * enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="ParameterReplyType">
 *   &lt;complexContent>
 *     &lt;extension base="ParameterRequestType">
 *       &lt;sequence>
 *         &lt;element name="data" type="DataType"/>
 *         &lt;element name="description" type="MessageTextWithTitleType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="par-min-required-version" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParameterReplyType", propOrder = {
    "data",
    "description"
})
@XmlSeeAlso({
    // Lets a context built from this class also bind the du-parameter reply subclass.
    Cff2_DuParameterReply.class
})
public class Cff2_ParameterReply
    extends Cff2_ParameterRequest
{

    // Written before description, as propOrder demands. The schema requires it, but a null value
    // is simply left out when marshalling.
    @XmlElement(required = true)
    protected Cff2_Data data;
    // Has no @XmlElement, so the element name comes from the field name, description.
    protected List<Cff2_MessageTextWithTitle> description;
    // Optional. A null value writes no attribute.
    @XmlAttribute(name = "par-min-required-version")
    protected String parMinRequiredVersion;

    /**
     * Ruft den Wert der data-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Cff2_Data }
     *     
     */
    public Cff2_Data getData() {
        return data;
    }

    /**
     * Legt den Wert der data-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Cff2_Data }
     *     
     */
    public void setData(Cff2_Data value) {
        this.data = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the description property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDescription().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Cff2_MessageTextWithTitle }
     * 
     * 
     */
    public List<Cff2_MessageTextWithTitle> getDescription() {
        // Created on first access, so callers never get null. An empty list writes no description
        // elements. Subclass instances inherit the four par-* attributes from the request type.
        if (description == null) {
            description = new ArrayList<Cff2_MessageTextWithTitle>();
        }
        return this.description;
    }

    /**
     * Ruft den Wert der parMinRequiredVersion-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParMinRequiredVersion() {
        return parMinRequiredVersion;
    }

    /**
     * Legt den Wert der parMinRequiredVersion-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParMinRequiredVersion(String value) {
        this.parMinRequiredVersion = value;
    }

}
