/*
 * Holds, in final fields, the manager, mode and user level captured when a rights change is
 * published; listeners read them through the getters.
 */
package com.valsato.beds.service.rightsmanager.api;

public class RightsChangedEvent {

  private final RightsManager source;
  private final Mode mode;
  private final UserLevel userLevel;

  public RightsChangedEvent(final RightsManager src, final Mode newMode,
                            final UserLevel newLevel) {
    this.source = src;
    this.mode = newMode;
    this.userLevel = newLevel;
  }

  public RightsManager getSource() {
    return source;
  }

  public Mode getMode() {
    return mode;
  }

  public UserLevel getUserLevel() {
    return userLevel;
  }

  @Override
  public String toString() {
    // Level comes before mode, e.g. "OEM, OEM_WORKER"; the source is left out.
    return this.userLevel + ", " + this.mode;
  }
}
