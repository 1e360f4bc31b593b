/*
 * Creates a ToolIsRunningCommunicator that uses the shared settings proxy for its home path.
 */
package com.valsato.beds.bdp.interaction;

import com.valsato.beds.settings.SettingsProxy;

public class ToolIsRunningCommunicatorFactory {

    private ToolIsRunningCommunicatorFactory() {
    }

    public static ToolIsRunningCommunicator createInstance() {
        return new ToolIsRunningCommunicator(SettingsProxy.getInstance());
    }

}
