package com.valsato.beds.service.crmclient.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds the schema type BDUxxxType directly under ECUType. It is not in BUIType's XmlSeeAlso list.
 * With FIELD access, JAXB reads and writes the protected fields below itself. The getters and
 * setters take no part in the XML mapping, so renaming them does not change the wire format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BDUxxxType")
public class BDUxxxType
    extends ECUType
{

    /**
     * Every attribute in this class is required and typed as String. Values pass through exactly
     * as the sender wrote them: no number, date or flag is parsed, range-checked or normalised
     * here. The required flag shapes a generated schema. Plain unmarshalling without a Schema set
     * still leaves a missing attribute as null.
     */
    @XmlAttribute(name = "application-id", required = true)
    protected String applicationId;
    /**
     * Kept as plain text, unlike date-of-purchase in CaseInfoType, which goes through an adapter
     * into LocalDate. Any date format check has to happen where this value is read.
     */
    @XmlAttribute(name = "date-of-manufacture", required = true)
    protected String dateOfManufacture;
    /**
     * The XML name comes from the annotation, so renaming the Java field keeps the attribute name.
     * Editing the name string stops matching documents that still use the old name.
     */
    @XmlAttribute(name = "bike-id", required = true)
    protected String bikeId;
    /**
     * Highest and lowest ratio are independent strings. Nothing here checks that the highest is
     * not below the lowest, or that either is numeric.
     */
    @XmlAttribute(name = "highest-gear-ratio", required = true)
    protected String highestGearRatio;
    @XmlAttribute(name = "lowest-gear-ratio", required = true)
    protected String lowestGearRatio;
    /**
     * Circumference and size correction are separate attributes. No unit is attached and no
     * correction is applied to the circumference in this class.
     */
    @XmlAttribute(name = "wheel-circumference", required = true)
    protected String wheelCircumference;
    @XmlAttribute(name = "wheel-size-correction", required = true)
    protected String wheelSizeCorrection;
    /**
     * The three light attributes are bound independently. One missing attribute does not default
     * or clear the others.
     */
    @XmlAttribute(name = "light-switch-status", required = true)
    protected String lightSwitchStatus;
    @XmlAttribute(name = "light-output", required = true)
    protected String lightOutput;
    @XmlAttribute(name = "light-power", required = true)
    protected String lightPower;
    /**
     * Flag-like values such as walk-assist and drive-off stay text. Treating them as booleans
     * needs explicit parsing by the caller.
     */
    @XmlAttribute(name = "walk-assist", required = true)
    protected String walkAssist;
    @XmlAttribute(name = "drive-off", required = true)
    protected String driveOff;
    /**
     * The field starts with a lowercase e followed by an uppercase letter. Its getter,
     * getEBikeAbsVariant, gives bean introspection the property name EBikeAbsVariant, while the
     * XML attribute name stays as annotated. The same applies to the three eBike-disabler fields.
     */
    @XmlAttribute(name = "eBike-abs-variant", required = true)
    protected String eBikeAbsVariant;
    @XmlAttribute(name = "hmi-less", required = true)
    protected String hmiLess;
    @XmlAttribute(name = "high-power-port", required = true)
    protected String highPowerPort;
    /**
     * Function, status and ident are three unrelated strings. None is derived from or validated
     * against another.
     */
    @XmlAttribute(name = "eBike-disabler-function", required = true)
    protected String eBikeDisablerFunction;
    @XmlAttribute(name = "eBike-disabler-status", required = true)
    protected String eBikeDisablerStatus;
    @XmlAttribute(name = "eBike-disabler-ident", required = true)
    protected String eBikeDisablerIdent;
    /**
     * Odometer and both operating times are text, so no integer width or overflow applies in this
     * class. Converting them to numbers is left to the code that reads them.
     */
    @XmlAttribute(name = "odometer", required = true)
    protected String odometer;
    @XmlAttribute(name = "total-active-operating-time", required = true)
    protected String totalActiveOperatingTime;
    @XmlAttribute(name = "total-operating-time", required = true)
    protected String totalOperatingTime;
    /**
     * The manipulation value and its count are not checked against each other. For example, a
     * count of "3" is accepted beside any manipulation value.
     */
    @XmlAttribute(name = "manipulation", required = true)
    protected String manipulation;
    @XmlAttribute(name = "number-detected-manipulations", required = true)
    protected String numberDetectedManipulations;
    /**
     * The per-mode distances, distance-without-assistance and the udam distances are stored side
     * by side. Nothing here sums them or checks them against odometer.
     */
    @XmlAttribute(name = "distance-turbo", required = true)
    protected String distanceTurbo;
    @XmlAttribute(name = "distance-sport", required = true)
    protected String distanceSport;
    @XmlAttribute(name = "distance-tour", required = true)
    protected String distanceTour;
    @XmlAttribute(name = "distance-eco", required = true)
    protected String distanceEco;
    @XmlAttribute(name = "distance-without-assistance", required = true)
    protected String distanceWithoutAssistance;
    @XmlAttribute(name = "energy-comnsumption", required = true)
    protected String energyComnsumption;
    /**
     * The udam distances and energies come in numbered sets of four. Each number is its own
     * attribute, so a fifth would need a new field and name.
     */
    @XmlAttribute(name = "distance-udam1", required = true)
    protected String distanceUdam1;
    @XmlAttribute(name = "distance-udam2", required = true)
    protected String distanceUdam2;
    @XmlAttribute(name = "distance-udam3", required = true)
    protected String distanceUdam3;
    @XmlAttribute(name = "distance-udam4", required = true)
    protected String distanceUdam4;
    /**
     * The energy fields are declared as turbo, sport, eco, tour, and the distances as turbo,
     * sport, tour, eco. XML attribute order carries no meaning, so the declaration order does not
     * affect reading or writing.
     */
    @XmlAttribute(name = "energy-turbo", required = true)
    protected String energyTurbo;
    @XmlAttribute(name = "energy-sport", required = true)
    protected String energySport;
    @XmlAttribute(name = "energy-eco", required = true)
    protected String energyEco;
    @XmlAttribute(name = "energy-tour", required = true)
    protected String energyTour;
    @XmlAttribute(name = "energy-udam1", required = true)
    protected String energyUdam1;
    @XmlAttribute(name = "energy-udam2", required = true)
    protected String energyUdam2;
    @XmlAttribute(name = "energy-udam3", required = true)
    protected String energyUdam3;
    @XmlAttribute(name = "energy-udam4", required = true)
    protected String energyUdam4;
    /**
     * Product line and bike type are free text. No list of allowed values is applied here.
     */
    @XmlAttribute(name = "product-line", required = true)
    protected String productLine;
    @XmlAttribute(name = "bike-type", required = true)
    protected String bikeType;
    /**
     * The maximum assisted speed is text, with no unit or limit enforced.
     */
    @XmlAttribute(name = "max-speed-assistance", required = true)
    protected String maxSpeedAssistance;
    /**
     * The three eshift attributes are independent strings. The default gear is not checked against
     * the gear ratios above.
     */
    @XmlAttribute(name = "eshift-auto-gear", required = true)
    protected String eshiftAutoGear;
    @XmlAttribute(name = "eshift-auto-down-shift", required = true)
    protected String eshiftAutoDownShift;
    @XmlAttribute(name = "eshift-default-gear", required = true)
    protected String eshiftDefaultGear;

    /**
     * Gets the value of the applicationId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getApplicationId() {
        // Returns null when the attribute was absent from an unmarshalled document and no schema
        // validation ran.
        return applicationId;
    }

    /**
     * Sets the value of the applicationId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setApplicationId(String value) {
        // Accepts null. A null field is left out when marshalling even though the attribute is
        // declared required, so output then fails validation against the generated schema.
        this.applicationId = value;
    }

    /**
     * Gets the value of the dateOfManufacture property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDateOfManufacture() {
        // Returns the raw text; the caller must parse it before comparing dates.
        return dateOfManufacture;
    }

    /**
     * Sets the value of the dateOfManufacture property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDateOfManufacture(String value) {
        this.dateOfManufacture = value;
    }

    /**
     * Gets the value of the bikeId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getBikeId() {
        return bikeId;
    }

    /**
     * Sets the value of the bikeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setBikeId(String value) {
        this.bikeId = value;
    }

    /**
     * Gets the value of the highestGearRatio property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getHighestGearRatio() {
        return highestGearRatio;
    }

    /**
     * Sets the value of the highestGearRatio property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setHighestGearRatio(String value) {
        this.highestGearRatio = value;
    }

    /**
     * Gets the value of the lowestGearRatio property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLowestGearRatio() {
        return lowestGearRatio;
    }

    /**
     * Sets the value of the lowestGearRatio property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLowestGearRatio(String value) {
        this.lowestGearRatio = value;
    }

    /**
     * Gets the value of the wheelCircumference property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getWheelCircumference() {
        return wheelCircumference;
    }

    /**
     * Sets the value of the wheelCircumference property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setWheelCircumference(String value) {
        this.wheelCircumference = value;
    }

    /**
     * Gets the value of the wheelSizeCorrection property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getWheelSizeCorrection() {
        return wheelSizeCorrection;
    }

    /**
     * Sets the value of the wheelSizeCorrection property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setWheelSizeCorrection(String value) {
        this.wheelSizeCorrection = value;
    }

    /**
     * Gets the value of the lightSwitchStatus property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLightSwitchStatus() {
        return lightSwitchStatus;
    }

    /**
     * Sets the value of the lightSwitchStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLightSwitchStatus(String value) {
        this.lightSwitchStatus = value;
    }

    /**
     * Gets the value of the lightOutput property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLightOutput() {
        return lightOutput;
    }

    /**
     * Sets the value of the lightOutput property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLightOutput(String value) {
        this.lightOutput = value;
    }

    /**
     * Gets the value of the lightPower property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLightPower() {
        return lightPower;
    }

    /**
     * Sets the value of the lightPower property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLightPower(String value) {
        this.lightPower = value;
    }

    /**
     * Gets the value of the walkAssist property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getWalkAssist() {
        return walkAssist;
    }

    /**
     * Sets the value of the walkAssist property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setWalkAssist(String value) {
        this.walkAssist = value;
    }

    /**
     * Gets the value of the driveOff property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDriveOff() {
        return driveOff;
    }

    /**
     * Sets the value of the driveOff property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDriveOff(String value) {
        this.driveOff = value;
    }

    /**
     * Gets the value of the eBikeAbsVariant property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEBikeAbsVariant() {
        return eBikeAbsVariant;
    }

    /**
     * Sets the value of the eBikeAbsVariant property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEBikeAbsVariant(String value) {
        this.eBikeAbsVariant = value;
    }

    /**
     * Gets the value of the hmiLess property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getHmiLess() {
        return hmiLess;
    }

    /**
     * Sets the value of the hmiLess property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setHmiLess(String value) {
        this.hmiLess = value;
    }

    /**
     * Gets the value of the highPowerPort property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getHighPowerPort() {
        return highPowerPort;
    }

    /**
     * Sets the value of the highPowerPort property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setHighPowerPort(String value) {
        this.highPowerPort = value;
    }

    /**
     * Gets the value of the eBikeDisablerFunction property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEBikeDisablerFunction() {
        return eBikeDisablerFunction;
    }

    /**
     * Sets the value of the eBikeDisablerFunction property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEBikeDisablerFunction(String value) {
        this.eBikeDisablerFunction = value;
    }

    /**
     * Gets the value of the eBikeDisablerStatus property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEBikeDisablerStatus() {
        return eBikeDisablerStatus;
    }

    /**
     * Sets the value of the eBikeDisablerStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEBikeDisablerStatus(String value) {
        this.eBikeDisablerStatus = value;
    }

    /**
     * Gets the value of the eBikeDisablerIdent property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEBikeDisablerIdent() {
        return eBikeDisablerIdent;
    }

    /**
     * Sets the value of the eBikeDisablerIdent property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEBikeDisablerIdent(String value) {
        this.eBikeDisablerIdent = value;
    }

    /**
     * Gets the value of the odometer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getOdometer() {
        // Comparing two odometer strings as text orders "900" after "1000". Parse before
        // comparing.
        return odometer;
    }

    /**
     * Sets the value of the odometer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setOdometer(String value) {
        this.odometer = value;
    }

    /**
     * Gets the value of the totalActiveOperatingTime property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTotalActiveOperatingTime() {
        return totalActiveOperatingTime;
    }

    /**
     * Sets the value of the totalActiveOperatingTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTotalActiveOperatingTime(String value) {
        this.totalActiveOperatingTime = value;
    }

    /**
     * Gets the value of the totalOperatingTime property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTotalOperatingTime() {
        return totalOperatingTime;
    }

    /**
     * Sets the value of the totalOperatingTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTotalOperatingTime(String value) {
        this.totalOperatingTime = value;
    }

    /**
     * Gets the value of the manipulation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getManipulation() {
        return manipulation;
    }

    /**
     * Sets the value of the manipulation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setManipulation(String value) {
        this.manipulation = value;
    }

    /**
     * Gets the value of the numberDetectedManipulations property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getNumberDetectedManipulations() {
        return numberDetectedManipulations;
    }

    /**
     * Sets the value of the numberDetectedManipulations property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setNumberDetectedManipulations(String value) {
        this.numberDetectedManipulations = value;
    }

    /**
     * Gets the value of the distanceTurbo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDistanceTurbo() {
        return distanceTurbo;
    }

    /**
     * Sets the value of the distanceTurbo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDistanceTurbo(String value) {
        this.distanceTurbo = value;
    }

    /**
     * Gets the value of the distanceSport property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDistanceSport() {
        return distanceSport;
    }

    /**
     * Sets the value of the distanceSport property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDistanceSport(String value) {
        this.distanceSport = value;
    }

    /**
     * Gets the value of the distanceTour property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDistanceTour() {
        return distanceTour;
    }

    /**
     * Sets the value of the distanceTour property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDistanceTour(String value) {
        this.distanceTour = value;
    }

    /**
     * Gets the value of the distanceEco property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDistanceEco() {
        return distanceEco;
    }

    /**
     * Sets the value of the distanceEco property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDistanceEco(String value) {
        this.distanceEco = value;
    }

    /**
     * Gets the value of the distanceWithoutAssistance property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDistanceWithoutAssistance() {
        return distanceWithoutAssistance;
    }

    /**
     * Sets the value of the distanceWithoutAssistance property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDistanceWithoutAssistance(String value) {
        this.distanceWithoutAssistance = value;
    }

    /**
     * Gets the value of the energyComnsumption property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEnergyComnsumption() {
        return energyComnsumption;
    }

    /**
     * Sets the value of the energyComnsumption property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEnergyComnsumption(String value) {
        this.energyComnsumption = value;
    }

    /**
     * Gets the value of the distanceUdam1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDistanceUdam1() {
        return distanceUdam1;
    }

    /**
     * Sets the value of the distanceUdam1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDistanceUdam1(String value) {
        this.distanceUdam1 = value;
    }

    /**
     * Gets the value of the distanceUdam2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDistanceUdam2() {
        return distanceUdam2;
    }

    /**
     * Sets the value of the distanceUdam2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDistanceUdam2(String value) {
        this.distanceUdam2 = value;
    }

    /**
     * Gets the value of the distanceUdam3 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDistanceUdam3() {
        return distanceUdam3;
    }

    /**
     * Sets the value of the distanceUdam3 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDistanceUdam3(String value) {
        this.distanceUdam3 = value;
    }

    /**
     * Gets the value of the distanceUdam4 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDistanceUdam4() {
        return distanceUdam4;
    }

    /**
     * Sets the value of the distanceUdam4 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDistanceUdam4(String value) {
        this.distanceUdam4 = value;
    }

    /**
     * Gets the value of the energyTurbo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEnergyTurbo() {
        return energyTurbo;
    }

    /**
     * Sets the value of the energyTurbo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEnergyTurbo(String value) {
        this.energyTurbo = value;
    }

    /**
     * Gets the value of the energySport property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEnergySport() {
        return energySport;
    }

    /**
     * Sets the value of the energySport property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEnergySport(String value) {
        this.energySport = value;
    }

    /**
     * Gets the value of the energyEco property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEnergyEco() {
        return energyEco;
    }

    /**
     * Sets the value of the energyEco property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEnergyEco(String value) {
        this.energyEco = value;
    }

    /**
     * Gets the value of the energyTour property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEnergyTour() {
        return energyTour;
    }

    /**
     * Sets the value of the energyTour property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEnergyTour(String value) {
        this.energyTour = value;
    }

    /**
     * Gets the value of the energyUdam1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEnergyUdam1() {
        return energyUdam1;
    }

    /**
     * Sets the value of the energyUdam1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEnergyUdam1(String value) {
        this.energyUdam1 = value;
    }

    /**
     * Gets the value of the energyUdam2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEnergyUdam2() {
        return energyUdam2;
    }

    /**
     * Sets the value of the energyUdam2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEnergyUdam2(String value) {
        this.energyUdam2 = value;
    }

    /**
     * Gets the value of the energyUdam3 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEnergyUdam3() {
        return energyUdam3;
    }

    /**
     * Sets the value of the energyUdam3 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEnergyUdam3(String value) {
        this.energyUdam3 = value;
    }

    /**
     * Gets the value of the energyUdam4 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEnergyUdam4() {
        return energyUdam4;
    }

    /**
     * Sets the value of the energyUdam4 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEnergyUdam4(String value) {
        this.energyUdam4 = value;
    }

    /**
     * Gets the value of the productLine property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getProductLine() {
        return productLine;
    }

    /**
     * Sets the value of the productLine property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setProductLine(String value) {
        this.productLine = value;
    }

    /**
     * Gets the value of the bikeType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getBikeType() {
        return bikeType;
    }

    /**
     * Sets the value of the bikeType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setBikeType(String value) {
        this.bikeType = value;
    }

    /**
     * Gets the value of the maxSpeedAssistance property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMaxSpeedAssistance() {
        return maxSpeedAssistance;
    }

    /**
     * Sets the value of the maxSpeedAssistance property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMaxSpeedAssistance(String value) {
        this.maxSpeedAssistance = value;
    }

    /**
     * Gets the value of the eshiftAutoGear property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEshiftAutoGear() {
        return eshiftAutoGear;
    }

    /**
     * Sets the value of the eshiftAutoGear property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEshiftAutoGear(String value) {
        this.eshiftAutoGear = value;
    }

    /**
     * Gets the value of the eshiftAutoDownShift property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEshiftAutoDownShift() {
        return eshiftAutoDownShift;
    }

    /**
     * Sets the value of the eshiftAutoDownShift property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEshiftAutoDownShift(String value) {
        this.eshiftAutoDownShift = value;
    }

    /**
     * Gets the value of the eshiftDefaultGear property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEshiftDefaultGear() {
        return eshiftDefaultGear;
    }

    /**
     * Sets the value of the eshiftDefaultGear property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEshiftDefaultGear(String value) {
        this.eshiftDefaultGear = value;
    }

}
