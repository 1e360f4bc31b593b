/*
 * Stand-in for the interaction API of the other diagnostic program (BDP): is it installed, is it
 * running, start it, and be told when a bike connects to it.
 */
package com.valsato.dart2.bosch.bdp.interaction.api;

public interface BdpConnectionService {

    boolean isBdpInstalled() throws BdpInteractionException;

    boolean isBdpRunning() throws BdpInteractionException;

    void startBdp() throws BdpInteractionException;

    void registerForBdpDeviceConnectionEvents(BdpDeviceConnectionListener listener) throws BdpInteractionException;

    interface BdpDeviceConnectionListener {
        void onBdpDeviceConnectedChanged(boolean connectionState);
    }
}
