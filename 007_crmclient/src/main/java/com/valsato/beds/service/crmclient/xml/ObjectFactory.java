package com.valsato.beds.service.crmclient.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the com.valsato.beds.service.crmclient.xml package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups. Factory methods for each of these are
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * This is the qualified name of the document root. EBikeCRMType carries no root-element
     * annotation, so a complete document can only be marshalled under this name.
     */
    private final static QName _Ebike_QNAME = new QName("http://www.bosch-ebike.de/crm/v1", "ebike");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.valsato.beds.service.crmclient.xml
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link EBikeCRMType }
     * 
     */
    public EBikeCRMType createEBikeCRMType() {
        return new EBikeCRMType();
    }

    /**
     * Create an instance of {@link ECUType }
     * 
     */
    public ECUType createECUType() {
        return new ECUType();
    }

    /**
     * Create an instance of {@link BAS100Type }
     * 
     */
    public BAS100Type createBAS100Type() {
        return new BAS100Type();
    }

    /**
     * Create an instance of {@link BBP2XxType }
     * 
     */
    public BBP2XxType createBBP2XxType() {
        return new BBP2XxType();
    }

    /**
     * Create an instance of {@link BDUxxxType }
     * 
     */
    public BDUxxxType createBDUxxxType() {
        return new BDUxxxType();
    }

    /**
     * Create an instance of {@link BUIType }
     * 
     */
    public BUIType createBUIType() {
        return new BUIType();
    }

    /**
     * Create an instance of {@link BCT100Type }
     * 
     */
    public BCT100Type createBCT100Type() {
        return new BCT100Type();
    }

    /**
     * Create an instance of {@link BCS250 }
     * 
     */
    public BCS250 createBCS250() {
        return new BCS250 ();
    }

    /**
     * Create an instance of {@link BUI27XType }
     * 
     */
    public BUI27XType createBUI27XType() {
        return new BUI27XType();
    }

    /**
     * Create an instance of {@link BUI35XType }
     * 
     */
    public BUI35XType createBUI35XType() {
        return new BUI35XType();
    }

    /**
     * Create an instance of {@link DTCType }
     * 
     */
    public DTCType createDTCType() {
        return new DTCType();
    }

    /**
     * Create an instance of {@link EShiftType }
     * 
     */
    public EShiftType createEShiftType() {
        return new EShiftType();
    }

    /**
     * Create an instance of {@link BUI21XType }
     * 
     */
    public BUI21XType createBUI21XType() {
        return new BUI21XType();
    }

    /**
     * Create an instance of {@link CUI1XxType }
     * 
     */
    public CUI1XxType createCUI1XxType() {
        return new CUI1XxType();
    }

    /**
     * Create an instance of {@link BUI25XType }
     * 
     */
    public BUI25XType createBUI25XType() {
        return new BUI25XType();
    }

    /**
     * Create an instance of {@link IBDType }
     * 
     */
    public IBDType createIBDType() {
        return new IBDType();
    }

    /**
     * Create an instance of {@link CaseInfoType }
     * 
     */
    public CaseInfoType createCaseInfoType() {
        return new CaseInfoType();
    }

    /**
     * Create an instance of {@link BUI33XType }
     * 
     */
    public BUI33XType createBUI33XType() {
        return new BUI33XType();
    }

    /**
     * Create an instance of {@link DUxxxManualType }
     * 
     */
    public DUxxxManualType createDUxxxManualType() {
        return new DUxxxManualType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EBikeCRMType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.bosch-ebike.de/crm/v1", name = "ebike")
    public JAXBElement<EBikeCRMType> createEbike(EBikeCRMType value) {
        // A value must be wrapped here before it is marshalled as a root. The null scope declares
        // ebike as a global element. Unmarshalling a document whose root is ebike yields a
        // JAXBElement, and getValue returns the EBikeCRMType.
        return new JAXBElement<EBikeCRMType>(_Ebike_QNAME, EBikeCRMType.class, null, value);
    }

}
