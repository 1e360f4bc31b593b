package com.valsato.beds.service.flashcontainer.cff3;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
* <p>Java class for ExecutableReplyType complex type.
*
* <p>The following schema fragment specifies the expected content contained within this class.
*
* <pre>
* &lt;complexType name="ExecutableReplyType">
*   &lt;complexContent>
*     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
*       &lt;sequence>
*         &lt;element name="component-compatibility" type="ComponentCompatibilityType" maxOccurs="unbounded"/>
*         &lt;element name="oem-parameter" type="OemParameterType" maxOccurs="unbounded" minOccurs="0"/>
*         &lt;element name="data" type="DataType" minOccurs="0"/>
*         &lt;element name="release-notes" type="ReleaseNotesType" minOccurs="0"/>
*         &lt;element name="update-constraint" type="UpdateConstraintType" maxOccurs="unbounded" minOccurs="0"/>
*       &lt;/sequence>
*       &lt;attribute name="sw-type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*       &lt;attribute name="sw-version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*       &lt;attribute name="sw-variant" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
*     &lt;/restriction>
*   &lt;/complexContent>
* &lt;/complexType>
* </pre>
*/
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExecutableReplyType", propOrder = {
 "componentCompatibility",
 "oemParameter",
 "data",
 "releaseNotes",
 "updateConstraint"
})
public class ExecutableReplyType {

 // The propOrder on the class fixes the marshalled order: component-compatibility, oem-parameter,
 // data, release-notes, update-constraint. Renaming a field must be mirrored there, or building
 // the context fails. The schema requires at least one component-compatibility entry, but an empty
 // list is not rejected here.
 @XmlElement(name = "component-compatibility", required = true)
 protected List<ComponentCompatibilityType> componentCompatibility;
 @XmlElement(name = "oem-parameter")
 protected List<OemParameterType> oemParameter;
 // With no annotation, the element name defaults to the field name, data. The element is optional
 // and stays null when absent.
 protected DataType data;
 // This is an optional single element and is null when the reply has no release notes.
 @XmlElement(name = "release-notes")
 protected ReleaseNotesType releaseNotes;
 @XmlElement(name = "update-constraint")
 protected List<UpdateConstraintType> updateConstraint;
 // The three sw-* attributes are required plain strings. sw-version is not parsed or compared in
 // this class.
 @XmlAttribute(name = "sw-type", required = true)
 protected String swType;
 @XmlAttribute(name = "sw-version", required = true)
 protected String swVersion;
 @XmlAttribute(name = "sw-variant", required = true)
 protected String swVariant;

 /**
  * Gets the value of the componentCompatibility property.
  *
  * <p>This accessor method returns a reference to the live list,
  * not a snapshot. Therefore any modification you make to the
  * returned list will be present inside the JAXB object.
  * This is why there is not a <CODE>set</CODE> method for the componentCompatibility property.
  *
  * <p>For example, to add a new item, do as follows:
  * <pre>
  *    getComponentCompatibility().add(newItem);
  * </pre>
  *
  *
  * <p>Objects of the following type(s) are allowed in the list
  * {@link ComponentCompatibilityType }
  *
  *
  */
 public List<ComponentCompatibilityType> getComponentCompatibility() {
     // Created lazily and returned live, so additions go straight into the marshalled output.
     if (componentCompatibility == null) {
         componentCompatibility = new ArrayList<>();
     }
     return this.componentCompatibility;
 }

 /**
  * Gets the value of the oemParameter property.
  *
  * <p>This accessor method returns a reference to the live list,
  * not a snapshot. Therefore any modification you make to the
  * returned list will be present inside the JAXB object.
  * This is why there is not a <CODE>set</CODE> method for the oemParameter property.
  *
  * <p>For example, to add a new item, do as follows:
  * <pre>
  *    getOemParameter().add(newItem);
  * </pre>
  *
  *
  * <p>Objects of the following type(s) are allowed in the list
  * {@link OemParameterType }
  *
  *
  */
 public List<OemParameterType> getOemParameter() {
     // oem-parameter is optional in the schema, so an empty list is valid and writes nothing.
     if (oemParameter == null) {
         oemParameter = new ArrayList<>();
     }
     return this.oemParameter;
 }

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
  * Gets the value of the releaseNotes property.
  *
  * @return
  *     possible object is
  *      {@link ReleaseNotesType }
  *
  */
 public ReleaseNotesType getReleaseNotes() {
     return releaseNotes;
 }

 /**
  * Sets the value of the releaseNotes property.
  *
  * @param value
  *      allowed object is
  *      {@link ReleaseNotesType }
  *
  */
 public void setReleaseNotes(ReleaseNotesType value) {
     this.releaseNotes = value;
 }

 /**
  * Gets the value of the updateConstraint property.
  *
  * <p>This accessor method returns a reference to the live list,
  * not a snapshot. Therefore any modification you make to the
  * returned list will be present inside the JAXB object.
  * This is why there is not a <CODE>set</CODE> method for the updateConstraint property.
  *
  * <p>For example, to add a new item, do as follows:
  * <pre>
  *    getUpdateConstraint().add(newItem);
  * </pre>
  *
  *
  * <p>Objects of the following type(s) are allowed in the list
  * {@link UpdateConstraintType }
  *
  *
  */
 public List<UpdateConstraintType> getUpdateConstraint() {
     // Same lazy pattern as the other lists. Entries keep the document order in which they were
     // unmarshalled.
     if (updateConstraint == null) {
         updateConstraint = new ArrayList<>();
     }
     return this.updateConstraint;
 }

 /**
  * Gets the value of the swType property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getSwType() {
     return swType;
 }

 /**
  * Sets the value of the swType property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setSwType(String value) {
     this.swType = value;
 }

 /**
  * Gets the value of the swVersion property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getSwVersion() {
     return swVersion;
 }

 /**
  * Sets the value of the swVersion property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setSwVersion(String value) {
     this.swVersion = value;
 }

 /**
  * Gets the value of the swVariant property.
  *
  * @return
  *     possible object is
  *      {@link String }
  *
  */
 public String getSwVariant() {
     return swVariant;
 }

 /**
  * Sets the value of the swVariant property.
  *
  * @param value
  *      allowed object is
  *      {@link String }
  *
  */
 public void setSwVariant(String value) {
     this.swVariant = value;
 }

}
