package com.valsato.beds.service.configuration.popup;

import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.ebike.common.configuration.Constants;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class implements stuff to monitor component modes. If an ECU is in an operating mode that
 * shouldn't happen regularily (e.g. while an ECU is releasing its old firmware), a warning popup
 * will be displayed.
 * <p>
 */
public class EcuInFblPopUpHandler extends AbstractPopUpHandler {

    /**
     * Logger of this class.
     */
    private static final Logger LOGGER = LoggerFactory
            .getLogger(EcuInFblPopUpHandler.class);

    /**
     * Constructor. The interface will be registered as a listener on the message bus of the
     * application (configuration manager).
     *
     * @param configurationManager the message bus of this service software (configuration manager)
     * @see ConfigurationManager
     */
    public EcuInFblPopUpHandler(final ConfigurationManager configurationManager) {
        super(configurationManager);
    }

    @Override
    public void onHardwareConnectionChanged(final HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
        // Only ECU_CONNECTED events are handled. This handler never closes its popup itself.
        if (event.getAction() == HardwareConnectionChangedEvent.HardwareConnectionStateChange.ECU_CONNECTED) {
            onEcuConnect(event.getComponent(), event.getMode());
        }
    }

    private void onEcuConnect(final Constants.EcuType ecu, final Constants.EcuMode mode) {
        // Victor batteries are excluded even when they report FBL mode.
        if (!ecu.isVictorBattery() && mode == Constants.EcuMode.FBL) {
            showPopUp(ecu);
        }
    }

    private void showPopUp(final Constants.EcuType ecu) {
        try {
            // Blocking: the calling thread is held until the user closes the dialog. The message's
            // format placeholder takes the ECU's product name.
            showPopUpBlocking(
                    String.format(BUNDLE.getString("WarningPopUp.EcuInFbl.message"), ecu.getProductName()),
                    BUNDLE.getString("WarningPopUp.EcuInFbl.title"),
                    JOptionPane.INFORMATION_MESSAGE
            );
        } catch (InvocationTargetException | InterruptedException ex) {
            LOGGER.warn("Unwanted preceding during open warning popup", ex);
            // The interrupt flag is set again so callers further up can see it.
            Thread.currentThread().interrupt();
        }
    }

}
