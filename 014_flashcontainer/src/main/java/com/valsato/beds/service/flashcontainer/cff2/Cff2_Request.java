package com.valsato.beds.service.flashcontainer.cff2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Klasse zur Darstellung der Client-Anfragen. Identifiziert die verschiedenen
 *             Anfragearten: spezialisierte Parameter für Anbieter, einzelne
 *             Parameter und einzelne ausführbare Dateien
 * 
 * <p>Java-Klasse für RequestType complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse
 * enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="RequestType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="du-parameter-request" type="DuParameterRequestType"/>
 *         &lt;element name="executable-request" type="ExecutableRequestType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="parameter-request" type="ParameterRequestType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="vci-version" use="required" type="Version12" />
 *       &lt;attribute name="desired-reply-type" use="required" type="DesiredReply" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestType", propOrder = {
    "duParameterRequest",
    "executableRequest",
    "parameterRequest"
})
public class Cff2_Request {

    // The schema requires exactly one. A null value is left out on output rather than rejected.
    @XmlElement(name = "du-parameter-request", required = true)
    protected Cff2_DuParameterRequest duParameterRequest;
    // Zero or more per the schema. An empty list writes no executable-request elements.
    @XmlElement(name = "executable-request", required = true)
    protected List<Cff2_ExecutableRequest> executableRequest;
    // Private, unlike its siblings. Field access still lets JAXB read and fill it directly.
    @XmlElement(name = "parameter-request")
    private List<Cff2_ParameterRequest> parameterRequest;
    @XmlAttribute(name = "vci-version", required = true)
    protected String vciVersion;
    // Bound through the Cff2_DesiredReply type. A null value writes no attribute even though the
    // schema requires one.
    @XmlAttribute(name = "desired-reply-type", required = true)
    protected Cff2_DesiredReply desiredReplyType;

    /**
     * Ruft den Wert der duParameterRequest-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Cff2_DuParameterRequest }
     *     
     */
    public Cff2_DuParameterRequest getDuParameterRequest() {
        return duParameterRequest;
    }

    /**
     * Legt den Wert der duParameterRequest-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Cff2_DuParameterRequest }
     *     
     */
    public void setDuParameterRequest(Cff2_DuParameterRequest value) {
        this.duParameterRequest = value;
    }

    /**
     * Gets the value of the executableRequest property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getExecutableRequest().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Cff2_ExecutableRequest }
     * 
     * 
     */
    public List<Cff2_ExecutableRequest> getExecutableRequest() {
        if (executableRequest == null) {
            // Created lazily, so callers never see null. The returned list is the one marshalled.
            executableRequest = new ArrayList<Cff2_ExecutableRequest>();
        }
        return this.executableRequest;
    }

    /**
     * Gets the value of the parameterRequest property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getParameterRequest().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Cff2_ParameterRequest }
     * 
     * 
     */
    public List<Cff2_ParameterRequest> getParameterRequest() {
        if (parameterRequest == null) {
            // Goes through the setter, so the created list becomes the field value for later
            // calls.
            setParameterRequest(new ArrayList<Cff2_ParameterRequest>());
        }
        return this.parameterRequest;
    }

    /**
     * Ruft den Wert der vciVersion-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVciVersion() {
        return vciVersion;
    }

    /**
     * Legt den Wert der vciVersion-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVciVersion(String value) {
        this.vciVersion = value;
    }

    /**
     * Ruft den Wert der desiredReplyType-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Cff2_DesiredReply }
     *     
     */
    public Cff2_DesiredReply getDesiredReplyType() {
        return desiredReplyType;
    }

    /**
     * Legt den Wert der desiredReplyType-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Cff2_DesiredReply }
     *     
     */
    public void setDesiredReplyType(Cff2_DesiredReply value) {
        this.desiredReplyType = value;
    }

	// Replaces the live list, so lists returned earlier by the getter no longer affect this
	// object. Null is accepted, and the getter then creates an empty list.
	public void setExecutableRequest(List<Cff2_ExecutableRequest> execRequest) {
		this.executableRequest = execRequest;
	}

	// Replaces the live list, so lists returned earlier no longer affect this object. After null,
	// the getter creates a fresh empty list.
	public void setParameterRequest(List<Cff2_ParameterRequest> parameterRequest) {
		this.parameterRequest = parameterRequest;
	}

}
