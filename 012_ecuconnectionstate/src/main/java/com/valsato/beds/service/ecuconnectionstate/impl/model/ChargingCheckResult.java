/*
 * Immutable result of a charging check: whether the e-bike is charging, which message to show, and
 * the type and mode of the connected BCS. The full constructor stores all four values without
 * checks. The no-arg constructor yields a neutral result: not charging, NO_TEXT, and type and mode
 * NONE.
 */
package com.valsato.beds.service.ecuconnectionstate.impl.model;

import com.valsato.beds.service.ecuconnectionstate.impl.event.ChargingStateEvent;
import com.valsato.ebike.common.configuration.Constants;

/**
 * Contains the result of the charging state
 *
 */
public class ChargingCheckResult {

    private final boolean chargingState;
    private final ChargingStateEvent.ChargingMessage chargingMessage;
    private final Constants.EcuType typeOfConnectedBcs;
    private final Constants.EcuMode modeOfConnectedBcs;

    /**
     * A null type is stored as is, and bcsGotInitialized then returns true because null differs
     * from NONE.
     */
    public ChargingCheckResult(final boolean aChargingState,
            final ChargingStateEvent.ChargingMessage aMsg,
            final Constants.EcuType aTypeOfConnectedBcs,
            final Constants.EcuMode aModeOfConnectedBcs) {

        chargingState = aChargingState;
        chargingMessage = aMsg;
        typeOfConnectedBcs = aTypeOfConnectedBcs;
        modeOfConnectedBcs = aModeOfConnectedBcs;
    }

    public ChargingCheckResult() {
        chargingState = false;
        chargingMessage = ChargingStateEvent.ChargingMessage.NO_TEXT;
        typeOfConnectedBcs = Constants.EcuType.NONE;
        modeOfConnectedBcs = Constants.EcuMode.NONE;
    }

    public boolean isEbikeCharging() {
        return chargingState;
    }

    public ChargingStateEvent.ChargingMessage getChargingMessage() {
        return chargingMessage;

    }

    /**
     * Only the type decides this; a result with a real type but mode NONE still counts as
     * initialized.
     */
    public boolean bcsGotInitialized() {
        return typeOfConnectedBcs != Constants.EcuType.NONE;
    }

    public Constants.EcuType getTypeOfConnectedBcs() {
        return typeOfConnectedBcs;
    }

    public Constants.EcuMode getModeOfConnectedBcs() {
        return modeOfConnectedBcs;
    }

}
