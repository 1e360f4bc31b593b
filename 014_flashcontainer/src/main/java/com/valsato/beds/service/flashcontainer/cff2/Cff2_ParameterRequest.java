package com.valsato.beds.service.flashcontainer.cff2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Repräsentiert das Anfrageverhalten des Parameters, der in Anforderungscontainern
 *             vorhanden ist.
 * 
 * <p>Java-Klasse für ParameterRequestType complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse
 * enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="ParameterRequestType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="par-type" use="required" type="ComplexEnumType" />
 *       &lt;attribute name="par-id" use="required" type="IdEnumType" />
 *       &lt;attribute name="par-version" use="required" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" />
 *       &lt;attribute name="par-variant" use="required" type="IdEnumType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParameterRequestType")
@XmlSeeAlso({
    // Lets a context built from this base class bind both subclasses. A subclass instance held in
    // a base-typed list is then written with its extra content and an xsi:type marker.
    Cff2_DuParameterRequest.class,
    Cff2_ParameterReply.class
})
public class Cff2_ParameterRequest {

    // The schema requires all four attributes. Null fields are still omitted on output rather than
    // rejected, and presence is not checked while unmarshalling unless a schema is set.
    @XmlAttribute(name = "par-type", required = true)
    protected String parType;
    @XmlAttribute(name = "par-id", required = true)
    protected String parId;
    // Kept as text although the schema expects a non-negative integer. No numeric check happens
    // here, and comparison is textual, so "10" and "010" differ.
    @XmlAttribute(name = "par-version", required = true)
    protected String parVersion;
    // Kept as the raw text of the id enumeration. Nothing here checks it against the allowed
    // values.
    @XmlAttribute(name = "par-variant", required = true)
    protected String parVariant;

    /**
     * Ruft den Wert der parType-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParType() {
        return parType;
    }

    /**
     * Legt den Wert der parType-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParType(String value) {
        this.parType = value;
    }

    /**
     * Ruft den Wert der parId-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParId() {
        return parId;
    }

    /**
     * Legt den Wert der parId-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParId(String value) {
        this.parId = value;
    }

    /**
     * Ruft den Wert der parVersion-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParVersion() {
        return parVersion;
    }

    /**
     * Legt den Wert der parVersion-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParVersion(String value) {
        this.parVersion = value;
    }

    /**
     * Ruft den Wert der parVariant-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParVariant() {
        return parVariant;
    }

    /**
     * Legt den Wert der parVariant-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParVariant(String value) {
        this.parVariant = value;
    }

}
