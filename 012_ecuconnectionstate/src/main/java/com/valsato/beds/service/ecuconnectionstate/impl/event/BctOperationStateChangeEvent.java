/*
 * Wraps a single BctState as an immutable event whose text form is the state's own toString.
 */
package com.valsato.beds.service.ecuconnectionstate.impl.event;

import com.valsato.beds.common.bct.BctState;

public class BctOperationStateChangeEvent {

    private final BctState bctState;

    public BctOperationStateChangeEvent(BctState aBctState) {
        bctState = aBctState;
    }

    public BctState getOperatingState() {
        return bctState;
    }

    public String toString() {
        // A null state makes this throw NullPointerException.
        return bctState.toString();
    }

}
