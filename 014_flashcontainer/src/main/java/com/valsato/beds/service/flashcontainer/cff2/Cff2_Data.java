package com.valsato.beds.service.flashcontainer.cff2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for DataType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="DataType">
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *       &lt;attribute name="signature-id" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="signature-type" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="signature-salt" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="signature-value" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="crc32" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="content-format" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="key-id" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="key-type" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="key-iv" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="fbl-signature-value" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="fbl-encryption" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="fbl-block-sizes" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataType", propOrder = {"value"})
public class Cff2_Data {

    // The element's text content binds here, and every other field is an attribute. propOrder
    // lists only this value because XML attributes have no order.
    @XmlValue
    protected String value;
    // Every attribute except content-format is optional and stays null when it is absent from the
    // element.
    @XmlAttribute(name = "signature-id")
    protected String signatureId;
    @XmlAttribute(name = "signature-type")
    protected String signatureType;
    // The signature attributes are independent nullable strings. This class does not verify a
    // signature or require id, type, salt and value to appear together.
    @XmlAttribute(name = "signature-salt")
    protected String signatureSalt;
    @XmlAttribute(name = "signature-value")
    protected String signatureValue;
    // Kept as the text written in the attribute. Nothing in this class parses it or computes a
    // checksum.
    @XmlAttribute(name = "crc32")
    protected String crc32;
    // Marked required, yet without schema validation a missing content-format still unmarshals to
    // null. Readers should not assume it is set.
    @XmlAttribute(name = "content-format", required = true)
    protected String contentFormat;
    // keyId, keyType and keyIv are separate attributes. Nothing here checks that they come as a
    // set.
    @XmlAttribute(name = "key-id")
    protected String keyId;
    @XmlAttribute(name = "key-type")
    protected String keyType;
    @XmlAttribute(name = "key-iv")
    protected String keyIv;
    @XmlAttribute(name = "fbl-signature-value")
    protected String fblSignatureValue;
    // Boxed so that an absent attribute reads as null, which is distinct from an explicit false.
    @XmlAttribute(name = "fbl-encryption")
    protected Boolean fblEncryption;
    // Held as one unparsed string. Any splitting into separate sizes is left to the caller.
    @XmlAttribute(name = "fbl-block-sizes")
    protected String fblBlockSizes;

    /**
     * Gets the value of the value property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getValue() {
        // Returns the element text as read. Nothing here interprets it according to contentFormat.
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the signatureId property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getSignatureId() {
        return signatureId;
    }

    /**
     * Sets the value of the signatureId property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setSignatureId(String value) {
        this.signatureId = value;
    }

    /**
     * Gets the value of the signatureType property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getSignatureType() {
        return signatureType;
    }

    /**
     * Sets the value of the signatureType property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setSignatureType(String value) {
        this.signatureType = value;
    }

    /**
     * Gets the value of the signatureSalt property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getSignatureSalt() {
        return signatureSalt;
    }

    /**
     * Sets the value of the signatureSalt property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setSignatureSalt(String value) {
        this.signatureSalt = value;
    }

    /**
     * Gets the value of the signatureValue property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getSignatureValue() {
        return signatureValue;
    }

    /**
     * Sets the value of the signatureValue property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setSignatureValue(String value) {
        this.signatureValue = value;
    }

    /**
     * Gets the value of the crc32 property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getCrc32() {
        return crc32;
    }

    /**
     * Sets the value of the crc32 property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setCrc32(String value) {
        this.crc32 = value;
    }

    /**
     * Gets the value of the contentFormat property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getContentFormat() {
        return contentFormat;
    }

    /**
     * Sets the value of the contentFormat property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setContentFormat(String value) {
        this.contentFormat = value;
    }

    /**
     * Gets the value of the keyId property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getKeyId() {
        return keyId;
    }

    /**
     * Sets the value of the keyId property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setKeyId(String value) {
        this.keyId = value;
    }

    /**
     * Gets the value of the keyType property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getKeyType() {
        return keyType;
    }

    /**
     * Sets the value of the keyType property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setKeyType(String value) {
        this.keyType = value;
    }

    /**
     * Gets the value of the keyIv property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getKeyIv() {
        return keyIv;
    }

    /**
     * Sets the value of the keyIv property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setKeyIv(String value) {
        this.keyIv = value;
    }

    /**
     * Gets the value of the fblSignatureValue property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getFblSignatureValue() {
        return fblSignatureValue;
    }

    /**
     * Sets the value of the fblSignatureValue property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setFblSignatureValue(String value) {
        this.fblSignatureValue = value;
    }

    /**
     * Gets the value of the fblEncryption property.
     *
     * @return
     *     possible object is
     *     Boolean
     */
    public Boolean isFblEncryption() {
        // May return null when the attribute was absent. Unboxing the result directly, as in an if
        // condition, then throws NullPointerException.
        return fblEncryption;
    }

    /**
     * Sets the value of the fblEncryption property.
     *
     * @param value
     *     allowed object is
     *     Boolean
     */
    public void setFblEncryption(Boolean value) {
        this.fblEncryption = value;
    }

    /**
     * Gets the value of the fblBlockSizes property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getFblBlockSizes() {
        return fblBlockSizes;
    }

    /**
     * Sets the value of the fblBlockSizes property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setFblBlockSizes(String value) {
        this.fblBlockSizes = value;
    }

}
