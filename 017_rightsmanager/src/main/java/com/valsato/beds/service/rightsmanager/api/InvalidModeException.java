/*
 * Unchecked exception that setMode throws when the mode doesn't suit the user level.
 */
package com.valsato.beds.service.rightsmanager.api;

public class InvalidModeException extends RuntimeException {
  public InvalidModeException(final String message) {
    super(message);
  }
}
