package com.valsato.beds.service.flashcontainer.cff2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Klasse zur Darstellung von Server-Antworten. Identifiziert die vom Server
 *             gesendeten Informationsarten: die absolute URL des vollständigen
 *             Antwortcontainers oder einzelne Elemente des Antwortcontainers.
 * 
 * <p>Java-Klasse für ReplyType complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse
 * enthalten ist.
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
 *       &lt;attribute name="vci-version" use="required" type="Version" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyType", propOrder = {
    "fullReplyContainerUrl",
    "duParameterReply",
    "executableReply",
    "parameterReply"
})
public class Cff2_Reply {

    // Optional and kept as a string, so the URL is neither parsed nor resolved here. A null value
    // writes no element.
    @XmlElement(name = "full-reply-container-url")
    @XmlSchemaType(name = "anyURI")
    protected String fullReplyContainerUrl;
    // The four elements are written in propOrder order, whatever the field order. The schema needs
    // at least one du-parameter-reply and one executable-reply, and an empty list writes none.
    @XmlElement(name = "du-parameter-reply", required = true)
    protected List<Cff2_DuParameterReply> duParameterReply;
    // Private, unlike its siblings. Field access still lets JAXB read and fill it directly,
    // without going through the setter.
    @XmlElement(name = "executable-reply", required = true)
    private List<Cff2_ExecutableReply> executableReply;
    @XmlElement(name = "parameter-reply")
    protected List<Cff2_ParameterReply> parameterReply;
    // Required by the schema. A null value is omitted on output.
    @XmlAttribute(name = "vci-version", required = true)
    protected String vciVersion;

    /**
     * Ruft den Wert der fullReplyContainerUrl-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFullReplyContainerUrl() {
        return fullReplyContainerUrl;
    }

    /**
     * Legt den Wert der fullReplyContainerUrl-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFullReplyContainerUrl(String value) {
        this.fullReplyContainerUrl = value;
    }

    /**
     * Gets the value of the duParameterReply property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the duParameterReply property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDuParameterReply().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Cff2_DuParameterReply }
     * 
     * 
     */
    public List<Cff2_DuParameterReply> getDuParameterReply() {
        if (duParameterReply == null) {
            // Created lazily, so callers never see null. The returned list is the one marshalled.
            duParameterReply = new ArrayList<Cff2_DuParameterReply>();
        }
        return this.duParameterReply;
    }

    /**
     * Gets the value of the executableReply property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getExecutableReply().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Cff2_ExecutableReply }
     * 
     * 
     */
    public List<Cff2_ExecutableReply> getExecutableReply() {
        if (executableReply == null) {
            // Goes through the setter, so the new list becomes the field value and later calls
            // return that same list.
            setExecutableReply(new ArrayList<Cff2_ExecutableReply>());
        }
        return this.executableReply;
    }

    /**
     * Gets the value of the parameterReply property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the parameterReply property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getParameterReply().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Cff2_ParameterReply }
     * 
     * 
     */
    public List<Cff2_ParameterReply> getParameterReply() {
        if (parameterReply == null) {
            parameterReply = new ArrayList<Cff2_ParameterReply>();
        }
        return this.parameterReply;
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

	// Replaces the live list, so lists handed out earlier are detached from this object. Passing
	// null is accepted, and the next getter call then creates a fresh empty list.
	public void setExecutableReply(List<Cff2_ExecutableReply> executableReply) {
		this.executableReply = executableReply;
	}

}
