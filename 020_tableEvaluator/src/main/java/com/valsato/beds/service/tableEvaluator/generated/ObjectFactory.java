/*
 * JAXB registry passed to JAXBContext when building the unmarshaller: it creates the three bound
 * types and wraps each one in a JAXBElement tagged with its element name. A document whose root is
 * a rows element therefore unmarshals into a JAXBElement holding a TRows, which is what the
 * evaluator casts its configuration to.
 */
package com.valsato.beds.service.tableEvaluator.generated;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Qualified names of the three global elements; each createX method below tags its wrapper
     * with the matching one of these names, in the namespace that package-info also declares.
     */
    private final static QName _Value_QNAME = new QName("http://www.example.org/TableEvaluator", "value");
    private final static QName _Row_QNAME = new QName("http://www.example.org/TableEvaluator", "row");
    private final static QName _Rows_QNAME = new QName("http://www.example.org/TableEvaluator", "rows");

    public TValue createTValue() {
        return new TValue();
    }

    public TRow createTRow() {
        return new TRow();
    }

    public TRows createTRows() {
        return new TRows();
    }

    @XmlElementDecl(namespace = "http://www.example.org/TableEvaluator", name = "value")
    public JAXBElement<TValue> createValue(TValue value) {
        return new JAXBElement<>(_Value_QNAME, TValue.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.example.org/TableEvaluator", name = "row")
    public JAXBElement<TRow> createRow(TRow value) {
        return new JAXBElement<>(_Row_QNAME, TRow.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.example.org/TableEvaluator", name = "rows")
    public JAXBElement<TRows> createRows(TRows value) {
        return new JAXBElement<>(_Rows_QNAME, TRows.class, null, value);
    }
}
