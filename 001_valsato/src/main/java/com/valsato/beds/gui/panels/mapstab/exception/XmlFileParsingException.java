package com.valsato.beds.gui.panels.mapstab.exception;

/**
 * A maps xml file (content.xml or MapSelection.xml) could not be read or has not the expected
 * content.
 */
public class XmlFileParsingException extends Exception {

    private static final long serialVersionUID = 1L;

    public XmlFileParsingException(String message) {
        super(message);
    }

    public XmlFileParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
