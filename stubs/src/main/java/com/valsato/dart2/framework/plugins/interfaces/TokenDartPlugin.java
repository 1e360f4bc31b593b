package com.valsato.dart2.framework.plugins.interfaces;

import com.valsato.dart2.framework.plugins.exceptions.TokenInitializationException;

import java.util.Map;

/**
 * Stand-in (stubs/) for the plugin framework's token plugin: the dongle that identifies the user.
 */
public interface TokenDartPlugin {

    void initialize() throws TokenInitializationException;

    void uninitialize() throws TokenInitializationException;

    boolean isDongleAvailable();

    String getId();

    /**
     * Decrypts data with the algorithm ("aes") and the options ("key slot") given.
     *
     * @return the plain data as byte[], or null when the token cannot decrypt it
     */
    Object decrypt(String algorithm, byte[] data, Map<String, Object> options);
}
