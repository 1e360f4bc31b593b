package com.valsato.beds.service.flashcontainer.cff2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ExecutableReplyType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ExecutableReplyType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="component-compatibility" type="{}ComponentCompatibilityType" maxOccurs="unbounded"/>
 *         &lt;element name="oem-parameter" type="{}OemParameterType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}data" minOccurs="0"/>
 *         &lt;element name="executable-specific-data" type="{}GenericDatumType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}release-notes" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="sw-type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="sw-version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="sw-variant" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="sw-min-required-version" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExecutableReplyType", propOrder = {"componentCompatibility", "oemParameter", "data", "executableSpecificData", "releaseNotes"})
public class Cff2_ExecutableReply {

    // Replaces the list reference without copying, so the caller and this object share one list
    // afterwards.
    public void setComponentCompatibility(List<Cff2_ComponentCompatibility> componentCompatibility) {
        this.componentCompatibility = componentCompatibility;
    }

    // Declared required, matching the schema's default minOccurs of 1. Even so, a reply with no
    // component-compatibility element still unmarshals and yields an empty list from the getter.
    // On marshal, elements follow propOrder: compatibility, oem-parameter, data,
    // executable-specific-data, release-notes.
    @XmlElement(name = "component-compatibility", required = true)
    private List<Cff2_ComponentCompatibility> componentCompatibility;
    @XmlElement(name = "oem-parameter")
    protected List<Cff2_OemParameter> oemParameter;
    // With no XmlElement, the element name "data" comes from the field. It is optional and null
    // when absent.
    protected Cff2_Data data;
    @XmlElement(name = "executable-specific-data")
    protected List<Cff2_GenericDatum> executableSpecificData;
    // Optional single element, null when absent.
    @XmlElement(name = "release-notes")
    protected Cff2_ReleaseNotes releaseNotes;
    // sw-type, sw-version and sw-variant are declared required, yet each can still be null after
    // unmarshalling without a schema.
    @XmlAttribute(name = "sw-type", required = true)
    protected String swType;
    @XmlAttribute(name = "sw-version", required = true)
    protected String swVersion;
    @XmlAttribute(name = "sw-variant", required = true)
    protected String swVariant;
    // Optional and kept as a string. Nothing here compares it against swVersion or orders
    // versions.
    @XmlAttribute(name = "sw-min-required-version")
    protected String swMinRequiredVersion;

    /**
     * Gets the value of the componentCompatibility property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getComponentCompatibility().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Cff2_ComponentCompatibility }
     *
     *
     * @return
     */
    public List<Cff2_ComponentCompatibility> getComponentCompatibility() {
        // Goes through the setter, unlike the other list getters, which assign the field directly.
        // Either way the returned list is live.
        if (componentCompatibility == null)
            setComponentCompatibility(new ArrayList<Cff2_ComponentCompatibility>());

        return componentCompatibility;
    }

    /**
     * Gets the value of the oemParameter property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the oemParameter property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOemParameter().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Cff2_OemParameter }
     *
     *
     * @return
     */
    public List<Cff2_OemParameter> getOemParameter() {
        // With no oem-parameter elements the field stays null after unmarshalling, and the empty
        // list appears only on first access.
        if (oemParameter == null) {
            oemParameter = new ArrayList<>();
        }
        return oemParameter;
    }

    /**
     * Gets the value of the data property.
     *
     * @return
     *     possible object is
     *     {@link Cff2_Data }
     *
     */
    public Cff2_Data getData() {
        return data;
    }

    /**
     * Sets the value of the data property.
     *
     * @param value
     *     allowed object is
     *     {@link Cff2_Data }
     *
     */
    public void setData(Cff2_Data value) {
        this.data = value;
    }

    /**
     * Gets the value of the executableSpecificData property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the executableSpecificData property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getExecutableSpecificData().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Cff2_GenericDatum }
     *
     *
     * @return
     */
    public List<Cff2_GenericDatum> getExecutableSpecificData() {
        // Items added here are marshalled as executable-specific-data after data and before
        // release-notes.
        if (executableSpecificData == null) {
            executableSpecificData = new ArrayList<>();
        }
        return executableSpecificData;
    }

    /**
     * Gets the value of the releaseNotes property.
     *
     * @return
     *     possible object is
     *     {@link Cff2_ReleaseNotes }
     *
     */
    public Cff2_ReleaseNotes getReleaseNotes() {
        return releaseNotes;
    }

    /**
     * Sets the value of the releaseNotes property.
     *
     * @param value
     *     allowed object is
     *     {@link Cff2_ReleaseNotes }
     *
     */
    public void setReleaseNotes(Cff2_ReleaseNotes value) {
        this.releaseNotes = value;
    }

    /**
     * Gets the value of the swType property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getSwType() {
        return swType;
    }

    /**
     * Sets the value of the swType property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setSwType(String value) {
        this.swType = value;
    }

    /**
     * Gets the value of the swVersion property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getSwVersion() {
        return swVersion;
    }

    /**
     * Sets the value of the swVersion property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setSwVersion(String value) {
        this.swVersion = value;
    }

    /**
     * Gets the value of the swVariant property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getSwVariant() {
        return swVariant;
    }

    /**
     * Sets the value of the swVariant property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setSwVariant(String value) {
        this.swVariant = value;
    }

    /**
     * Gets the value of the swMinRequiredVersion property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getSwMinRequiredVersion() {
        return swMinRequiredVersion;
    }

    /**
     * Sets the value of the swMinRequiredVersion property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setSwMinRequiredVersion(String value) {
        this.swMinRequiredVersion = value;
    }

}
