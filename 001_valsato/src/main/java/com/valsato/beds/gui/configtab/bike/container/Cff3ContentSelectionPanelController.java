/*
 * Keeps a panel of four cascading combo boxes (product line, bike type, bike model, ABS variant)
 * in step with a loaded CFF3 container and the ConfigurationManager. The product line, bike type
 * and model lists are built from the container's bike data sets, each level filtered by the
 * choices above it. A user's choice goes to the manager through an item listener, and the
 * manager's CHANGED event comes back to rebuild the lower levels. Configuration, hardware and
 * rights events arrive on the public callbacks and are handled later on the Swing event thread
 * through EventQueue.invokeLater. Validation attributes carried on events set whether each combo
 * box is shown as valid.
 */
package com.valsato.beds.gui.configtab.bike.container;

import com.valsato.beds.gui.panels.configtabs.components.checksum.ChecksumInputPanel;
import com.valsato.beds.gui.utilities.BikeModelCellRenderer;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.Attribute;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.AbstractConfigurationEvent;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.beds.service.flashcontainer.impl.ContainerBikeDataSet;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.ebike.common.configuration.BikeType;
import com.valsato.ebike.common.configuration.ProductLine;

import java.awt.EventQueue;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the hardware connection listener; the other public on-methods take configuration and
 * rights events.
 */
