/*
 * Shows an information popup when a bike system connects or reconnects, telling the user whether
 * the drive unit's eBike lock is active or available. The controller registers itself with the
 * ConfigurationManager on construction, and each matching connection event for the bike system
 * calls onBikeSystemConnected. That method checks that the drive unit supports the disabler, that
 * the popup is not switched off in the global settings, and that the system is not charging. It
 * then reads the lock state and the disabler enable flag from the drive unit and chooses which
 * message, if any, to show.
 */
package com.valsato.beds.gui.ebikedisabler;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.ecu.api.Hmi;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.DuIdentification;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EbikeDisablerPopupController implements HardwareConnectionChangesListener {

    /**
     * A generation-3 drive unit qualifies only with software strictly newer than this version.
     */
    private static final Version MIN_DU_SW_VER_GEN3 = new Version(new Integer[]{1, 1, 0, 0});
    /**
     * Global settings key; the popup is suppressed only when its value equals "true", ignoring
     * case.
     */
    private final static String LOCK_SERVICE_FEEDBACK_DISABLED = "lockServicePopupDisabled";
    private final BikeIdentification bikeIdent;
    private static final Logger LOGGER = LoggerFactory.getLogger(EbikeDisablerPopupController.class);
    public static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private final String dlgTitle = BUNDLE.getString("Bosch.diagnostic.tool");
    private final String dlgMessage = BUNDLE.getString("EbikeDisabler.ebikeLocked.dialog.message");
    private final String dlgUnlockedMessage = BUNDLE.getString("EbikeDisabler.ebikeUnlocked.dialog.message");
    private final CommunicationManager comManager;

    public EbikeDisablerPopupController(BikeIdentification bikeIdent, CommunicationManager comManager, ConfigurationManager configurationManager) {
        this.bikeIdent = bikeIdent;
        this.comManager = comManager;
        // Subscribes this instance to hardware connection events; nothing else in this class
        // registers it.
        configurationManager.addListener(this);
    }

    public boolean isDuDisablerCandidate() {
        DuIdentification duIdent = this.bikeIdent.getDuIdentification();
        if (duIdent.getComponentType().isBDU4xx()) {
            return true;
        } else if (duIdent.getComponentType().isBDU3xx()) {
            try {
                Version duSw = Version.parse(duIdent.getSwVersion());
                return duSw != null && MIN_DU_SW_VER_GEN3.compareTo(duSw) < 0;
            } catch (IOException ex) {
                LOGGER.warn("DU sw version {} could not be parsed", duIdent.getSwVersion(), ex);
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Checks the global settings for the lock service popup switch.
     * @return true if Property "lockServicePopupDisabled" is true
     */
    boolean isLockServicePopupDisabled(){
        try {
            String lockServiceProperty = SettingsProxy.getInstance().getGlobalSettings().getProperty(LOCK_SERVICE_FEEDBACK_DISABLED);
            // The comparison is null-safe: a missing property yields false, so the popup stays
            // enabled, while "TRUE" or "True" disable it.
            return StringUtils.equalsIgnoreCase(lockServiceProperty, Boolean.TRUE.toString());
        } catch (ConfigurationNotFoundException e) {
            LOGGER.error("Configuration File didn't find, LOCK Service Feedback fallback as enabled: " , e);
            return false;
        }
    }

    private void onBikeSystemConnected() {
        if (isDuDisablerCandidate() && !isLockServicePopupDisabled()) {
            // No popup is shown while the system is charging.
            if(comManager.getHmiCom().readSystemChargeState().equals(Hmi.SystemChargingState.NOT_CHARGING)) {
                // Both values are read before deciding. The locked message wins, and the unlocked
                // message appears only when the bike is not locked but the disabler function is
                // enabled. Each response counts only if it is positive and its text parses as
                // true.
                ComplexResponse cr = comManager.getDuCom().readDisablerStatusLocked();
                ComplexResponse lockServiceEnabled = comManager.getDuCom().readDisablerFunctionEnable();
                if (cr.isPositive() && Boolean.parseBoolean(cr.toString())) {
                    TestableJOptionPane.showMessageDialog(dlgMessage, dlgTitle, JOptionPane.INFORMATION_MESSAGE);
                } else if (lockServiceEnabled.isPositive() && Boolean.parseBoolean(lockServiceEnabled.toString())) {
                    TestableJOptionPane.showMessageDialog(dlgUnlockedMessage, dlgTitle, JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
    }

    @Override
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
        switch (event.getAction()) {
            // SYSTEM_CONNECTED falls through to SYSTEM_RECONNECTED so both actions share the
            // bike-system check. Control then falls into the empty default, and other actions or
            // system types are ignored apart from the debug log.
            case SYSTEM_CONNECTED:
            case SYSTEM_RECONNECTED:
                if (event.getSystemType() == HardwareConnectionChangedEvent.HardwareSystem.BIKE_SYSTEM) {
                    onBikeSystemConnected();
                }
            default:
        }
    }

}
