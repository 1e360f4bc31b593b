/**
 * Puts every JAXB-mapped type in this package into one namespace, with qualified elements.
 */
@XmlSchema(namespace = "http://www.bosch-ebike.de/cff/v3", elementFormDefault = XmlNsForm.QUALIFIED)
package com.valsato.beds.service.flashcontainer.cff3;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
