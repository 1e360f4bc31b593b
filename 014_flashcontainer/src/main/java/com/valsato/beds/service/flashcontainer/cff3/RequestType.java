package com.valsato.beds.service.flashcontainer.cff3;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RequestType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="RequestType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="du-parameter-request" type="DuParameterRequestType"/>
 *         &lt;element name="executable-request" type="ExecutableRequestType" maxOccurs="unbounded"/>
 *         &lt;element name="parameter-request" type="ParameterRequestType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="vci-version" use="required" type="VCIVersionType" />
 *       &lt;attribute name="desired-reply-type" use="required" type="DesiredReplyType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestType",
         propOrder = {
             "duParameterRequest", "executableRequest", "parameterRequest"
         })
public class RequestType {

  // Exactly one du-parameter-request, held as a single object and not a list. It stays null until
  // set or unmarshalled.
  @XmlElement(name = "du-parameter-request",
              required = true)
  protected DuParameterRequestType duParameterRequest;

  // The schema needs at least one executable-request. The lazy getter returns an empty list if
  // none was read, and that only fails once a schema is applied.
  @XmlElement(name = "executable-request",
              required = true)
  protected List<ExecutableRequestType> executableRequest;

  // Optional; zero entries are valid.
  @XmlElement(name = "parameter-request")
  protected List<ParameterRequestType> parameterRequest;

  // Typed VCIVersionType in the schema but held as a String, so no format check happens here.
  @XmlAttribute(name = "vci-version",
                required = true)
  protected String vciVersion;

  // Required by the schema, but this stays null when the attribute is missing from an unvalidated
  // document or was never set.
  @XmlAttribute(name = "desired-reply-type",
                required = true)
  protected DesiredReplyType desiredReplyType;

  /**
   * Gets the value of the duParameterRequest property.
   *
   * @return possible object is {@link DuParameterRequestType }
   */
  public DuParameterRequestType getDuParameterRequest() {
    return duParameterRequest;
  }

  /**
   * Sets the value of the duParameterRequest property.
   *
   * @param value allowed object is {@link DuParameterRequestType }
   */
  public void setDuParameterRequest(DuParameterRequestType value) {
    this.duParameterRequest = value;
  }

  /**
   * Gets the value of the executableRequest property.
   *
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the executableRequest property.
   *
   * <p>For example, to add a new item, do as follows:
   *
   * <pre>
   * getExecutableRequest().add(newItem);
   * </pre>
   *
   * <p>
   *
   * <p>Objects of the following type(s) are allowed in the list {@link ExecutableRequestType }
   */
  public List<ExecutableRequestType> getExecutableRequest() {
    // Lazy creation, so this never returns null. Additions to the returned list are marshalled.
    if (executableRequest == null) {
      executableRequest = new ArrayList<ExecutableRequestType>();
    }
    return this.executableRequest;
  }

  /**
   * Gets the value of the parameterRequest property.
   *
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the parameterRequest property.
   *
   * <p>For example, to add a new item, do as follows:
   *
   * <pre>
   * getParameterRequest().add(newItem);
   * </pre>
   *
   * <p>
   *
   * <p>Objects of the following type(s) are allowed in the list {@link ParameterRequestType }
   */
  public List<ParameterRequestType> getParameterRequest() {
    if (parameterRequest == null) {
      parameterRequest = new ArrayList<ParameterRequestType>();
    }
    return this.parameterRequest;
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

  /**
   * Gets the value of the desiredReplyType property.
   *
   * @return possible object is {@link DesiredReplyType }
   */
  public DesiredReplyType getDesiredReplyType() {
    return desiredReplyType;
  }

  /**
   * Sets the value of the desiredReplyType property.
   *
   * @param value allowed object is {@link DesiredReplyType }
   */
  public void setDesiredReplyType(DesiredReplyType value) {
    this.desiredReplyType = value;
  }
}
