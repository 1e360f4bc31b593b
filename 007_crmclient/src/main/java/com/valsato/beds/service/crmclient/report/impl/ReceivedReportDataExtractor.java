package com.valsato.beds.service.crmclient.report.impl;

import com.valsato.beds.service.crmclient.report.api.RetrievedReportData;
import com.valsato.beds.service.crmclient.xml.EBikeCRMType;
import com.valsato.beds.service.crmclient.xmlretrieve.Pctoolmessage;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;

/**
 * Reads the pctoolmessage the CRM server sends for a case: its fields, and the report file it
 * carries as text, unmarshalled into an EBikeCRMType.
 */
class ReceivedReportDataExtractor {

  /**
   * @param pctoolmessageXml the body of the retrieve-report answer
   * @return the case data with its report
   * @throws JAXBException if the message or its report cannot be read
   */
  RetrievedReportData extract(String pctoolmessageXml) throws JAXBException {
    Pctoolmessage message = (Pctoolmessage) JAXBContext.newInstance(Pctoolmessage.class).createUnmarshaller()
        .unmarshal(new StringReader(pctoolmessageXml));

    RetrievedReportData data = new RetrievedReportData();
    data.setCaseNumber(message.getCasenumber());
    data.setAccountnumber(message.getAccountnumber());
    data.setContactName(message.getContactname());
    data.setEmail(message.getEmail());
    data.setLanguage(message.getLanguage());
    data.setCountry(message.getCountry());
    data.setProductfamily(message.getProductfamily());
    data.setPurchasedate(message.getPurchasedate());
    data.setVersion(message.getVersion());
    data.setDongleid(message.getDongleid());
    if (message.getReportfile() != null) {
      EBikeCRMType report = JAXBContext.newInstance(EBikeCRMType.class).createUnmarshaller()
          .unmarshal(new StreamSource(new StringReader(message.getReportfile())), EBikeCRMType.class).getValue();
      data.setReport(report);
    }
    return data;
  }
}
