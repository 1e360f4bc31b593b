package com.valsato.beds.service.rightsmanager.api;

/**
 * UNKNOWN is also the level after a disconnect and for unrecognised raw values.
 */
public enum UserLevel {
  /**
   * Used to distinguish a non-existing dongle from an IBD dongle.
   */
  UNKNOWN,
  IBD,
  OEM
}
