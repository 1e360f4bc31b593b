package com.valsato.beds.service.flashcontainer.cff3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
* <p>Java class for OemParameterType complex type.
*
* <p>The following schema fragment specifies the expected content contained within this class.
*
* <pre>
* &lt;complexType name="OemParameterType">
*   &lt;complexContent>
*     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
*       &lt;attribute name="sequence-no" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
*       &lt;attribute name="request" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*       &lt;attribute name="positive-response-id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*       &lt;attribute name="negative-response-id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*       &lt;attribute name="ignore-failure" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
*       &lt;attribute name="info" type="{http://www.w3.org/2001/XMLSchema}string" />
*     &lt;/restriction>
*   &lt;/complexContent>
* &lt;/complexType>
* </pre>
*/
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OemParameterType")
public class OemParameterType {

 /**
  * sequence-no is a primitive int, so an absent attribute reads as 0, just like an explicit 0.
  * Nothing here checks that numbers are unique or ordered across a list.
  */
 @XmlAttribute(name = "sequence-no", required = true)
 protected int sequenceNo;
 /**
  * request, positive-response-id and negative-response-id are kept as unparsed strings. Their
  * format is not checked here.
  */
 @XmlAttribute(name = "request", required = true)
 protected String request;
 @XmlAttribute(name = "positive-response-id", required = true)
 protected String positiveResponseId;
 @XmlAttribute(name = "negative-response-id", required = true)
 protected String negativeResponseId;
 /**
  * This is a primitive boolean, so an absent ignore-failure reads as false.
  */
 @XmlAttribute(name = "ignore-failure", required = true)
 protected boolean ignoreFailure;
 /**
  * info is the only optional attribute and stays null when absent.
  */
 @XmlAttribute(name = "info")
 protected String info;

 /**
  * Gets the value of the sequenceNo property.
  *
  */
 public int getSequenceNo() {
     return sequenceNo;
 }

 /**
  * Sets the value of the sequenceNo property.
  *
  */
 public void setSequenceNo(int value) {
     this.sequenceNo = value;
 }

 /**
  * Gets the value of the request property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getRequest() {
     return request;
 }

 /**
  * Sets the value of the request property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setRequest(String value) {
     this.request = value;
 }

 /**
  * Gets the value of the positiveResponseId property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getPositiveResponseId() {
     return positiveResponseId;
 }

 /**
  * Sets the value of the positiveResponseId property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setPositiveResponseId(String value) {
     this.positiveResponseId = value;
 }

 /**
  * Gets the value of the negativeResponseId property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getNegativeResponseId() {
     return negativeResponseId;
 }

 /**
  * Sets the value of the negativeResponseId property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setNegativeResponseId(String value) {
     this.negativeResponseId = value;
 }

 /**
  * Gets the value of the ignoreFailure property.
  *
  */
 public boolean isIgnoreFailure() {
     return ignoreFailure;
 }

 /**
  * Sets the value of the ignoreFailure property.
  *
  */
 public void setIgnoreFailure(boolean value) {
     this.ignoreFailure = value;
 }

 /**
  * Gets the value of the info property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getInfo() {
     return info;
 }

 /**
  * Sets the value of the info property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setInfo(String value) {
     this.info = value;
 }

}
