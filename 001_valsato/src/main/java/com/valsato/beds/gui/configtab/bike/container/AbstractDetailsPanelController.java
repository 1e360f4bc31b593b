/*
 * Fills a details panel's version table and ABS version field from the loaded container. The
 * constructor reads the container configuration, its controller and that controller's common
 * interface once from the configuration manager, then registers the instance as a configuration
 * listener. fillBuiVersionTable reads the versions for the configured parameter id and groups the
 * rows by key prefix in a fixed order. When no versions come back, it shows a one-row placeholder
 * table instead. Display names come from the first eleven characters of each key, parsed into a
 * component type, and fillContainerDetails is left to subclasses.
 */
package com.valsato.beds.gui.configtab.bike.container;

import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.ContainerConfigurationChangesListener;
import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.flashcontainer.api.BoschContainerCommon;
import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.common.configuration.ComponentType;

import java.util.Map;

import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for updating details panel.
 */
public abstract class AbstractDetailsPanelController implements ContainerConfigurationChangesListener {

    /**
     * Shared by all subclasses; the four product-name constants below are resolved from this
     * bundle once, when the class loads.
     */
    protected static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractDetailsPanelController.class);
    protected static final String PRODUCTNAME_NYON_1GB_FRONTEND = BUNDLE.getString("ProductName.nyon1gbFrontend");
    protected static final String PRODUCTNAME_NYON_1GB_BACKEND = BUNDLE.getString("ProductName.nyon1gbBackend");
    protected static final String PRODUCTNAME_NYON_8GB_FRONTEND = BUNDLE.getString("ProductName.nyon8gbFrontend");
    protected static final String PRODUCTNAME_NYON_8GB_BACKEND = BUNDLE.getString("ProductName.nyon8gbBackend");

    /**
     * Number of leading key characters passed to ComponentType.parse, e.g. "COMP_BUI270" from
     * "COMP_BUI270_FRONTEND"; keys shorter than this get an empty display name.
     */
    private static final int ECU_COMPONENT_TYPE_NAME_LENGTH = 11;

    protected final DetailsPanel pnlDetails;
    protected final ContainerConfiguration containerConfig;
    protected final BoschContainerController cffController;
    protected final BoschContainerCommon cffInterface;
    protected final ConfigurationManager configurationManager;

    public AbstractDetailsPanelController(DetailsPanel detailsPanel, ConfigurationManager configManager) {
            pnlDetails = detailsPanel;
            this.configurationManager = configManager;

            // Captured once and stored in final fields, so every later call goes through these
            // same instances.
            containerConfig = configurationManager.getContainerConfiguration();
            cffController = containerConfig.getContainerController();
            cffInterface = cffController.getBoschContainerCommonInterface();

            // Registration comes last, after every field has been assigned.
            configManager.addListener(this);
        }

    /**
     * Shows a single "-" / "-" row under two unnamed columns. The widths and fixed sizing are set
     * again because giving a JTable a new model rebuilds its columns by default and discards
     * earlier column settings.
     */
    protected void resetHmiTable() {
        pnlDetails.getTblHmiVersions().setModel(new javax.swing.table.DefaultTableModel(
                new String[][]{
                    {"-", "-"}
                },
                new String[2]));
        pnlDetails.getTblHmiVersions().getColumnModel().getColumn(0).setPreferredWidth(80);
        pnlDetails.getTblHmiVersions().getColumnModel().getColumn(1).setPreferredWidth(20);
        pnlDetails.getTblHmiVersions().getColumnModel().getColumn(0).setResizable(false);
        pnlDetails.getTblHmiVersions().getColumnModel().getColumn(1).setResizable(false);

    }

    /**
     * updates Versions COMP_BUI21, 25, 27, 33, 35 in pnlDetails.tblHmiVersions
     */
    protected void fillBuiVersionTable() {
        // Keys are component names and values are versions. The parameter id is read again from
        // the configuration manager rather than from the cached containerConfig.
        Map<String, String> allBuiVersions = cffInterface.getAllBuiVersions(
                configurationManager.getContainerConfiguration().getConfiguredParId());
        if (allBuiVersions.isEmpty()) {
            resetHmiTable();
        } else {
            // Starts with zero rows and two columns; the groups below fill it in order.
            DefaultTableModel model = new DefaultTableModel(0, 2);
            // Add 21 and 25 in first lines
            allBuiVersions.entrySet().stream()
                    .filter(entry -> (entry.getKey().startsWith("COMP_BUI21") || entry.getKey().startsWith("COMP_BUI25")))
                    .forEachOrdered(entry -> {
                        // insertRow at index 0 puts each BUI21/BUI25 entry above the ones already
                        // inserted, so this group ends up reversed against map order: entries A
                        // then B give rows B, A. Later groups are all appended below it.
                        model.insertRow(0, new Object[]{
                            getBuiDisplayNameContainerDetails(entry.getKey()), entry.getValue()
                        });
                    });

            // Prefix matching is loose: "COMP_BUI27" also matches COMP_BUI270 and COMP_BUI275
            // keys. Keys that match none of the listed prefixes never get a row.
            allBuiVersions.entrySet().stream()
                    .filter(entry -> entry.getKey().startsWith("COMP_BUI27"))
                    .forEachOrdered(entry -> {
                        model.addRow(new Object[]{
                            getBuiDisplayNameContainerDetails(entry.getKey()), entry.getValue()
                        });
                    });

            allBuiVersions.entrySet().stream()
                    .filter(entry -> entry.getKey().startsWith("COMP_BUI33"))
                    .forEachOrdered(entry -> {
                        model.addRow(new Object[]{
                            getBuiDisplayNameContainerDetails(entry.getKey()), entry.getValue()
                        });
                    });

            allBuiVersions.entrySet().stream()
                    .filter(entry -> entry.getKey().startsWith("COMP_BUI35"))
                    .forEachOrdered(entry -> {
                        model.addRow(new Object[]{
                            getBuiDisplayNameContainerDetails(entry.getKey()), entry.getValue()
                        });
                    });

            // CUI1 rows are appended last, and only when the settings flag is on.
            if (isCobiFlashActivatedInSettings()) {
                allBuiVersions.entrySet().stream()
                        .filter(entry -> entry.getKey().startsWith("COMP_CUI1"))
                        .forEachOrdered(entry -> {
                            model.addRow(new Object[]{
                                getBuiDisplayNameContainerDetails(entry.getKey()), entry.getValue()
                            });
                        });
            }

            // Same widths and fixed sizing as resetHmiTable, reapplied for the new model.
            pnlDetails.getTblHmiVersions().setModel(model);
            pnlDetails.getTblHmiVersions().getColumnModel().getColumn(0).setPreferredWidth(80);
            pnlDetails.getTblHmiVersions().getColumnModel().getColumn(1).setPreferredWidth(20);
            pnlDetails.getTblHmiVersions().getColumnModel().getColumn(0).setResizable(false);
            pnlDetails.getTblHmiVersions().getColumnModel().getColumn(1).setResizable(false);
        }
    }

    /**
     * Returns "" for null, empty or too-short keys. For 270 and 275 the label depends on whether
     * the full key contains "FRONTEND", e.g. "COMP_BUI275_FRONTEND" gives the 8 GB frontend name.
     * Other types use the product name stored on the component type.
     */
    protected String getBuiDisplayNameContainerDetails(String componentName) {
        String name = "";
        if ((StringUtils.isNotEmpty(componentName)) && componentName.length() >= ECU_COMPONENT_TYPE_NAME_LENGTH) {
            ComponentType compType = ComponentType.parse(componentName.substring(0, ECU_COMPONENT_TYPE_NAME_LENGTH));
            switch (compType) {
                case COMP_BUI270:
                    name = componentName.contains("FRONTEND") ? PRODUCTNAME_NYON_1GB_FRONTEND : PRODUCTNAME_NYON_1GB_BACKEND;
                    break;
                case COMP_BUI275:
                    name = componentName.contains("FRONTEND") ? PRODUCTNAME_NYON_8GB_FRONTEND : PRODUCTNAME_NYON_8GB_BACKEND;
                    break;
                case COMP_BUI350:
                    name = "Nyon (BUI350)";
                    break;
                default:
                    name = compType.getProductName();
                    break;
            }
        }

        return name;
    }

    protected boolean isCobiFlashActivatedInSettings() {
        try {
            // Reads the boolean "cobi_flash_active" from the global settings.
            return SettingsProxy.getInstance().getGlobalSettings().getBoolean("cobi_flash_active");
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.warn("Flag for Cobi flash activation not found in settings {}", ex.getMessage());
            // A missing entry is treated as deactivated
            return false;
        }
    }

    /**
     * Subclass hook for filling the panel from the current container.
     */
    protected abstract void fillContainerDetails();

    /**
     * Updates ABS-version display.
     */
    protected void updateTxtAbsSwVersion() {
        // The ABS version shown is the software version the container reports for COMP_BBA100.
        pnlDetails.getTxtAbsSwVersion().setText(cffInterface.getSwVersion(ComponentType.COMP_BBA100));
    }
}
