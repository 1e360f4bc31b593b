/*
 * Holds the outcome of an ECU request as one of three types; each check compares the stored type
 * by identity, and the package-private constructor limits creation to this package.
 */
package com.valsato.beds.service.ecu.data;

public class Response {
  public enum Type {
    NONE,
    NEGATIVE,
    POSITIVE;
  }

  Type type = Type.NONE;

  Response(Type type){
    this.type = type;
  }

  public boolean isPositive() {
    return type == Type.POSITIVE;
  }

  public boolean isNegative() {
    return type == Type.NEGATIVE;
  }

  public boolean isUninitialized() {
    return type == Type.NONE;
  }
}
