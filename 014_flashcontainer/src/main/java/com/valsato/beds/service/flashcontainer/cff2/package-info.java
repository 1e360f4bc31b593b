/**
 * Binds this package's JAXB types to one XML namespace, with every local element qualified by it.
 */
@XmlSchema(namespace = "http://www.bosch-ebike.de/cff/v2", elementFormDefault = XmlNsForm.QUALIFIED)
package com.valsato.beds.service.flashcontainer.cff2;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
