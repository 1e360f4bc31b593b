package com.valsato.beds.service.crmclient.xmlretrieve;

import java.time.LocalDate;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * FIELD access binds the protected fields directly, so JAXB bypasses the getters and setters
 * below. Any logic added to them will not run during marshalling or unmarshalling. propOrder fixes
 * the element order on output and must name every bound field. Renaming or adding a field without
 * updating this list makes the JAXB context fail to build. The empty type name makes this an
 * anonymous type owned by the root element.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType
( name = "", propOrder =
        {
                "casenumber",
                "accountnumber",
                "contactname",
                "email",
                "language",
                "country",
                "productfamily",
                "purchasedate",
                "version",
                "dongleid",
                "reportfile"
        } )
@XmlRootElement( name = "pctoolmessage" )
public class Pctoolmessage
{

    // required only shapes the generated schema and is not checked at runtime. Without schema
    // validation, a null field is simply left out when marshalling, and a missing element
    // unmarshals to null.
    @XmlElement( required = true )
    protected String casenumber;
    @XmlElement( required = true )
    protected String accountnumber;
    @XmlElement( required = true )
    protected String contactname;
    @XmlElement( required = true )
    protected String email;
    @XmlElement( required = true )
    protected String language;
    @XmlElement( required = true )
    protected String country;
    @XmlElement( required = true )
    protected String productfamily;
    // type = String.class declares the XML-side type the adapter produces, so JAXB treats the
    // value as text rather than mapping LocalDate itself. @XmlSchemaType marks that text as
    // xs:date in the schema. Conversion in both directions goes through this package's
    // LocalDateAdapter.
    @XmlElement( required = true, type = String.class )
    @XmlJavaTypeAdapter( LocalDateAdapter.class )
    @XmlSchemaType( name = "date" )
    protected LocalDate purchasedate;
    @XmlElement( required = true )
    protected String version;
    @XmlElement( required = true )
    protected String dongleid;
    // The last element in propOrder, so it is always written after dongleid.
    @XmlElement( required = true )
    protected String reportfile;

    /**
     * Obtiene el valor de la propiedad casenumber.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCasenumber()
    {
        return casenumber;
    }

    /**
     * Define el valor de la propiedad casenumber.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCasenumber( String value )
    {
        this.casenumber = value;
    }

    /**
     * Obtiene el valor de la propiedad accountnumber.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAccountnumber()
    {
        return accountnumber;
    }

    /**
     * Define el valor de la propiedad accountnumber.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAccountnumber( String value )
    {
        this.accountnumber = value;
    }

    /**
     * Obtiene el valor de la propiedad contactname.
     *
     * @return possible object is
     * {@link String }
     */
    public String getContactname()
    {
        return contactname;
    }

    /**
     * Define el valor de la propiedad contactname.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setContactname( String value )
    {
        this.contactname = value;
    }

    /**
     * Obtiene el valor de la propiedad email.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEmail()
    {
        return email;
    }

    /**
     * Define el valor de la propiedad email.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEmail( String value )
    {
        this.email = value;
    }

    /**
     * Obtiene el valor de la propiedad language.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLanguage()
    {
        return language;
    }

    /**
     * Define el valor de la propiedad language.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLanguage( String value )
    {
        this.language = value;
    }

    /**
     * Obtiene el valor de la propiedad country.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCountry()
    {
        return country;
    }

    /**
     * Define el valor de la propiedad country.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCountry( String value )
    {
        this.country = value;
    }

    /**
     * Obtiene el valor de la propiedad productfamily.
     *
     * @return possible object is
     * {@link String }
     */
    public String getProductfamily()
    {
        return productfamily;
    }

    /**
     * Define el valor de la propiedad productfamily.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setProductfamily( String value )
    {
        this.productfamily = value;
    }

    /**
     * Obtiene el valor de la propiedad purchasedate.
     *
     * @return possible object is
     * {@link LocalDate }
     */
    public LocalDate getPurchasedate()
    {
        return purchasedate;
    }

    /**
     * Define el valor de la propiedad purchasedate.
     *
     * @param value allowed object is
     *              {@link LocalDate }
     */
    public void setPurchasedate( LocalDate value )
    {
        this.purchasedate = value;
    }

    /**
     * Obtiene el valor de la propiedad version.
     *
     * @return possible object is
     * {@link String }
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * Define el valor de la propiedad version.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVersion( String value )
    {
        this.version = value;
    }

    /**
     * Obtiene el valor de la propiedad dongleid.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDongleid()
    {
        return dongleid;
    }

    /**
     * Define el valor de la propiedad dongleid.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDongleid( String value )
    {
        this.dongleid = value;
    }

    /**
     * Obtiene el valor de la propiedad reportfile.
     *
     * @return possible object is
     * {@link String }
     */
    public String getReportfile()
    {
        return reportfile;
    }

    /**
     * Define el valor de la propiedad reportfile.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setReportfile( String value )
    {
        this.reportfile = value;
    }

}
