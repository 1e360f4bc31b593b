package com.valsato.ebike.common.configuration.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.BmsIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.DuIdentification;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.configuration.EshiftIdentification;
import com.valsato.ebike.common.configuration.HmiIdentification;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.common.configuration.ProductLine;

/**
 * The one bike identification the configuration manager fills. The ECU identifications are
 * created once and cleared in place, so everyone holding one sees the current state.
 */
public class BikeIdentificationImpl implements BikeIdentification {

    /** Model name of the Classic+ drive unit that supports drive-off (speed motor). */
    private static final String CLASSIC_SPEED_MODEL = "Speed";

    private final HmiIdentification hmiIdentification = new HmiIdentification();
    private final DuIdentification duIdentification = new DuIdentification();
    private final BmsIdentification bms1Identification = new BmsIdentification();
    private final BmsIdentification bms2Identification = new BmsIdentification();
    private final EcuIdentification absIdentification = new EcuIdentification();
    private final EcuIdentification bcsIdentification = new EcuIdentification();
    private final EcuIdentification bctIdentification = new EcuIdentification();
    private final EshiftIdentification eshiftIdentification = new EshiftIdentification();

    public BikeIdentificationImpl() {
        bms2Identification.setBatteryNumber(true);
    }

    /** Forgets every ECU, as when the HMI or the BCT is unplugged. */
    public void clearIdentification() {
        hmiIdentification.clear();
        clearDuIdentification();
        clearBms1Identification();
        clearBms2Identification();
        clearAbsIdentification();
        clearBcsIdentification();
        bctIdentification.clear();
    }

    /** The eShift is read through the drive unit, so it goes with it. */
    public void clearDuIdentification() {
        duIdentification.clear();
        eshiftIdentification.clear();
    }

    public void clearBms1Identification() {
        bms1Identification.clear();
    }

    public void clearBms2Identification() {
        bms2Identification.clear();
    }

    public void clearAbsIdentification() {
        absIdentification.clear();
    }

    public void clearBcsIdentification() {
        bcsIdentification.clear();
    }

    public void setBikeId(ComplexResponse bikeId) {
        duIdentification.setBikeId(bikeId);
    }

    @Override
    public HmiIdentification getHmiIdentification() {
        return hmiIdentification;
    }

    @Override
    public DuIdentification getDuIdentification() {
        return duIdentification;
    }

    @Override
    public BmsIdentification getBms1Identification() {
        return bms1Identification;
    }

    @Override
    public BmsIdentification getBms2Identification() {
        return bms2Identification;
    }

    @Override
    public EcuIdentification getAbsIdentification() {
        return absIdentification;
    }

    @Override
    public EcuIdentification getBcsIdentification() {
        return bcsIdentification;
    }

    @Override
    public EcuIdentification getBctIdentification() {
        return bctIdentification;
    }

    @Override
    public EshiftIdentification getEShiftIdentification() {
        return eshiftIdentification;
    }

    @Override
    public boolean isHmiConnected() {
        return hmiIdentification.isConnected();
    }

    @Override
    public boolean isDuConnected() {
        return duIdentification.isConnected();
    }

    @Override
    public boolean isBms1Connected() {
        return bms1Identification.isConnected();
    }

    @Override
    public boolean isBms2Connected() {
        return bms2Identification.isConnected();
    }

    @Override
    public boolean isAbsConnected() {
        return absIdentification.isConnected();
    }

    @Override
    public boolean isBcsConnected() {
        return bcsIdentification.isConnected();
    }

    @Override
    public boolean isBctConnected() {
        return bctIdentification.isConnected();
    }

    @Override
    public boolean isEshiftConnected() {
        return isDuConnected() && eshiftIdentification.isConnected();
    }

    @Override
    public boolean isHmiStandalone() {
        return isHmiConnected() && !isDuConnected() && !isBms1Connected() && !isBms2Connected();
    }

    @Override
    public List<ComponentType> getAllConnectedComponentTypes() {
        List<ComponentType> types = new ArrayList<>();
        for (EcuIdentification identification : new EcuIdentification[] { hmiIdentification, duIdentification,
                bms1Identification, bms2Identification, absIdentification, bcsIdentification, bctIdentification }) {
            if (identification.isConnected()) {
                types.add(identification.getComponentType());
            }
        }
        return types;
    }

    /**
     * The drive unit decides, else the first battery, else the HMI (only the Classic+ Intuvia
     * BUI210 belongs to a Classic+ system). A battery on the tester counts by its own type.
     */
    @Override
    public Constants.SystemType getSystemType() {
        if (isDuConnected()) {
            return systemTypeOf(duIdentification.getComponentType().isBDU1xx());
        } else if (isBms1Connected()) {
            return systemTypeOf(bms1Identification.getComponentType().isBBP1xx());
        } else if (isHmiConnected()) {
            return systemTypeOf(hmiIdentification.getComponentType() == ComponentType.COMP_BUI210);
        }
        return Constants.SystemType.NONE;
    }

    private static Constants.SystemType systemTypeOf(boolean classicPlus) {
        return classicPlus ? Constants.SystemType.CLASSIC_PLUS : Constants.SystemType.VICTOR;
    }

    @Override
    public String getBikeId() {
        ComplexResponse bikeId = duIdentification.getBikeId();
        return bikeId != null && bikeId.isPositive() ? bikeId.toString() : null;
    }

    @Override
    public String getApplicationId() {
        ComplexResponse applicationId = duIdentification.getApplicationId();
        return applicationId != null && applicationId.isPositive() ? applicationId.toString() : "";
    }

    @Override
    public ComplexResponse getApplicationIdResponse() {
        ComplexResponse applicationId = duIdentification.getApplicationId();
        return applicationId != null ? applicationId : new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public String getBikeType() {
        return duIdentification.getBikeType().getXmlAttribute();
    }

    @Override
    public String getBikeTypeDisplayName() {
        return duIdentification.getBikeType().getDisplayName();
    }

    @Override
    public ProductLine getProductLine() {
        return duIdentification.getProductLine();
    }

    @Override
    public String getProductLineDisplayName() {
        return duIdentification.getProductLine().getDisplayName();
    }

    /**
     * Speed bikes support drive-off except on Gen4 lines; a Classic+ bike only with the speed
     * drive unit.
     */
    @Override
    public boolean isDriveOffSupported() {
        switch (duIdentification.getBikeType()) {
            case SPEED:
                return !getProductLine().isGen4();
            case CLASSIC_PLUS:
                ComplexResponse gkType = duIdentification.getGkType();
                return gkType != null && gkType.isPositive()
                        && StringUtils.containsIgnoreCase(gkType.toString(), CLASSIC_SPEED_MODEL);
            default:
                return false;
        }
    }

    /** An eShift that reports its automatic gear state can shift down on its own. */
    @Override
    public boolean isAutoDownShiftSupported() {
        ComplexResponse autoGearState = eshiftIdentification.getAutoGearStateResponse();
        return isEshiftConnected() && autoGearState != null && autoGearState.isPositive();
    }
}
