package com.valsato.beds.service.flashcontainer.cff3;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ReplyType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ReplyType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="full-reply-container-url" type="{http://www.w3.org/2001/XMLSchema}anyURI" minOccurs="0"/>
 *         &lt;element name="du-parameter-reply" type="DuParameterReplyType" maxOccurs="unbounded"/>
 *         &lt;element name="executable-reply" type="ExecutableReplyType" maxOccurs="unbounded"/>
 *         &lt;element name="parameter-reply" type="ParameterReplyType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="vci-version" use="required" type="VCIVersionType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyType",
         propOrder = {
             "fullReplyContainerUrl", "duParameterReply", "executableReply", "parameterReply"
         })
public class ReplyType {

  // Optional, so null when absent. The anyURI value is held as a plain String, and nothing here
  // checks its syntax. propOrder fixes the marshalled element order, which must match the schema
  // sequence.
  @XmlElement(name = "full-reply-container-url")
  @XmlSchemaType(name = "anyURI")
  protected String fullReplyContainerUrl;

  // The schema needs at least one du-parameter-reply, but the getter still yields an empty list
  // when none was read. An empty list marshals as no elements, which the schema rejects.
  @XmlElement(name = "du-parameter-reply",
              required = true)
  protected List<DuParameterReplyType> duParameterReply;

  // The schema needs at least one executable-reply. The lazy getter does not enforce that; it is
  // only checked when a schema is applied.
  @XmlElement(name = "executable-reply",
              required = true)
  protected List<ExecutableReplyType> executableReply;

  // Optional; zero entries are valid.
  @XmlElement(name = "parameter-reply")
  protected List<ParameterReplyType> parameterReply;

  // Typed VCIVersionType in the schema but held as a String, so its restriction is only checked
  // when a schema is applied.
  @XmlAttribute(name = "vci-version",
                required = true)
  protected String vciVersion;

  /**
   * Gets the value of the fullReplyContainerUrl property.
   *
   * @return possible object is {@link String }
   */
  public String getFullReplyContainerUrl() {
    return fullReplyContainerUrl;
  }

  /**
   * Sets the value of the fullReplyContainerUrl property.
   *
   * @param value allowed object is {@link String }
   */
  public void setFullReplyContainerUrl(String value) {
    this.fullReplyContainerUrl = value;
  }

  /**
   * Gets the value of the duParameterReply property.
   *
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the duParameterReply property.
   *
   * <p>For example, to add a new item, do as follows:
   *
   * <pre>
   * getDuParameterReply().add(newItem);
   * </pre>
   *
   * <p>
   *
   * <p>Objects of the following type(s) are allowed in the list {@link DuParameterReplyType }
   */
  public List<DuParameterReplyType> getDuParameterReply() {
    // Lazy creation, so this never returns null. The returned list is the live one, so callers
    // fill it in place.
    if (duParameterReply == null) {
      duParameterReply = new ArrayList<DuParameterReplyType>();
    }
    return this.duParameterReply;
  }

  /**
   * Gets the value of the executableReply property.
   *
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the executableReply property.
   *
   * <p>For example, to add a new item, do as follows:
   *
   * <pre>
   * getExecutableReply().add(newItem);
   * </pre>
   *
   * <p>
   *
   * <p>Objects of the following type(s) are allowed in the list {@link ExecutableReplyType }
   */
  public List<ExecutableReplyType> getExecutableReply() {
    if (executableReply == null) {
      executableReply = new ArrayList<ExecutableReplyType>();
    }
    return this.executableReply;
  }

  /**
   * Gets the value of the parameterReply property.
   *
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the parameterReply property.
   *
   * <p>For example, to add a new item, do as follows:
   *
   * <pre>
   * getParameterReply().add(newItem);
   * </pre>
   *
   * <p>
   *
   * <p>Objects of the following type(s) are allowed in the list {@link ParameterReplyType }
   */
  public List<ParameterReplyType> getParameterReply() {
    if (parameterReply == null) {
      parameterReply = new ArrayList<ParameterReplyType>();
    }
    return this.parameterReply;
  }

  /**
   * Gets the value of the vciVersion property.
   *
   * @return possible object is {@link String }
   */
  public String getVciVersion() {
    return vciVersion;
  }

  /**
   * Sets the value of the vciVersion property.
   *
   * @param value allowed object is {@link String }
   */
  public void setVciVersion(String value) {
    this.vciVersion = value;
  }
}
