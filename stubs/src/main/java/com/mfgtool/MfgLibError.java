/*
 * Stand-in for the error codes of the MfgTool library wrapper (the NXP manufacturing tool that
 * writes firmware to an i.MX display over USB).
 */
package com.mfgtool;

public enum MfgLibError {
    SUCCESS,
    SCRIPT_NOT_FOUND,
    INVALID_SCRIPT,
    LIST_NOT_FOUND,
    NOT_INITIALIZED;

    public boolean isError() {
        return this != SUCCESS;
    }
}
