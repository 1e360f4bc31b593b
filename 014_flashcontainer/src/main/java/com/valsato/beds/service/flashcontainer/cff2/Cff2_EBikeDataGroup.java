package com.valsato.beds.service.flashcontainer.cff2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for EBikeDataGroupType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="EBikeDataGroupType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}ebike-data-group" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}ebike-datum" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EBikeDataGroupType", propOrder = {
    "ebikeDataGroup",
    "ebikeDatum"
})
public class Cff2_EBikeDataGroup {

    // Groups nest recursively. Here nested groups come first and datums second, the reverse of the
    // order in Cff2_EBikeData.
    @XmlElement(name = "ebike-data-group")
    protected List<Cff2_EBikeDataGroup> ebikeDataGroup;
    @XmlElement(name = "ebike-datum")
    protected List<Cff2_EBikeDatum> ebikeDatum;

    /**
     * Gets the value of the ebikeDataGroup property.
     *
     */
    public List<Cff2_EBikeDataGroup> getEbikeDataGroup() {
        // Lazy creation means a group with no children still returns an empty, modifiable list
        // rather than null.
        if (ebikeDataGroup == null) {
            ebikeDataGroup = new ArrayList<Cff2_EBikeDataGroup>();
        }
        return ebikeDataGroup;
    }

    /**
     * Gets the value of the ebikeDatum property.
     *
     */
    public List<Cff2_EBikeDatum> getEbikeDatum() {
        if (ebikeDatum == null) {
            ebikeDatum = new ArrayList<Cff2_EBikeDatum>();
        }
        return ebikeDatum;
    }

}
