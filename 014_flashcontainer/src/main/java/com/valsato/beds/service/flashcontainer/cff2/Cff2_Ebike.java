package com.valsato.beds.service.flashcontainer.cff2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for EbikeType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="EbikeType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}message" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}request" minOccurs="0"/>
 *         &lt;element ref="{}reply" minOccurs="0"/>
 *         &lt;element ref="{}ebike-data" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="cff-version" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="signature-id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="signature-type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="signature-salt" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="signature-value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EbikeType", propOrder = {
    "message",
    "request",
    "reply",
    "ebikeData"
})
@XmlRootElement(name = "ebike")
public class Cff2_Ebike {

    // This is the document root "ebike". message, request and reply have no XmlElement, so their
    // element names come from the field names. Marshalling writes message, request, reply and then
    // ebike-data, following propOrder.
    protected List<Cff2_Message> message;
    // Request and reply are each optional singletons and stay null when absent. Nothing in this
    // class requires one or the other to be present.
    protected Cff2_Request request;
    protected Cff2_Reply reply;
    @XmlElement(name = "ebike-data")
    private List<Cff2_EBikeData> ebikeData;
    // Primitive, so a missing cff-version reads as 0 instead of failing.
    @XmlAttribute(name = "cff-version", required = true)
    protected int cffVersion;
    @XmlAttribute(name = "signature-id", required = true)
    protected String signatureId;
    @XmlAttribute(name = "signature-type", required = true)
    protected String signatureType;
    // The only optional signature attribute. Id, type and value are declared required, but without
    // schema validation they can still be null.
    @XmlAttribute(name = "signature-salt")
    protected String signatureSalt;
    @XmlAttribute(name = "signature-value", required = true)
    protected String signatureValue;

    public void setEbikeData(List<Cff2_EBikeData> ebikeData) {
        // Stores the caller's list reference without copying. Passing null makes the next
        // getEbikeData create a fresh empty list.
        this.ebikeData = ebikeData;
    }

    /**
     * Gets the value of the message property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the message property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMessage().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Cff2_Message }
     *
     *
     * @return
     */
    public List<Cff2_Message> getMessage() {
        // Returns the live list, so additions go straight into the marshalled document.
        if (message == null) {
            message = new ArrayList<>();
        }
        return message;
    }

    /**
     * Gets the value of the request property.
     *
     * @return
     *     possible object is
     *     {@link Cff2_Request }
     *
     */
    public Cff2_Request getRequest() {
        return request;
    }

    /**
     * Sets the value of the request property.
     *
     * @param value
     *     allowed object is
     *     {@link Cff2_Request }
     *
     */
    public void setRequest(Cff2_Request value) {
        this.request = value;
    }

    /**
     * Gets the value of the reply property.
     *
     * @return
     *     possible object is
     *     {@link Cff2_Reply }
     *
     */
    public Cff2_Reply getReply() {
        return reply;
    }

    /**
     * Sets the value of the reply property.
     *
     * @param value
     *     allowed object is
     *     {@link Cff2_Reply }
     *
     */
    public void setReply(Cff2_Reply value) {
        this.reply = value;
    }

    /**
     * Gets the value of the ebikeData property.
     *
     * @return
     *     possible object is
     *     {@link Cff2_EBikeData }
     *
     */
    public List<Cff2_EBikeData> getEbikeData() {
        // Goes through the setter, so both paths assign the same field. Unmarshalling leaves the
        // field null when no ebike-data element is present.
        if (ebikeData == null) {
            setEbikeData(new ArrayList<>());
        }
        return ebikeData;
    }

    /**
     * Gets the value of the cffVersion property.
     *
     */
    public int getCffVersion() {
        return cffVersion;
    }

    /**
     * Sets the value of the cffVersion property.
     *
     */
    public void setCffVersion(int value) {
        this.cffVersion = value;
    }

    /**
     * Gets the value of the signatureId property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getSignatureId() {
        return signatureId;
    }

    /**
     * Sets the value of the signatureId property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setSignatureId(String value) {
        this.signatureId = value;
    }

    /**
     * Gets the value of the signatureType property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getSignatureType() {
        return signatureType;
    }

    /**
     * Sets the value of the signatureType property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setSignatureType(String value) {
        this.signatureType = value;
    }

    /**
     * Gets the value of the signatureSalt property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getSignatureSalt() {
        return signatureSalt;
    }

    /**
     * Sets the value of the signatureSalt property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setSignatureSalt(String value) {
        this.signatureSalt = value;
    }

    /**
     * Gets the value of the signatureValue property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getSignatureValue() {
        return signatureValue;
    }

    /**
     * Sets the value of the signatureValue property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setSignatureValue(String value) {
        this.signatureValue = value;
    }

}
