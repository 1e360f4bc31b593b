package com.valsato.beds.service.flashcontainer.bas100.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p> Java class for ParameterDescriptionType complex type.
 * <p>
 * <pre>
 * &lt;complexType name="ParameterDescriptionType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="name" type="{http://www.bosch-ebike.de/cff/v2}NameType" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParameterDescriptionType", propOrder = {
    "name"
})
public class ParameterDescriptionType {

    // There is no XmlElement annotation, so with field access the element name defaults to the
    // field name, "name". The package-level qualified form puts that element in the schema
    // namespace.
    protected List<NameType> name;

    /**
     * Gets the value of the name property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a {@code set} method for the name property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getName().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NameType }
     */
    public List<NameType> getName() {
        // Created on first access, so this getter never returns null. The result is the live
        // backing list, not a copy.
        if (name == null) {
            name = new ArrayList<NameType>();
        }
        return this.name;
    }

}
