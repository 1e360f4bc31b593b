package com.valsato.beds.service.dongleblacklist.api;

/**
 * Checks read only the local list. Update fetches a cloud copy that later replaces it, so checks
 * pick up new entries only after that copy succeeded.
 */
public interface DongleBlacklistService {
    /**
     * Check if a dongle id is on the blacklist.
     * <p>
     * Check is performed offline on the locally available blacklist.
     *
     * @throws BlacklistIntegrityException If reading / decrypting the blacklist itself failed.
     */
    boolean isBlacklisted(String dongleId) throws BlacklistIntegrityException;

    /**
     * Updates locally available blacklist from CloudService.
     */
    void update(BlacklistUpdateListener listener);
}
