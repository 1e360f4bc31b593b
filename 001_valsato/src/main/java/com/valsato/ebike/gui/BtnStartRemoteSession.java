/*
 * A toggle button that either starts a remote session through the support tab or, once a connect
 * request was sent or a session is up, disconnects from the other client. Three flags updated by
 * listener callbacks decide which action a click takes. The overridden setEnabled lets the button
 * be enabled only while a server connection exists and no session is active, so every enable
 * request, including those from the callbacks, passes that check. At construction it registers
 * itself with the facade singleton to hear when a connect request goes out.
 */
package com.valsato.ebike.gui;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.interfaces.RemoteClientDartPlugin;
import com.valsato.rdc.RemotePluginFacade;
import com.valsato.rdc.RemotePluginImpl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BtnStartRemoteSession extends JButton
        implements RemoteClientDartPlugin.RemoteClientListener, RemotePluginImpl.ConnectRequestListener {

    private static final long serialVersionUID = 6258465736561267864L;
    private static final Logger LOGGER = LoggerFactory.getLogger(BtnStartRemoteSession.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Server connection, active session and pending connect request; the first two gate enabling,
     * the last two pick the click action.
     */
    private boolean conState = false;
    private boolean sessionState = false;
    private boolean conRequestSent = false;

    private final transient EBikeSupportTab supportTab;

    public BtnStartRemoteSession(EBikeSupportTab tab) {
        super();
        supportTab = tab;
        setText(BUNDLE.getString("EBikeSupportTab.btnRemoteSessionStart.text"));
        setName("btnRemoteSessionStart");
        setEnabled(false);

        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LOGGER.info("Clicked button btnRemoteSessionStart");
                try {
                    // Starts a session only when no session exists and no request is pending;
                    // otherwise the click means disconnect, e.g. after onConnectRequestSent set
                    // conRequestSent to true.
                    if (sessionState == false && conRequestSent == false) {                            
                        LOGGER.debug("Button btnRemoteSessionStart clicked to connect to other client...");
                        supportTab.startRemoteSession();
                    } else {
                        LOGGER.debug("Button btnRemoteSessionStart clicked to disconnect from other client...");
                        setEnabled(false);
                        RemotePluginFacade.getInstance().disconnectFromClient();
                        // Clearing the pending flag makes the next click start a session again.
                        conRequestSent = false;
                    }
                } catch (Exception ex) {
                    LOGGER.error("Error executing btnRemoteSessionStart", ex);
                }
            }
        });
        RemotePluginFacade.getInstance().addConnectRequestListener(this);
    }

    @Override
    public void onClientIDChanged(String id) {
    }

    @Override
    public void onConnectionStateChanged(boolean established, String server) {
        LOGGER.debug("Connection state changed to {} peerId {}", established, server);
        conState = established;
        // Losing the server connection disables the button and clears the peer ID field.
        if (!established) {
            setEnabled(false);
            supportTab.getTxtRemoteClientId().setText("");
        }
    }

    @Override
    public void onSessionStateChanged(boolean established, String peerId) {
        LOGGER.debug("Session state changed to {} peerId {}", established, peerId);
        sessionState = established;        

        // The label goes back to the start text whenever the session state changes, undoing the
        // disconnect text set by onConnectRequestSent.
        setText(BUNDLE.getString("EBikeSupportTab.btnRemoteSessionStart.text"));
        // Passing true is still checked by setEnabled, so the button re-enables only while the
        // server connection holds.
        setEnabled(!established);
        if (!established) {
            conRequestSent = false;
        }
    }

    @Override
    public void onConnectRequestSent() {
        conRequestSent = true; 
        setText(BUNDLE.getString("EBikeSupportTab.btnRemoteSessionStart.Disconnect"));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Example: conState true and sessionState false gives enabled; any other combination
        // forces disabled whatever the caller asked.
        if (enabled && isRemSessionPossible()) {
            super.setEnabled(true);
        } else {
            super.setEnabled(false);
        }
    }

    private boolean isRemSessionPossible() {
        return conState && !sessionState;
    }
}
