package com.valsato.beds.service.flashcontainer.cff3;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MessageType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="MessageType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="text" type="MessageTextType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="msg-id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MessageType", propOrder = {
 "text"
})
public class MessageType {

 // The element name defaults to the field name, text. The schema requires at least one entry,
 // which is not checked here.
 @XmlElement(required = true)
 protected List<MessageTextType> text;
 // msg-id is required but reads as null if the attribute is missing and no schema validation runs.
 @XmlAttribute(name = "msg-id", required = true)
 protected String msgId;

 /**
  * Gets the value of the text property.
  *
  * <p>This accessor method returns a reference to the live list,
  * not a snapshot. Therefore any modification you make to the
  * returned list will be present inside the JAXB object.
  * This is why there is not a <CODE>set</CODE> method for the text property.
  *
  * <p>For example, to add a new item, do as follows:
  * <pre>
  *    getText().add(newItem);
  * </pre>
  *
  *
  * <p>Objects of the following type(s) are allowed in the list
  * {@link MessageTextType }
  *
  *
  */
 public List<MessageTextType> getText() {
     // Created lazily so the getter never returns null. Entries keep document order.
     if (text == null) {
         text = new ArrayList<>();
     }
     return this.text;
 }

 /**
  * Gets the value of the msgId property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getMsgId() {
     return msgId;
 }

 /**
  * Sets the value of the msgId property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setMsgId(String value) {
     this.msgId = value;
 }

}
