package com.valsato.beds.service.flashcontainer.cff3;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
* This object contains factory methods for each
* Java content interface and Java element interface
* in the com.valsato.beds.service.flashcontainer.cff3 package.
* <p>An ObjectFactory allows you to programatically
* construct new instances of the Java representation
* for XML content. The Java representation of XML
* content can consist of schema derived interfaces
* and classes representing the binding of schema
* type definitions, element declarations and model
* groups.  Factory methods for each of these are
* provided in this class.
*
*/
@XmlRegistry
public class ObjectFactory {

 /**
  * This name is used by createEbike. Keep it equal to the namespace and name in the XmlElementDecl
  * on createEbike, since both describe the same element.
  */
 private static final QName _Ebike_QNAME = new QName("http://www.bosch-ebike.de/cff/v2", "ebike");

 /**
  * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.valsato.beds.service.flashcontainer.cff3
  *
  */
 public ObjectFactory() {
 }

 /**
  * Create an instance of {@link EbikeType }
  *
  */
 public EbikeType createEbikeType() {
     // Each create method only calls the no-arg constructor. JAXB needs this XmlRegistry class to
     // discover the package's types when a context is built from the package name.
     return new EbikeType();
 }

 /**
  * Create an instance of {@link DuParameterRequestType }
  *
  */
 public DuParameterRequestType createDuParameterRequestType() {
     return new DuParameterRequestType();
 }

 /**
  * Create an instance of {@link ReleaseNotesType }
  *
  */
 public ReleaseNotesType createReleaseNotesType() {
     return new ReleaseNotesType();
 }

 /**
  * Create an instance of {@link ParameterRequestType }
  *
  */
 public ParameterRequestType createParameterRequestType() {
     // ParameterRequestType is the base of ParameterReplyType and DuParameterRequestType. Creating
     // the base gives an instance without any reply attributes.
     return new ParameterRequestType();
 }

 /**
  * Create an instance of {@link ParameterReplyType }
  *
  */
 public ParameterReplyType createParameterReplyType() {
     return new ParameterReplyType();
 }

 /**
  * Create an instance of {@link OemParameterType }
  *
  */
 public OemParameterType createOemParameterType() {
     return new OemParameterType();
 }

 /**
  * Create an instance of {@link ExecutableRequestType }
  *
  */
 public ExecutableRequestType createExecutableRequestType() {
     return new ExecutableRequestType();
 }

 /**
  * Create an instance of {@link ExecutableReplyType }
  *
  */
 public ExecutableReplyType createExecutableReplyType() {
     return new ExecutableReplyType();
 }

 /**
  * Create an instance of {@link DataType }
  *
  */
 public DataType createDataType() {
     return new DataType();
 }

 /**
  * Create an instance of {@link MessageType }
  *
  */
 public MessageType createMessageType() {
     return new MessageType();
 }

 /**
  * Create an instance of {@link DuParameterReplyType }
  *
  */
 public DuParameterReplyType createDuParameterReplyType() {
     return new DuParameterReplyType();
 }

 /**
  * Create an instance of {@link ComponentCompatibilityType }
  *
  */
 public ComponentCompatibilityType createComponentCompatibilityType() {
     return new ComponentCompatibilityType();
 }

 /**
  * Create an instance of {@link MessageTextType }
  *
  */
 public MessageTextType createMessageTextType() {
     return new MessageTextType();
 }

 /**
  * Create an instance of {@link EBikeDataType }
  *
  */
 public EBikeDataType createEBikeDataType() {
     return new EBikeDataType();
 }

 /**
  * Create an instance of {@link ReleaseNoteType }
  *
  */
 public ReleaseNoteType createReleaseNoteType() {
     return new ReleaseNoteType();
 }

 /**
  * Create an instance of {@link UpdateConstraintType }
  *
  */
 public UpdateConstraintType createUpdateConstraintType() {
     return new UpdateConstraintType();
 }

 /**
  * Create an instance of {@link ReplyType }
  *
  */
 public ReplyType createReplyType() {
     return new ReplyType();
 }

 /**
  * Create an instance of {@link EBikeDatumType }
  *
  */
 public EBikeDatumType createEBikeDatumType() {
     return new EBikeDatumType();
 }

 /**
  * Create an instance of {@link RequestType }
  *
  */
 public RequestType createRequestType() {
     return new RequestType();
 }

 /**
  * Create an instance of {@link JAXBElement }{@code <}{@link EbikeType }{@code >}
  *
  */
 @XmlElementDecl(namespace = "http://www.bosch-ebike.de/cff/v2", name = "ebike")
 public JAXBElement<EbikeType> createEbike(EbikeType value) {
     // Wraps the value as a global ebike element; a null scope means it is not local to any type.
     // Use this when an EbikeType must be marshalled under the qualified name in _Ebike_QNAME.
     return new JAXBElement<EbikeType>(_Ebike_QNAME, EbikeType.class, null, value);
 }

}
