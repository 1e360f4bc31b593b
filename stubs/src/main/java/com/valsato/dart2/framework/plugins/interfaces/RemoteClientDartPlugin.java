package com.valsato.dart2.framework.plugins.interfaces;

import java.util.Properties;

/**
 * Stand-in (stubs/) for the plugin framework's remote client plugin (remote session service).
 */
public interface RemoteClientDartPlugin {

    Properties getProperties();

    /** Informed about the remote session. */
    interface RemoteClientListener {
        void onClientIDChanged(String id);

        void onConnectionStateChanged(boolean established, String server);

        void onSessionStateChanged(boolean established, String peerId);
    }
}
