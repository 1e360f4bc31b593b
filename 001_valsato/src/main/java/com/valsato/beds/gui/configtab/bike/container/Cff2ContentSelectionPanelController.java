/*
 * Keeps the selection panel in step with container, bike-configuration and rights events. Each
 * public handler checks the loaded container type on the calling thread, then does its panel work
 * on the Swing event dispatch thread through EventQueue.invokeLater. The toggle button drives the
 * visibility of the details panel through the details controller, and disabling the button hides
 * the details and clears its selection. Combo box content, checksum handling and ABS validation
 * come from the base class.
 */
package com.valsato.beds.gui.configtab.bike.container;

import com.valsato.beds.gui.panels.configtabs.components.checksum.ChecksumInputPanel;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.Attribute;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.flashcontainer.impl.ContainerBikeDataSet;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;

import java.awt.EventQueue;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller of the panel showing Bas variant details of the selected parameter
 * id of cff2 or not loaded cff3.
 */
public class Cff2ContentSelectionPanelController extends AbstractContentSelectionPanelController {

    private static final Logger LOGGER = LoggerFactory.getLogger(Cff2ContentSelectionPanelController.class);

    private final Cff2ContentSelectionPanel pnlCff2Selection;
    private final Cff2DetailsPanelController cff2DetailsPanelController;

    /**
     * Creates the controller and registers its listeners on the panel.
     */
    public Cff2ContentSelectionPanelController(Cff2ContentSelectionPanel selectionPanel,
            Cff2DetailsPanelController detailsPanelController,
            ChecksumInputPanel absChecksumPanel,
            ConfigurationManager configManager,
            RightsManager rightsManager,
            CommunicationManager communicationManager) {

        // Listeners are attached only after both fields are set, so no callback can see a null
        // field.
        super(selectionPanel, absChecksumPanel, configManager, rightsManager, communicationManager);
        pnlCff2Selection = selectionPanel;
        cff2DetailsPanelController = detailsPanelController;

        addListenersToPanel();
    }

    private void addListenersToPanel() {
        // Reacts only to changes of the "enabled" property.
        pnlCff2Selection.getBtnShowDetails().addPropertyChangeListener("enabled", this::btnShowDetailsPropertyChange); //NOI18N
        pnlCff2Selection.getBtnShowDetails().addItemListener(this::btnShowDetailsItemStateChanged);
        pnlCff2Selection.getCmbAbs().addItemListener(this::onCmbAbsSelectedItemChanged);
    }

    private void btnShowDetailsPropertyChange(PropertyChangeEvent evt) {
        // On disabling, the details are hidden and the button is unselected. If it was selected,
        // that also fires an item event that hides the details a second time.
        if (Boolean.FALSE.equals(evt.getNewValue())) {
            cff2DetailsPanelController.setPnlVisible(false);
            pnlCff2Selection.getBtnShowDetails().setSelected(false);
        }
    }

    private void btnShowDetailsItemStateChanged(ItemEvent evt) {
        // SELECTED shows the details panel and DESELECTED hides it.
        cff2DetailsPanelController.setPnlVisible(evt.getStateChange() == ItemEvent.SELECTED);
    }

    /**
     * Initializes the ABS-ComboBox, unless a CFF3 container is loaded.
     */
    public void initEbikeAbsComboBoxCff2() {
        if (!cffController.isCff3Loaded()) {
            // The label and combo box are visible only at OEM user level.
            pnlCff2Selection.getLblAbs().setVisible(this.rightsManager.isUserInLevel(UserLevel.OEM));
            pnlCff2Selection.getCmbAbs().setVisible(this.rightsManager.isUserInLevel(UserLevel.OEM));
            updateEbikeAbsComboBox();
            // Validation runs after the combo box has been refilled, so it sees the current
            // content.
            validateChecksumInputPanel();
        }
    }

    private void onContainerLoaded() {
        // For a CFF2 container the button is enabled but unselected, so the details start hidden.
        if (this.cffController.isCff2Loaded()) {
            pnlCff2Selection.setVisible(true);
            pnlCff2Selection.getBtnShowDetails().setEnabled(true);
            pnlCff2Selection.getBtnShowDetails().setSelected(false);
        } else { // this case happens when a CFF3 is loaded
            pnlCff2Selection.setVisible(false);
            // Disabling the button triggers the "enabled" listener, which hides the details.
            pnlCff2Selection.getBtnShowDetails().setEnabled(false);
        }
    }

