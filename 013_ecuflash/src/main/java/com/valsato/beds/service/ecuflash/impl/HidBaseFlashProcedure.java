/*
 * Flashes one ECU over the communication wrapper. It opens a programming session with up to five
 * tries, then hands the state so far to the flash job. If no error occurred and the component
 * supports it, it then opens an extended session. Each failure sets FLASH_ERROR and reports a
 * matching error type. Progress is reported as 0 at the start and as 100 or 0 at the end.
 */
package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.ecuflash.api.FlashProcedure;
import com.valsato.ebike.common.configuration.EcuIdentification;

import java.util.List;

public class HidBaseFlashProcedure extends BaseFlashProcedure
{

    public static final long HID_INTERVAL_FLASH = 2_500_000L;

    private static final int MAX_TRIES_PROGRAMMING_SESSION = 5;

    private static final int MAX_TRIES_EXTENDED_SESSION = 5;

    public HidBaseFlashProcedure( final String ecuName, final EcuIdentification ecuIdentification,
            final FlashProgressType progressType, final ContainerConfiguration containerConfig )
    {
        super( ecuName, ecuIdentification, progressType, containerConfig );
    }

    @Override
    protected FlashProcedure.FlashState flashEcu()
    {
        FlashProcedure.FlashState flashState = FlashProcedure.FlashState.FLASHED;
        fireProgressChanged( 0 );

        LOGGER.debug( "FlashEcu: Start programming session" );
        final List<String> startProgSessionResult = comWrapper.startProgrammingSession( ecuName,
                MAX_TRIES_PROGRAMMING_SESSION );
        // A result containing "NEGATIVE" marks failure; element 1 is passed as the error detail,
        // so such a result needs at least two entries.
        if ( startProgSessionResult.contains( "NEGATIVE" ) )
        {
            flashState = FlashProcedure.FlashState.FLASH_ERROR;
            fireFlashError( FlashErrorType.START_PROGRAMMING_SESSION_FAILED, startProgSessionResult.get( 1 ) );
        }

        // The job receives the state so far, which may already be FLASH_ERROR, and its return
        // value replaces it.
        flashState = executeFlashJob( flashState );

        if ( flashState != FlashProcedure.FlashState.FLASH_ERROR && extendedSessionIsSupported() )
        {
            LOGGER.debug( "FlashEcu: Start extended session" );
            if ( !comWrapper.startExtendedSession( ecuName, MAX_TRIES_EXTENDED_SESSION ) )
            {
                flashState = FlashProcedure.FlashState.FLASH_ERROR;
                fireFlashError( FlashErrorType.START_EXTENDED_SESSION_FAILED );
            }
        }

        // Progress ends at 100 only on success; a failure resets it to 0.
        fireProgressChanged( flashState == FlashProcedure.FlashState.FLASH_ERROR ? 0 : 100 );

        return flashState;
    }

    private boolean extendedSessionIsSupported()
    {
        if ( componentType.isBUI25x() )
        {
            // Only BUI25x components query the ECU; every other type counts as supported. A reply
            // shorter than four bytes also counts as unsupported, and since Java bytes are signed,
            // values of 0x80 and above read as negative and fail the check.
            final byte[] rxPdu = comWrapper.transmitPdu( ecuName, new byte[] { 0x22, 0x02, 0x20 } );

            // BUI25x supports the extended session only if response byte 3 is at least 5
            if ( rxPdu.length < 4 || rxPdu[3] < 0x05 )
            {
                return false;
            }
        }
        return true;
    }

}
