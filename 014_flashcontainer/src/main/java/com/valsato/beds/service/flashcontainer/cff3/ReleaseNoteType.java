package com.valsato.beds.service.flashcontainer.cff3;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ReleaseNoteType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ReleaseNoteType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="release-note-text" type="MessageTextType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReleaseNoteType", propOrder = {
 "releaseNoteText"
})
public class ReleaseNoteType {

 // This uses MessageTextType, the same text type as MessageType.text. The schema requires at least
 // one entry, which is not checked here.
 @XmlElement(name = "release-note-text", required = true)
 protected List<MessageTextType> releaseNoteText;
 // version is a required string that is not parsed or compared here. It reads as null when missing
 // and no schema validation runs.
 @XmlAttribute(name = "version", required = true)
 protected String version;

 /**
  * Gets the value of the releaseNoteText property.
  *
  * <p>This accessor method returns a reference to the live list,
  * not a snapshot. Therefore any modification you make to the
  * returned list will be present inside the JAXB object.
  * This is why there is not a <CODE>set</CODE> method for the releaseNoteText property.
  *
  * <p>For example, to add a new item, do as follows:
  * <pre>
  *    getReleaseNoteText().add(newItem);
  * </pre>
  *
  *
  * <p>Objects of the following type(s) are allowed in the list
  * {@link MessageTextType }
  *
  *
  */
 public List<MessageTextType> getReleaseNoteText() {
     // Created lazily so the getter never returns null. Entries keep document order.
     if (releaseNoteText == null) {
         releaseNoteText = new ArrayList<>();
     }
     return this.releaseNoteText;
 }

 /**
  * Gets the value of the version property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getVersion() {
     return version;
 }

 /**
  * Sets the value of the version property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setVersion(String value) {
     this.version = value;
 }

}
