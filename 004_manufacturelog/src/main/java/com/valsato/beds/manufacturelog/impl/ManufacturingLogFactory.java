/*
 * Keeps the communication and configuration managers given at construction and passes both to
 * every ManufacturingLogImpl it creates, so all instances share the same two services.
 */
package com.valsato.beds.manufacturelog.impl;

import com.valsato.beds.manufacturelog.api.ManufacturingLog;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;

public class ManufacturingLogFactory {

  private final CommunicationManager communicationManager;
  private final ConfigurationManager configurationManager;

  public ManufacturingLogFactory(CommunicationManager communicationManager,
      ConfigurationManager configurationManager) {
    this.communicationManager = communicationManager;
    this.configurationManager = configurationManager;
  }

  /**
   * Returns a new instance on every call, with no caching; the declared exception can only come
   * from the ManufacturingLogImpl constructor.
   */
  public ManufacturingLog createManufacturingLogInstance() throws ConfigurationNotFoundException {
    return new ManufacturingLogImpl(communicationManager, configurationManager);
  }
}
