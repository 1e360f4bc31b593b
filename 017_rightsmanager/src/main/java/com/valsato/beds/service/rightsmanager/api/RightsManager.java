/*
 * Contract for tracking the user level and mode derived from a dongle, checking and changing them,
 * waiting for rights to be initialized, and notifying change listeners. Because it extends the
 * dongle state listener, an implementation can be registered for connect and disconnect events
 * itself.
 */
package com.valsato.beds.service.rightsmanager.api;

import com.valsato.beds.service.donglemanager.api.DongleStateChangedEventListener;
import com.valsato.ebike.common.configuration.Constants;

public interface RightsManager extends DongleStateChangedEventListener {
  boolean isModeActive(Mode mode);

  Mode getMode();

  void setMode(Mode mode);

  boolean isUserInLevel(UserLevel level);

  UserLevel getUserLevel();

  void setRawUserLevel(String rawUserLevel);

  void setUserLevel(UserLevel level);

  boolean isOemAdmin();

  void waitForRightsInitialized();

  void fireChangedEvent();

  void addListener(final RightsChangedEventListener rightsChangedEventListener);

  void removeListener(final RightsChangedEventListener rightsChangedEventListener);

  /**
   * AccessLevel of the current UserLevel
   *
   * @return the current AccessLevel
   */
  Constants.AccessLevel getAccessLevel();
}
