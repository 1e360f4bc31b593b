package com.valsato.beds.service.flashcontainer.cff3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
* <p>Java class for DataType complex type.
*
* <p>The following schema fragment specifies the expected content contained within this class.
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
@XmlType(name = "DataType", propOrder = {
 "value"
})
public class DataType {

 // The element's text content lands here and every other field is an attribute. A class with an
 // XmlValue field may not also map child elements.
 @XmlValue
 protected String value;
 // signature-id, signature-type, signature-salt and signature-value are independent optional
 // strings. Nothing here requires them to appear together.
 @XmlAttribute(name = "signature-id")
 protected String signatureId;
 @XmlAttribute(name = "signature-type")
 protected String signatureType;
 @XmlAttribute(name = "signature-salt")
 protected String signatureSalt;
 @XmlAttribute(name = "signature-value")
 protected String signatureValue;
 // crc32 is kept as the raw attribute string. It is neither parsed nor checked against value in
 // this class.
 @XmlAttribute(name = "crc32")
 protected String crc32;
 // Only content-format is marked required. Every other attribute stays null when it is absent from
 // the document.
 @XmlAttribute(name = "content-format", required = true)
 protected String contentFormat;
 @XmlAttribute(name = "key-id")
 protected String keyId;
 @XmlAttribute(name = "key-type")
 protected String keyType;
 // key-iv, like key-id and key-type, is stored exactly as given. No decoding or length check is
 // done here.
 @XmlAttribute(name = "key-iv")
 protected String keyIv;
 @XmlAttribute(name = "fbl-signature-value")
 protected String fblSignatureValue;
 // This is a Boolean rather than a boolean, so an absent fbl-encryption reads as null, not false.
 @XmlAttribute(name = "fbl-encryption")
 protected Boolean fblEncryption;
 // The block sizes are kept as one unparsed string. No splitting into individual sizes is done in
 // this class.
 @XmlAttribute(name = "fbl-block-sizes")
 protected String fblBlockSizes;

 /**
  * Gets the value of the value property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getValue() {
     // Returns the text content as unmarshalled, with no trimming or decoding in this class.
     return value;
 }

 /**
  * Sets the value of the value property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setValue(String value) {
     this.value = value;
 }

 /**
  * Gets the value of the signatureId property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getSignatureId() {
     return signatureId;
 }

 /**
  * Sets the value of the signatureId property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setSignatureId(String value) {
     this.signatureId = value;
 }

 /**
  * Gets the value of the signatureType property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getSignatureType() {
     return signatureType;
 }

 /**
  * Sets the value of the signatureType property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setSignatureType(String value) {
     this.signatureType = value;
 }

 /**
  * Gets the value of the signatureSalt property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getSignatureSalt() {
     return signatureSalt;
 }

 /**
  * Sets the value of the signatureSalt property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setSignatureSalt(String value) {
     this.signatureSalt = value;
 }

 /**
  * Gets the value of the signatureValue property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getSignatureValue() {
     return signatureValue;
 }

 /**
  * Sets the value of the signatureValue property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setSignatureValue(String value) {
     this.signatureValue = value;
 }

 /**
  * Gets the value of the crc32 property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getCrc32() {
     return crc32;
 }

 /**
  * Sets the value of the crc32 property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setCrc32(String value) {
     this.crc32 = value;
 }

 /**
  * Gets the value of the contentFormat property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getContentFormat() {
     return contentFormat;
 }

 /**
  * Sets the value of the contentFormat property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setContentFormat(String value) {
     this.contentFormat = value;
 }

 /**
  * Gets the value of the keyId property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getKeyId() {
     return keyId;
 }

 /**
  * Sets the value of the keyId property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setKeyId(String value) {
     this.keyId = value;
 }

 /**
  * Gets the value of the keyType property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getKeyType() {
     return keyType;
 }

 /**
  * Sets the value of the keyType property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setKeyType(String value) {
     this.keyType = value;
 }

 /**
  * Gets the value of the keyIv property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getKeyIv() {
     return keyIv;
 }

 /**
  * Sets the value of the keyIv property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setKeyIv(String value) {
     this.keyIv = value;
 }

 /**
  * Gets the value of the fblSignatureValue property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getFblSignatureValue() {
     return fblSignatureValue;
 }

 /**
  * Sets the value of the fblSignatureValue property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setFblSignatureValue(String value) {
     this.fblSignatureValue = value;
 }

 /**
  * Gets the value of the fblEncryption property.
  *
  * @return
  *     possible object is
  *      {@link Boolean }
  *
  */
 public Boolean isFblEncryption() {
     // This may return null. Using the result directly as a boolean unboxes it and throws
     // NullPointerException when the attribute was absent.
     return fblEncryption;
 }

 /**
  * Sets the value of the fblEncryption property.
  *
  * @param value
  *      allowed object is
  *      {@link Boolean }
  *
  */
 public void setFblEncryption(Boolean value) {
     this.fblEncryption = value;
 }

 /**
  * Gets the value of the fblBlockSizes property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getFblBlockSizes() {
     return fblBlockSizes;
 }

 /**
  * Sets the value of the fblBlockSizes property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setFblBlockSizes(String value) {
     this.fblBlockSizes = value;
 }

}
