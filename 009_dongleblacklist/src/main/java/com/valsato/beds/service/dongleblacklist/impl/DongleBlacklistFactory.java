/*
 * Builds the blacklist service from two encrypted files in the conf directory of the Dart2 home
 * path: a local one for checks and a cloud one for downloads. The encryption key is decrypted
 * through the local token, and both files use the same key.
 */
package com.valsato.beds.service.dongleblacklist.impl;

import com.valsato.beds.service.dongleblacklist.api.DongleBlacklistService;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.bosch.plugin.unitoken.TokenException;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;

import java.io.File;

public class DongleBlacklistFactory {

    /**
     * Resolved once, when the class is loaded.
     */
    public static final File LOCAL_BLACKLIST_FILE = new File(SettingsProxy.getInstance().getDart2HomePath(), "conf/eB.bl");
    public static final File CLOUD_BLACKLIST_FILE = new File(SettingsProxy.getInstance().getDart2HomePath(), "conf/eBo.bl");

    private final BlacklistKeyDecryptor blacklistKeyDecryptor;


    public DongleBlacklistFactory() {
        this.blacklistKeyDecryptor = new BlacklistKeyDecryptor(TokenPluginProxy.getInstance().getToken(TokenPluginProxy.TokenType.LOCAL));
    }

    /**
     * Throws TokenException if the token cannot decrypt the key. The decryptor caches the key, so
     * only the first successful call goes to the token. Each call returns a service with new
     * blacklist objects, each with its own cache.
     */
    public DongleBlacklistService newBlacklistInstance() throws ConfigurationNotFoundException, TokenException {

        final FileBasedBlacklist localBlacklist = new FileBasedBlacklist(LOCAL_BLACKLIST_FILE, blacklistKeyDecryptor.getBlacklistEncryptionKey());
        final FileBasedBlacklist cloudBlacklist = new FileBasedBlacklist(CLOUD_BLACKLIST_FILE, blacklistKeyDecryptor.getBlacklistEncryptionKey());

        return new DongleBlacklistServiceImpl(localBlacklist, cloudBlacklist);
    }

}
