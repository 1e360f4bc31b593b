/*
 * Shows an error dialog when a container does not fit the bike, and closes it when the container
 * is unloaded or the bike disconnects. Container events open the dialog only for a successful
 * load, and hardware events only for a bike-system connect or reconnect. In both cases the event's
 * CONTAINER_COMPATIBLE_WITH_BIKE attribute decides, and that attribute's info text becomes the
 * message. Bike-configuration events are only logged.
 */
package com.valsato.beds.service.configuration.impl;

import com.valsato.beds.service.configuration.Attribute;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.event.AbstractConfigurationEvent;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ContainerBikeIncompatibilityPopUpHandler extends AbstractPopUpHandler {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(ContainerBikeIncompatibilityPopUpHandler.class);

    ContainerBikeIncompatibilityPopUpHandler(ConfigurationManager configurationManager) {
        super(configurationManager);
    }

    @Override
    public void onBikeConfigurationChanged(BikeConfigurationChangedEvent event) {
        LOGGER.debug("BikeConfigurationChangedEvent received: '{}'", event);
    }

    @Override
    public void onContainerConfigurationChanged(ContainerConfigurationChangedEvent event) {
        LOGGER.debug("ContainerConfigurationChangedEvent received: '{}'", event);
        // A load that is compatible or that failed changes nothing, so a dialog from an earlier
        // incompatible load stays open until an unload. Example: LOADED with OPERATION_RESULT
        // absent and compatibility set to a non-OK value opens the dialog.
        if (hasContainerBeenLoaded(event) && wasOperationSuccessful(event) && !isContainerCompatibleWithBike(event)) {
            showPopUp(event);
        } else if (hasContainerBeenUnloaded(event)) {
            closeDialogIfOpen();
        }
    }

    @Override
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
        // Connections of other hardware system types, and ECU-level actions, are ignored here.
        if (hasSystemBeenConnected(event) && isBike(event) && !isContainerCompatibleWithBike(event)) {
            showPopUp(event);
        } else if (hasSystemBeenDisconnected(event) && isBike(event)) {
            closeDialogIfOpen();
        }
    }

    /**
     * This is called only after isContainerCompatibleWithBike returns false, so the attribute is
     * non-null here and its info can be read.
     */
    private void showPopUp(AbstractConfigurationEvent event) {
        Attribute.Value failureReason = event.getAttribute(Attribute.Key.CONTAINER_COMPATIBLE_WITH_BIKE);
        showPopUp(failureReason.getInfo(), BUNDLE.getString("ContainerValidation.Error"));
    }

    private boolean isBike(HardwareConnectionChangedEvent event) {
        return event.getSystemType() == HardwareConnectionChangedEvent.HardwareSystem.BIKE_SYSTEM;
    }

    private boolean hasSystemBeenConnected(HardwareConnectionChangedEvent event) {
        // A reconnect is treated like a first connect, so compatibility is checked again each
        // time.
        return event.getAction() == HardwareConnectionChangedEvent.HardwareConnectionStateChange.SYSTEM_CONNECTED
                || event.getAction() == HardwareConnectionChangedEvent.HardwareConnectionStateChange.SYSTEM_RECONNECTED;
    }

    private boolean hasSystemBeenDisconnected(HardwareConnectionChangedEvent event) {
        return event.getAction() == HardwareConnectionChangedEvent.HardwareConnectionStateChange.SYSTEM_DISCONNECTED;
    }

    private boolean hasContainerBeenLoaded(ContainerConfigurationChangedEvent event) {
        return event.getAction() == ContainerConfigurationChangedEvent.Action.LOADED;
    }

    private boolean hasContainerBeenUnloaded(ContainerConfigurationChangedEvent event) {
        return event.getAction() == ContainerConfigurationChangedEvent.Action.UNLOADED;
    }
    
    /**
     * An absent result counts as success; any value other than OK counts as failure.
     */
    private boolean wasOperationSuccessful(AbstractConfigurationEvent event) {
        return (event.getAttribute(Attribute.Key.OPERATION_RESULT) == null 
        	|| event.getAttribute(Attribute.Key.OPERATION_RESULT) == Attribute.Value.OK);
    }

	/**
	 * A missing attribute counts as compatible, as does the OK value. Any other value makes this return false.
	 */
	private boolean isContainerCompatibleWithBike(AbstractConfigurationEvent event) {
		return (event.getAttribute(Attribute.Key.CONTAINER_COMPATIBLE_WITH_BIKE) == null
        	|| event.getAttribute(Attribute.Key.CONTAINER_COMPATIBLE_WITH_BIKE) == Attribute.Value.OK);
	}

}
