package com.valsato.beds.service.rightsmanager.api;

/**
 * Mode/Factory Settings Mode (beds) - Defines if a switch between OEM_WORKER and OEM_ADMIN is allowed.
 *
 * @see RightsManager#setMode(Mode)
 * @see UserLevel
 */
public enum Mode {
  /**
   * Mode could not yet be set because user level is "UNKNOWN"
   * IBD isn't able to switch between any modes, so only NONE mode is in effect.
   */
  NONE,

  /**
   * This is the OEM *without* the authority to switch between user levels
   */
  OEM_WORKER,

  /**
   * This is the OEM *with* the authority to switch between user levels
   */
  OEM_ADMIN;

  /**
   * Fallback used when the current mode stops being valid for a new level. OEM always starts as
   * OEM_WORKER, never OEM_ADMIN; every other level gets NONE. A null level throws
   * NullPointerException from the switch.
   */
  public static Mode getDefaultModeFor(final UserLevel userLevel) {
    switch (userLevel) {
      case IBD:
        return Mode.NONE;
      case OEM:
        return Mode.OEM_WORKER;
      case UNKNOWN:
        return Mode.NONE;
      default:
        return Mode.NONE;
    }
  }

  /**
   * Test for UserLevel for which Mode is available.
   *
   * @param level UserLevel in question
   * @return Is current mode available to level.
   * @see #getDefaultModeFor
   */
  public boolean isValidForLevel(final UserLevel level) {
    boolean isOemUseCase = level == UserLevel.OEM;
    boolean isIbdUseCase = level == UserLevel.IBD;
    boolean isUnknownUserLevel = level == UserLevel.UNKNOWN;
    // Must agree with getDefaultModeFor: the default for each level has to be valid here, or
    // setUserLevel would leave an invalid mode. NONE suits IBD and UNKNOWN; both OEM modes suit
    // OEM only.
    switch (this) {
      case OEM_ADMIN:
      case OEM_WORKER:
        return isOemUseCase;
      case NONE:
        return isIbdUseCase || isUnknownUserLevel;
      default:
        return false;
    }
  }
}
