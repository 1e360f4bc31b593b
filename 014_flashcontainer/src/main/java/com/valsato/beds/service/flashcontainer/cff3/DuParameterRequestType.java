package com.valsato.beds.service.flashcontainer.cff3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
* <p>Java class for DuParameterRequestType complex type.
*
* <p>The following schema fragment specifies the expected content contained within this class.
*
* <pre>
* &lt;complexType name="DuParameterRequestType">
*   &lt;complexContent>
*     &lt;extension base="ParameterRequestType">
*     &lt;/extension>
*   &lt;/complexContent>
* &lt;/complexType>
* </pre>
*/
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DuParameterRequestType")
public class DuParameterRequestType extends ParameterRequestType {

}
