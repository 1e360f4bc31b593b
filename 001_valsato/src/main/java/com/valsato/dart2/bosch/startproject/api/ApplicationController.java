package com.valsato.dart2.bosch.startproject.api;

/**
 * What the running program offers its services: ending the program, and getting ready for a dongle
 * of another user level that replaces the first one. The start implements it.
 */
public interface ApplicationController {

    /** Ends the program. */
    void exit();

    /** Called when a dongle of another user level replaces the first one. */
    void prepareUserLevelChange();
}
