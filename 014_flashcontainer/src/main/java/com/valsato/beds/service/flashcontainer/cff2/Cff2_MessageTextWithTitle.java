package com.valsato.beds.service.flashcontainer.cff2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MessageTextWithTitleType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="MessageTextWithTitleType">
 *   &lt;complexContent>
 *     &lt;extension base="{}MessageTextType">
 *       &lt;attribute name="title" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="icon" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MessageTextWithTitleType")
public class Cff2_MessageTextWithTitle
    extends Cff2_MessageText {

    /**
     * Adds a required title and an optional icon to the attributes bound by Cff2_MessageText.
     */
    @XmlAttribute(name = "title", required = true)
    protected String title;
    /**
     * Null when absent. The icon string is stored as given and not resolved here.
     */
    @XmlAttribute(name = "icon")
    protected String icon;

    /**
     * Gets the value of the title property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setTitle(String value) {
        // Setting null leaves the required title out when marshalling.
        this.title = value;
    }

    /**
     * Gets the value of the icon property.
     *
     * @return
     *     possible object is
     *     String
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Sets the value of the icon property.
     *
     * @param value
     *     allowed object is
     *     String
     */
    public void setIcon(String value) {
        this.icon = value;
    }

}
