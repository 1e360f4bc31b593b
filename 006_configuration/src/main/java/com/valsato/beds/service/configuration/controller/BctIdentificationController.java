/*
 * Identifies the BCT control unit, opening its diagnostic session and filling the identification
 * record from either its application (APP) or FBL mode.
 */
package com.valsato.beds.service.configuration.controller;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecu.api.Bct;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;

public class BctIdentificationController extends EcuIdentificationController {

	public BctIdentificationController (CommunicationManager communicationManager)
    {
        super(communicationManager);

        ecu = communicationManager.getBctCom();
    }

    @Override
	protected boolean setEcuInDiagnosticSession ()
	{
		return communicationManager.startBctDiagnosticSession();
	}

	@Override
	protected void readEcuIdentificationApp (Constants.EcuType ecuType)
	{
		// Runs the base application read first, then sets component type, software and hardware
		// versions and variants from the BCT, so these fields hold the values from these reads.
		super.readEcuIdentificationApp(ecuType);

		ecuIdentification.setComponentType(ComponentType.parse(ecu.readComponentType().toString()));
		ecuIdentification.setSwVersion(ecu.readSoftwareVersion());
		ecuIdentification.setSwVariant(ecu.readSoftwareVariant());
		ecuIdentification.setHwVersion(ecu.readHardwareVersion());
		ecuIdentification.setHwVariant(ecu.readHardwareVariant());
	}

	@Override
	protected void readEcuIdentificationFbl (Constants.EcuType ecuType)
	{
		// The FBL reads exist only on Bct, so ecu is cast; this needs getBctCom to have returned a
		// Bct.
		ecuIdentification.setHwVersion(((Bct) ecu).readHardwareVersionFbl());
		ecuIdentification.setSwVersion(((Bct) ecu).readSoftwareVersionFbl());
		ecuIdentification.setSerialNumber(((Bct) ecu).readSerialNumberFbl());
		ecuIdentification.setPartNumber(((Bct) ecu).readPartNumberFbl());
	}

}
