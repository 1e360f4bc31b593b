package com.valsato.dart2.framework.util;

import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.settings.RWSettings;
import com.valsato.dart2.framework.settings.SettingsFactory;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the proxy settings of the program's internet connections, stores them in the global
 * settings (keys {@code proxy} = mode index, {@code proxy_host}, {@code proxy_port},
 * {@code proxy_username}, {@code proxy_password}) and applies them to the JVM's
 * HTTP/HTTPS connections.
 */
public final class ProxyManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProxyManager.class);

    private static final String KEY_MODE = "proxy";
    private static final String KEY_HOST = "proxy_host";
    private static final String KEY_PORT = "proxy_port";
    private static final String KEY_USERNAME = "proxy_username";
    private static final String KEY_PASSWORD = "proxy_password";

    private static ProxyManager instance;

    /**
     * The stored value of a mode is its index: 0 no proxy, 1 system proxy, 2 custom proxy.
     */
    public enum ProxyMode {
        DISABLE, SYSTEM, CUSTOM
    }

    private ProxyMode mode = ProxyMode.DISABLE;
    private String host;
    private Integer port;
    private String username;
    private String password;

    private ProxyManager() {
        RWSettings settings = getSettings();
        if (settings != null) {
            try {
                mode = ProxyMode.values()[Integer.parseInt(settings.getProperty(KEY_MODE, "0").trim())];
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                LOGGER.warn("Invalid proxy mode '{}', proxy disabled", settings.getProperty(KEY_MODE));
            }
            host = settings.getProperty(KEY_HOST);
            username = settings.getProperty(KEY_USERNAME);
            password = settings.getProperty(KEY_PASSWORD);
            String portText = settings.getProperty(KEY_PORT);
            if (portText != null && !portText.trim().isEmpty()) {
                try {
                    port = Integer.valueOf(portText.trim());
                } catch (NumberFormatException ex) {
                    LOGGER.warn("Invalid proxy port '{}'", portText);
                }
            }
        }
        apply();
    }

    public static synchronized ProxyManager getInstance() {
        if (instance == null) {
            instance = new ProxyManager();
        }
        return instance;
    }

    public ProxyMode getMode() {
        return mode;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setMode(ProxyMode mode) {
        this.mode = mode;
        store(KEY_MODE, String.valueOf(mode.ordinal()));
    }

    public void setHost(String host) {
        this.host = host;
        store(KEY_HOST, host);
    }

    public void setPort(Integer port) {
        this.port = port;
        store(KEY_PORT, port == null ? "" : port.toString());
    }

    public void setUsername(String username) {
        this.username = username;
        store(KEY_USERNAME, username);
    }

    public void setPassword(String password) {
        this.password = password;
        store(KEY_PASSWORD, password);
    }

    private void store(String key, String value) {
        RWSettings settings = getSettings();
        if (settings != null) {
            settings.setProperty(key, value == null ? "" : value);
        }
        apply();
    }

    private static RWSettings getSettings() {
        try {
            return SettingsFactory.getInstance().getGlobalSettings();
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Proxy settings cannot be read or stored", ex);
            return null;
        }
    }

    /**
     * Sets the JVM's proxy properties for the current mode.
     */
    private synchronized void apply() {
        boolean custom = mode == ProxyMode.CUSTOM && host != null && !host.isEmpty();
        System.setProperty("java.net.useSystemProxies", String.valueOf(mode == ProxyMode.SYSTEM));
        for (String scheme : new String[] { "http", "https" }) {
            if (custom) {
                System.setProperty(scheme + ".proxyHost", host);
                System.setProperty(scheme + ".proxyPort", String.valueOf(port == null ? 80 : port));
            } else {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
        if (custom && username != null && !username.isEmpty()) {
            final String user = username;
            final char[] pwd = password == null ? new char[0] : password.toCharArray();
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(user, pwd) : null;
                }
            });
        }
    }
}
