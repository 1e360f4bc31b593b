package com.valsato.diagserver.bosch.reboot;

import com.valsato.diagserver.bosch.impl.ComCtrl;

/**
 * Stand-in (stubs/) for the diagnostic server's factory of reboot handlers, one per ECU connection.
 */
public final class EcuRebootHandlerFactory {

    private EcuRebootHandlerFactory() {
    }

    public static EcuRebootHandler getInstance(ComCtrl comCtrl) {
        return new EcuRebootHandler(comCtrl);
    }
}
