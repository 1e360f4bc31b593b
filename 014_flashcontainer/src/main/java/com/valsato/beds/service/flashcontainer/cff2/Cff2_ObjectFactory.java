package com.valsato.beds.service.flashcontainer.cff2;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Diese Klasse enthält Factory-Methoden für jeden Typ, der in der Java-Inhaltsklasse
 * für das in der Schemaableitung benannte Paket enthalten ist. 
 * 
 * <p>Javaklassen für Inhalt können durch Factory-Methoden auf eine veränderliche Art
 * programmiert werden, obwohl dies nicht erforderlich ist.  Diese Factory-
 * Methoden bieten Ihnen die Möglichkeit, programmiergesteuerte Java-Inhaltsobjekte
 * vom Typ zu erzeugen, die in Schemaableitung definiert sind.
 * 
 */
@XmlRegistry
public class Cff2_ObjectFactory {

    private final static QName _Ebike_QNAME = new QName("http://www.bosch-ebike.de/cff/v2", "ebike");

    /**
     * Erstellen Sie eine neue Instanz der Klasse Cff2_ObjectFactory, um Factory-Methoden ableiten zu können.
     * 
     */
    public Cff2_ObjectFactory() {
    }

    /**
     * Erstellen Sie eine neue Instanz der Klasse 'EbikeType'
     * 
     */
    public Cff2_Ebike createEbikeType() {
        // Each create method's return type registers its class with a JAXBContext built from this
        // registry. Removing a method leaves that class unknown unless another mapped class
        // reaches it through a field or @XmlSeeAlso.
        return new Cff2_Ebike();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'DuParameterRequestType'
     * 
     */
    public Cff2_DuParameterRequest createDuParameterRequestType() {
        // Returns the plain request type. The reply side has its own du-parameter class, created
        // further down.
        return new Cff2_DuParameterRequest();
    }

    /**
     * Erstellen Sie eine neue Instanz der Klasse 'ReleaseNotesType'
     * 
     */
    public Cff2_ReleaseNotes createReleaseNotesType() {
        return new Cff2_ReleaseNotes();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'ParameterRequestType'
     * 
     */
    public Cff2_ParameterRequest createParameterRequestType() {
        return new Cff2_ParameterRequest();
    }

    /**
     * Erstellen Sie eine neue Instanz der Klasse 'ParameterReplyType'
     * 
     */
    public Cff2_ParameterReply createParameterReplyType() {
        return new Cff2_ParameterReply();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'OemParameterType'
     * 
     */
    public Cff2_OemParameter createOemParameterType() {
        return new Cff2_OemParameter();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'ExecutableRequestType'
     * 
     */
    public Cff2_ExecutableRequest createExecutableRequestType() {
        return new Cff2_ExecutableRequest();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'ExecutableReplyType'
     * 
     */
    public Cff2_ExecutableReply createExecutableReplyType() {
        return new Cff2_ExecutableReply();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'DataType'
     * 
     */
    public Cff2_Data createDataType() {
        return new Cff2_Data();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'NewComplexType'
     * 
     */
    public Cff2_NewComplex createNewComplexType() {
        return new Cff2_NewComplex();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'MessageTextWithTitleType'
     * 
     */
    public Cff2_MessageTextWithTitle createMessageTextWithTitleType() {
        return new Cff2_MessageTextWithTitle();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'MessageType'
     * 
     */
    public Cff2_Message createMessageType() {
        return new Cff2_Message();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'DuParameterReplyType'
     * 
     */
    public Cff2_DuParameterReply createDuParameterReplyType() {
        return new Cff2_DuParameterReply();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'ComponentCompatibilityType'
     * 
     */
    public Cff2_ComponentCompatibility createComponentCompatibilityType() {
        return new Cff2_ComponentCompatibility();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'GenericDatumType'
     * 
     */
    public Cff2_GenericDatum createGenericDatumType() {
        return new Cff2_GenericDatum();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'MessageTextType'
     * 
     */
    public Cff2_MessageText createMessageTextType() {
        return new Cff2_MessageText();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'EBikeDataGroupType'
     * 
     */
    public Cff2_EBikeDataGroup createEBikeDataGroupType() {
        return new Cff2_EBikeDataGroup();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'EBikeDataType'
     * 
     */
    public Cff2_EBikeData createEBikeDataType() {
        return new Cff2_EBikeData();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'ReleaseNoteType'
     * 
     */
    public Cff2_ReleaseNote createReleaseNoteType() {
        return new Cff2_ReleaseNote();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'ReplyType'
     * 
     */
    public Cff2_Reply createReplyType() {
        return new Cff2_Reply();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'EBikeDatumType'
     * 
     */
    public Cff2_EBikeDatum createEBikeDatumType() {
        return new Cff2_EBikeDatum();
    }

    /**
     * Erstellen Sie eine neue Instanz von der Klasse 'RequestType'
     * 
     */
    public Cff2_Request createRequestType() {
        return new Cff2_Request();
    }

    /**
     * Erstellen Sie eine Instanz von 'JAXBElement<Ebike>'
     * 
     */
    @XmlElementDecl(namespace = "http://www.bosch-ebike.de/cff/v2", name = "ebike")
    public JAXBElement<Cff2_Ebike> createEbike(Cff2_Ebike value) {
        // The wrapper supplies the ebike element name and namespace, so marshal the returned
        // element rather than the bare value to get an ebike root. A null scope marks the
        // declaration as global, which matches the default scope of @XmlElementDecl. Unmarshalling
        // an ebike root yields this wrapper, and getValue() gives the Cff2_Ebike.
        return new JAXBElement< Cff2_Ebike >(_Ebike_QNAME, Cff2_Ebike.class, null, value);
    }

}
