package com.valsato.beds.service.flashcontainer.cff2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for EBikeDataType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="EBikeDataType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}ebike-datum" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}ebike-data-group" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="version" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EBikeDataType", propOrder = {"ebikeDatum", "ebikeDataGroup"})
public class Cff2_EBikeData {


    public void setEbikeDatum(List<Cff2_EBikeDatum> ebikeDatum) {
        // Stores the caller's list without copying, so later changes to that list show up here.
        // Passing null makes the next get create a new empty list.
        this.ebikeDatum = ebikeDatum;
    }

    // This field is private unlike the others, yet field access still lets JAXB fill it. The
    // getter and setter share this same reference.
    @XmlElement(name = "ebike-datum")
    private List<Cff2_EBikeDatum> ebikeDatum;

    // Written after all ebike-datum elements on marshal, following propOrder. Cff2_EBikeDataGroup
    // uses the opposite order.
    @XmlElement(name = "ebike-data-group")
    protected List<Cff2_EBikeDataGroup> ebikeDataGroup;

    @XmlAttribute(name = "id", required = true)
    protected String id;
    // A primitive int, so a missing version attribute reads as 0 and cannot be told apart from an
    // explicit 0.
    @XmlAttribute(name = "version", required = true)
    protected int version;

    /**
     * Gets the value of the ebikeDatum property.
     *
     * @return
     *     possible object is
     *     {@link Cff2_EBikeDatum }
     *
     */
    public List<Cff2_EBikeDatum> getEbikeDatum() {
        // Created on first access so callers never get null. Unmarshalling leaves the field null
        // when no ebike-datum occurs, because field access bypasses this getter.
        if (ebikeDatum == null)
            setEbikeDatum(new ArrayList<>());

        return ebikeDatum;
    }

    /**
     * Gets the value of the ebikeDataGroup property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the ebikeDataGroup property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEbikeDataGroup().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Cff2_EBikeDataGroup }
     *
     *
     * @return
     */
    public List<Cff2_EBikeDataGroup> getEbikeDataGroup() {
        if (ebikeDataGroup == null)
            ebikeDataGroup = new ArrayList<>();

        return ebikeDataGroup;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
