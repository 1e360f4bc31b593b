/*
 * Immutable carrier for proxy settings from the settings tab. Address, port, user name and
 * password are stored as passed and returned unchanged by the getters.
 */
package com.valsato.beds.gui.panels.settings.event;

import com.valsato.ebike.gui.tabSettings.EBikeSettingsTab;

public class ProxySettingsChangeEvent {
  private final String proxyAddress;
  /**
   * Kept as text, so no number parsing or range check happens here.
   */
  private final String proxyPort;
  private final String proxyUserName;
  private final String proxyUserPwd;

  public ProxySettingsChangeEvent(EBikeSettingsTab source, String addrees, String port, String name, String pwd) {
    this.proxyAddress = addrees;
    this.proxyPort = port;
    this.proxyUserName = name;
    this.proxyUserPwd = pwd;
  }

  public String getPort() {
    return proxyPort;
  }

  public String getAddress() {
    return proxyAddress;
  }

  public String getUserName() {
    return proxyUserName;
  }

  public String getUserPwd() {
    return proxyUserPwd;
  }
}
