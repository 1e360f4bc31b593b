/**
 * Puts the package's JAXB classes in one XML namespace and requires namespace-qualified element
 * names.
 */
@XmlSchema(namespace = "http://www.bosch-ebike.de/cff/v2", elementFormDefault = XmlNsForm.QUALIFIED)
package com.valsato.beds.service.flashcontainer.bas100.generated;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
