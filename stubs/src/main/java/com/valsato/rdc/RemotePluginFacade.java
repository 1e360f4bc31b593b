/*
 * Stand-in for the remote session service's facade (remote screen support). The one instance of the
 * program-wide remote session client; see RemotePluginImpl for what it does.
 */
package com.valsato.rdc;

public final class RemotePluginFacade extends RemotePluginImpl {

    private static final RemotePluginFacade INSTANCE = new RemotePluginFacade();

    private RemotePluginFacade() {
        super(RemotePluginImpl.defaultServerDir());
    }

    public static RemotePluginFacade getInstance() {
        return INSTANCE;
    }
}