    private void onContainerUnloaded() {
        pnlCff2Selection.getBtnShowDetails().setEnabled(false);
        // Previous variant info is cleared before the combo box is refilled, so the refill no
        // longer shows it.
        cffController.getBas100Interface().clearPreviousBasVariantInfo();
        updateEbikeAbsComboBox();

        setPnlVisible(false);
    }

    private void onReadConfigurationFromFile(BikeConfigurationChangedEvent event) {
        // Only successful reads are used: checksum entries are cleared, then the ABS variant is
        // selected by the id in the configuration.
        if (event.getAttribute(Attribute.Key.OPERATION_RESULT) == Attribute.Value.OK) {
            clearChecksumInputEntriesAndUncheck();
            String absId = configurationManager.getConfigurationValue(ConfigurationKey.ABS_PARAMETER_ID);
            setAbsVarWithId(absId);
        }
    }

    private void onReadConfigurationFromBike() {
        // The combo box is refreshed only when a DU is connected and the container has a parameter
        // set for its application id.
        if (configurationManager.getBikeIdentification().isDuConnected()) {
            ContainerBikeDataSet parameterSet = configurationManager.getContainerConfiguration().getParameterSet(configurationManager.getBikeIdentification().getApplicationId());

            if (parameterSet != null) {
                updateEbikeAbsComboBox();
            }
        }
    }

    @Override
    void setAbsTextFieldVisible(boolean visible) {
        // The ABS text field lives on the details panel, so the call is passed on to its
        // controller.
        this.cff2DetailsPanelController.setAbsTextFieldVisible(visible);
    }

    /**
     * This method is called if the bike configuration has been read from the
     * bike or from a file.
     *
     * @param event the BikeConfigurationChangedEvent
     */
    public void onBikeConfigurationChanged(BikeConfigurationChangedEvent event) {
        LOGGER.debug("BikeConfigurationChangedEvent received: '{}'", event);
        // Checked before queuing, so events that arrive while no CFF2 container is loaded are
        // dropped.
        if (cffController.isCff2Loaded()) {
            LOGGER.debug("Process BikeConfigurationChangedEvent: '{}'", event);
            // Work is queued to the event dispatch thread because it updates Swing components.
            EventQueue.invokeLater(() -> {
                switch (event.getAction()) {
                    case READ_FROM_BIKE:
                        onReadConfigurationFromBike();
                        break;
                    case READ_FROM_FILE:
                        onReadConfigurationFromFile(event);
                        break;
                    default:
                        // nothing to do
                }
            });
        }
    }

    /**
     * This method is called when a container has been loaded or unloaded.
     *
     * @param event the {@link ContainerConfigurationChangedEvent}
     */
    public void onContainerConfigurationChanged(ContainerConfigurationChangedEvent event) {
        LOGGER.debug("ContainerConfigurationChangedEvent received: '{}'", event);
        EventQueue.invokeLater(() -> {
            switch (event.getAction()) {
                case LOADED:
                    onContainerLoaded();
                    break;
                case UNLOADED:
                    onContainerUnloaded();
                    break;
                default:
                    // nothing to do
            }
            // Runs after the switch for every action, including ones with no case.
            validateAbs(event);
        });
    }

    /**
     * Handle a rights changed event
     *
     * @param event the event
     */
    public void onRightsChanged(RightsChangedEvent event) {
        LOGGER.debug("Received rights changed event '{}'", event);

        // Checked on the calling thread; events that arrive while a CFF3 container is loaded are
        // dropped.
        if (!cffController.isCff3Loaded()) {
            EventQueue.invokeLater(() -> {
                LOGGER.debug("Process rights change event now from EDT");
                    // Only OEM-level events matter: OEM_ADMIN enables the variant combo box,
                    // OEM_WORKER disables it, and other modes leave it unchanged.
                    if (event.getUserLevel() == UserLevel.OEM) {
                        Mode mode = event.getMode();
                        switch (mode) {
                            case OEM_ADMIN:
                                cmbBasVariantEnableRequest(true);
                                break;
                            case OEM_WORKER:
                                cmbBasVariantEnableRequest(false);
                                break;
                            default:
                                // nothing to do
                        }
                    }
            });
        }
    }
}
