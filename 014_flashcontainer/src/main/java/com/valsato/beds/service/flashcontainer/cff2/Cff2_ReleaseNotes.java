package com.valsato.beds.service.flashcontainer.cff2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Repräsentiert das RelaseNotes-Element, das von Antwortcontainern verwendet wird.
 * 
 * <p>Java-Klasse für ReleaseNotesType complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse
 * enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="ReleaseNotesType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="release-note" type="ReleaseNoteType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="executable-name" use="required" type="SingleName14" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReleaseNotesType", propOrder = {
    "releaseNote"
})
public class Cff2_ReleaseNotes {

    // Zero or more entries are allowed. An empty list writes no release-note elements and is still
    // valid.
    @XmlElement(name = "release-note")
    protected List<Cff2_ReleaseNote> releaseNote;
    // Required by the schema. A null value is omitted on output instead of raising an error.
    @XmlAttribute(name = "executable-name", required = true)
    protected String executableName;

    /**
     * Gets the value of the releaseNote property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the releaseNote property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getReleaseNote().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Cff2_ReleaseNote }
     * 
     * 
     */
    public List<Cff2_ReleaseNote> getReleaseNote() {
        // Created lazily, so callers never see null. The returned list is the one marshalled.
        if (releaseNote == null) {
            releaseNote = new ArrayList<Cff2_ReleaseNote>();
        }
        return this.releaseNote;
    }

    /**
     * Ruft den Wert der executableName-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExecutableName() {
        return executableName;
    }

    /**
     * Legt den Wert der executableName-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExecutableName(String value) {
        this.executableName = value;
    }

}
