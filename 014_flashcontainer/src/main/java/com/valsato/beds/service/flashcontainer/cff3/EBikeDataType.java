package com.valsato.beds.service.flashcontainer.cff3;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
* <p>Java class for EBikeDataType complex type.
*
* <p>The following schema fragment specifies the expected content contained within this class.
*
* <pre>
* &lt;complexType name="EBikeDataType">
*   &lt;complexContent>
*     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
*       &lt;sequence>
*         &lt;element name="ebike-datum" type="EBikeDatumType" maxOccurs="unbounded"/>
*       &lt;/sequence>
*       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*     &lt;/restriction>
*   &lt;/complexContent>
* &lt;/complexType>
* </pre>
*/
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EBikeDataType", propOrder = {
 "ebikeDatum"
})
public class EBikeDataType {

 // The schema requires at least one ebike-datum. Nothing here enforces that, so an empty list
 // marshals with no ebike-datum elements.
 @XmlElement(name = "ebike-datum", required = true)
 protected List<EBikeDatumType> ebikeDatum;
 // id is required but stays null if the attribute is missing and no schema validation runs.
 @XmlAttribute(name = "id", required = true)
 protected String id;

 /**
  * Gets the value of the ebikeDatum property.
  *
  * <p>This accessor method returns a reference to the live list,
  * not a snapshot. Therefore any modification you make to the
  * returned list will be present inside the JAXB object.
  * This is why there is not a <CODE>set</CODE> method for the ebikeDatum property.
  *
  * <p>For example, to add a new item, do as follows:
  * <pre>
  *    getEbikeDatum().add(newItem);
  * </pre>
  *
  *
  * <p>Objects of the following type(s) are allowed in the list
  * {@link EBikeDatumType }
  *
  *
  */
 public List<EBikeDatumType> getEbikeDatum() {
     // The list is created lazily so callers never get null. Adding to the returned list changes
     // what is marshalled.
     if (ebikeDatum == null) {
         ebikeDatum = new ArrayList<>();
     }
     return this.ebikeDatum;
 }

 /**
  * Gets the value of the id property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getId() {
     return id;
 }

 /**
  * Sets the value of the id property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setId(String value) {
     this.id = value;
 }

}
