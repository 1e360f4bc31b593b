/*
 * Tracks proxy values typed into the settings tab and decides whether its Save button should be
 * enabled. Each proxy field event or mode change stores the GUI values, compares them with the
 * current ProxyManager settings and pushes the result to the tab. User-settings changes are kept
 * in a separate flag and reported back to the listener carried by their event.
 */
package com.valsato.beds.gui.panels.settings;

import com.valsato.beds.gui.panels.settings.event.ProxySettingsChangeEvent;
import com.valsato.beds.gui.panels.settings.event.UserSettingsBtnStateChangeEvent;
import com.valsato.dart2.framework.util.ProxyManager;
import com.valsato.ebike.gui.tabSettings.EBikeSettingsTab;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsTabBtnState implements Serializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(SettingsTabBtnState.class);
    private static final long serialVersionUID = 2563730330485330344L;

    private final EBikeSettingsTab settingsTab;
    private String txtProxyAddress;
    private String txtProxyPort;
    private String txtProxyUserName;
    private String txtProxyUserPwd;
    private ProxyManager.ProxyMode proxyMode;
    private boolean saveEnabled;
    /**
     * Current settings of the ProxyManager singleton, the reference for every comparison below.
     */
    private final transient ProxyManager proxy;
    private boolean userSettingsSaveEnabled;

    public SettingsTabBtnState(EBikeSettingsTab tab) {
        this.settingsTab = tab;
        this.proxy = ProxyManager.getInstance();
        // Starting from the manager's mode means the mode counts as unchanged until a different
        // mode is chosen.
        this.proxyMode =  proxy.getMode();
    }

    public void onProxySettingsChanged(ProxySettingsChangeEvent event) {
        LOGGER.debug(event.toString());
        txtProxyAddress = event.getAddress();
        txtProxyPort = event.getPort();
        txtProxyUserName = event.getUserName();
        txtProxyUserPwd = event.getUserPwd();
        // The fields are stored before comparing so the flag reflects the new values; a mode
        // change alone is also enough to enable Save.
        setSaveEnabled(proxySettingsChanged() || hasModeChanged());
        settingsTab.setBtnSaveEnabledState(saveEnabled);
    }

    public void onProxyModeChanged(ProxyManager.ProxyMode mode) {
        this.proxyMode = mode;
        setSaveEnabled(proxySettingsChanged() || hasModeChanged());
        settingsTab.setBtnSaveEnabledState(saveEnabled);
    }

    public void onUserSettingsBtnStateChanged (UserSettingsBtnStateChangeEvent event) {
        setUserSettingsSaveEnabled(event.isSettingsHaveChanged());
        // The listener receives this object so it can read both save flags.
        event.getListener().buttonStateChanged(this);
    }

    private boolean proxySettingsChanged() {
        boolean hostHasChanged = hasHostChanged();
        boolean usernameHasChanged = hasUsernameChanged();
        boolean passwordHasChanged = hasPasswordChanged();
        boolean portHasChanged = hasPortChanged();
        return hostHasChanged || usernameHasChanged || passwordHasChanged || portHasChanged;
    }

    /**
     * Both sides default to 0, so a missing stored port and an empty text field match. Text "8080"
     * against stored 8080 is unchanged, while "80a" counts as changed.
     */
    private boolean hasPortChanged() {
        Integer proxyPortSettings = proxy.getPort() == null ? 0: proxy.getPort();
        Integer proxyPortGui;
        try {
            proxyPortGui = StringUtils.isEmpty(txtProxyPort) ? 0 : Integer.parseInt(txtProxyPort);
        } catch (NumberFormatException e) {
            // Text that is not a valid number differs from any stored port.
            return true;
        }
        return !proxyPortGui.equals(proxyPortSettings);
    }

    private boolean hasModeChanged() {
        // A null mode never counts as a change.
        return proxyMode != proxy.getMode() && proxyMode != null;
    }

    private boolean hasPasswordChanged() {
        // Null text, as before any proxy event arrives, never counts as changed;
        // StringUtils.equals is null-safe, so empty text against a null stored password does
        // count. The username and host checks below follow the same rule.
        return !StringUtils.equals(txtProxyUserPwd, proxy.getPassword()) && txtProxyUserPwd != null;
    }

    private boolean hasUsernameChanged() {
        return !StringUtils.equals(txtProxyUserName, proxy.getUsername()) && txtProxyUserName != null;
    }

    private boolean hasHostChanged() {
        return !StringUtils.equals(txtProxyAddress, proxy.getHost()) && txtProxyAddress != null;
    }

    public boolean isSaveEnabled() {
        return saveEnabled;
    }

    public void setSaveEnabled(boolean saveEnabled) {
        this.saveEnabled = saveEnabled;
    }

    public boolean isUserSettingsSaveEnabled() {
        return userSettingsSaveEnabled;
    }

    public void setUserSettingsSaveEnabled(boolean userSettingsSaveEnabled) {
        this.userSettingsSaveEnabled = userSettingsSaveEnabled;
    }

}
