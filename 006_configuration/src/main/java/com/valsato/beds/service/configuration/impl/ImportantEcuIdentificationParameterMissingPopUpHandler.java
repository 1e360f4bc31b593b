/*
 * Warns when a VICTOR_DU drive unit connects while the bike identification held by the
 * ConfigurationManager reports no usable drive-unit component type. It closes the dialog when any
 * ECU disconnects. The type is read from the manager at event time rather than taken from the
 * event. Bike- and container-configuration events are only logged.
 */
package com.valsato.beds.service.configuration.impl;

import com.valsato.beds.service.configuration.Attribute;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ImportantEcuIdentificationParameterMissingPopUpHandler extends AbstractPopUpHandler {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(ImportantEcuIdentificationParameterMissingPopUpHandler.class);

    /**
     * Kept in addition to the base-class registration so the current bike identification can be
     * queried on each connect.
     */
    private final ConfigurationManager configurationManager;

    ImportantEcuIdentificationParameterMissingPopUpHandler(
            ConfigurationManager configurationManager) {
        super(configurationManager);
        this.configurationManager = configurationManager;
    }

    @Override
    public void onBikeConfigurationChanged(BikeConfigurationChangedEvent event) {
        LOGGER.debug("BikeConfigurationChangedEvent received: '{}'", event);
    }

    @Override
    public void onContainerConfigurationChanged(ContainerConfigurationChangedEvent event) {
        LOGGER.debug("ContainerConfigurationChangedEvent received: '{}'", event);
    }

    @Override
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
        if (hasVictorDriveUnitBeenConnected(event) && isDriveUnitComponentTypeUnknown()) {
            showDriveUnitCorruptPopUp();
        } else if (hasDriveUnitBeenDisconnected(event)) {
            closeDialogIfOpen();
        }
    }

    private void showDriveUnitCorruptPopUp() {
        // Sets the component of the constant BIKE_IDENTIFICATION_ERROR to the COMP_BDU250 product
        // name, so any code reading that value afterwards sees the change.
        Attribute.Value.BIKE_IDENTIFICATION_ERROR.setComponent(ComponentType.COMP_BDU250.getProductName());
        showPopUp(BUNDLE.getString("DuComponentTypeCorrupt.message"),
                BUNDLE.getString("Bosch.diagnostic.tool"));
    }

    private boolean isDriveUnitComponentTypeUnknown() {
        ComponentType duComponentType = configurationManager.getBikeIdentification()
                .getDuIdentification()
                .getComponentType();
        // NONE and COMP_UNSPECIFIED both count as unknown; any other type, such as COMP_BDU250,
        // suppresses the dialog.
        return duComponentType == ComponentType.NONE
                || duComponentType == ComponentType.COMP_UNSPECIFIED;
    }

    private boolean hasVictorDriveUnitBeenConnected(HardwareConnectionChangedEvent event) {
        return event.getAction() == HardwareConnectionChangedEvent.HardwareConnectionStateChange.ECU_CONNECTED
                && event.getComponent() == Constants.EcuType.VICTOR_DU;
    }

    private boolean hasDriveUnitBeenDisconnected(HardwareConnectionChangedEvent event) {
        // Checks only the action, not the component, so disconnecting any ECU closes an open
        // dialog.
        return event.getAction() == HardwareConnectionChangedEvent.HardwareConnectionStateChange.ECU_DISCONNECTED;
    }

}
