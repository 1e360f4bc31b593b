package com.valsato.beds.service.configuration.popup;

import com.valsato.beds.service.configuration.Attribute;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class implements stuff to monitor the health (of a subset of the identification parameters)
 * of bike's ECUs while connecting a bike.
 *
 * If one of the next conditions apply:
 * <ul>
 * <li>component name is corrupt</li>
 * </ul>
 *
 * a warning popup will be displayed.
 *
 */
public class ImportantEcuIdentificationParameterMissingPopUpHandler extends AbstractPopUpHandler {

    /**
     * Logger of this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ImportantEcuIdentificationParameterMissingPopUpHandler.class);
    /**
     * Configuration manager of this service software (observed message bus).
     */
    private final ConfigurationManager configurationManager;

    /**
     * Constructor. The interface will be registered as a listener on the message bus of the
     * application (configuration manager).
     *
     * @param configurationManager the message bus of this service software (configuration manager)
     * @see ConfigurationManager
     */
    public ImportantEcuIdentificationParameterMissingPopUpHandler(final ConfigurationManager configurationManager) {
        super(configurationManager);
        // Kept to read the current bike identification whenever an event arrives.
        this.configurationManager = configurationManager;
    }

    @Override
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
        // Only a connected Victor DU triggers the check. The component type comes from the
        // configuration manager at that moment, not from the event.
        if (hasVictorDriveUnitBeenConnected(event) && isDriveUnitComponentTypeUnknown()) {
            showDriveUnitCorruptPopUp();
        } else if (hasDriveUnitBeenDisconnected(event)) {
            closeDialogIfOpen();
        }
    }

    private void showDriveUnitCorruptPopUp() {
        // This sets the component on a shared constant, so every later use of
        // BIKE_IDENTIFICATION_ERROR carries this product name.
        Attribute.Value.BIKE_IDENTIFICATION_ERROR.setComponent(ComponentType.COMP_BDU250.getProductName());
        showPopUpNonBlocking(
                BUNDLE.getString("DuComponentTypeCorrupt.message"),
                BUNDLE.getString("Bosch.diagnostic.tool"),
                JOptionPane.WARNING_MESSAGE
        );
    }

    private boolean isDriveUnitComponentTypeUnknown() {
        final ComponentType duComponentType = configurationManager.getBikeIdentification().getDuIdentification().getComponentType();
        // Both NONE and COMP_UNSPECIFIED count as an unknown drive unit type.
        return duComponentType == ComponentType.NONE || duComponentType == ComponentType.COMP_UNSPECIFIED;
    }

    private boolean hasVictorDriveUnitBeenConnected(final HardwareConnectionChangedEvent event) {
        return event.getAction() == HardwareConnectionChangedEvent.HardwareConnectionStateChange.ECU_CONNECTED
                && event.getComponent() == Constants.EcuType.VICTOR_DU;
    }

    private boolean hasDriveUnitBeenDisconnected(final HardwareConnectionChangedEvent event) {
        return event.getAction() == HardwareConnectionChangedEvent.HardwareConnectionStateChange.ECU_DISCONNECTED;
    }

}
