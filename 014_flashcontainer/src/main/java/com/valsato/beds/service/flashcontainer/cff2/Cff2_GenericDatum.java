package com.valsato.beds.service.flashcontainer.cff2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for GenericDatumType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="GenericDatumType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="key" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="encryption-key-id" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GenericDatumType")
public class Cff2_GenericDatum {

    /**
     * Only attributes are bound. The type has no text or child content, so a datum carries just a
     * key and an optional key id.
     */
    @XmlAttribute(name = "key", required = true)
    protected String key;
    /**
     * Null when the attribute is absent. Nothing here links this id to any other element.
     */
    @XmlAttribute(name = "encryption-key-id")
    protected String encryptionKeyId;

    /**
     * Gets the value of the key property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the value of the key property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setKey(String value) {
        // Setting null leaves the required key attribute out when marshalling.
        this.key = value;
    }

    /**
     * Gets the value of the encryptionKeyId property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getEncryptionKeyId() {
        return encryptionKeyId;
    }

    /**
     * Sets the value of the encryptionKeyId property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setEncryptionKeyId(String value) {
        this.encryptionKeyId = value;
    }

}
