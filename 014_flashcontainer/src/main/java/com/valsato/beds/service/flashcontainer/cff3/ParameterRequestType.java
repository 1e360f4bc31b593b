package com.valsato.beds.service.flashcontainer.cff3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
* <p>Java class for ParameterRequestType complex type.
*
* <p>The following schema fragment specifies the expected content contained within this class.
*
* <pre>
* &lt;complexType name="ParameterRequestType">
*   &lt;complexContent>
*     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
*       &lt;attribute name="par-type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*       &lt;attribute name="par-id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*       &lt;attribute name="par-version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*       &lt;attribute name="par-variant" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*     &lt;/restriction>
*   &lt;/complexContent>
* &lt;/complexType>
* </pre>
*/
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParameterRequestType")
@XmlSeeAlso({
 // Listing the subclasses lets JAXB bind DuParameterRequestType and ParameterReplyType whenever
 // this base is in the context. DuParameterReplyType is reached through ParameterReplyType's own
 // XmlSeeAlso. Removing an entry means an xsi:type naming it no longer maps to that subclass.
 DuParameterRequestType.class,
 ParameterReplyType.class
})
public class ParameterRequestType {

 // Every subclass inherits the four par-* attributes, so changing one here changes the reply types
 // too.
 @XmlAttribute(name = "par-type", required = true)
 protected String parType;
 @XmlAttribute(name = "par-id", required = true)
 protected String parId;
 // par-version is stored as given, with no parsing.
 @XmlAttribute(name = "par-version", required = true)
 protected String parVersion;
 @XmlAttribute(name = "par-variant", required = true)
 protected String parVariant;

 /**
  * Gets the value of the parType property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getParType() {
     return parType;
 }

 /**
  * Sets the value of the parType property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setParType(String value) {
     this.parType = value;
 }

 /**
  * Gets the value of the parId property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getParId() {
     return parId;
 }

 /**
  * Sets the value of the parId property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setParId(String value) {
     this.parId = value;
 }

 /**
  * Gets the value of the parVersion property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getParVersion() {
     return parVersion;
 }

 /**
  * Sets the value of the parVersion property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setParVersion(String value) {
     this.parVersion = value;
 }

 /**
  * Gets the value of the parVariant property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getParVariant() {
     return parVariant;
 }

 /**
  * Sets the value of the parVariant property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setParVariant(String value) {
     this.parVariant = value;
 }

}
