/*
 * Owns one communication object per ECU slot, all built on the same server API object, and keeps
 * for each slot the ECU type and mode most recently configured. Every slot starts with mode NONE
 * and is skipped by the system-wide methods until setEcuType has been called for it. Those methods
 * then fan out over the slots in a fixed order: default sessions reach every configured slot,
 * while error clearing and diagnostic sessions reach only slots in APP mode. For several slots a
 * diagnostic session means an extended session followed by a security access at the level the
 * rights manager reports.
 */
package com.valsato.beds.service.communication.impl;

import com.valsato.beds.service.communication.api.BctOperationAssistent;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecu.api.Abs;
import com.valsato.beds.service.ecu.api.Bcs;
import com.valsato.beds.service.ecu.api.Bct;
import com.valsato.beds.service.ecu.api.Bms;
import com.valsato.beds.service.ecu.api.Du;
import com.valsato.beds.service.ecu.api.Eshift;
import com.valsato.beds.service.ecu.api.Hmi;
import com.valsato.beds.service.ecu.impl.AbsImpl;
import com.valsato.beds.service.ecu.impl.BcsImpl;
import com.valsato.beds.service.ecu.impl.BctImpl;
import com.valsato.beds.service.ecu.impl.bms.BmsImpl;
import com.valsato.beds.service.ecu.impl.du.DuImpl;
import com.valsato.beds.service.ecu.impl.du.EshiftImpl;
import com.valsato.beds.service.ecu.impl.hmi.HmiImpl;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.ebike.common.configuration.Constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommunicationManagerImpl implements CommunicationManager {
  private static final Logger LOGGER = LoggerFactory.getLogger(CommunicationManagerImpl.class);
  private final RightsManager rightsManager;
  private final BctOperationAssistentImpl bctOperationAssistent;
  /**
   * The slot objects are assigned once in the constructor and not reassigned anywhere in this
   * class, so each getter keeps returning the same instance.
   */
  private HmiImpl hmiCom = null;
  private DuImpl duCom = null;
  private BmsImpl bms1Com = null;
  private BmsImpl bms2Com = null;
  private Eshift eShiftCom = null;
  private Bct bctCom = null;
  private Abs absCom = null;
  private Bcs bcsCom = null;
  /**
   * Mode per slot; NONE marks a slot that has not been configured, and the system-wide methods
   * leave such a slot alone.
   */
  private Constants.EcuMode buiMode = Constants.EcuMode.NONE;
  private Constants.EcuMode bctMode = Constants.EcuMode.NONE;
  private Constants.EcuMode duMode = Constants.EcuMode.NONE;
  private Constants.EcuMode bms1Mode = Constants.EcuMode.NONE;
  private Constants.EcuMode bms2Mode = Constants.EcuMode.NONE;
  private Constants.EcuMode absMode = Constants.EcuMode.NONE;
  private Constants.EcuMode bcsMode = Constants.EcuMode.NONE;
  /**
   * Type per slot, set together with the mode. It steers the HMI session branching and is reported
   * as the failing ECU by startSystemDiagnosticSession.
   */
  private Constants.EcuType buiType = Constants.EcuType.NONE;
  private Constants.EcuType bctType = Constants.EcuType.NONE;
  private Constants.EcuType duType = Constants.EcuType.NONE;
  private Constants.EcuType bms1Type = Constants.EcuType.NONE;
  private Constants.EcuType bms2Type = Constants.EcuType.NONE;
  private Constants.EcuType absType = Constants.EcuType.NONE;
  private Constants.EcuType bcsType = Constants.EcuType.NONE;

  public CommunicationManagerImpl(final RightsManager rightsMan, final BoschServerAPI boschServer) {
    rightsManager = rightsMan;
    hmiCom = new HmiImpl(boschServer);
    bctCom = new BctImpl(boschServer);
    absCom = new AbsImpl(boschServer);
    duCom = new DuImpl(boschServer);
    // Both battery slots use BmsImpl and are told apart only by the index 1 or 2 passed here.
    bms1Com = new BmsImpl(boschServer, 1);
    bms2Com = new BmsImpl(boschServer, 2);
    eShiftCom = new EshiftImpl(boschServer);
    bcsCom = new BcsImpl(boschServer);
    // The BCT helper is handed the first battery slot and the BCT slot, so it works on the same
    // objects the getters return.
    bctOperationAssistent = new BctOperationAssistentImpl(bms1Com, bctCom);

  }

  @Override
  public Hmi getHmiCom() {
    return hmiCom;
  }

  @Override
  public Du getDuCom() {
    return duCom;
  }

  @Override
  public Bms getBms1Com() {
    return bms1Com;
  }

  @Override
  public Bms getBms2Com() {
    return bms2Com;
  }

  @Override
  public BctOperationAssistent getBctOperationAssistent() {
    return this.bctOperationAssistent;
  }

  @Override
  public Eshift getEshiftCom() {
    return eShiftCom;
  }

  @Override
  public Bct getBctCom() {
    return bctCom;
  }

  @Override
  public Abs getAbsCom() {
    return absCom;
  }

  @Override
  public Bcs getBcsCom() {
    return bcsCom;
  }

  @Override
  public void startSystemDefaultSession() {
    if (duMode != Constants.EcuMode.NONE) {
      duCom.startDefaultSession(true);
    }

    if (bms1Mode != Constants.EcuMode.NONE) {
      bms1Com.startDefaultSession(true);
    }

    if (bms2Mode != Constants.EcuMode.NONE) {
      bms2Com.startDefaultSession(true);
    }

    if (absMode != Constants.EcuMode.NONE) {
      absCom.startDefaultSession(true);
    }

    if (buiMode != Constants.EcuMode.NONE) {
      hmiCom.startDefaultSession(true);
    }

    if (bctMode != Constants.EcuMode.NONE) {
      bctCom.startDefaultSession(true);
    }
    if (bcsMode != Constants.EcuMode.NONE) {
      bcsCom.startDefaultSession(true);
    }
  }

  @Override
  public void clearSystemErrorMemory() {
    if (duMode == Constants.EcuMode.APP) {
      duCom.clearErrorMemory();
    }
    if (bms1Mode == Constants.EcuMode.APP) {
      bms1Com.clearErrorMemory();
    }

    if (bms2Mode == Constants.EcuMode.APP) {
      bms2Com.clearErrorMemory();
    }

    if (absMode == Constants.EcuMode.APP) {
      absCom.clearErrorMemory();
    }

    if (buiMode == Constants.EcuMode.APP) {
      hmiCom.clearErrorMemory();
    }

    if (bctMode == Constants.EcuMode.APP) {
      bctCom.clearErrorMemory();
    }
    if (bcsMode == Constants.EcuMode.APP) {
      bcsCom.clearErrorMemory();
    }
  }

  @Override
  public void setEcuType(final Constants.EcuType type, final Constants.EcuMode mode) {
    LOGGER.debug("{} configuration of ECU '{}' with mode '{}'", this.getClass().getName(), type, mode);
    switch (type) {
      case BUI21X:
      case BUI25X:
      case BUI270:
      case BUI275:
      case BUI330:
      case BUI350:
      case COBI:
        buiType = type;
        buiMode = mode;
        hmiCom.configureInstance(type);
        break;
      case CLASSIC_DU:
      case VICTOR_DU:
        duType = type;
        duMode = mode;
        duCom.configureInstance(type);
        break;
      case CLASSIC_PP:
      case VICTOR_PP1:
        bms1Type = type;
        bms1Mode = mode;
        bms1Com.configureInstance(type);
        break;
      case VICTOR_PP2:
        bms2Type = type;
        bms2Mode = mode;
        bms2Com.configureInstance(type);
        break;
      // These three cases only record type and mode; their communication objects get no
      // configureInstance call here.
      case BCT:
        bctType = type;
        bctMode = mode;
        break;
      case BAS100:
        absType = type;
        absMode = mode;
        break;
      case BCS250:
        bcsType = type;
        bcsMode = mode;
        break;
      default:
        break;
    }
  }

  @Override
  public SystemDiagnosticSessionResult startSystemDiagnosticSession() {
    LOGGER.debug("Starting system diagnostic session");
    if (buiMode == Constants.EcuMode.APP && !startHmiDiagnosticSession()) {
      return new SystemDiagnosticSessionResult(false, buiType);
    }
    if (bctMode == Constants.EcuMode.APP && !startBctDiagnosticSession()) {
      return new SystemDiagnosticSessionResult(false, bctType);
    }
    if (duMode == Constants.EcuMode.APP && !startDuDiagnosticSession()) {
      return new SystemDiagnosticSessionResult(false, duType);
    }
    if (bms1Mode == Constants.EcuMode.APP && !startBms1DiagnosticSession()) {
      return new SystemDiagnosticSessionResult(false, bms1Type);
    }
    if (bms2Mode == Constants.EcuMode.APP && !startBms2DiagnosticSession()) {
      return new SystemDiagnosticSessionResult(false, bms2Type);
    }
    if (absMode == Constants.EcuMode.APP && !startAbsDiagnosticSession()) {
      return new SystemDiagnosticSessionResult(false, absType);
    }
    if (bcsMode == Constants.EcuMode.APP && !startBcsDiagnosticSession()) {
      return new SystemDiagnosticSessionResult(false, bcsType);
    }
    return new SystemDiagnosticSessionResult(true, Constants.EcuType.NONE);
  }

  @Override
  public boolean startHmiDiagnosticSession() {
    if (buiType == Constants.EcuType.BUI330 && buiMode != Constants.EcuMode.APP) {
      LOGGER.info("startHmiDiagnosticSession() has not been made, 'cause of Kiox BL bug");
      return true;
    } else if ((buiType != Constants.EcuType.BUI330 && buiType != Constants.EcuType.BUI350)) {
      return hmiCom.startExtendedSession().isPositive();
    } else {
      return hmiCom.startExtendedSession().isPositive()
          && hmiCom.executeSecurityAccess(rightsManager.getAccessLevel()).isPositive();
    }
  }

  @Override
  public boolean startBctDiagnosticSession() {
    return bctCom.startExtendedSession().isPositive();
  }

  @Override
  public boolean startDuDiagnosticSession() {
    return duCom.startExtendedSession().isPositive()
        && duCom.executeSecurityAccess(rightsManager.getAccessLevel()).isPositive();
  }

  @Override
  public boolean startBms1DiagnosticSession() {
    return bms1Com.startExtendedSession().isPositive()
        && bms1Com.executeSecurityAccess(rightsManager.getAccessLevel()).isPositive();
  }

  @Override
  public boolean startBms2DiagnosticSession() {
    return bms2Com.startExtendedSession().isPositive()
        && bms2Com.executeSecurityAccess(rightsManager.getAccessLevel()).isPositive();
  }

  @Override
  public boolean startAbsDiagnosticSession() {
    return absCom.startExtendedSession().isPositive()
        && absCom.executeSecurityAccess(rightsManager.getAccessLevel()).isPositive();
  }

  @Override
  public boolean startBcsDiagnosticSession() {
    return bcsCom.startExtendedSession().isPositive();
  }

  public void onInactivity() {
    // On inactivity every configured slot only drops back to its default session. Types and modes
    // are kept, so a later system call reaches the same slots again.
    LOGGER.info("Stopping ecu polling and disconnect ecus caused by user inactivity ...");
    startSystemDefaultSession();
  }

  public void onInactivitySetBack() {
    //not used
  }
}
