package com.valsato.beds.service.crmclient.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The charger station (BCS250) in the CRM report: the ECU data plus the charge delivered over lifetime.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BCS250")
public class BCS250
    extends ECUType
{

    @XmlAttribute(name = "ah-delivered-ol")
    protected String ahDeliveredOl;

    @XmlAttribute(name = "last-connected-batteries")
    protected String lastConnectedBatteries;

    public void setAhDeliveredOl(String value) {
        this.ahDeliveredOl = value;
    }

    public void setLastConnectedBatteries(String value) {
        this.lastConnectedBatteries = value;
    }

}
