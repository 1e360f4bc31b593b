/*
 * Mutable holder for one downloaded container: the request and reply CFF paths, the parsed CFF2
 * tree and the path of the downloaded zip. Every field starts as null and is stored by its setter
 * as given, with no checks. The reply path setter is named setReplyCff but fills the field read by
 * getReplyCffPath.
 */
package com.valsato.beds.service.flashcontainer.impl;

import com.valsato.beds.service.flashcontainer.cff2.Cff2_Ebike;

/**
 * Helper class to store settings related to a downloaded container.
 *
 */
public class ContainerDownloadDataset {
    private String requestCffPath = null;
    private String replyCffPath = null;
    private Cff2_Ebike ebikeDownload = null;
    private String zipPathDownloaded = null;

    public String getRequestCffPath() {
        return requestCffPath;
    }

    public void setRequestCffPath(String requestCff) {
        this.requestCffPath = requestCff;
    }

    public String getReplyCffPath() {
        return replyCffPath;
    }

    public void setReplyCff(String replyCff) {
        this.replyCffPath = replyCff;
    }

    public Cff2_Ebike getEbikeDownloaded() {
        return ebikeDownload;
    }

    public void setEbikeDownloaded(Cff2_Ebike ebikeDownload) {
        this.ebikeDownload = ebikeDownload;
    }

    public String getZipPathDownloaded() {
        return zipPathDownloaded;
    }

    public void setZipPathDownloaded(String zipPathDownloaded) {
        this.zipPathDownloaded = zipPathDownloaded;
    }
}
