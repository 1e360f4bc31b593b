/*
 * Callback run when a dongle whose raw user level contains BOSCH connects.
 */
package com.valsato.beds.service.rightsmanager.api;

public interface BoschDongleConnectionListener {
  void onBoschDongleConnected();
}
