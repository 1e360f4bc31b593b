package com.valsato.beds.service.flashcontainer.bas100.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p> Java class for ParameterRequestType complex type.
 * <p>
 * <pre>
 * &lt;complexType name="ParameterRequestType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;attribute name="par-type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="par-id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="par-version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="par-variant" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParameterRequestType")
@XmlSeeAlso({
    // Registers the subclass with any JAXBContext built from this class, so replies keep their
    // extra fields.
    ParameterReplyType.class
})
public class ParameterRequestType {

    // All four attributes are marked required, but without schema validation each may still be
    // null after unmarshalling.
    @XmlAttribute(name = "par-type", required = true)
    protected String parType;
    // Held as text. isBas100IdAvailable also has an int overload, and as text "0100" and "100"
    // differ while as int both are 100, so keep one form when comparing.
    @XmlAttribute(name = "par-id", required = true)
    protected String parId;
    // Stored as text. Compare versions by their numeric parts, not by String order.
    @XmlAttribute(name = "par-version", required = true)
    protected String parVersion;
    @XmlAttribute(name = "par-variant", required = true)
    protected String parVariant;

    /**
     * @return possible object is {@link String }
     */
    public String getParType() {
        return parType;
    }

    /**
     * Sets the value of the parType property.
     *
     * @param value allowed object is {@link String }
     */
    public void setParType(String value) {
        this.parType = value;
    }

    /**
     * @return possible object is {@link String }
     */
    public String getParId() {
        return parId;
    }

    /**
     * Sets the value of the parId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setParId(String value) {
        this.parId = value;
    }

    /**
     * @return possible object is {@link String }
     */
    public String getParVersion() {
        return parVersion;
    }

    /**
     * Sets the value of the parVersion property.
     *
     * @param value allowed object is {@link String }
     */
    public void setParVersion(String value) {
        this.parVersion = value;
    }

    /**
     * @return possible object is {@link String }
     */
    public String getParVariant() {
        return parVariant;
    }

    /**
     * Sets the value of the parVariant property.
     *
     * @param value allowed object is {@link String }
     */
    public void setParVariant(String value) {
        this.parVariant = value;
    }

}
