package com.valsato.beds.service.flashcontainer.bas100.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p> Java class for ParameterReplyType complex type.
 * <p>
 * <pre>
 * &lt;complexType name="ParameterReplyType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="{http://www.bosch-ebike.de/cff/v2}ParameterRequestType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="data" type="{http://www.bosch-ebike.de/cff/v2}DataType" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="par-min-required-version" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParameterReplyType", propOrder = {
    "data"
})
@XmlSeeAlso({
    // Lets a JAXBContext built from this class also know BasParameterReplyType. Subclass instances
    // then keep their extra fields when marshalled.
    BasParameterReplyType.class
})
public class ParameterReplyType
    extends ParameterRequestType {

    // Optional element (minOccurs 0), so this is null when the data element is absent. Check it
    // before reading any DataType attribute.
    protected DataType data;
    // Optional attribute, null when missing. getParameterVersion in BoschContainerCommon documents
    // falling back on this value when no version is filled.
    @XmlAttribute(name = "par-min-required-version")
    protected String parMinRequiredVersion;

    /**
     * @return possible object is {@link DataType }
     */
    public DataType getData() {
        return data;
    }

    /**
     * Sets the value of the data property.
     *
     * @param value allowed object is {@link DataType }
     */
    public void setData(DataType value) {
        this.data = value;
    }

    /**
     * @return possible object is {@link String }
     */
    public String getParMinRequiredVersion() {
        return parMinRequiredVersion;
    }

    /**
     * Sets the value of the parMinRequiredVersion property.
     *
     * @param value allowed object is {@link String }
     */
    public void setParMinRequiredVersion(String value) {
        this.parMinRequiredVersion = value;
    }

}
