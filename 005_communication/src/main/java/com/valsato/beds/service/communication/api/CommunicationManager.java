/*
 * Declares the central access point for ECU communication: getters hand out the communication
 * objects for Hmi, Du, two Bms slots, Eshift, Bct, Abs and Bcs, plus the BctOperationAssistent.
 * Further methods start the system default session, start a system diagnostic session with a
 * result object, start one diagnostic session per ECU with a boolean result, clear system error
 * memory, and set the ECU type together with its mode. Extending InactivityListener makes every
 * implementation a listener of the inactivity detector.
 */
package com.valsato.beds.service.communication.api;

import com.valsato.beds.service.communication.impl.SystemDiagnosticSessionResult;
import com.valsato.beds.service.ecu.api.Abs;
import com.valsato.beds.service.ecu.api.Bcs;
import com.valsato.beds.service.ecu.api.Bct;
import com.valsato.beds.service.ecu.api.Bms;
import com.valsato.beds.service.ecu.api.Du;
import com.valsato.beds.service.ecu.api.Eshift;
import com.valsato.beds.service.ecu.api.Hmi;
import com.valsato.dart2.bosch.inactivitydetector.api.InactivityDetector;
import com.valsato.ebike.common.configuration.Constants;

public interface CommunicationManager extends InactivityDetector.InactivityListener {

    Hmi getHmiCom();

    Du getDuCom();

    Bms getBms1Com();

    Bms getBms2Com();

    BctOperationAssistent getBctOperationAssistent();

    Eshift getEshiftCom();

    Bct getBctCom();

    Abs getAbsCom();

    Bcs getBcsCom();

    void startSystemDefaultSession();

    void clearSystemErrorMemory();

    SystemDiagnosticSessionResult startSystemDiagnosticSession();

    boolean startHmiDiagnosticSession();

    boolean startBctDiagnosticSession();

    boolean startDuDiagnosticSession();

    boolean startBms1DiagnosticSession();

    boolean startBms2DiagnosticSession();

    boolean startAbsDiagnosticSession();

    boolean startBcsDiagnosticSession();

    void setEcuType(Constants.EcuType ecuType, Constants.EcuMode ecuMode);
}
