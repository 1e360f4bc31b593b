/**
 * Binds this package's XML types to one namespace, with namespace-qualified child elements.
 */
@XmlSchema(namespace = "http://www.bosch-ebike.de/crm/v1", elementFormDefault = XmlNsForm.QUALIFIED)
package com.valsato.beds.service.crmclient.xml;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
