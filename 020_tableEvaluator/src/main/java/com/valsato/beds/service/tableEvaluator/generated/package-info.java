/**
 * Puts every bound type in one namespace, with element names always qualified.
 */
@XmlSchema(namespace = "http://www.example.org/TableEvaluator", elementFormDefault = XmlNsForm.QUALIFIED)
package com.valsato.beds.service.tableEvaluator.generated;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
