package com.valsato.beds.service.crmclient.xml;

import java.time.LocalDate;
import java.time.OffsetTime;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for eBikeCRMType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="eBikeCRMType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ibd" type="{http://www.bosch-ebike.de/crm/v1}IBDType"/>
 *         &lt;element name="caseInfo" type="{http://www.bosch-ebike.de/crm/v1}CaseInfoType"/>
 *         &lt;element name="bas100" type="{http://www.bosch-ebike.de/crm/v1}BAS100Type" minOccurs="0"/>
 *         &lt;element name="bcs250" type="{http://www.bosch-ebike.de/crm/v1}BCS250" minOccurs="0"/>
 *         &lt;element name="bduxxx" type="{http://www.bosch-ebike.de/crm/v1}BDUxxxType" minOccurs="0"/>
 *         &lt;element name="duxxxmanual" type="{http://www.bosch-ebike.de/crm/v1}DUxxxManualType" minOccurs="0"/>
 *         &lt;element name="bbp2xx" type="{http://www.bosch-ebike.de/crm/v1}BBP2XxType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="eShift" type="{http://www.bosch-ebike.de/crm/v1}eShiftType" minOccurs="0"/>
 *         &lt;element name="bui27x" type="{http://www.bosch-ebike.de/crm/v1}BUI27XType" minOccurs="0"/>
 *         &lt;element name="bui21x" type="{http://www.bosch-ebike.de/crm/v1}BUI21XType" minOccurs="0"/>
 *         &lt;element name="bui25x" type="{http://www.bosch-ebike.de/crm/v1}BUI25XType" minOccurs="0"/>
 *         &lt;element name="bui330" type="{http://www.bosch-ebike.de/crm/v1}BUI33XType" minOccurs="0"/>
 *         &lt;element name="bui350" type="{http://www.bosch-ebike.de/crm/v1}BUI35XType" minOccurs="0"/>
 *         &lt;element name="cui1xx" type="{http://www.bosch-ebike.de/crm/v1}CUI1XxType" minOccurs="0"/>
 *         &lt;element name="bct100" type="{http://www.bosch-ebike.de/crm/v1}BCT100Type" minOccurs="0"/>
 *         &lt;element name="bbp2xx_bct" type="{http://www.bosch-ebike.de/crm/v1}BBP2XxType" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="pc-tool-version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="report-date" type="{http://www.w3.org/2001/XMLSchema}date" />
 *       &lt;attribute name="report-time" use="required" type="{http://www.w3.org/2001/XMLSchema}time" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "eBikeCRMType", propOrder = {
    "ibd",
    "caseInfo",
    "bas100",
    "bcs250",
    "bduxxx",
    "duxxxmanual",
    "bbp2Xx",
    "eShift",
    "bui27X",
    "bui21X",
    "bui25X",
    "bui330",
    "bui350",
    "cui1Xx",
    "bct100",
    "bbp2XxBct"
})
public class EBikeCRMType {

    // The propOrder above lists Java field names, not element names; for example it uses bbp2Xx
    // for the bbp2xx element. It fixes the order in which child elements are written so that it
    // matches the schema sequence. Every element-bound field must appear there, because
    // JAXBContext creation fails if one is left out.
    @XmlElement(required = true)
    protected IBDType ibd;
    // Like ibd, this element is required by the schema, but it is null after unmarshalling if the
    // element is missing and no validation is set up.
    @XmlElement(required = true)
    protected CaseInfoType caseInfo;
    // Fields without @XmlElement take their element name from the field name. Renaming bas100,
    // bcs250, bduxxx, duxxxmanual, eShift, bui330, bui350 or bct100 therefore changes the XML.
    // Null optional elements are left out on output.
    protected BAS100Type bas100;
    protected BCS250 bcs250;
    protected BDUxxxType bduxxx;
    protected DUxxxManualType duxxxmanual;
    // Each list item is written as its own bbp2xx element, with no wrapping element around them.
    @XmlElement(name = "bbp2xx")
    protected List<BBP2XxType> bbp2Xx;
    protected EShiftType eShift;
    @XmlElement(name = "bui27x")
    protected BUI27XType bui27X;
    @XmlElement(name = "bui21x")
    protected BUI21XType bui21X;
    @XmlElement(name = "bui25x")
    protected BUI25XType bui25X;
    // The element names bui330 and bui350 differ from their type names, BUI33XType and BUI35XType.
    // The field name is what decides the element name.
    protected BUI33XType bui330;
    protected BUI35XType bui350;
    @XmlElement(name = "cui1xx")
    protected CUI1XxType cui1Xx;
    protected BCT100Type bct100;
    // This field has the same type as the list above. Only the element name bbp2xx_bct decides
    // which of the two fields an element is bound to.
    @XmlElement(name = "bbp2xx_bct")
    protected BBP2XxType bbp2XxBct;
    @XmlAttribute(name = "pc-tool-version", required = true)
    protected String pcToolVersion;
    // The report-date attribute is optional. It stays null when absent, and a null date is not
    // written. Adapter2 converts between the attribute text and the LocalDate.
    @XmlAttribute(name = "report-date")
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected LocalDate reportDate;
    // The report-time attribute is required by the schema, and Adapter1 converts between its text
    // and the OffsetTime. XmlSchemaType names xs:time as the schema type.
    @XmlAttribute(name = "report-time", required = true)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "time")
    protected OffsetTime reportTime;

    /**
     * Gets the value of the ibd property.
     * 
     * @return
     *     possible object is
     *     {@link IBDType }
     *     
     */
    public IBDType getIbd() {
        return ibd;
    }

    /**
     * Sets the value of the ibd property.
     * 
     * @param value
     *     allowed object is
     *     {@link IBDType }
     *     
     */
    public void setIbd(IBDType value) {
        this.ibd = value;
    }

    /**
     * Gets the value of the caseInfo property.
     * 
     * @return
     *     possible object is
     *     {@link CaseInfoType }
     *     
     */
    public CaseInfoType getCaseInfo() {
        return caseInfo;
    }

    /**
     * Sets the value of the caseInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link CaseInfoType }
     *     
     */
    public void setCaseInfo(CaseInfoType value) {
        this.caseInfo = value;
    }

    /**
     * Gets the value of the bas100 property.
     * 
     * @return
     *     possible object is
     *     {@link BAS100Type }
     *     
     */
    public BAS100Type getBas100() {
        return bas100;
    }

    /**
     * Sets the value of the bas100 property.
     * 
     * @param value
     *     allowed object is
     *     {@link BAS100Type }
     *     
     */
    public void setBas100(BAS100Type value) {
        this.bas100 = value;
    }

    /**
     * Gets the value of the bcs250 property.
     * 
     * @return
     *     possible object is
     *     {@link BCS250 }
     *     
     */
    public BCS250 getBcs250() {
        return bcs250;
    }

    /**
     * Sets the value of the bcs250 property.
     * 
     * @param value
     *     allowed object is
     *     {@link BCS250 }
     *     
     */
    public void setBcs250(BCS250 value) {
        this.bcs250 = value;
    }

    /**
     * Gets the value of the bduxxx property.
     * 
     * @return
     *     possible object is
     *     {@link BDUxxxType }
     *     
     */
    public BDUxxxType getBduxxx() {
        return bduxxx;
    }

    /**
     * Sets the value of the bduxxx property.
     * 
     * @param value
     *     allowed object is
     *     {@link BDUxxxType }
     *     
     */
    public void setBduxxx(BDUxxxType value) {
        this.bduxxx = value;
    }

    /**
     * Gets the value of the duxxxmanual property.
     * 
     * @return
     *     possible object is
     *     {@link DUxxxManualType }
     *     
     */
    public DUxxxManualType getDuxxxmanual() {
        return duxxxmanual;
    }

    /**
     * Sets the value of the duxxxmanual property.
     * 
     * @param value
     *     allowed object is
     *     {@link DUxxxManualType }
     *     
     */
    public void setDuxxxmanual(DUxxxManualType value) {
        this.duxxxmanual = value;
    }

    /**
     * Gets the value of the bbp2Xx property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the bbp2Xx property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBbp2Xx().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link BBP2XxType }
     * 
     * 
     */
    public List<BBP2XxType> getBbp2Xx() {
        // The list is created on first access, so callers never get null. An absent list and an
        // empty one both produce no bbp2xx elements, so the two cannot be told apart after a round
        // trip.
        if (bbp2Xx == null) {
            bbp2Xx = new ArrayList<BBP2XxType>();
        }
        return this.bbp2Xx;
    }

    /**
     * Gets the value of the eShift property.
     * 
     * @return
     *     possible object is
     *     {@link EShiftType }
     *     
     */
    public EShiftType getEShift() {
        return eShift;
    }

    /**
     * Sets the value of the eShift property.
     * 
     * @param value
     *     allowed object is
     *     {@link EShiftType }
     *     
     */
    public void setEShift(EShiftType value) {
        this.eShift = value;
    }

    /**
     * Gets the value of the bui27X property.
     * 
     * @return
     *     possible object is
     *     {@link BUI27XType }
     *     
     */
    public BUI27XType getBui27X() {
        return bui27X;
    }

    /**
     * Sets the value of the bui27X property.
     * 
     * @param value
     *     allowed object is
     *     {@link BUI27XType }
     *     
     */
    public void setBui27X(BUI27XType value) {
        this.bui27X = value;
    }

    /**
     * Gets the value of the bui21X property.
     * 
     * @return
     *     possible object is
     *     {@link BUI21XType }
     *     
     */
    public BUI21XType getBui21X() {
        return bui21X;
    }

    /**
     * Sets the value of the bui21X property.
     * 
     * @param value
     *     allowed object is
     *     {@link BUI21XType }
     *     
     */
    public void setBui21X(BUI21XType value) {
        this.bui21X = value;
    }

    /**
     * Gets the value of the bui25X property.
     * 
     * @return
     *     possible object is
     *     {@link BUI25XType }
     *     
     */
    public BUI25XType getBui25X() {
        return bui25X;
    }

    /**
     * Sets the value of the bui25X property.
     * 
     * @param value
     *     allowed object is
     *     {@link BUI25XType }
     *     
     */
    public void setBui25X(BUI25XType value) {
        this.bui25X = value;
    }

    /**
     * Gets the value of the bui330 property.
     * 
     * @return
     *     possible object is
     *     {@link BUI33XType }
     *     
     */
    public BUI33XType getBui330() {
        return bui330;
    }

    /**
     * Sets the value of the bui330 property.
     * 
     * @param value
     *     allowed object is
     *     {@link BUI33XType }
     *     
     */
    public void setBui330(BUI33XType value) {
        this.bui330 = value;
    }

    /**
     * Gets the value of the bui350 property.
     * 
     * @return
     *     possible object is
     *     {@link BUI35XType }
     *     
     */
    public BUI35XType getBui350() {
        return bui350;
    }

    /**
     * Sets the value of the bui350 property.
     * 
     * @param value
     *     allowed object is
     *     {@link BUI35XType }
     *     
     */
    public void setBui350(BUI35XType value) {
        this.bui350 = value;
    }

    /**
     * Gets the value of the cui1Xx property.
     * 
     * @return
     *     possible object is
     *     {@link CUI1XxType }
     *     
     */
    public CUI1XxType getCui1Xx() {
        return cui1Xx;
    }

    /**
     * Sets the value of the cui1Xx property.
     * 
     * @param value
     *     allowed object is
     *     {@link CUI1XxType }
     *     
     */
    public void setCui1Xx(CUI1XxType value) {
        this.cui1Xx = value;
    }

    /**
     * Gets the value of the bct100 property.
     * 
     * @return
     *     possible object is
     *     {@link BCT100Type }
     *     
     */
    public BCT100Type getBct100() {
        return bct100;
    }

    /**
     * Sets the value of the bct100 property.
     * 
     * @param value
     *     allowed object is
     *     {@link BCT100Type }
     *     
     */
    public void setBct100(BCT100Type value) {
        this.bct100 = value;
    }

    /**
     * Gets the value of the bbp2XxBct property.
     * 
     * @return
     *     possible object is
     *     {@link BBP2XxType }
     *     
     */
    public BBP2XxType getBbp2XxBct() {
        return bbp2XxBct;
    }

    /**
     * Sets the value of the bbp2XxBct property.
     * 
     * @param value
     *     allowed object is
     *     {@link BBP2XxType }
     *     
     */
    public void setBbp2XxBct(BBP2XxType value) {
        this.bbp2XxBct = value;
    }

    /**
     * Gets the value of the pcToolVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPcToolVersion() {
        return pcToolVersion;
    }

    /**
     * Sets the value of the pcToolVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPcToolVersion(String value) {
        this.pcToolVersion = value;
    }

    /**
     * Gets the value of the reportDate property.
     * 
     * @return
     *     possible object is
     *     {@link LocalDate }
     *     
     */
    public LocalDate getReportDate() {
        return reportDate;
    }

    /**
     * Sets the value of the reportDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link LocalDate }
     *     
     */
    public void setReportDate(LocalDate value) {
        this.reportDate = value;
    }

    /**
     * Gets the value of the reportTime property.
     * 
     * @return
     *     possible object is
     *     {@link OffsetTime }
     *     
     */
    public OffsetTime getReportTime() {
        return reportTime;
    }

    /**
     * Sets the value of the reportTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link OffsetTime }
     *     
     */
    public void setReportTime(OffsetTime value) {
        this.reportTime = value;
    }

}
