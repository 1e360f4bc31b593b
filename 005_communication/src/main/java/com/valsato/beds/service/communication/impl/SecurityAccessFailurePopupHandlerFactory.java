/*
 * Static factory that returns a new popup handler, bound to the given rights manager, on every
 * call. The handler class itself is package-private, and the private constructor prevents
 * instantiation of the factory.
 */
package com.valsato.beds.service.communication.impl;

import com.valsato.beds.service.communication.api.SecurityAccessFailurePopupHandler;
import com.valsato.beds.service.rightsmanager.api.RightsManager;

/**
 * Factory class for {@code SecurityAccessFailurePopupHandler}.
 *
 */
public class SecurityAccessFailurePopupHandlerFactory {

  private SecurityAccessFailurePopupHandlerFactory() {
  }

  public static SecurityAccessFailurePopupHandler createInstance(RightsManager rightsManager) {
    return new SecurityAccessFailurePopupHandlerImpl(rightsManager);
  }
}
