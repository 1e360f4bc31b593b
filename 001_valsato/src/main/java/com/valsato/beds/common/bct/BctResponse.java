package com.valsato.beds.common.bct;

/**
 * Outcome of a request to the battery tester.
 */
public enum BctResponse {
    OK,
    /** The tester answered negatively. */
    REJECTED,
    /** The tester did not answer. */
    NO_RESPONSE
}
