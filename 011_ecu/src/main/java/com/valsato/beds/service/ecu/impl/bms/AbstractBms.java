/*
 * Lets several callers share one diagnostic session on a CAN battery controller by counting them.
 * The first caller asking for extended session and security access triggers the real exchange, and
 * later callers get a synthetic success. Each startDefaultSession call releases one claim. Only
 * the release that brings the count to zero or below really returns the controller to its default
 * session. Subclasses supply the security access step.
 */
package com.valsato.beds.service.ecu.impl.bms;

import com.valsato.beds.service.ecu.impl.AbstractEcu;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.diagserver.bosch.reboot.EcuRebootServiceResponse;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.NegativeResponse;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractBms extends AbstractEcu {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractBms.class);
    
    /**
     * Counts the callers that now hold the extended session. Both public methods are synchronized,
     * so each check of the count and the call that follows it run as one step.
     */
    private volatile AtomicInteger amountOfSessionLocks = new AtomicInteger(0);
    
    AbstractBms(final BoschServerAPI boschServer, final String ecuName, final short txCanId, final short rxCanId,
            final short txFunctional) {
        super(boschServer, ecuName, ComCtrl.PROTOCOL.CAN, txCanId, rxCanId, txFunctional);
    }
    
    public synchronized ComplexResponse executeExtendedSessionAndSecurityAccess(final UserLevel userLevel) {
        if (amountOfSessionLocks.incrementAndGet() == 1) {
            final ComplexResponse result = doExtendedSessionAndSecurityAccess(userLevel);
            // A failed setup gives back the claim it just took, so the next caller retries the
            // real exchange instead of getting a synthetic success.
            if (result.isNegative()) {
                amountOfSessionLocks.decrementAndGet();
            }
            return result;
        }
        
        LOGGER.debug("executeExtendedSessionAndSecurityAccess() suppressed, 'cause communication channel's already established. ('{}' clients now)",
                amountOfSessionLocks);
        return new ComplexResponse("success"); // mocked positive result
    }
    
    @Override
    public synchronized EcuRebootServiceResponse startDefaultSession(final boolean waitForReconnect) {
        if (amountOfSessionLocks.decrementAndGet() == 0) {
            return super.startDefaultSession(waitForReconnect);
        } else if (amountOfSessionLocks.get() < 0) {
            amountOfSessionLocks.set(0);
            return super.startDefaultSession(waitForReconnect);
        } else {
            LOGGER.debug("startDefaultSession() suppressed, 'cause communication channel's still used by '{}' clients",
                    amountOfSessionLocks);
            return new EcuRebootServiceResponse(); // mocked positive result
        }
    }
    
    /**
     * Security access runs only after a positive extended-session reply. A failed session, or a
     * user level other than IBD or OEM, gives an UNSPECIFIED negative response, which the caller
     * above turns into a released claim.
     */
    private ComplexResponse doExtendedSessionAndSecurityAccess(final UserLevel userLevel) {
        if (super.startExtendedSession().isPositive()) {
            if (UserLevel.IBD == userLevel) {
                return executeSecurityAccess(Constants.AccessLevel.IBD);
            } else if (UserLevel.OEM == userLevel) {
                return executeSecurityAccess(Constants.AccessLevel.OEM);
            }
        }
        
        return new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }
    
    public abstract ComplexResponse executeSecurityAccess(final Constants.AccessLevel level);

}
