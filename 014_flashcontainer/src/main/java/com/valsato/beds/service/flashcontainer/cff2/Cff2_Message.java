package com.valsato.beds.service.flashcontainer.cff2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MessageType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="MessageType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}text" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="msg-id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MessageType", propOrder = {
    "text"
})
public class Cff2_Message {

    // Required with unbounded occurrences in the schema. A message with no text children still
    // unmarshals, leaving the field null until getText creates an empty list.
    @XmlElement(required = true)
    protected List<Cff2_MessageText> text;
    // Declared required, but without schema validation a missing msg-id unmarshals to null.
    @XmlAttribute(name = "msg-id", required = true)
    protected String msgId;

    /**
     * Gets the value of the text property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the text property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getText().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Cff2_MessageText }
     *
     */
    public List<Cff2_MessageText> getText() {
        // The list accepts subclass instances such as Cff2_MessageTextWithTitle, since they extend
        // Cff2_MessageText.
        if (text == null){
            text = new ArrayList<>();
        }
        return text;
    }

    /**
     * Gets the value of the msgId property.
     *
     */
    public String getMsgId() {
        return msgId;
    }

    /**
     * Sets the value of the msgId property.
     *
     */
    public void setMsgId(String value) {
        this.msgId = value;
    }

}
