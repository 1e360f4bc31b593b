package com.valsato.beds.service.dongleblacklist.impl;

import com.valsato.beds.service.dongleblacklist.api.BlacklistDownloadStateChangedListener;
import com.valsato.beds.service.dongleblacklist.api.BlacklistIntegrityException;
import com.valsato.beds.service.dongleblacklist.api.BlacklistUpdateListener;
import com.valsato.beds.service.dongleblacklist.api.DongleBlacklistService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link DongleBlacklistService}.
 */

class DongleBlacklistServiceImpl implements DongleBlacklistService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DongleBlacklistServiceImpl.class);
    /**
     * 60 * 1000 ms = 60000 ms, one download attempt per minute until one succeeds.
     */
    private static final int UPDATE_RETRY_INTERVAL = 60 * 1000;

    private final FileBasedBlacklist localBlacklist;
    private final FileBasedBlacklist cloudBlacklist;

    public DongleBlacklistServiceImpl(FileBasedBlacklist localBlacklist, FileBasedBlacklist cloudBlacklist) {
        this.localBlacklist = localBlacklist;
        this.cloudBlacklist = cloudBlacklist;
    }

    /**
     * Check if a dongle id is on the provided blacklist.
     * <p>
     * The check is performed offline on the locally available blacklist.
     *
     * @throws BlacklistIntegrityException If reading / decrypting the blacklist itself failed.
     */
    @Override
    public boolean isBlacklisted(String dongleId) throws BlacklistIntegrityException {
        // Only the local list is consulted; a cloud download affects results only after it has
        // been copied over the local file.
        try {
            return localBlacklist.isBlacklisted(dongleId);
        } catch (BlacklistIntegrityException e) {
            LOGGER.error("Error on blacklist check", e);
            throw e;
        }
    }

    /**
     * Updates the locally available blacklist from CloudService.
     *
     * The cloud blacklist is downloaded periodically until it succeeds and is then applied to the local blacklist.
     * The listener must also implement {@link BlacklistDownloadStateChangedListener}.
     */
    @Override
    public void update(BlacklistUpdateListener listener) {
        // Every call builds a new downloader with its own scheduler; the IllegalStateException
        // guard only covers a single downloader.
        final BlacklistDownloader downloader = new BlacklistDownloader(cloudBlacklist, UPDATE_RETRY_INTERVAL);
        // Throws ClassCastException before any download starts when listener does not implement
        // BlacklistDownloadStateChangedListener.
        downloader.getPublisher().addListener((BlacklistDownloadStateChangedListener) listener);

        // The cloud file is the copy source and the local file the target.
        final BlacklistUpdateListener proxyListener = new BlacklistReplacementDownloadListener(cloudBlacklist, localBlacklist, listener);
        downloader.start(proxyListener);
    }
}