public class Cff3ContentSelectionPanelController extends AbstractContentSelectionPanelController implements HardwareConnectionChangesListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(Cff3ContentSelectionPanelController.class);
    /**
     * The same panel that is handed to the superclass, kept with its concrete type so the
     * CFF3-specific getters can be reached.
     */
    private final Cff3ContentSelectionPanel pnlCff3Selection;
    /**
     * Its panel is shown or hidden by the show-details toggle button and also holds the ABS text
     * field.
     */
    private final Cff3DetailsPanelController cff3DetailsPanelController;

    // kept as one instance so that removing the listener matches the added one
    private final ItemListener absChangeListener = this::onCmbAbsSelectedItemChanged;

    /**
     * Acts only on SELECTED, because Swing also fires DESELECTED for the previous item; that event
     * must not reach the manager's setter.
     */
    private final ItemListener productLineChangeListener = e -> {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            configurationManager.setProductLine(getSelectedProductLine());
        }
    };

    /**
     * Converts the selected display name back into a BikeType before storing it in the
     * configuration.
     */
    private final ItemListener bikeTypeChangeListener = e -> {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            configurationManager.setBikeType(getSelectedBikeType());
        }
    };

    /**
     * Model names are plain strings, so the selected item is passed to the manager unchanged.
     */
    private final ItemListener bikeModelChangeListener = e -> {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            configurationManager.setBikeModel(getSelectedBikeModel());
        }
    };

    public Cff3ContentSelectionPanelController(Cff3ContentSelectionPanel selectionPanel, Cff3DetailsPanelController detailsPanelController,
                                                       ChecksumInputPanel absChecksumPanel, ConfigurationManager configManager, RightsManager rightManager,
                                                       CommunicationManager comManager) {
        super(selectionPanel, absChecksumPanel, configManager, rightManager, comManager);
        this.pnlCff3Selection = selectionPanel;

        addListenersToPanel();
        this.cff3DetailsPanelController = detailsPanelController;
    }

    /**
     * Button listeners are added only here, while the combo listeners are also detached and
     * reattached around each rebuild.
     */
    private void addListenersToPanel() {
        // Watches the "enabled" property so that disabling the button also closes the details
        // panel.
        pnlCff3Selection.getBtnShowDetails().addPropertyChangeListener("enabled", this::btnShowDetailsPropertyChange);
        pnlCff3Selection.getBtnShowDetails().addItemListener(this::btnShowDetailsItemStateChanged);
        addComboBoxListeners();
    }

    private void addComboBoxListeners() {
        pnlCff3Selection.getCmbAbs().addItemListener(absChangeListener);
        pnlCff3Selection.getCmbProductLine().addItemListener(productLineChangeListener);
        pnlCff3Selection.getCmbBikeType().addItemListener(bikeTypeChangeListener);
        pnlCff3Selection.getCmbModel().addItemListener(bikeModelChangeListener);
    }

    /**
     * Must remove the very instances added in addComboBoxListeners, or the listeners would stay
     * attached during a rebuild.
     */
    private void removeComboBoxListeners() {
        pnlCff3Selection.getCmbAbs().removeItemListener(absChangeListener);
        pnlCff3Selection.getCmbProductLine().removeItemListener(productLineChangeListener);
        pnlCff3Selection.getCmbBikeType().removeItemListener(bikeTypeChangeListener);
        pnlCff3Selection.getCmbModel().removeItemListener(bikeModelChangeListener);
    }

    /**
     * Selects the entry whose display name matches; if the container offers no such product line,
     * the selection is cleared and the configuration's product line is set to null. For example,
     * with items [A, B] and a configured C, nothing is shown and null is stored.
     */
    private void selectProductLine(ProductLine productLine) {
        if (setComboBoxItem(pnlCff3Selection.getCmbProductLine(), productLine.getDisplayNameWithGenCompType()) == null) {
            configurationManager.setProductLine(null);
        }
    }

    /**
     * Reverse of the mapping used in selectProductLine: display name with component type back to
     * ProductLine.
     */
    private ProductLine getSelectedProductLine() {
        return ProductLine.fromDisplayNameWithCompType((String) pnlCff3Selection.getCmbProductLine().getSelectedItem());
    }

    /**
     * Shows the panel and enables the toggle only for a CFF3 container; any other container hides
     * the panel.
     */
    private void onContainerLoaded(ContainerConfigurationChangedEvent event) {
        if (cffController.isCff3Loaded()) {
            pnlCff3Selection.setVisible(true);
            pnlCff3Selection.getBtnShowDetails().setEnabled(true);
            // Starts with the toggle unselected, so the details panel begins hidden.
            pnlCff3Selection.getBtnShowDetails().setSelected(false);

            // The lists are rebuilt and compatibility applied only when the load reports OK; after
            // a failed load the old combo contents stay.
            if (event.getAttribute(Attribute.Key.OPERATION_RESULT) == Attribute.Value.OK) {
                updateContentFromConfiguration();
                setContainerCompatibility(event);
            }
        } else {
            pnlCff3Selection.setVisible(false);
            pnlCff3Selection.getBtnShowDetails().setEnabled(false);
        }
    }

    /**
     * Disabling the button first lets the "enabled" listener hide the details; the combos are then
     * emptied before the compatibility and validation state is applied.
     */
    private void onContainerUnloaded(ContainerConfigurationChangedEvent event) {
        pnlCff3Selection.getBtnShowDetails().setEnabled(false);
        clearCff3Selections();
        setContainerCompatibility(event);
        setPnlVisible(false);
    }

    /**
     * If the event has no compatibility attribute, the enabled states are left as they are, but
     * validation still runs.
     */
    private void setContainerCompatibility(AbstractConfigurationEvent event) {
        Attribute.Value containerValidationResult = event.getAttribute(Attribute.Key.CONTAINER_COMPATIBLE_WITH_BIKE);
        if (containerValidationResult != null) {
           boolean containerCompatibleWithBike = containerValidationResult == Attribute.Value.OK;
           setProductLineState(containerCompatibleWithBike);
           setBikeTypeState(containerCompatibleWithBike);
           setBikeModelState(containerCompatibleWithBike);

           setAbsVariantState(containerCompatibleWithBike);
        }
        validateContainerConfiguration(event);
    }

    /**
     * A combo box is enabled only when the container fits the bike and the user is an OEM admin;
     * the same rule is used for all four.
     */
    private void setProductLineState(boolean enabled) {
        if (pnlCff3Selection.getCmbProductLine() != null) {
            pnlCff3Selection.getCmbProductLine().setEnabled(enabled && rightsManager.isOemAdmin());
        }
    }

    private void setBikeTypeState(boolean enabled) {
        if (pnlCff3Selection.getCmbBikeType() != null) {
            pnlCff3Selection.getCmbBikeType().setEnabled(enabled && rightsManager.isOemAdmin());
        }
    }

    private void setBikeModelState(boolean enabled) {
        if (pnlCff3Selection.getCmbModel() != null) {
            pnlCff3Selection.getCmbModel().setEnabled(enabled && rightsManager.isOemAdmin());
        }
    }

    private void setAbsVariantState(boolean enabled) {
        if (pnlCff3Selection.getCmbAbs() != null) {
            pnlCff3Selection.getCmbAbs().setEnabled(enabled && rightsManager.isOemAdmin());
        }
    }

    /**
     * Listeners are detached while the lists are rebuilt, because setSelectedItem fires item
     * events that would otherwise call the manager's setters with each preselected value.
     */
    private void updateContentFromConfiguration() {
        removeComboBoxListeners();
        updateVisibleProductLines();
        addComboBoxListeners();
    }

    /**
     * A LinkedHashSet removes repeated product lines and keeps container order. For example, data
     * sets (P1,T1), (P1,T2), (P2,T1) give items [P1, P2]. After the list is filled, the stored
     * product line is preselected and the cascade moves on to bike types.
     */
    private synchronized void updateVisibleProductLines() {
        if (cffController.isCff3Loaded()) {
            Set<String> productLines = new LinkedHashSet<>();
            List<ContainerBikeDataSet> dataSets = containerConfig.getContainerBikeDataSet();
            dataSets.forEach(dataSet -> productLines.add(dataSet.getProductLine().getDisplayNameWithGenCompType()));
            LOGGER.debug("Read in product lines from container: '{}'", productLines);
            pnlCff3Selection.getCmbProductLine().setModel(new DefaultComboBoxModel<>(productLines.toArray(new String[0])));

            ProductLine selectedProductLine = configurationManager.getContainerConfiguration().getProductLine();
            LOGGER.debug("Preselected product line is: '{}'", selectedProductLine);
            selectProductLine(selectedProductLine);
            updateVisibleBikeTypes();
        }
    }

    /**
     * Only data sets whose product line matches the container configuration's product line give
     * bike types. With the sets above and P1 chosen, the items are [T1, T2], duplicates dropped.
     */
    private void updateVisibleBikeTypes() {
        if (cffController.isCff3Loaded()) {
            ProductLine selectedProdLine = containerConfig.getProductLine();
            Set<String> bikeTypes = new LinkedHashSet<>();
            List<ContainerBikeDataSet> duParameterReplies = containerConfig.getContainerBikeDataSet();
            duParameterReplies.stream().filter(dataSet -> selectedProdLine == dataSet.getProductLine())
                    .forEachOrdered(dataSet -> bikeTypes.add(dataSet.getBikeType().getDisplayName()));
            LOGGER.debug("Read in bike types from container: '{}'", bikeTypes);
            pnlCff3Selection.getCmbBikeType().setModel(new DefaultComboBoxModel<>(bikeTypes.toArray(new String[0])));

            // The preselection reads from the manager's container configuration, while the filter
            // above reads containerConfig.
            BikeType selectedBikeType = configurationManager.getContainerConfiguration().getBikeType();
            LOGGER.debug("Preselected bike type is: '{}'", selectedBikeType);
            selectBikeType(selectedBikeType);
            updateVisibleModels();
        }
    }

    private void selectBikeType(BikeType bikeType) {
        if (setComboBoxItem(pnlCff3Selection.getCmbBikeType(), bikeType.getDisplayName()) == null) {
            configurationManager.setBikeType(null);
        }
    }

    private BikeType getSelectedBikeType() {
        return BikeType.fromDisplayName((String) pnlCff3Selection.getCmbBikeType().getSelectedItem());
    }

    /**
     * The guard checks that some container is loaded instead of checking for CFF3, unlike the
     * other update methods.
     */
    private void updateVisibleModels() {
        if (cffController.getContainerType() == BoschContainerController.ContainerType.NONE) {
            return;
        }

        ProductLine productLine = containerConfig.getProductLine();
        BikeType bikeType = containerConfig.getBikeType();
        Set<String> bikeModels = new LinkedHashSet<>();
        List<ContainerBikeDataSet> duParameterReplies = containerConfig.getContainerBikeDataSet();
        // Models must match both the product line and the bike type. For example, (P1,T1,"X"),
        // (P1,T2,"Y"), (P1,T1,"X") with P1/T1 selected give ["X"].
        duParameterReplies.stream().filter(dataSet -> productLine == dataSet.getProductLine() && bikeType == dataSet.getBikeType())
                .forEachOrdered(dataSet -> bikeModels.add(dataSet.getBikeModel()));
        LOGGER.debug("Read in bike models from container: '{}'", bikeModels);
        pnlCff3Selection.getCmbModel().setModel(new DefaultComboBoxModel<>(bikeModels.toArray(new String[0])));
        // The renderer is set again after every model swap.
        pnlCff3Selection.getCmbModel().setRenderer(new BikeModelCellRenderer());

        String selectedBikeModel = configurationManager.getContainerConfiguration().getBikeModel();
        LOGGER.debug("Preselected bike model is: '{}'", selectedBikeModel);
        selectBikeModel(selectedBikeModel);
        // The last step of the cascade; the ABS combo is refreshed from the chosen model.
        updateEbikeAbsComboBox();
    }

    /**
     * A model missing from the rebuilt list clears both the combo and the configured model.
     */
    private synchronized void selectBikeModel(String bikeModel) {
        if (setComboBoxItem(pnlCff3Selection.getCmbModel(), bikeModel) == null) {
            configurationManager.setBikeModel(null);
        }
    }

    private String getSelectedBikeModel() {
        return (String) pnlCff3Selection.getCmbModel().getSelectedItem();
    }

    /**
     * A linear search using equals, so the target must be of the same type as the items (display
     * strings here). The item is selected only if it is present; otherwise the selection is
     * cleared and null is returned, which is also the result for an empty combo.
     */
    private Object setComboBoxItem(JComboBox cmb, Object item) {
        int count = cmb.getItemCount();
        for (int n = 0; n < count; n++) {
            if (cmb.getItemAt(n).equals(item)) {
                cmb.setSelectedItem(item);
                return item;
            }
        }
        cmb.setSelectedItem(null);
        return null;

    }

    /**
     * Unlike the set…State methods, this uses only the given flag and ignores container
     * compatibility; the ABS combo goes through the superclass request.
     */
    private synchronized void setComboBoxesEnabled(boolean enabled) {
        pnlCff3Selection.getCmbProductLine().setEnabled(enabled);
        pnlCff3Selection.getCmbBikeType().setEnabled(enabled);
        pnlCff3Selection.getCmbModel().setEnabled(enabled);
        cmbBasVariantEnableRequest(enabled);
    }

    /**
     * The bike type list is rebuilt first, which also rebuilds the models and ABS list. The
     * borders for all three levels are updated, and the new product line is then reselected so the
     * combo shows the event's value.
     */
    private void onProductLineChanged(ContainerConfigurationChangedEvent event) {
        updateVisibleBikeTypes();
        validateProductLine(event);
        validateBikeType(event);
        validateBikeModel(event);
        selectProductLine((ProductLine) event.getNewValue());
    }

    /**
     * The same order as for product line, one level lower: rebuild models, validate, then show the
     * new value.
     */
    private void onBikeTypeChanged(ContainerConfigurationChangedEvent event) {
        updateVisibleModels();
        validateBikeType(event);
        validateBikeModel(event);
        selectBikeType((BikeType) event.getNewValue());
    }

    private void onBikeModelChanged(ContainerConfigurationChangedEvent event) {
        updateEbikeAbsComboBox();
        validateBikeModel(event);
        selectBikeModel((String) event.getNewValue());
    }

    /**
     * The new value of an ABS change is treated as a parameter id string.
     */
    private void onAbsParameterIdChanged(ContainerConfigurationChangedEvent event) {
        setAbsVarWithId((String) event.getNewValue());
    }

    /**
     * Triggers other than these four are ignored, and nothing happens unless a CFF3 container is
     * loaded.
     */
    private void onContainerChanged(ContainerConfigurationChangedEvent event) {
        if (cffController.isCff3Loaded()) {
            switch (event.getTrigger()) {
                case PRODUCT_LINE:
                    onProductLineChanged(event);
                    break;
                case BIKE_TYPE:
                    onBikeTypeChanged(event);
                    break;
                case BIKE_MODEL:
                    onBikeModelChanged(event);
                    break;
                case ABS_PAR_ID:
                    onAbsParameterIdChanged(event);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The details panel is visible exactly while the toggle is selected.
     */
    private void btnShowDetailsItemStateChanged(ItemEvent evt) {
        cff3DetailsPanelController.setPnlVisible((evt.getStateChange() == ItemEvent.SELECTED));
    }

    /**
     * Only a change to disabled matters; enabling leaves the toggle and the details panel as they
     * are.
     */
    private void btnShowDetailsPropertyChange(PropertyChangeEvent evt) {
        if (Boolean.FALSE.equals(evt.getNewValue())) {
            cff3DetailsPanelController.setPnlVisible(false);
            pnlCff3Selection.getBtnShowDetails().setSelected(false);
        }
    }

    /**
     * Empties all four combo boxes; only the product line combo is checked for null.
     */
    private synchronized void clearCff3Selections() {
        if (pnlCff3Selection.getCmbProductLine() != null) {
            pnlCff3Selection.getCmbProductLine().removeAllItems();
            pnlCff3Selection.getCmbBikeType().removeAllItems();
            pnlCff3Selection.getCmbModel().removeAllItems();
            pnlCff3Selection.getCmbAbs().removeAllItems();
        }
    }

    /**
     * The lists are refreshed only when the container has no product line yet, a drive unit is
     * connected and the user is an OEM admin. Validation runs in every case.
     */
    private void onBikeConnect(HardwareConnectionChangedEvent event) {
        if ((containerConfig.getProductLine() == ProductLine.NONE) && configurationManager.getBikeIdentification().isDuConnected() && rightsManager.isOemAdmin()) {
            updateContentFromConfiguration();
        }
        validateContainerConfiguration(event);
    }

    private void setProductLineBorder(boolean valid) {
        setComboBoxValid(pnlCff3Selection.getCmbProductLine(), valid);
    }

    private void setBikeTypeBorder(boolean valid) {
        setComboBoxValid(pnlCff3Selection.getCmbBikeType(), valid);
    }

    private void setBikeModelBorder(boolean valid) {
        setComboBoxValid(pnlCff3Selection.getCmbModel(), valid);
    }

    /**
     * Marks the three combos valid again after the bike goes away, but only while a container is
     * loaded.
     */
    private void onBikeDisconnect() {
        if (configurationManager.isContainerLoaded()) {
            setProductLineBorder(true);
            setBikeTypeBorder(true);
            setBikeModelBorder(true);
        }
    }

    /**
     * If the attribute is missing, the border stays as it is; OK means valid and any other value
     * means invalid. The next two methods follow the same rule.
     */
    private void validateProductLine(AbstractConfigurationEvent event) {
        Attribute.Value productLineValid = event.getAttribute(Attribute.Key.PRODUCT_LINE_VALID);
        if (productLineValid != null) {
            setProductLineBorder(productLineValid == Attribute.Value.OK);
        }
    }

    private void validateBikeType(AbstractConfigurationEvent event) {
        Attribute.Value bikeTypeValid = event.getAttribute(Attribute.Key.BIKE_TYPE_VALID);
        if (bikeTypeValid != null) {
            setBikeTypeBorder(bikeTypeValid == Attribute.Value.OK);
        }
    }

    private void validateBikeModel(AbstractConfigurationEvent event) {
        Attribute.Value bikeModelValid = event.getAttribute(Attribute.Key.BIKE_MODEL_VALID);
        if (bikeModelValid != null) {
            setBikeModelBorder(bikeModelValid == Attribute.Value.OK);
        }
    }

    /**
     * Applies whichever validation attributes the event carries to all four selections, ABS
     * included.
     */
    private void validateContainerConfiguration(AbstractConfigurationEvent event) {
        validateProductLine(event);
        validateBikeType(event);
        validateBikeModel(event);
        validateAbs(event);
    }

    /**
     * The ABS text field is in the details panel, so the request is passed on to that panel's
     * controller.
     */
    @Override
    void setAbsTextFieldVisible(boolean visible) {
        cff3DetailsPanelController.setAbsTextFieldVisible(visible);
    }

    /**
     * Only OEM-level events with a CFF3 container loaded are acted on; the combos are then enabled
     * exactly when the mode is OEM_ADMIN. The Swing work runs on the event thread.
     */
    public void onRightsChanged(RightsChangedEvent event) {
        LOGGER.debug("RightsChangedEvent received '{}'", event);
        if (cffController.isCff3Loaded() && event.getUserLevel() == UserLevel.OEM) {
            EventQueue.invokeLater(() -> {
                LOGGER.debug("Process rights change event now from EDT");
                setComboBoxesEnabled(event.getMode() == Mode.OEM_ADMIN);
            });
        }
    }

    /**
     * Only bike configurations read from the bike refresh the lists; other actions are ignored.
     */
    public void onBikeConfigurationChanged(BikeConfigurationChangedEvent event) {
        LOGGER.debug("BikeConfigurationChangedEvent received: '{}'", event);
        if (cffController.isCff3Loaded() && event.getAction() == BikeConfigurationChangedEvent.Action.READ_FROM_BIKE) {
            EventQueue.invokeLater(() -> onReadFromBike(event));
        }
    }

    private void onReadFromBike(BikeConfigurationChangedEvent event) {
        updateContentFromConfiguration();
        validateContainerConfiguration(event);
    }

    /**
     * Bike-system connect and reconnect can refill the lists, and a bike-system disconnect resets
     * the borders. ECU connect and disconnect recheck compatibility whatever the system type.
     */
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
        if (cffController.isCff3Loaded()) {
            switch (event.getAction()) {
                case SYSTEM_CONNECTED:
                case SYSTEM_RECONNECTED:
                    if (event.getSystemType()
                            == HardwareConnectionChangedEvent.HardwareSystem.BIKE_SYSTEM) {
                        EventQueue.invokeLater(() -> onBikeConnect(event));
                    }
                    break;
                case SYSTEM_DISCONNECTED:
                    if (event.getSystemType()
                            == HardwareConnectionChangedEvent.HardwareSystem.BIKE_SYSTEM) {
                        EventQueue.invokeLater(this::onBikeDisconnect);
                    }
                    break;
                case ECU_CONNECTED:
                case ECU_DISCONNECTED:
                    EventQueue.invokeLater(() -> {
                        setContainerCompatibility(event);
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * There is no CFF3 check here: the LOADED handler decides visibility itself, and CHANGED
     * checks inside onContainerChanged.
     */
    public void onContainerConfigurationChanged(ContainerConfigurationChangedEvent event) {
        LOGGER.debug("ContainerConfigurationChangedEvent received: '{}'", event);
        switch (event.getAction()) {
            case CHANGED:
                EventQueue.invokeLater(() -> {
                    onContainerChanged(event);
                });

                break;
            case LOADED:
                EventQueue.invokeLater(() -> {
                    onContainerLoaded(event);
                });
                break;
            case UNLOADED:
                EventQueue.invokeLater(() -> {
                    onContainerUnloaded(event);
                });
                break;
            default:
                break;
        }
        // Queued after the action handler for every action, even ignored ones; invokeLater runs
        // tasks in order, so the ABS check sees the updated lists.
        EventQueue.invokeLater(() -> validateAbs(event));
    }
}
