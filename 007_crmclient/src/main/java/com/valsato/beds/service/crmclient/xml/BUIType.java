/*
 * Adds no fields to ECUType; it is the JAXB base type that the listed subclasses extend.
 */
package com.valsato.beds.service.crmclient.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BUIType")
@XmlSeeAlso({
    // These are listed so that a JAXB context built from this type also binds them.
    BUI27XType.class,
    BUI35XType.class,
    BUI21XType.class,
    CUI1XxType.class,
    BUI25XType.class,
    BUI33XType.class
})
public class BUIType
    extends ECUType
{


}
