package com.valsato.ebike.common.configuration;

import java.util.List;

/**
 * Identification of the connected bike (or battery tester): the identifications of its ECUs and
 * the bike data the drive unit holds.
 */
public interface BikeIdentification {

    HmiIdentification getHmiIdentification();

    DuIdentification getDuIdentification();

    BmsIdentification getBms1Identification();

    BmsIdentification getBms2Identification();

    EcuIdentification getAbsIdentification();

    EcuIdentification getBcsIdentification();

    EcuIdentification getBctIdentification();

    EshiftIdentification getEShiftIdentification();

    boolean isHmiConnected();

    boolean isDuConnected();

    boolean isBms1Connected();

    boolean isBms2Connected();

    boolean isAbsConnected();

    boolean isBcsConnected();

    boolean isBctConnected();

    boolean isEshiftConnected();

    /** An HMI without drive unit and batteries. */
    boolean isHmiStandalone();

    /** Component types of all connected ECUs (HMI, DU, batteries, ABS, BCS, BCT). */
    List<ComponentType> getAllConnectedComponentTypes();

    /** Classic+ or Victor, from the connected drive unit, battery or HMI; NONE otherwise. */
    Constants.SystemType getSystemType();

    /** The drive unit's bike id, null when it has none. */
    String getBikeId();

    /** The drive unit's application id, "" when it has none. */
    String getApplicationId();

    ComplexResponse getApplicationIdResponse();

    /** The bike type as XML attribute ("" when undefined). */
    String getBikeType();

    String getBikeTypeDisplayName();

    ProductLine getProductLine();

    String getProductLineDisplayName();

    boolean isDriveOffSupported();

    boolean isAutoDownShiftSupported();
}
