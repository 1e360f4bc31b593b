package com.valsato.beds.service.crmclient.xml;

import java.time.LocalDate;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts the date attributes (report-date, date-of-purchase) through the report binding's
 * LocalDateAdapter.
 */
public class Adapter2
    extends XmlAdapter<String, LocalDate>
{

    public LocalDate unmarshal(String value) {
        return (com.valsato.beds.service.crmclient.report.binding.LocalDateAdapter.unmarshal(value));
    }

    public String marshal(LocalDate value) {
        if (value == null) {
            return null;
        }
        return (com.valsato.beds.service.crmclient.report.binding.LocalDateAdapter.marshal(value));
    }

}
