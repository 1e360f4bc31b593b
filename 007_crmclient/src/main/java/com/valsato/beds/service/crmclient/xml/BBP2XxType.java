package com.valsato.beds.service.crmclient.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A battery (BBP2xx) in the CRM report: the ECU data plus its battery values; batteryID numbers the battery (1, 2).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BBP2XxType")
public class BBP2XxType
    extends ECUType
{

    @XmlAttribute(name = "battery-id")
    protected int batteryID;

    @XmlAttribute(name = "batterycode")
    protected String batterycode;

    @XmlAttribute(name = "battery-voltage")
    protected String batteryVoltage;

    @XmlAttribute(name = "lowest-battery-cell-voltage")
    protected String lowestBtteryCellVoltage;

    @XmlAttribute(name = "battery-temperature")
    protected String batteryTemperature;

    @XmlAttribute(name = "battery-charge-state")
    protected String batteryChargeState;

    @XmlAttribute(name = "battery-deactivated")
    protected String batteryDeactivated;

    @XmlAttribute(name = "number-full-charge-cycles")
    protected String numberFullChargeCycles;

    @XmlAttribute(name = "max-pack-temperature-ol")
    protected String maxPackTemperatureOl;

    @XmlAttribute(name = "min-pack-temperature-ol")
    protected String minPackTemperatureOl;

    @XmlAttribute(name = "duration-thermal-protection")
    protected String durationThermalProtection;

    @XmlAttribute(name = "provided-ah-ol")
    protected String providedAhOl;

    @XmlAttribute(name = "cell-debalance-time")
    protected String cellDebalanceTime;

    @XmlAttribute(name = "cell-debalance-value")
    protected String cellDebalanceValue;

    @XmlAttribute(name = "cell-type")
    protected String cellType;

    public void setBatteryID(int value) {
        this.batteryID = value;
    }

    public void setBatterycode(String value) {
        this.batterycode = value;
    }

    public void setBatteryVoltage(String value) {
        this.batteryVoltage = value;
    }

    public void setLowestBtteryCellVoltage(String value) {
        this.lowestBtteryCellVoltage = value;
    }

    public void setBatteryTemperature(String value) {
        this.batteryTemperature = value;
    }

    public void setBatteryChargeState(String value) {
        this.batteryChargeState = value;
    }

    public void setBatteryDeactivated(String value) {
        this.batteryDeactivated = value;
    }

    public void setNumberFullChargeCycles(String value) {
        this.numberFullChargeCycles = value;
    }

    public void setMaxPackTemperatureOl(String value) {
        this.maxPackTemperatureOl = value;
    }

    public void setMinPackTemperatureOl(String value) {
        this.minPackTemperatureOl = value;
    }

    public void setDurationThermalProtection(String value) {
        this.durationThermalProtection = value;
    }

    public void setProvidedAhOl(String value) {
        this.providedAhOl = value;
    }

    public void setCellDebalanceTime(String value) {
        this.cellDebalanceTime = value;
    }

    public void setCellDebalanceValue(String value) {
        this.cellDebalanceValue = value;
    }

    public void setCellType(String value) {
        this.cellType = value;
    }

}
