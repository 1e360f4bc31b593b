/*
 * Declares checks and setters for abs checksum, wheel size and parameter-id values, with
 * CurrentProcess telling a validation whether it is flashing the bike or writing a configuration.
 */
package com.valsato.beds.gui.configtab.bike.abs;

public interface EbikeAbsValidator {

  enum CurrentProcess {
    FLASH_TO_BIKE,
    WRITE_TO_CONFIG,
  }

  boolean validateAbsSettings(boolean abs, boolean bTestRun, CurrentProcess flashrun);

  boolean isChecksumAvailable();

  String getChecksumParId();

  String getChecksumWheelsize();

  String getSelectedParId();

  boolean setChecksumWheelsizeAndParId(String checksumWheelsize, String checksumParId);

  void enableFlashWithoutCff(boolean bEnable);
}
