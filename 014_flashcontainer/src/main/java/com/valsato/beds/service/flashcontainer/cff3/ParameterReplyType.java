package com.valsato.beds.service.flashcontainer.cff3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
* <p>Java class for ParameterReplyType complex type.
*
* <p>The following schema fragment specifies the expected content contained within this class.
*
* <pre>
* &lt;complexType name="ParameterReplyType">
*   &lt;complexContent>
*     &lt;extension base="ParameterRequestType">
*       &lt;sequence>
*         &lt;element name="data" type="DataType" minOccurs="0"/>
*       &lt;/sequence>
*       &lt;attribute name="par-min-required-version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*     &lt;/extension>
*   &lt;/complexContent>
* &lt;/complexType>
* </pre>
*/
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParameterReplyType", propOrder = {
 "data"
})
@XmlSeeAlso({
 // XmlSeeAlso makes a context built from this class also know DuParameterReplyType. An xsi:type
 // naming it then unmarshals to the subclass.
 DuParameterReplyType.class
})
public class ParameterReplyType
 extends ParameterRequestType
{

 // The data element is optional and is null when absent. Its element name defaults to the field
 // name.
 protected DataType data;
 // par-min-required-version is a plain string. It is not compared with par-version in this class.
 @XmlAttribute(name = "par-min-required-version", required = true)
 protected String parMinRequiredVersion;

 /**
  * Gets the value of the data property.
  *
  * @return
  *     possible object is
  *      {@link DataType }
  *
  */
 public DataType getData() {
     return data;
 }

 /**
  * Sets the value of the data property.
  *
  * @param value
  *      allowed object is
  *      {@link DataType }
  *
  */
 public void setData(DataType value) {
     this.data = value;
 }

 /**
  * Gets the value of the parMinRequiredVersion property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getParMinRequiredVersion() {
     return parMinRequiredVersion;
 }

 /**
  * Sets the value of the parMinRequiredVersion property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setParMinRequiredVersion(String value) {
     this.parMinRequiredVersion = value;
 }

}
