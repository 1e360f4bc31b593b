package com.valsato.bosch.utils;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Reads and writes JAXB objects as XML, optionally validated against an XSD schema. The JAXB
 * context is that of the given object's class.
 */
public class UnMarshalJAXB {

    private static final Logger LOGGER = LoggerFactory.getLogger(UnMarshalJAXB.class);

    /**
     * @param xsd the XSD text, e.g. a class path resource
     * @return the schema, or null if the stream is null or no valid XSD
     */
    public Schema getSchema(InputStream xsd) {
        if (xsd == null) {
            LOGGER.error("Schema not found");
            return null;
        }
        try (InputStream in = xsd) {
            return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(in));
        } catch (SAXException | java.io.IOException ex) {
            LOGGER.error("Cannot read schema", ex);
            return null;
        }
    }

    /**
     * Reads an object of the given object's type from the stream, validated against the schema
     * (not validated if the schema is null).
     *
     * @throws JAXBException if the XML cannot be read or is not valid (an
     *                       {@link javax.xml.bind.UnmarshalException})
     */
    public Object unmarshal(Object obj, InputStream in, Schema schema) throws JAXBException {
        Unmarshaller unmarshaller = JAXBContext.newInstance(obj.getClass()).createUnmarshaller();
        unmarshaller.setSchema(schema);
        return JAXBIntrospector.getValue(unmarshaller.unmarshal(new StreamSource(in), obj.getClass()));
    }

    public Object unmarshalWithoutValidation(Object obj, InputStream in) throws JAXBException {
        return unmarshal(obj, in, null);
    }

    /**
     * Reads an object of the given object's type from the file, validated against the schema.
     *
     * @return the object, or null if the file cannot be read or is not valid
     */
    public Object unmarshall(Object obj, File file, Schema schema) {
        try {
            Unmarshaller unmarshaller = JAXBContext.newInstance(obj.getClass()).createUnmarshaller();
            unmarshaller.setSchema(schema);
            return JAXBIntrospector.getValue(unmarshaller.unmarshal(new StreamSource(file), obj.getClass()));
        } catch (JAXBException ex) {
            LOGGER.error("Cannot read {} from {}", obj.getClass().getSimpleName(), file, ex);
            return null;
        }
    }

    public String marshallToString(Object obj) {
        return marshallToString(obj, null);
    }

    /**
     * @return the XML text of the object, validated against the schema (if not null), or null on failure
     */
    public String marshallToString(Object obj, Schema schema) {
        try {
            StringWriter writer = new StringWriter();
            createMarshaller(obj.getClass(), schema).marshal(obj, writer);
            return writer.toString();
        } catch (JAXBException ex) {
            LOGGER.error("Cannot write {} as XML", obj.getClass().getSimpleName(), ex);
            return null;
        }
    }

    /**
     * Writes the root element (a JAXB object or {@link javax.xml.bind.JAXBElement}) of the given
     * type's context to the file, validated against the schema. Failures are logged.
     */
    public void marshallToFile(Object type, Object root, File file, Schema schema) {
        try {
            createMarshaller(type.getClass(), schema).marshal(root, file);
        } catch (JAXBException ex) {
            LOGGER.error("Cannot write {} to {}", type.getClass().getSimpleName(), file, ex);
        }
    }

    private static Marshaller createMarshaller(Class<?> type, Schema schema) throws JAXBException {
        Marshaller marshaller = JAXBContext.newInstance(type).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.setSchema(schema);
        return marshaller;
    }
}
