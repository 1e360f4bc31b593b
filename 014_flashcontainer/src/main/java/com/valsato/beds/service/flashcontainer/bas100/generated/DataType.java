package com.valsato.beds.service.flashcontainer.bas100.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p> Java class for DataType complex type.
 * <p>
 * <pre>
 * &lt;complexType name="DataType"&gt;
 *   &lt;simpleContent&gt;
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema&gt;string"&gt;
 *       &lt;attribute name="signature-id" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="signature-type" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="signature-salt" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="signature-value" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="crc32" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="content-format" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="key-id" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="key-type" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="key-iv" type="{http://www.w3.org/2001/XMLSchema}base64Binary" /&gt;
 *       &lt;attribute name="fbl-signature-value" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="fbl-encryption" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *       &lt;attribute name="fbl-block-sizes" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/simpleContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataType", propOrder = {
    "value"
})
public class DataType {

    // XmlValue binds the element's text content. With simpleContent, this string is the payload
    // and every other field is an attribute.
    @XmlValue
    protected String value;
    // The four signature attributes are optional and kept as text, so each may be null. This class
    // parses and checks none of them.
    @XmlAttribute(name = "signature-id")
    protected String signatureId;
    @XmlAttribute(name = "signature-type")
    protected String signatureType;
    @XmlAttribute(name = "signature-salt")
    protected String signatureSalt;
    @XmlAttribute(name = "signature-value")
    protected String signatureValue;
    // The checksum is held as text, not a number. Any check has to parse it, and this class
    // computes nothing from it.
    @XmlAttribute(name = "crc32")
    protected String crc32;
    // The only attribute the schema marks required. JAXB does not enforce that without schema
    // validation, so null is still possible after unmarshalling.
    @XmlAttribute(name = "content-format", required = true)
    protected String contentFormat;
    // key-id and key-type are optional and stored as text, so both may be null.
    @XmlAttribute(name = "key-id")
    protected String keyId;
    @XmlAttribute(name = "key-type")
    protected String keyType;
    // key-iv is xs:base64Binary, so JAXB decodes the attribute into raw bytes on read and
    // re-encodes it on write. Callers see the decoded bytes, not the base64 text.
    @XmlAttribute(name = "key-iv")
    protected byte[] keyIv;
    @XmlAttribute(name = "fbl-signature-value")
    protected String fblSignatureValue;
    // Boxed Boolean: null means the attribute was absent, which is distinct from false.
    @XmlAttribute(name = "fbl-encryption")
    protected Boolean fblEncryption;
    // Kept as one unparsed string. Splitting it into sizes is left to the caller.
    @XmlAttribute(name = "fbl-block-sizes")
    protected String fblBlockSizes;

    /**
     * Gets the value of the value property.
     *
     * @return possible object is {@link String }
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value allowed object is {@link String }
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the signatureId property.
     *
     * @return possible object is {@link String }
     */
    public String getSignatureId() {
        return signatureId;
    }

    /**
     * Sets the value of the signatureId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setSignatureId(String value) {
        this.signatureId = value;
    }

    /**
     * Gets the value of the signatureType property.
     *
     * @return possible object is {@link String }
     */
    public String getSignatureType() {
        return signatureType;
    }

    /**
     * Sets the value of the signatureType property.
     *
     * @param value allowed object is {@link String }
     */
    public void setSignatureType(String value) {
        this.signatureType = value;
    }

    /**
     * Gets the value of the signatureSalt property.
     *
     * @return possible object is {@link String }
     */
    public String getSignatureSalt() {
        return signatureSalt;
    }

    /**
     * Sets the value of the signatureSalt property.
     *
     * @param value allowed object is {@link String }
     */
    public void setSignatureSalt(String value) {
        this.signatureSalt = value;
    }

    /**
     * Gets the value of the signatureValue property.
     *
     * @return possible object is {@link String }
     */
    public String getSignatureValue() {
        return signatureValue;
    }

    /**
     * Sets the value of the signatureValue property.
     *
     * @param value allowed object is {@link String }
     */
    public void setSignatureValue(String value) {
        this.signatureValue = value;
    }

    /**
     * Gets the value of the crc32 property.
     *
     * @return possible object is {@link String }
     */
    public String getCrc32() {
        return crc32;
    }

    /**
     * Sets the value of the crc32 property.
     *
     * @param value allowed object is {@link String }
     */
    public void setCrc32(String value) {
        this.crc32 = value;
    }

    /**
     * Gets the value of the contentFormat property.
     *
     * @return possible object is {@link String }
     */
    public String getContentFormat() {
        return contentFormat;
    }

    /**
     * Sets the value of the contentFormat property.
     *
     * @param value allowed object is {@link String }
     */
    public void setContentFormat(String value) {
        this.contentFormat = value;
    }

    /**
     * Gets the value of the keyId property.
     *
     * @return possible object is {@link String }
     */
    public String getKeyId() {
        return keyId;
    }

    /**
     * Sets the value of the keyId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setKeyId(String value) {
        this.keyId = value;
    }

    /**
     * Gets the value of the keyType property.
     *
     * @return possible object is {@link String }
     */
    public String getKeyType() {
        return keyType;
    }

    /**
     * Sets the value of the keyType property.
     *
     * @param value allowed object is {@link String }
     */
    public void setKeyType(String value) {
        this.keyType = value;
    }

    /**
     * Gets the value of the keyIv property.
     *
     * @return possible object is byte[]
     */
    public byte[] getKeyIv() {
        // Returns the stored array itself, not a copy, so changes made by the caller are visible
        // in this object. setKeyIv likewise keeps the passed array.
        return keyIv;
    }

    /**
     * Sets the value of the keyIv property.
     *
     * @param value allowed object is byte[]
     */
    public void setKeyIv(byte[] value) {
        this.keyIv = value;
    }

    /**
     * Gets the value of the fblSignatureValue property.
     *
     * @return possible object is {@link String }
     */
    public String getFblSignatureValue() {
        return fblSignatureValue;
    }

    /**
     * Sets the value of the fblSignatureValue property.
     *
     * @param value allowed object is {@link String }
     */
    public void setFblSignatureValue(String value) {
        this.fblSignatureValue = value;
    }

    /**
     * Gets the value of the fblEncryption property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isFblEncryption() {
        // May return null. A test such as if (isFblEncryption()) throws NullPointerException when
        // the attribute is absent, so use Boolean.TRUE.equals(isFblEncryption()) instead.
        return fblEncryption;
    }

    /**
     * Sets the value of the fblEncryption property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setFblEncryption(Boolean value) {
        this.fblEncryption = value;
    }

    /**
     * Gets the value of the fblBlockSizes property.
     *
     * @return possible object is {@link String }
     */
    public String getFblBlockSizes() {
        return fblBlockSizes;
    }

    /**
     * Sets the value of the fblBlockSizes property.
     *
     * @param value allowed object is {@link String }
     */
    public void setFblBlockSizes(String value) {
        this.fblBlockSizes = value;
    }

}
