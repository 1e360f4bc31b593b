package com.valsato.beds.gui.panels.mapstab;

/**
 * Helper class that stores two XmlDownloadResultDevice objects in one class and named accessor methods.
 * That prevents mistakes on generic accessor methods with array indices.
 */
class XmlDownloadResult {

    /**
     * The constructor takes bui27x first, then bui350. Both have the same type, so swapped
     * arguments still compile.
     */
    private final XmlDownloadResultDevice bui27x;
    private final XmlDownloadResultDevice bui350;

    XmlDownloadResult(XmlDownloadResultDevice bui27x, XmlDownloadResultDevice bui350) {
        this.bui27x = bui27x;
        this.bui350 = bui350;
    }

    XmlDownloadResultDevice getBui27xDownloadResult() {
        return bui27x;
    }

    XmlDownloadResultDevice getBui350DownloadResult() {
        return bui350;
    }
}
