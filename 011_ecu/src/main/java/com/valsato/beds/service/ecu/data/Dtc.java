package com.valsato.beds.service.ecu.data;

/**
 * One diagnostic trouble code as read from the error memory (0x19 0x02): the three code bytes as
 * a number and a description (empty when the ECU gives none).
 */
public class Dtc {
  private final int code;
  private final String description;

  public Dtc(int code, String description) {
    this.code = code;
    this.description = description;
  }

  /**
   * @return the code as upper-case hex without the "0x" prefix, e.g. 0x1A2B gives "1A2B"
   */
  public String getHexCode() {
    return String.format("%X", code);
  }

  public String getText() {
    return description;
  }

  @Override
  public String toString() {
    return getHexCode() + (description == null || description.isEmpty() ? "" : " " + description);
  }
}
