package com.valsato.beds.service.flashcontainer.bas100.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p> Java class for BasParameterReplyType complex type.
 * <p>
 * <pre>
 * &lt;complexType name="BasParameterReplyType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="{http://www.bosch-ebike.de/cff/v2}ParameterReplyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="parameter-description" maxOccurs="unbounded"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;extension base="{http://www.bosch-ebike.de/cff/v2}ParameterDescriptionType"&gt;
 *               &lt;/extension&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="minWheelSize" use="required" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
 *       &lt;attribute name="maxWheelSize" use="required" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasParameterReplyType", propOrder = {
    "parameterDescription"
})
public class BasParameterReplyType
    extends ParameterReplyType {

    // With XmlAccessType.FIELD, JAXB writes this field directly and the lazy creation in the
    // getter does not run. When the document has no parameter-description elements, the field
    // stays null until getParameterDescription is first called.
    @XmlElement(name = "parameter-description", required = true)
    protected List<ParameterDescriptionType> parameterDescription;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    // Primitive int, so an absent attribute leaves 0, which cannot be told apart from a real 0.
    // required = true is only enforced when a schema is set on the unmarshaller.
    @XmlAttribute(name = "minWheelSize", required = true)
    protected int minWheelSize;
    // Minimum and maximum are not checked against each other here. A document may carry a
    // maxWheelSize below minWheelSize, and getMinWheelSizeForId and getMaxWheelSizeForId pass
    // these values on.
    @XmlAttribute(name = "maxWheelSize", required = true)
    protected int maxWheelSize;

    /**
     * Gets the value of the parameterDescription property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a {@code set} method for the parameterDescription property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getParameterDescription().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ParameterDescriptionType }
     */
    public List<ParameterDescriptionType> getParameterDescription() {
        // Lazy creation means this getter never returns null. It is the only way to add
        // descriptions, since there is no setter. Changes through the returned live list alter
        // this object.
        if (parameterDescription == null) {
            parameterDescription = new ArrayList<ParameterDescriptionType>();
        }
        return this.parameterDescription;
    }

    /**
     * @return possible object is {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * @return possible object is {@link Integer }
     */
    public int getMinWheelSize() {
        return minWheelSize;
    }

    /**
     * Sets the value of the minWheelSize property.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setMinWheelSize(int value) {
        this.minWheelSize = value;
    }

    /**
     * @return possible object is {@link Integer }
     */
    public int getMaxWheelSize() {
        return maxWheelSize;
    }

    /**
     * Sets the value of the maxWheelSize property.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setMaxWheelSize(int value) {
        this.maxWheelSize = value;
    }

}
