/*
 * Checks the raw user level string reported at each dongle connection and notifies registered
 * listeners synchronously, in registration order, when it contains BOSCH.
 */
package com.valsato.beds.service.rightsmanager.impl;

import com.valsato.beds.service.rightsmanager.api.BoschDongleConnectionListener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoschDongleConnectionDetector {
  private static final Logger LOGGER = LoggerFactory.getLogger(BoschDongleConnectionDetector.class);

  /**
   * Not synchronized, and duplicates are kept, so a listener registered twice is notified twice
   * and one unregister removes only one copy.
   */
  private List<BoschDongleConnectionListener> listeners = new ArrayList<>();

  public void onDongleConnection(final String rawUserLevel) {
    // Case-sensitive substring test, so lower-case "bosch" fires nothing.
    if (rawUserLevel.contains("BOSCH")) {
      LOGGER.warn("Bosch dongle connection detected!");
      fireEvent();
    }
  }

  private void fireEvent() {
    this.listeners.forEach(BoschDongleConnectionListener::onBoschDongleConnected);
  }

  public void registerForEvents(final BoschDongleConnectionListener listener) {
    this.listeners.add(listener);
  }

  public void unregisterForEvents(final BoschDongleConnectionListener listener) {
    this.listeners.remove(listener);
  }
}
