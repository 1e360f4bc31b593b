/*
 * Identifies the ABS control unit by binding the shared identification logic to the ABS
 * communication object, opening the ABS diagnostic session, and reading identification through the
 * helper shared with the BCS controller.
 */
package com.valsato.beds.service.configuration.controller;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.ebike.common.configuration.Constants;

public class AbsIdentificationController extends EcuIdentificationController {

	public AbsIdentificationController (CommunicationManager communicationManager)
    {
        super(communicationManager);

        // Set after super so that the base logic reads from the ABS unit.
        ecu = communicationManager.getAbsCom();
    }

    @Override
	protected boolean setEcuInDiagnosticSession ()
	{
		return communicationManager.startAbsDiagnosticSession();
	}

	@Override
	protected boolean readEcuIdentification (Constants.EcuType ecuType, Constants.EcuMode ecuMode)
	{
		return readAbsOrBcsIdentification(ecuType, ecuMode);
	}

	@Override
	protected void readEcuIdentificationFbl (Constants.EcuType ecuType)
	{
		// Not implemented
	}

}
