package com.valsato.beds.service.flashcontainer.cff3;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
* <p>Java class for ebikeType complex type.
*
* <p>The following schema fragment specifies the expected content contained within this class.
*
* <pre>
* &lt;complexType name="ebikeType">
*   &lt;complexContent>
*     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
*       &lt;sequence>
*         &lt;element name="message" type="MessageType" maxOccurs="unbounded" minOccurs="0"/>
*         &lt;element name="reply" type="ReplyType"/>
*         &lt;element name="ebike-data" type="EBikeDataType" maxOccurs="unbounded" minOccurs="0"/>
*       &lt;/sequence>
*       &lt;attribute name="cff-version" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
*       &lt;attribute name="signature-id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*       &lt;attribute name="signature-type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*       &lt;attribute name="signature-salt" type="{http://www.w3.org/2001/XMLSchema}string" />
*       &lt;attribute name="signature-value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*     &lt;/restriction>
*   &lt;/complexContent>
* &lt;/complexType>
* </pre>
*/
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ebike")
public class EbikeType {

 /**
  * This is the document root, marked XmlRootElement, so it can be marshalled without the
  * createEbike wrapper. No propOrder is declared, so keep message, reply and ebike-data declared
  * in the schema's order. The message element name defaults to the field name.
  */
 protected List<MessageType> message;
 /**
  * reply is the only element the schema requires exactly once. It stays null until set or
  * unmarshalled, and getReply never creates it.
  */
 @XmlElement(required = true)
 protected ReplyType reply;
 @XmlElement(name = "ebike-data")
 protected List<EBikeDataType> ebikeData;
 /**
  * This is a primitive int, so an absent cff-version cannot be told apart from 0.
  */
 @XmlAttribute(name = "cff-version", required = true)
 protected int cffVersion;
 @XmlAttribute(name = "signature-id", required = true)
 protected String signatureId;
 @XmlAttribute(name = "signature-type", required = true)
 protected String signatureType;
 /**
  * signature-salt is the only optional signature attribute on the root; the other three are
  * required.
  */
 @XmlAttribute(name = "signature-salt")
 protected String signatureSalt;
 @XmlAttribute(name = "signature-value", required = true)
 protected String signatureValue;

 /**
  * Gets the value of the message property.
  *
  * <p>This accessor method returns a reference to the live list,
  * not a snapshot. Therefore any modification you make to the
  * returned list will be present inside the JAXB object.
  * This is why there is not a <CODE>set</CODE> method for the message property.
  *
  * <p>For example, to add a new item, do as follows:
  * <pre>
  *    getMessage().add(newItem);
  * </pre>
  *
  *
  * <p>Objects of the following type(s) are allowed in the list
  * {@link MessageType }
  *
  *
  */
 public List<MessageType> getMessage() {
     // Created lazily, so getMessage never returns null. An empty list marshals no message
     // elements, which the schema allows.
     if (message == null) {
         message = new ArrayList<>();
     }
     return this.message;
 }

 /**
  * Gets the value of the reply property.
  *
  * @return
  *     possible object is
  *      {@link ReplyType }
  *
  */
 public ReplyType getReply() {
     return reply;
 }

 /**
  * Sets the value of the reply property.
  *
  * @param value
  *      allowed object is
  *      {@link ReplyType }
  *
  */
 public void setReply(ReplyType value) {
     this.reply = value;
 }

 /**
  * Gets the value of the ebikeData property.
  *
  * <p>This accessor method returns a reference to the live list,
  * not a snapshot. Therefore any modification you make to the
  * returned list will be present inside the JAXB object.
  * This is why there is not a <CODE>set</CODE> method for the ebikeData property.
  *
  * <p>For example, to add a new item, do as follows:
  * <pre>
  *    getEbikeData().add(newItem);
  * </pre>
  *
  *
  * <p>Objects of the following type(s) are allowed in the list
  * {@link EBikeDataType }
  *
  *
  */
 public List<EBikeDataType> getEbikeData() {
     // Same lazy creation as getMessage. An empty list writes no ebike-data elements.
     if (ebikeData == null) {
         ebikeData = new ArrayList<>();
     }
     return this.ebikeData;
 }

 /**
  * Gets the value of the cffVersion property.
  *
  */
 public int getCffVersion() {
     return cffVersion;
 }

 /**
  * Sets the value of the cffVersion property.
  *
  */
 public void setCffVersion(int value) {
     this.cffVersion = value;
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

}
