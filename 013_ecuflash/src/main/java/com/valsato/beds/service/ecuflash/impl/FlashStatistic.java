/*
 * Keeps per-ECU flash statistics: the last progress percentage, the flash state and the errors
 * raised. Each recorded error stores the progress at that moment and resets the counter to zero,
 * so the progress at failure is kept. getLastProgressAsString chooses between that stored value
 * and the live counter.
 */
package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.ecuflash.api.FlashProcedure;
import com.valsato.ebike.common.configuration.ComponentType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class FlashStatistic
{

    private final BaseFlashProcedure.FlashProgressType ecuType;
    private final ComponentType compType;
    private int lastProgress = 0;

    /**
     * Immutable record of one error; progressOnError holds the progress text captured when the
     * error was added.
     */
    static class FlashErrorPair
    {
        private final Date dateOfError;
        private final FlashErrorType errorType;
        private final String errorCode;
        private final String progressOnError;

        FlashErrorPair( final Date date, final FlashErrorType type, final String code, final String progress )
        {
            this.dateOfError = date;
            this.errorType = type;
            this.errorCode = code;
            progressOnError = progress;
        }

        Date getDate()
        {
            return dateOfError;
        }

        FlashErrorType getErrorType()
        {
            return errorType;
        }

        String getErrorCode()
        {
            return errorCode;
        }

        String getLastProgress()
        {
            return progressOnError;
        }
    }

    private final List<FlashErrorPair> errors = new ArrayList<>();

    private FlashProcedure.FlashState flashState;

    public FlashStatistic( final BaseFlashProcedure.FlashProgressType ecu, final ComponentType component )
    {
        this.ecuType = ecu;
        this.compType = component;
    }

    public BaseFlashProcedure.FlashProgressType getEcuType()
    {
        return ecuType;
    }

    public ComponentType getComponentType()
    {
        return compType;
    }

    void addProgress( final int progress )
    {
        // Zero or negative values never change progress, and 100 is accepted only after some
        // positive progress was seen; e.g. with lastProgress 0 a call with 100 is ignored, with
        // lastProgress 40 it sets 100.
        if (progress > 0 && (progress != 100 || lastProgress >=1)) {
            lastProgress = progress;
        }
    }

    void addProgress100Percent()
    {
        // Sets 100 unconditionally, bypassing the guard in addProgress.
        lastProgress = 100;
    }

    public String getLastProgressAsString()
    {
        if (errors.isEmpty() ) {
            return String.valueOf( lastProgress );
        }
        // With errors present and state FLASH_ERROR, this returns the progress stored with the
        // latest error, e.g. "40"; any other state returns the live counter.
        return flashState == FlashProcedure.FlashState.FLASH_ERROR ? errors.get(errors.size() - 1).getLastProgress() : String.valueOf( lastProgress ) ;
    }

    public List<String> getErrorCodes()
    {
        // Blank or null codes are dropped, so the result can be shorter than the error list.
        return errors.stream().map( FlashErrorPair::getErrorCode ).filter( StringUtils::isNotBlank )
                .collect( Collectors.toList() );
    }

    void setFlashState( FlashProcedure.FlashState flashState )
    {
        this.flashState = flashState;
    }

    public FlashProcedure.FlashState getFlashState()
    {
        return flashState;
    }

    void addFlashError( Date date, FlashErrorType erroryType, String errorCode )
    {
        // The snapshot is taken before the reset below; otherwise every error would record 0.
        errors.add( new FlashErrorPair( date, erroryType, errorCode, String.valueOf( lastProgress ) ) );
        lastProgress = 0;
    }

    List<FlashErrorPair> getErrors()
    {
        return errors;
    }

    public String getFirstErrorCode()
    {
        // Needs at least one recorded error; with an empty list get(0) throws
        // IndexOutOfBoundsException.
        return errors.get( 0 ).getErrorCode();
    }

}
