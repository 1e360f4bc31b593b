/*
 * Maps schema type CUI1xxType onto BUIType and adds no attributes of its own.
 */
package com.valsato.beds.service.crmclient.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CUI1xxType")
public class CUI1XxType
    extends BUIType
{


}
