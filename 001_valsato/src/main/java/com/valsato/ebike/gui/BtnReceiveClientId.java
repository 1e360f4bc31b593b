/*
 * A button that asks the remote plugin facade for a client ID: a click disables it and, on one
 * background thread, initializes the facade with the default parent frame and connects to the
 * server. The facade's client-ID callback then re-enables the button or keeps it disabled and
 * fills the support tab's ID fields. Connection and session callbacks are only logged.
 */
package com.valsato.ebike.gui;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.interfaces.RemoteClientDartPlugin;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.rdc.RemotePluginFacade;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.JButton;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BtnReceiveClientId extends JButton implements RemoteClientDartPlugin.RemoteClientListener {

    private static final long serialVersionUID = 6258465736561267864L;
    private static final Logger LOGGER = LoggerFactory.getLogger(BtnStartRemoteSession.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private final transient RemotePluginFacade remPluginFacade;
    private final transient EBikeSupportTab supportTab;
    /**
     * A single worker thread runs connect requests one after another, keeping the facade's
     * initialize and connect calls off the Swing event thread.
     */
    private final transient Executor getClientIdExecutor = Executors.newSingleThreadExecutor(
            new BasicThreadFactory.Builder().namingPattern("GetClientIdExecutorThread-%d").build());

    public BtnReceiveClientId(RemotePluginFacade remPluginFac, EBikeSupportTab tab) {
        super();
        remPluginFacade = remPluginFac;
        supportTab = tab;
        setText(BUNDLE.getString("EBikeSupportTab.btnReceiveClientId.text"));
        setName("btnReceiveClientId");
        setEnabled(true);

        addActionListener(e -> {
            LOGGER.info("Button clicked to receive client ID from Server...");
            // The button stays disabled until onClientIDChanged delivers a null ID, so a second
            // click cannot queue another connect while an ID is held.
            setEnabled(false);
            getClientIdExecutor.execute(() -> {
                remPluginFacade.initialize(TestableJOptionPane.getDefaultParentFrame());
                remPluginFacade.connectToServer();
            });
        });
    }

    @Override
    public void onClientIDChanged(String id) {
        // For ID "abc" the button stays disabled, the remote-ID field is enabled and our-ID shows
        // "abc"; for null the button is enabled, the remote field disabled and our-ID cleared. A
        // blank but non-null ID keeps the button disabled and the remote field disabled too.
        setEnabled(id == null);
        supportTab.getTxtRemoteClientId().setEnabled(StringUtils.isNotBlank(id));
        supportTab.getTxtOurClientId().setText(id != null ? id : "");
    }

    @Override
    public void onConnectionStateChanged(boolean established, String server) {
        LOGGER.debug("Connection state changed to {} peerId {}", established, server);

    }

    @Override
    public void onSessionStateChanged(boolean established, String peerId) {
        LOGGER.debug("Session state changed to {} peerId {}", established, peerId);        
    }
    
}
