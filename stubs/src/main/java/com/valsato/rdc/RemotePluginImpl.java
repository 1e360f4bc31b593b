/*
 * Stand-in for the remote session service's client (remote screen support). The "server" is a folder
 * shared by the programs on this machine (system property standin.rdc.dir, default
 * <tmp>/rdc-standin-server): connecting to it hands out a fresh client id (8 upper-case letters or
 * digits) and registers it there as a file; connecting to another id opens a session only if that
 * id is registered. Settings of the client (REMOTE_ENABLED, USE_REMOTE_DONGLE, CLIENT_TYPE) come from
 * system properties named standin.rdc.<KEY>.
 */
package com.valsato.rdc;

import com.valsato.dart2.framework.plugins.interfaces.RemoteClientDartPlugin;
import com.valsato.rdc.control.client.AbstractClient;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemotePluginImpl implements RemoteClientDartPlugin {

    private static final Logger LOGGER = LoggerFactory.getLogger(RemotePluginImpl.class);
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Told when a request to connect to another client went out. */
    public interface ConnectRequestListener {
        void onConnectRequestSent();
    }

    private final File serverDir;
    private final Properties properties = new Properties();
    private final List<RemoteClientListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ConnectRequestListener> connectRequestListeners = new CopyOnWriteArrayList<>();
    private JFrame appFrame;
    private String clientId;
    private String peerId;
    private boolean flashActive;

    protected RemotePluginImpl(File serverDir) {
        this.serverDir = serverDir;
        properties.setProperty("REMOTE_ENABLED", System.getProperty("standin.rdc.REMOTE_ENABLED", "true"));
        properties.setProperty("USE_REMOTE_DONGLE", System.getProperty("standin.rdc.USE_REMOTE_DONGLE", "false"));
        properties.setProperty("CLIENT_TYPE", System.getProperty("standin.rdc.CLIENT_TYPE", "CUSTOMER"));
    }

    static File defaultServerDir() {
        return new File(System.getProperty("standin.rdc.dir", new File(System.getProperty("java.io.tmpdir"), "rdc-standin-server").getPath()));
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    public boolean isRemoteEnabled() {
        return Boolean.parseBoolean(properties.getProperty("REMOTE_ENABLED"));
    }

    public AbstractClient.ClientType getClientType() {
        return AbstractClient.ClientType.valueOf(properties.getProperty("CLIENT_TYPE"));
    }

    public void initialize(JFrame parent) {
        if (appFrame == null) {
            appFrame = parent;
        }
    }

    public void setAppFrame(JFrame frame) {
        appFrame = frame;
    }

    public void addListener(RemoteClientListener listener) {
        listeners.add(listener);
    }

    public void addConnectRequestListener(ConnectRequestListener listener) {
        connectRequestListeners.add(listener);
    }

    /** Registers at the server: a new client id is handed out and the connection reported. */
    public synchronized void connectToServer() {
        serverDir.mkdirs();
        String id;
        File entry;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
            }
            id = sb.toString();
            entry = new File(serverDir, id);
        } while (entry.exists());
        try {
            if (!entry.createNewFile()) {
                throw new IOException("Client id taken: " + id);
            }
        } catch (IOException ex) {
            LOGGER.error("Cannot register at remote session server {}", serverDir, ex);
            listeners.forEach(l -> l.onConnectionStateChanged(false, serverDir.getPath()));
            return;
        }
        entry.deleteOnExit();
        clientId = id;
        LOGGER.info("Connected to remote session server {}, client id {}", serverDir, id);
        listeners.forEach(l -> l.onConnectionStateChanged(true, serverDir.getPath()));
        listeners.forEach(l -> l.onClientIDChanged(clientId));
    }

    /** Opens a session to the client with the given id; an id unknown to the server fails. */
    public synchronized void connectToClient(String id) throws IOException {
        if (clientId == null) {
            throw new IOException("Not connected to the remote session server");
        }
        if (id.isEmpty() || id.equals(clientId) || !new File(serverDir, id).isFile()) {
            throw new IOException("Unknown client id: " + id);
        }
        connectRequestListeners.forEach(ConnectRequestListener::onConnectRequestSent);
        peerId = id;
        LOGGER.info("Remote session with {} established", id);
        listeners.forEach(l -> l.onSessionStateChanged(true, peerId));
    }

    public synchronized void disconnectFromClient() {
        if (peerId != null) {
            String peer = peerId;
            peerId = null;
            LOGGER.info("Remote session with {} closed", peer);
            listeners.forEach(l -> l.onSessionStateChanged(false, peer));
        }
    }

    /** While a flash runs, screen updates to the peer are paused. */
    public void updateFlashState(boolean state) {
        flashActive = state;
        LOGGER.info("Remote screen updates {}", flashActive ? "paused" : "resumed");
    }
}
