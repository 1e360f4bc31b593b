/*
 * Lets JAXB bind LocalDate fields in this package by passing both directions to the static methods
 * of the report binding adapter.
 */
package com.valsato.beds.service.crmclient.xmlretrieve;

import java.time.LocalDate;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class LocalDateAdapter extends XmlAdapter<String, LocalDate>
{
    @Override
    public LocalDate unmarshal( String v )
    {
        // Reusing that shared conversion keeps date text read and written the same way as in the
        // report package.
        return com.valsato.beds.service.crmclient.report.binding.LocalDateAdapter.unmarshal( v );
    }

    @Override
    public String marshal( LocalDate v )
    {
        return com.valsato.beds.service.crmclient.report.binding.LocalDateAdapter.marshal( v );
    }
}
