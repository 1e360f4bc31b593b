/*
 * Keeps the current user level and mode, driven by dongle connect and disconnect events, and
 * publishes a RightsChangedEvent through its publisher when they change. On connection, the
 * token's "User level" property goes through setRawUserLevel to setUserLevel, which resets the
 * mode to the level's default when the old mode no longer fits. Callers of
 * waitForRightsInitialized block on this object's monitor until a connection event sets
 * rightsInitialized and notifies them.
 */
package com.valsato.beds.service.rightsmanager.impl;

import com.valsato.beds.service.donglemanager.api.DongleManager;
import com.valsato.beds.service.donglemanager.api.DongleStateChangedEvent;
import com.valsato.beds.service.rightsmanager.api.InvalidModeException;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.dart2.bosch.startproject.api.ApplicationController;
import com.valsato.ebike.common.configuration.Constants;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RightsManagerImpl implements RightsManager {
  private static final Logger LOGGER = LoggerFactory.getLogger(RightsManagerImpl.class);

  /**
   * Starts as UNKNOWN; setUserLevel is its only writer and maps null to UNKNOWN, so it never holds
   * null.
   */
  @SuppressWarnings("squid:S3077")
  private final AtomicReference<UserLevel> currentUserGroup =
      new AtomicReference<>(UserLevel.UNKNOWN);
  /**
   * Starts as NONE; only setUserLevel and setMode write it, and each stores a mode valid for the
   * level read at that moment.
   */
  @SuppressWarnings("squid:S3077")
  private final AtomicReference<Mode> currentMode =
      new AtomicReference<>(Mode.NONE);
  /**
   * True after a connection is processed, false again after a disconnect.
   */
  private final AtomicBoolean rightsInitialized = new AtomicBoolean(false);
  private final RightsChangedEventPublisher publisher = new RightsChangedEventPublisher();
  private final ApplicationController applicationController;
  private final DongleManager dongleMonitor;
  private final BoschDongleConnectionDetector boschDongleConnectionDetector;
  /**
   * Last level other than UNKNOWN that was applied; it keeps a reconnect after unplugging from
   * triggering prepareUserLevelChange again for the same level.
   */
  private UserLevel lastValidUserLevel = UserLevel.UNKNOWN;

  /**
   * Stays true until the first level other than UNKNOWN is applied, so that first level never
   * triggers prepareUserLevelChange.
   */
  private boolean firstInitialization = true;

  public RightsManagerImpl(final ApplicationController applicationController,
                           final DongleManager dongleMonitor,
                           final BoschDongleConnectionDetector detector) {
    this.applicationController = applicationController;
    this.dongleMonitor = dongleMonitor;
    this.boschDongleConnectionDetector = detector;

    this.dongleMonitor.addDongleStateListener(this);
  }

  @Override
  public boolean isUserInLevel(final UserLevel userLevel) {
    return this.currentUserGroup.get() == userLevel;
  }

  @Override
  public UserLevel getUserLevel() {
    return this.currentUserGroup.get();
  }

  @Override
  public void onDongleStateChanged(final DongleStateChangedEvent event) {
    LOGGER.debug("Received dongle state changed event '{}'", event);
    if (event.isDongleConnected()) {
      // A connected but uninitialized dongle, or a token without a "User level" property, yields
      // "UNKNOWN"; rights still count as initialized afterwards.
      final String userLevel = event.isDongleInitialized() ?
          StringUtils.defaultString((String) TokenPluginProxy.getInstance().getTokenProperties().get("User level"), "UNKNOWN")
          : "UNKNOWN";
      LOGGER.info("Dongle connected. User level from dongle is '{}'", userLevel);
      this.setRawUserLevel(userLevel);
      boschDongleConnectionDetector.onDongleConnection(userLevel);
      this.rightsInitialized.set(true);
    } else {
      LOGGER.info("Dongle disconnected");
      this.setUserLevel(UserLevel.UNKNOWN);
      this.rightsInitialized.set(false);
    }
    // Only a connection wakes waiters; notifyAll needs this object's monitor, which
    // waitForRightsInitialized holds while it checks its condition.
    if (this.rightsInitialized.get()) {
      synchronized (this) {
        this.notifyAll();
      }
    }
  }

  @Override
  public void setUserLevel(final UserLevel level) {
    LOGGER.info("Set UserLevel '{}'", level);
    // remember previous userlevel
    final UserLevel previousUL = this.currentUserGroup.get();
    // apply new userlevel
    this.currentUserGroup.set(level == null ? UserLevel.UNKNOWN : level);

    // adapt mode if necessary
    if (!this.currentMode.get().isValidForLevel(this.currentUserGroup.get())) {
      // Example: going from OEM with OEM_ADMIN to IBD makes OEM_ADMIN invalid, so the mode becomes
      // NONE; going back to OEM then gives OEM_WORKER, not OEM_ADMIN.
      this.currentMode.set(Mode.getDefaultModeFor(this.currentUserGroup.get()));
    }

    // Applying the same level again fires no event and prepares nothing.
    if (previousUL != this.currentUserGroup.get()) {
      // level is the argument as passed, while currentUserGroup shows the mapped value.
      LOGGER.info("UserLevel changed. New userlevel is '{}' which was mapped to '{}'", level, currentUserGroup);
      // Prepare the user level change only for a valid level that differs from the last valid level set before
      if (level != UserLevel.UNKNOWN && !firstInitialization && lastValidUserLevel != level) {
        // Example: IBD is applied, the dongle is unplugged (UNKNOWN), then OEM comes in; OEM
        // differs from the last valid IBD and this isn't the first initialization, so the change
        // is prepared before the event is published.
        applicationController.prepareUserLevelChange();
      }
      this.fireChangedEvent();
    }
    // This runs even when the level didn't change, so the first call with a real level clears
    // firstInitialization.
    if (level != UserLevel.UNKNOWN) {
      lastValidUserLevel = level;
      this.firstInitialization = false;
    }
  }

  @Override
  public void setRawUserLevel(final String rawUserLevel) {
    // Exact, case-sensitive match; null, strings containing BOSCH and any other value all map to
    // UNKNOWN.
    if (StringUtils.equals(rawUserLevel, "IBD")) {
      this.setUserLevel(UserLevel.IBD);
    } else if (StringUtils.equals(rawUserLevel, "OEM")) {
      this.setUserLevel(UserLevel.OEM);
    } else {
      this.setUserLevel(UserLevel.UNKNOWN);
    }
  }

  @Override
  public void fireChangedEvent() {
    LOGGER.debug("Fire dongle rights change event ...");
    // Listeners are called asynchronously on the publisher's single executor thread, so this
    // returns before they run.
    this.publisher.publishEvent(new RightsChangedEvent(this, currentMode.get(), currentUserGroup.get()));
    LOGGER.debug("... dongle rights change event fired");
  }

  @Override
  public boolean isModeActive(final Mode expectedMode) {
    // A stored mode that no longer fits the current level reads as inactive.
    final Mode actualMode = currentMode.get();
    final boolean isModeValidForCurrentUserLevel = actualMode.isValidForLevel(currentUserGroup.get());
    final boolean modeEqualsCurrent = actualMode == expectedMode;
    return modeEqualsCurrent && isModeValidForCurrentUserLevel;
  }

  @Override
  public void setMode(final Mode mode) {
    // Example: with level IBD, setMode(OEM_ADMIN) throws; with OEM it is stored. An event fires
    // even when the mode is unchanged.
    if (!mode.isValidForLevel(currentUserGroup.get())) {
      throw new InvalidModeException("Mode " + mode + " cannot be applied for userlevel " + currentUserGroup);
    }
    this.currentMode.set(mode);
    this.fireChangedEvent();
  }

  @Override
  public Mode getMode() {
    return this.currentMode.get();
  }

  @Override
  public boolean isOemAdmin() {
    return this.isModeActive(Mode.OEM_ADMIN) &&
        this.isUserInLevel(UserLevel.OEM);
  }

  /**
   * Waits until rights has been initialized through the dongle.
   */
  @Override
  public synchronized void waitForRightsInitialized() {
    // Returns at once when getCurrentState reports no dongle, when rights are already initialized,
    // or when the thread is interrupted; wait releases the monitor so onDongleStateChanged can
    // notify.
    while (dongleMonitor.getCurrentState() && !this.rightsInitialized.get() && !Thread.currentThread().isInterrupted()) {
      try {
        this.wait();
      } catch (InterruptedException e) {
        LOGGER.error("wait for rights initialized interrupted", e);
        // Restoring the flag makes the loop condition fail, which ends the wait.
        Thread.currentThread().interrupt();
      }
    }
  }

  @Override
  public synchronized void addListener(final RightsChangedEventListener rightsChangedEventListener) {
    this.publisher.addListener(rightsChangedEventListener);
  }

  @Override
  public synchronized void removeListener(final RightsChangedEventListener rightsChangedEventListener) {
    this.publisher.removeListener(rightsChangedEventListener);
  }

  /**
   * AccessLevel of the current UserLevel
   *
   * @return the current AccessLevel
   */
  @Override
  public Constants.AccessLevel getAccessLevel() {
    // UNKNOWN falls back to LEVEL_0.
    if (this.currentUserGroup.get() == UserLevel.IBD) {
      return Constants.AccessLevel.IBD;
    } else if (this.currentUserGroup.get() == UserLevel.OEM) {
      return Constants.AccessLevel.OEM;
    } else {
      return Constants.AccessLevel.LEVEL_0;
    }
  }

  public String getOrderingName() {
    return "RightsManager";
  }
}
