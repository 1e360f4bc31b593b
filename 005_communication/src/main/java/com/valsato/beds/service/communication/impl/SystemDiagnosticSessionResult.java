/*
 * Immutable result of startSystemDiagnosticSession: a success flag and the ECU type of the first
 * slot that failed, which is NONE when every attempted slot succeeded.
 */
package com.valsato.beds.service.communication.impl;

import com.valsato.ebike.common.configuration.Constants;

/**
 * Result of system diagnostic session method call.
 *
 * @see CommunicationManager#startSystemDiagnosticSession()
 */
public class SystemDiagnosticSessionResult {

  private final boolean success;
  private final Constants.EcuType ecu;

  public SystemDiagnosticSessionResult(final boolean success, final Constants.EcuType ecu) {
    this.success = success;
    this.ecu = ecu;
  }

  public boolean wasSuccessful() {
    return success;
  }

  public Constants.EcuType getBadEcu() {
    return ecu;
  }
}
