/*
 * Keeps the header panel's three text lines in step with connected hardware, bike configuration,
 * container data and the GUI language. The constructor registers this object with the
 * configuration manager, the rights manager, the header's language combo and the preliminary
 * container downloader. Each callback hands its Swing work to the event dispatch thread through
 * EventQueue.invokeLater. CLASSIC_DU and VICTOR_DU connections, bike writes and container loads
 * fill the product line, bike ID and application ID; a BCT connection fills the serial number and
 * the hardware and software versions; a disconnect of any of these types resets the labels. The
 * bikeModelSetInHeaderPanel flag is set when a model name is appended and cleared on disconnect;
 * while it is set, later calls leave the application-ID line unchanged.
 */
package com.valsato.beds.gui.panels.header;

import com.valsato.beds.gui.service.guimanager.api.GuiManager;
import com.valsato.beds.gui.service.guimanager.impl.GuiManagerImpl;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.BikeConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.ContainerConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.beds.service.flashcontainer.download.PreliminaryContainerDownloaderFactory;
import com.valsato.beds.service.flashcontainer.download.PreliminaryContainerDownloaderListener;
import com.valsato.beds.service.flashcontainer.download.PreliminaryContainerEvent;
import com.valsato.beds.service.flashcontainer.utils.BikeModelTranslationHelper;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.configuration.ProductLine;
import com.valsato.ebike.common.util.SerialNumberHelper;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.Serializable;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeaderInfoPanelController implements Serializable, RightsChangedEventListener,
        PreliminaryContainerDownloaderListener, BikeConfigurationChangesListener,
        ContainerConfigurationChangesListener,
        HardwareConnectionChangesListener {

    /**
     * The bundle is loaded once per class, so all later string lookups use this same instance.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private static final Logger LOGGER = LoggerFactory.getLogger(HeaderInfoPanelController.class);

    private static final long serialVersionUID = -4385949859673083369L;
    /**
     * These labels are resolved when the class loads, so they keep the language active at that
     * moment even after onLanguageChange writes a new locale setting.
     */
    private static final String LABEL_APP_ID = BUNDLE.getString("EBikeHeader.AppID");
    private static final String LABEL_PRODUCT_LINE = BUNDLE.getString("EBikeHeader.PRODUCT_LINE");
    private static final String LABEL_BIKE_ID = BUNDLE.getString("EBikeHeader.eBikeID");

    /**
     * This version string counts as not reported: setBctHeaderText shows an empty value in its
     * place.
     */
    private static final String EMPTY_VERSION = "0.0.0.0";

    /**
     * The transient collaborators are excluded from Java serialization, so they are only populated
     * in the instance built by the constructor.
     */
    private final transient BikeIdentification bikeIdentification;

    private final transient BoschContainerController cffController;

    private final transient ConfigurationManager configurationManager;

    private final transient RightsManager rightsmanager;

    private final transient GuiManager guiManager;

    private final transient HeaderInfoPanel pnlHeaderInfo;

    /**
     * If this is set to true then a bike model information has been set in
     * the header panel. Reset when the fields are cleared on ECU disconnect.
     */
    private boolean bikeModelSetInHeaderPanel = false;

    public HeaderInfoPanelController(final HeaderInfoPanel panel,
            final RightsManager rightsmanager,
            final ConfigurationManager configurationManager) {
        this.pnlHeaderInfo = panel;
        this.rightsmanager = rightsmanager;
        // The identification and container controller are fetched once here; later events read
        // state through these same references.
        this.bikeIdentification = configurationManager.getBikeIdentification();
        this.cffController = configurationManager.getContainerConfiguration()
                .getContainerController();
        this.configurationManager = configurationManager;
        this.guiManager = GuiManagerImpl.getInstance();
        // Listener registration comes after every field is assigned, so a callback arriving right
        // after registration finds the fields set.
        init();
        listenPreliminaryContainerDownloader(PreliminaryContainerDownloaderFactory
                .getPreliminaryContainerDownloader());
    }

    private void init() {
        configurationManager.addListener(this);
        rightsmanager.addListener(this);

        // The lambda forwards each combo ActionEvent to onLanguageChange, which casts the event
        // source to a JComboBox.
        pnlHeaderInfo.setLanguageSelectionAction(e -> onLanguageChange(e));
    }

    private void setBctHeaderText() {
        LOGGER.info("Initialize bct header");
        EcuIdentification bctConf = bikeIdentification.getBctIdentification();
        // The serial number is shown only when the serial-number response is positive; otherwise
        // the line ends with an empty value after the label.
        String serialNo =
                bctConf.getSerialNumberResponse().isPositive() ? SerialNumberHelper
                        .getSerialnumberBct(bctConf.getSerialNumberResponse()).toString()
                        : StringUtils.EMPTY;
        String hwVersion =
                StringUtils.equals(bctConf.getHwVersion(), EMPTY_VERSION) ? StringUtils.EMPTY
                        : bctConf.getHwVersion();
        String swVersion =
                StringUtils.equals(bctConf.getSwVersion(), EMPTY_VERSION) ? StringUtils.EMPTY
                        : bctConf.getSwVersion();
        // For a BCT, the three lines carry the serial number (first), hardware version (second)
        // and software version (third).
        pnlHeaderInfo.setFirstLine(BUNDLE.getString("EBikeHeader.bctSerialNo") + " " + serialNo);
        pnlHeaderInfo
                .setSecondLine(BUNDLE.getString("EBikeHeader.bctHWVersion") + " " + hwVersion);
        pnlHeaderInfo
                .setThirdLine(BUNDLE.getString("EBikeHeader.bctSWVersion") + " " + swVersion);
    }

    public void setEbikeHeaderText() {
        LOGGER.info("Initialize ebike header");
        // A null bike ID and ProductLine.NONE both become empty text, so the lines still show
        // their labels.
        String bikeID =
                bikeIdentification.getBikeId() == null ? StringUtils.EMPTY : bikeIdentification
                        .getBikeId();
        String productLine =
                bikeIdentification.getProductLine() == ProductLine.NONE ? StringUtils.EMPTY
                        : bikeIdentification.getProductLineDisplayName();
        pnlHeaderInfo.setFirstLine(LABEL_PRODUCT_LINE + " " + productLine);
        pnlHeaderInfo.setSecondLine(LABEL_BIKE_ID + " " + bikeID);

        // Passing null as the model makes the application-ID update look the model up in the
        // container data by application ID.
        setEbikeHeaderApplicationId(null);
    }

    /**
     * Sets the App ID for the bike and, if it could be determined, also the
     * bike model.
     *
     * @param bikeModel the name of the bike model. Can be null.
     */
    public synchronized void setEbikeHeaderApplicationId(final String bikeModel) {
        // Outside the EBIKE and BCS GUI modes, the third line is left untouched.
        if (!(guiManager.isGuiInMode(GuiManager.GuiMode.EBIKE) || guiManager
                .isGuiInMode(GuiManager.GuiMode.BCS))) {
            return;
        }
        String appID = bikeIdentification.getApplicationId();
        if (appID == null) {
            appID = StringUtils.EMPTY;
        }

        // Branch order matters: an empty ID with a connected DU shows the label plus red error
        // text through JLabel HTML; a DU that is not connected shows only the label; otherwise the
        // ID is written only while no model has been appended.
        if (StringUtils.isEmpty(appID) && bikeIdentification.isDuConnected()) {
            pnlHeaderInfo.setThirdLine(String.format("<html>%s <font color=red>%s</font></html>",
                    LABEL_APP_ID, BUNDLE.getString("EBikeHeader.AppIDError")));
        } else if (!bikeIdentification.isDuConnected()) {
            pnlHeaderInfo.setThirdLine(LABEL_APP_ID);
        } else if (!bikeModelSetInHeaderPanel) {
            // Example: for application ID A1 and translated model X, the line becomes the label
            // followed by " A1", and after the lookup succeeds, the label followed by " A1 (X)".
            String thirdLine = LABEL_APP_ID + " " + appID;
            pnlHeaderInfo.setThirdLine(thirdLine);

            String modelNameOdx = bikeModel;
            if (StringUtils.isBlank(modelNameOdx)) {
                // The ID is trimmed for the lookup, but the line displays the untrimmed value.
                modelNameOdx = cffController.getBoschContainerCommonInterface().getEbikeModel(
                        appID.trim());
            }
            if (StringUtils.isNotBlank(modelNameOdx)) {
                String model = BikeModelTranslationHelper.createTranslatedBikeModel(modelNameOdx);
                pnlHeaderInfo
                        .setThirdLine(appendToThirdInfoValue(thirdLine, String
                                .format(" (%s)", model)));
                // Once this flag is set, later calls with a connected DU and a non-empty ID change
                // nothing until clearFields resets it, so the first model found stays in place.
                bikeModelSetInHeaderPanel = true;
            }
        }
    }

    private void onEcuConnect(final Constants.EcuType type) {
        // CLASSIC_DU and VICTOR_DU share the e-bike header, BCT gets its own text, and any other
        // ECU type leaves the header as it is.
        switch (type) {
            case CLASSIC_DU:
            case VICTOR_DU:
                EventQueue.invokeLater(this::setEbikeHeaderText);
                break;
            case BCT:
                EventQueue.invokeLater(this::setBctHeaderText);
                break;
            default:
                // nothing to do
                break;
        }
    }

    private void onEcuDisconnect(final Constants.EcuType type) {
        switch (type) {
            case CLASSIC_DU:
            case VICTOR_DU:
            case BCT:
                // All three types reset to the e-bike labels, including after a BCT disconnect.
                EventQueue.invokeLater(this::clearFields);
                break;
            default:
                // nothing to do
                break;
        }
    }

    private void clearFields() {
        pnlHeaderInfo.setFirstLine(LABEL_PRODUCT_LINE);
        pnlHeaderInfo.setSecondLine(LABEL_BIKE_ID);
        pnlHeaderInfo.setThirdLine(LABEL_APP_ID);
        // Clearing the flag lets the next application-ID update write the ID and append a bike
        // model again.
        bikeModelSetInHeaderPanel = false;
    }

    public void onLanguageChange(final ActionEvent e) {
        JComboBox cmbLanguage = (JComboBox) e.getSource();
        String selectedLanguage = (String) cmbLanguage.getSelectedItem();

        try {
            // The setting is written and the dialog shown only when
            // checkLanguageSettingNeedsUpdate reports a change, so reselecting the current
            // language does nothing.
            if (I18NUtil.checkLanguageSettingNeedsUpdate(selectedLanguage)) {
                I18NUtil.writeLocaleSetting(selectedLanguage);
                LOGGER.info("The language of application changed to {}", selectedLanguage);
                // The popup is closed first so that it does not stay open while the modal dialog
                // blocks.
                cmbLanguage.hidePopup();
                String message = BUNDLE.getString("EBikeHeader.cboxLanguage.showMessageDialog.message");
                String title = BUNDLE.getString("EBikeHeader.cboxLanguage.showMessageDialog.title");
                TestableJOptionPane.showMessageDialog(message, title, JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (ConfigurationNotFoundException e1) {
            // On this exception the combo keeps its new selection even though the setting was not
            // written.
            LOGGER.error("Cannot change the language of the application - > " + e1.getMessage(), e1);
        }
    }

    /**
     * Appends the given appendix to the given value.
     *
     * @param value the base value.
     * @param paraAppendix the text to append. Can be null.
     * @return the combined text.
     */
    private String appendToThirdInfoValue(final String value, final String paraAppendix) {
        // A null appendix leaves the value unchanged; the value itself must be non-null because
        // concat is called on it.
        return value.concat(paraAppendix == null ? StringUtils.EMPTY : paraAppendix);
    }

    @Override
    public void onBikeConfigurationChanged(final BikeConfigurationChangedEvent event) {
        LOGGER.debug("BikeConfigurationChangedEvent received: '{}'", event);
        // Only WRITE_TO_BIKE actions refresh the e-bike lines; other bike configuration actions
        // are ignored.
        if (event.getAction() == BikeConfigurationChangedEvent.Action.WRITE_TO_BIKE) {
            EventQueue.invokeLater(this::setEbikeHeaderText);
        }
    }

    @Override
    public void onHardwareConnectionChanged(final HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
        // Connect and disconnect actions are routed by ECU type; any other action is ignored.
        switch (event.getAction()) {
            case ECU_CONNECTED:
                onEcuConnect(event.getComponent());
                break;
            case ECU_DISCONNECTED:
                onEcuDisconnect(event.getComponent());
                break;
            default:
                // nothing to do
                break;
        }
    }

    @Override
    public void onContainerConfigurationChanged(final ContainerConfigurationChangedEvent event) {
        LOGGER.debug("ContainerConfigurationChangedEvent received: '{}'", event);
        // Only a LOADED container refreshes the header; while no model is shown yet, this lets the
        // application-ID line look up a model in the newly loaded data.
        if (event.getAction() == ContainerConfigurationChangedEvent.Action.LOADED) {
            EventQueue.invokeLater(this::setEbikeHeaderText);
        }
    }

    @Override
    public void onRightsChanged(final RightsChangedEvent event) {
        LOGGER.debug("Received rights changed event '{}'", event);
        // The event is captured by the lambda and applied later on the event dispatch thread,
        // whatever thread delivered it.
        EventQueue.invokeLater(() -> {
            LOGGER.debug("Process rights change event now from EDT");
            pnlHeaderInfo.onRightsChanged(event);
        });
    }

    public HeaderInfoPanel getHeaderInfoPanel() {
        return pnlHeaderInfo;
    }

    @Override
    public void onPreliminaryContainerDownloaded(final PreliminaryContainerEvent event) {
        // While flashing is active, the downloaded model is dropped and not applied later;
        // otherwise setEbikeHeaderApplicationId receives it and shows it only if no model is set
        // yet.
        if (!ApplicationProcessManager.getInstance().isFlashingActive()) {
            EventQueue.invokeLater(() -> setEbikeHeaderApplicationId(event.getTranslatedBikeModel()));
        }
    }
}
