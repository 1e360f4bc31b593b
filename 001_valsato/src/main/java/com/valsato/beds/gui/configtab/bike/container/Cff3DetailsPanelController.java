/*
 * Keeps the read-only details panel in step with the container and bike configuration. Listener
 * callbacks put their work on the Swing event thread, sort events by action or trigger, and end in
 * updateDetails. updateDetails shows dashes when no container is configured; otherwise it fills
 * the fields from the configured parameter set and the inherited CFF helpers. When a container is
 * unloaded, every field is first blanked and then the same update runs.
 */
package com.valsato.beds.gui.configtab.bike.container;

import com.valsato.beds.service.configuration.Attribute;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.BikeConfigurationChangesListener;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.flashcontainer.impl.ContainerBikeDataSet;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;

import java.awt.EventQueue;
import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cff3DetailsPanelController extends AbstractDetailsPanelController
        implements BikeConfigurationChangesListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(Cff3DetailsPanelController.class);

    /**
     * Same object as the panel handed to the superclass, kept with its concrete type so its
     * package-private getters can be reached.
     */
    private final Cff3DetailsPanel pnlCff3Details;

    public Cff3DetailsPanelController(final Cff3DetailsPanel detailsPanel,
            final ConfigurationManager configManager) {
        super(detailsPanel, configManager);
        pnlCff3Details = detailsPanel;
    }

    void setPnlVisible(boolean visible) {
        pnlCff3Details.setVisible(visible);
    }

    /**
     * Hides or shows the ABS caption and field together, so the row never shows a caption without
     * its value or a value without its caption.
     */
    void setAbsTextFieldVisible(boolean visible) {
        pnlCff3Details.getLblAbsSwVersion().setVisible(visible);
        pnlCff3Details.getTxtAbsSwVersion().setVisible(visible);
    }

    /**
     * Fields are blanked before updateDetails because fillContainerDetails leaves them untouched
     * when it finds no parameter set; without this step they would keep the values of the unloaded
     * container.
     */
    private synchronized void clearContainerInfo() {
        pnlCff3Details.getTxtApplId().setText("");
        pnlCff3Details.getTxtYear().setText("");
        pnlCff3Details.getTxtManufacturer().setText("");
        pnlCff3Details.getTxtBatterySwVersion().setText("");
        pnlCff3Details.getTxtDuSwVersion().setText("");
        pnlCff3Details.getTxtAbsSwVersion().setText("");
        pnlCff3Details.getTxtApplParaVersion().setText("");
        pnlCff3Details.getTxtToolVersion().setText("");
        resetHmiTable();

        updateDetails();
    }

    private void updateDetails() {
        // When no container is configured, each field shows a dash rather than staying empty, and
        // the BAS100 variant information held through the controller is cleared as well.
        if (!configurationManager.getContainerConfiguration().isConfigured()) {
            pnlCff3Details.getTxtApplId().setText("-");
            pnlCff3Details.getTxtYear().setText("-");
            pnlCff3Details.getTxtManufacturer().setText("-");
            pnlCff3Details.getTxtBatterySwVersion().setText("-");
            pnlCff3Details.getTxtDuSwVersion().setText("-");
            pnlCff3Details.getTxtAbsSwVersion().setText("-");
            pnlCff3Details.getTxtApplParaVersion().setText("-");
            pnlCff3Details.getTxtToolVersion().setText("-");
            resetHmiTable();

            //Clear BAS100 interface
            cffController.getBas100Interface().clearPreviousBasVariantInfo();

        } else {
            fillCff3GuiElements();
        }
    }

    private void fillCff3GuiElements() {
        fillBuiVersionTable();
        updateTxtAbsSwVersion();
        fillContainerDetails();

    }

    @Override
    protected void fillContainerDetails() {
        ContainerBikeDataSet cbds = containerConfig.getConfiguredParameterSet();
        if (cbds != null) {
            pnlCff3Details.getTxtManufacturer().setText(cbds.getManufacturer());
            pnlCff3Details.getTxtApplId().setText(configurationManager.getContainerConfiguration().getConfiguredParId());
            pnlCff3Details.getTxtYear().setText(cbds.getModelYear());
            pnlCff3Details.getTxtApplParaVersion()
                    .setText(cffInterface.getParameterVersion(configurationManager.getContainerConfiguration()
                            .getConfiguredParId()));
            pnlCff3Details.getTxtToolVersion().setText(cffInterface.getRequiredVciVersion());
            pnlCff3Details.getTxtBatterySwVersion().setText(cffInterface.getBatSwVersionNotConnected());
            pnlCff3Details.getTxtDuSwVersion()
                    .setText(cffInterface.getSwVersionConnectedDu(ComponentType.NONE,
                            Constants.SystemType.NONE,
                            configurationManager.getContainerConfiguration().getConfiguredParId()));
        }
    }

    private void onContainerLoaded(ContainerConfigurationChangedEvent event) {
        // Acts only on a successful load while a CFF3 container is active, and the event's new
        // value must then be a File or the cast fails. A file name ending in .cff3
        // (case-sensitive) hides the panel, but the fields are updated either way.
        if (cffController.isCff3Loaded()
                && event.getAttribute(Attribute.Key.OPERATION_RESULT) == Attribute.Value.OK) {
            String fileName = ((File) event.getNewValue()).getName();
            if (StringUtils.endsWith(fileName, ".cff3")) {
                pnlCff3Details.setVisible(false);
            }
            updateDetails();
        }
    }

    private void onContainerChanged(ContainerConfigurationChangedEvent event) {
        switch (event.getTrigger()) {
            // Only product line, bike type and bike model changes affect what this panel shows;
            // every other trigger is ignored.
            case PRODUCT_LINE, BIKE_TYPE, BIKE_MODEL -> updateDetails();
            default -> {
            }
        }
    }

    public void onBikeConfigurationChanged(BikeConfigurationChangedEvent event) {
        LOGGER.debug("BikeConfigurationChangedEvent received: '{}'", event);
        if (cffController.isCff3Loaded()
                && event.getAction() == BikeConfigurationChangedEvent.Action.READ_FROM_BIKE) {
            // Runs only for data read from the bike while a CFF3 container is loaded. The update
            // is queued on the event dispatch thread because it changes Swing components.
            EventQueue.invokeLater(this::updateDetails);
        }
    }

    public void onContainerConfigurationChanged(final ContainerConfigurationChangedEvent event) {
        LOGGER.debug("ContainerConfigurationChangedEvent received: '{}'", event);
        // All handling, including the switch on the action, runs later on the event dispatch
        // thread. Events are therefore handled in the order they were posted, and Swing is always
        // touched from that thread.
        EventQueue.invokeLater(() -> {
            LOGGER.debug("Process ContainerConfigurationChangedEvent: '{}'", event);
            switch (event.getAction()) {
                case CHANGED -> onContainerChanged(event);
                case LOADED -> onContainerLoaded(event);
                case UNLOADED -> clearContainerInfo();
                default -> {
                }
            }
        });
    }
}
