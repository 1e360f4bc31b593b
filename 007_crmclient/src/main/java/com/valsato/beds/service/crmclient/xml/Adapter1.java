package com.valsato.beds.service.crmclient.xml;

import java.time.OffsetTime;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts the report-time attribute through the report binding's OffsetTimeAdapter.
 */
public class Adapter1
    extends XmlAdapter<String, OffsetTime>
{

    public OffsetTime unmarshal(String value) {
        return (com.valsato.beds.service.crmclient.report.binding.OffsetTimeAdapter.unmarshal(value));
    }

    public String marshal(OffsetTime value) {
        if (value == null) {
            return null;
        }
        return (com.valsato.beds.service.crmclient.report.binding.OffsetTimeAdapter.marshal(value));
    }

}
