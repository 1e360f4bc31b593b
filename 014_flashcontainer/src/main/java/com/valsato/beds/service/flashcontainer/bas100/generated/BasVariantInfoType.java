package com.valsato.beds.service.flashcontainer.bas100.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p> Java class for BasVariantInfoType complex type.
 * <p>
 * <pre>
 * &lt;complexType name="BasVariantInfoType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="bas-parameter-reply" type="{http://www.bosch-ebike.de/cff/v2}BasParameterReplyType" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlRootElement(name = "bas-variant-info")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasVariantInfoType", propOrder = {
    "basParameterReply"
})
public class BasVariantInfoType {

    // With FIELD access, JAXB fills this list directly. The XmlRootElement above lets this class
    // be unmarshalled as the document root without the ObjectFactory JAXBElement wrapper.
    @XmlElement(name = "bas-parameter-reply", required = true)
    protected List<BasParameterReplyType> basParameterReply;

    /**
     * Gets the value of the basParameterReply property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a {@code set} method for the basParameterReply property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBasParameterReply().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link BasParameterReplyType }
     */
    public List<BasParameterReplyType> getBasParameterReply() {
        // Never returns null: a document without replies yields an empty, mutable list. Anything
        // added or removed through it changes this object, and clearPreviousBasVariantInfo works
        // on data of this shape.
        if (basParameterReply == null) {
            basParameterReply = new ArrayList<BasParameterReplyType>();
        }
        return this.basParameterReply;
    }

}
