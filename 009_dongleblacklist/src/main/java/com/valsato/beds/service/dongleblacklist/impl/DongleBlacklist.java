package com.valsato.beds.service.dongleblacklist.impl;

import com.valsato.beds.service.dongleblacklist.api.BlacklistIntegrityException;

/**
 * Both methods may reread and decrypt the backing file, so either can fail with
 * BlacklistIntegrityException.
 */
public interface DongleBlacklist {

    /**
     * Ask the blacklist if the dongleId is blacklisted
     *
     * @throws BlacklistIntegrityException If reading / decrypting the blacklist itself failed.
     */
    boolean isBlacklisted(String dongleId) throws BlacklistIntegrityException;

    /**
     * Check the sanity of the blacklist
     *
     * @throws BlacklistIntegrityException if the blacklist cannot be read, decrypted or parsed
     */
    void checkIntegrity() throws BlacklistIntegrityException;

}
