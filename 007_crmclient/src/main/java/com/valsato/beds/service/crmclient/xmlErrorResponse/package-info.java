/**
 * Binds this package's classes to the given namespace and requires local elements to be
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://schemas.datacontract.org/2004/07/PcToolService.Models", elementFormDefault = XmlNsForm.QUALIFIED)
package com.valsato.beds.service.crmclient.xmlErrorResponse;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
