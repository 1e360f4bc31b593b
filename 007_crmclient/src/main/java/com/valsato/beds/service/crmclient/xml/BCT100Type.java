package com.valsato.beds.service.crmclient.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The battery capacity tester (BCT100) in the CRM report: the ECU data only.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BCT100Type")
public class BCT100Type
    extends ECUType
{

}
