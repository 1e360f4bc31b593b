package com.valsato.beds.service.crmclient.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The ABS control unit (BAS100) in the CRM report: the ECU data plus its ABS values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BAS100Type")
public class BAS100Type
    extends ECUType
{

    @XmlAttribute(name = "assembly-check")
    protected String assemblyCheck;

    @XmlAttribute(name = "eBike-abs-variant")
    protected String eBikeAbsVariant;

    @XmlAttribute(name = "number-bas-controls-ol")
    protected String numberBasControlsOl;

    @XmlAttribute(name = "number-sw-updates-ol")
    protected String numberSwUpdatesOl;

    @XmlAttribute(name = "part-number-hydraulic-unit")
    protected String partNumberHydraulicUnit;

    @XmlAttribute(name = "wss-test-back")
    protected String wssTestBack;

    @XmlAttribute(name = "wss-test-front")
    protected String wssTestFront;

    public void setAssemblyCheck(String value) {
        this.assemblyCheck = value;
    }

    public void setEBikeAbsVariant(String value) {
        this.eBikeAbsVariant = value;
    }

    public void setNumberBasControlsOl(String value) {
        this.numberBasControlsOl = value;
    }

    public void setNumberSwUpdatesOl(String value) {
        this.numberSwUpdatesOl = value;
    }

    public void setPartNumberHydraulicUnit(String value) {
        this.partNumberHydraulicUnit = value;
    }

    public void setWssTestBack(String value) {
        this.wssTestBack = value;
    }

    public void setWssTestFront(String value) {
        this.wssTestFront = value;
    }

}
