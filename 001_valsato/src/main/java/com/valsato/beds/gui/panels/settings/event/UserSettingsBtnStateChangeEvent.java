/*
 * Mutable event holding whether user settings have changed and the button state listener meant to
 * receive it; the flag starts false and the listener null.
 */
package com.valsato.beds.gui.panels.settings.event;

import com.valsato.beds.gui.utilities.BtnStateListener;

public class UserSettingsBtnStateChangeEvent {

  private boolean settingsHaveChanged;
  private BtnStateListener listener;

  public boolean isSettingsHaveChanged() {
    return settingsHaveChanged;
  }

  /**
   * Returns this so the flag can be set inline while building the event.
   */
  public UserSettingsBtnStateChangeEvent setSettingsHaveChanged(boolean settingsHaveChanged) {
    this.settingsHaveChanged = settingsHaveChanged;
    return this;
  }

  public void setListener(BtnStateListener listener) {
    this.listener = listener;
  }

  public BtnStateListener getListener() {
    return listener;
  }
}
