package com.valsato.beds.service.configuration.popup;

import com.valsato.beds.service.configuration.Attribute;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.ContainerConfigurationChangesListener;
import com.valsato.beds.service.configuration.event.AbstractConfigurationEvent;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class implements stuff to monitor the validation result of a newly loaded container. If the
 * container is incompatible with the bike (and it's components), then a warning popup will be
 * displayed which informs the user about the incompatibility.
 * <p>
 * -----------------------------------------------------------------------------------------------
 * This class implements a static communication to the GUI by observing the configuration manager
 * and rendering the pop up.
 *
 */
public class ContainerBikeIncompatibilityPopUpHandler
        extends AbstractPopUpHandler implements ContainerConfigurationChangesListener {

    /**
     * Logger of this class.
     */
    private static final Logger LOGGER = LoggerFactory
            .getLogger(ContainerBikeIncompatibilityPopUpHandler.class);

    /**
     * Constructor. The interface will be registered as a listener on the message bus of the
     * application (configuration manager).
     *
     * @param configurationManager the message bus of this service software (configuration manager)
     * @see ConfigurationManager
     */
    public ContainerBikeIncompatibilityPopUpHandler(final ConfigurationManager configurationManager) {
        super(configurationManager);
    }

    @Override
    public void onContainerConfigurationChanged(final ContainerConfigurationChangedEvent event) {
        LOGGER.debug("ContainerConfigurationChangedEvent received: '{}'", event);
        // The popup appears only for a load that succeeded but whose compatibility attribute is
        // not OK. A failed load shows nothing.
        if (hasContainerBeenLoaded(event) && wasOperationSuccessful(event) && !isContainerCompatibleWithBike(event)) {
            showPopUp(event);
        } else if (hasContainerBeenUnloaded(event)) {
            // Unloading the container closes any popup this handler opened.
            closeDialogIfOpen();
        }
    }

    @Override
    public void onHardwareConnectionChanged(final HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
        // On bike connect the compatibility attribute carried by the connection event is checked.
        // Unlike loading, there is no operation-result check here.
        if (hasSystemBeenConnected(event) && isBike(event) && !isContainerCompatibleWithBike(event)) {
            showPopUp(event);
        } else if (hasSystemBeenDisconnected(event) && isBike(event)) {
            closeDialogIfOpen();
        }
    }

    private void showPopUp(final AbstractConfigurationEvent event) {
        // The same attribute that failed the compatibility check supplies the text shown to the
        // user.
        final Attribute.Value failureReason = event.getAttribute(Attribute.Key.CONTAINER_COMPATIBLE_WITH_BIKE);
        showPopUpNonBlocking(failureReason != null ? failureReason.getInfo()
                : BUNDLE.getString("ContainerValidation.Error"), BUNDLE.getString("ContainerValidation.Error"),
                JOptionPane.WARNING_MESSAGE);
    }

    private boolean isBike(final HardwareConnectionChangedEvent event) {
        return event.getSystemType() == HardwareConnectionChangedEvent.HardwareSystem.BIKE_SYSTEM;
    }

    private boolean hasSystemBeenConnected(final HardwareConnectionChangedEvent event) {
        return event.getAction() == HardwareConnectionChangedEvent.HardwareConnectionStateChange.SYSTEM_CONNECTED
                || event.getAction() == HardwareConnectionChangedEvent.HardwareConnectionStateChange.SYSTEM_RECONNECTED;
    }

    private boolean hasSystemBeenDisconnected(final HardwareConnectionChangedEvent event) {
        return event.getAction() == HardwareConnectionChangedEvent.HardwareConnectionStateChange.SYSTEM_DISCONNECTED;
    }

    private boolean hasContainerBeenLoaded(final ContainerConfigurationChangedEvent event) {
        return event.getAction() == ContainerConfigurationChangedEvent.Action.LOADED;
    }

    private boolean hasContainerBeenUnloaded(final ContainerConfigurationChangedEvent event) {
        return event.getAction() == ContainerConfigurationChangedEvent.Action.UNLOADED;
    }

    private boolean wasOperationSuccessful(final AbstractConfigurationEvent event) {
        // A missing operation result counts as success.
        return event.getAttribute(Attribute.Key.OPERATION_RESULT) == null
                || event.getAttribute(Attribute.Key.OPERATION_RESULT) == Attribute.Value.OK;
    }

    private boolean isContainerCompatibleWithBike(final AbstractConfigurationEvent event) {
       // A missing compatibility attribute counts as incompatible.
       return event.getAttribute(Attribute.Key.CONTAINER_COMPATIBLE_WITH_BIKE) != null
                && event.getAttribute(Attribute.Key.CONTAINER_COMPATIBLE_WITH_BIKE) == Attribute.Value.OK;
    }
}
