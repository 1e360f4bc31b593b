/*
 * Proxy update listener that copies the source blacklist file over the target file when a
 * downloaded list is announced, and then forwards the event. The service passes the cloud file as
 * source and the local file as target, so the local file already holds the downloaded content when
 * the wrapped listener is told.
 */
package com.valsato.beds.service.dongleblacklist.impl;

import com.valsato.beds.service.dongleblacklist.api.BlacklistUpdateListener;

import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ensures that when downloading a (new) blacklist the locally available blacklist is also updated.
 */
public class BlacklistReplacementDownloadListener extends AbstractProxyingBlacklistUpdateListener {

    private final Logger logger = LoggerFactory.getLogger(BlacklistReplacementDownloadListener.class);

    private final FileBasedBlacklist target;
    private final FileBasedBlacklist src;

    public BlacklistReplacementDownloadListener(FileBasedBlacklist src, FileBasedBlacklist target, BlacklistUpdateListener listener) {
        super(listener);

        this.src = src;
        this.target = target;
    }

    /**
     * Cycle start and end need no local action; the base class only forwards them.
     */
    @Override
    protected void internalOnUpdateCycleStart() {
    }

    @Override
    protected void internalOnUpdateCycleEnd() {
    }

    /**
     * Updates local blacklist when new cloud blacklist is available.
     */
    @Override
    void internalOnListAvailable(DongleBlacklist list) {
        // The list argument is not used; the file of src is copied instead. On IOException the
        // error is only logged, and the wrapped listener is still notified.
        try {
            FileUtils.copyFile(src.getFile(), target.getFile());
        } catch (IOException e) {
            logger.error("Error replacing local blacklist with online blacklist", e);
        }
    }
}
