/*
 * Declares the contract for writing, checking and saving the manufacture log, plus its file name
 * constant and an enum for the flash kind; implementations supply all behaviour.
 */
package com.valsato.beds.manufacturelog.api;

import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;

import java.io.File;

/**
 * Manufacture.log handling functions
 */
public interface ManufacturingLog {
  String NAME = "manufacture.log"; //$NON-NLS-1$

  /**
   * Type of the flashSubject argument passed to writeManufactureLog.
   */
  enum FlashSubject {
    FULL,
    STANDALONE,
    PARAM,
  };

  void writeManufactureLog(boolean isDirect, boolean withParameter, FlashSubject flashSubject,
      boolean processParameterFlash);

  boolean checkOnStart() throws ConfigurationNotFoundException;

  void saveToFile(File destination) throws ConfigurationNotFoundException;

  boolean isManufacturerlogPathValid();

  boolean isManufacturingLogTooBig();

}
