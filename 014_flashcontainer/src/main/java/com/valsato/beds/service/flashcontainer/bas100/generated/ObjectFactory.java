package com.valsato.beds.service.flashcontainer.bas100.generated;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.valsato.beds.service.flashcontainer.bas100.generated package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation for XML content. The Java
 * representation of XML content can consist of schema derived interfaces and classes representing
 * the binding of schema type definitions, element declarations and model
 * groups.  Factory methods for each of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Qualified name of the root element. It must match the namespace in package-info and the
     * XmlRootElement name on BasVariantInfoType, or the registry and the annotated class describe
     * different elements.
     */
    private final static QName _BasVariantInfo_QNAME = new QName("http://www.bosch-ebike.de/cff/v2", "bas-variant-info");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package:
     * com.valsato.beds.service.flashcontainer.bas100.generated
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link BasVariantInfoType }
     */
    public BasVariantInfoType createBasVariantInfoType() {
        // Each factory method returns a fresh, empty instance. List properties inside are created
        // on first getter call.
        return new BasVariantInfoType();
    }

    /**
     * Create an instance of {@link BasParameterReplyType }
     */
    public BasParameterReplyType createBasParameterReplyType() {
        return new BasParameterReplyType();
    }

    /**
     * Create an instance of {@link ParameterRequestType }
     */
    public ParameterRequestType createParameterRequestType() {
        return new ParameterRequestType();
    }

    /**
     * Create an instance of {@link DataType }
     */
    public DataType createDataType() {
        return new DataType();
    }

    /**
     * Create an instance of {@link ParameterReplyType }
     */
    public ParameterReplyType createParameterReplyType() {
        return new ParameterReplyType();
    }

    /**
     * Create an instance of {@link ParameterDescriptionType }
     */
    public ParameterDescriptionType createParameterDescriptionType() {
        return new ParameterDescriptionType();
    }

    /**
     * Create an instance of {@link NameType }
     */
    public NameType createNameType() {
        return new NameType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BasVariantInfoType }{@code >}}
     */
    @XmlElementDecl(namespace = "http://www.bosch-ebike.de/cff/v2", name = "bas-variant-info")
    public JAXBElement<BasVariantInfoType> createBasVariantInfo(BasVariantInfoType value) {
        // Wraps a value as the bas-variant-info element, and the null scope marks it as a global
        // declaration. Use the wrapper where an explicit element name is needed;
        // BasVariantInfoType also marshals on its own through its XmlRootElement.
        return new JAXBElement<BasVariantInfoType>(_BasVariantInfo_QNAME, BasVariantInfoType.class, null, value);
    }

}
