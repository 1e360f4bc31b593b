package com.valsato.beds.gui.panels.mapstab;

/**
 * Helper class that stores the downloaded XML content and map selection of one device as plain strings.
 */
class XmlDownloadResultDevice {
    /**
     * Both strings are kept exactly as passed in; nothing here parses or checks them.
     */
    private final String xmlContent;
    private final String xmlMapSelection;

    XmlDownloadResultDevice(String xmlContent, String xmlMapSelection) {
        this.xmlContent = xmlContent;
        this.xmlMapSelection = xmlMapSelection;
    }

    String getXmlContent() {
        return xmlContent;
    }

    String getXmlMapSelection() {
        return xmlMapSelection;
    }
}
