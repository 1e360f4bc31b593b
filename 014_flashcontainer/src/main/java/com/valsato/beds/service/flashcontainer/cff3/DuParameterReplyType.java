package com.valsato.beds.service.flashcontainer.cff3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
* <p>Java class for DuParameterReplyType complex type.
*
* <p>The following schema fragment specifies the expected content contained within this class.
*
* <pre>
* &lt;complexType name="DuParameterReplyType">
*   &lt;complexContent>
*     &lt;extension base="ParameterReplyType">
*       &lt;attribute name="par-product-line" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*       &lt;attribute name="par-bike-type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*       &lt;attribute name="ebike-model" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*       &lt;attribute name="ebike-model-year" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*       &lt;attribute name="ebike-manufacturer" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*     &lt;/extension>
*   &lt;/complexContent>
* &lt;/complexType>
* </pre>
*/
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DuParameterReplyType")
public class DuParameterReplyType
 extends ParameterReplyType
{

 /**
  * This class adds five required attributes to those inherited from ParameterReplyType and
  * ParameterRequestType. An instance therefore carries par-type, par-id, par-version, par-variant,
  * par-min-required-version, the optional data element and these five.
  */
 @XmlAttribute(name = "par-product-line", required = true)
 protected String parProductLine;
 @XmlAttribute(name = "par-bike-type", required = true)
 protected String parBikeType;
 /**
  * ebike-model and ebike-model-year are separate attributes, and nothing here ties one to the
  * other.
  */
 @XmlAttribute(name = "ebike-model", required = true)
 protected String ebikeModel;
 /**
  * The model year is kept as text. No numeric parsing or range check happens in this class.
  */
 @XmlAttribute(name = "ebike-model-year", required = true)
 protected String ebikeModelYear;
 /**
  * As with the other attributes here, required = true is not enforced on unmarshal without a
  * schema, so absent values read as null.
  */
 @XmlAttribute(name = "ebike-manufacturer", required = true)
 protected String ebikeManufacturer;

 /**
  * Gets the value of the parProductLine property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getParProductLine() {
     return parProductLine;
 }

 /**
  * Sets the value of the parProductLine property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setParProductLine(String value) {
     this.parProductLine = value;
 }

 /**
  * Gets the value of the parBikeType property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getParBikeType() {
     return parBikeType;
 }

 /**
  * Sets the value of the parBikeType property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setParBikeType(String value) {
     this.parBikeType = value;
 }

 /**
  * Gets the value of the ebikeModel property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getEbikeModel() {
     return ebikeModel;
 }

 /**
  * Sets the value of the ebikeModel property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setEbikeModel(String value) {
     this.ebikeModel = value;
 }

 /**
  * Gets the value of the ebikeModelYear property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getEbikeModelYear() {
     return ebikeModelYear;
 }

 /**
  * Sets the value of the ebikeModelYear property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setEbikeModelYear(String value) {
     this.ebikeModelYear = value;
 }

 /**
  * Gets the value of the ebikeManufacturer property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getEbikeManufacturer() {
     return ebikeManufacturer;
 }

 /**
  * Sets the value of the ebikeManufacturer property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setEbikeManufacturer(String value) {
     this.ebikeManufacturer = value;
 }

}
