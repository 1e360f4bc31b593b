/*
 * Stand-in for the interaction API of the other diagnostic program (BDP): its failure.
 */
package com.valsato.dart2.bosch.bdp.interaction.api;

public class BdpInteractionException extends Exception {

    private static final long serialVersionUID = 1L;

    public BdpInteractionException(String message, Throwable cause) {
        super(message, cause);
    }
}
