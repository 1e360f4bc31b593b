/*
 * Drives the container-file part of the bike configuration panel. It toggles the selection
 * widgets, loads a CFF container from a file chooser or downloads one from the update server on a
 * background thread, and copies request or reply containers to a folder the user picks. The
 * constructor wires the panel's buttons and then registers with the ConfigurationManager and
 * RightsManager. Their rights, hardware and container events are passed to the event dispatch
 * thread with EventQueue.invokeLater. The shared userLevel, userMode and sample-validation flag
 * decide which buttons are enabled and which file extensions are offered. saveContainerFile blocks
 * its caller until a save dialog on the event dispatch thread closes, so it must be called from
 * another thread, or the wait never ends.
 */
package com.valsato.beds.gui.configtab.bike.container;

import com.valsato.beds.gui.color.GuiColors;
import com.valsato.beds.gui.configtab.bike.BikeConfigurationPanelController;
import com.valsato.beds.gui.configtab.bike.ContainerDownloadController;
import com.valsato.beds.gui.configtab.bike.CustomLoadingDialog;
import com.valsato.beds.samplevalidator.api.SampleValidator;
import com.valsato.beds.samplevalidator.impl.SampleValidatorFactory;
import com.valsato.beds.service.configuration.Attribute;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.ContainerConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.AbstractConfigurationEvent;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_DesiredReply;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.custom.CustomFileChooser;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.ebike.utils.ConfigUtil;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for the {@link ContainerFileSelectionPanel}. It handles events from the cff file selection check box and
 * buttons. Also it handles rights, hardware connection and container configuration events. Is responsible for
 * enabling the load cff buttons.
 */
public class ContainerFileSelectionPanelController
        implements RightsChangedEventListener, ContainerConfigurationChangesListener, HardwareConnectionChangesListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(BikeConfigurationPanelController.class);
    /**
     * Supplies the localized option labels, message and title for the IBD transfer dialog.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Prefixes that start the default save file name. For example, "reply" with application id
     * 123456 gives reply_<yyyyMMdd>_123456.cff2.
     */
    private static final String CFF2_FILENAME_PREFIX_REPLY = "reply";
    private static final String CFF2_FILENAME_PREFIX_REQUEST = "request";

    // Used for setting FileChooser graphic
    private static final String VIEW_TYPE_DETAILS = "viewTypeDetails";

    private final ContainerFileSelectionPanel pnlContainerFileSelection;
    private final Cff2ContentSelectionPanelController cff2ContentSelectionPanelController;
    private final Cff3ContentSelectionPanelController cff3ContentSelectionPanelController;
    private final SampleValidator sampleValidator;
    private final EBikeApplication ebikeApplication;
    private final BikeIdentification bikeIdent;
    private final ConfigurationManager configurationManager;
    /**
     * Not final because each internet download replaces it with a new instance before the download
     * call.
     */
    private ContainerDownloadController containerDownloadController;
    /**
     * Passed to CustomLoadingDialog.loadContainer on every file load. For IBD users the internet
     * dialog overwrites it (second option means true). For other user levels it keeps its last
     * value.
     */
    private boolean transferCffDirectly2Bike = false;

    /**
     * Border for a compatible container. nioBorder wraps this same border in a 2-pixel
     * invalid-colored line, so only the colored frame changes between the two states.
     */
    private final Border ioBorder = UIManager.getBorder("FormattedTextField.border");
    private final Border nioBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(GuiColors.FRAME_INVALID, 2), ioBorder);

    /**
     * With these initial values, both validate methods and the checkbox rule evaluate to false,
     * and the file filter offers only .cff2. This lasts until a rights event arrives with a level
     * other than UNKNOWN.
     */
    private UserLevel userLevel = UserLevel.UNKNOWN;
    private Mode userMode = Mode.NONE;
    /**
     * Starts true. Rights and hardware events recompute it as "OEM_ADMIN, or no sample hardware
     * connected". The internet button also needs this flag to be true.
     */
    private final AtomicBoolean isSampleValidationSelectFromInternetEnabled = new AtomicBoolean(true);
    /**
     * Holds the File carried by the last successful LOADED event. It is reset to null on UNLOADED.
     */
    private File loadedCffFile;
    /**
     * Not assigned anywhere in this class. onBikeStateChanged disposes it on a system disconnect,
     * and only if it is not null.
     */
    JDialog containerBikeCompatibilityMessageDialog;

    /**
     * Constructor
     *
     * @param cffSelectionPanel       ContainerFileSelectionPanel
     * @param cff2SelectionPnlController Cff2ContentSelectionPanelController
     * @param cff3SelectionPnlController Cff3ContentSelectionPanelController
     * @param cm                      ConfigurationManager
     * @param eBikeApp                EBikeApplication
     * @param rightsManager           RightsManager
     */
    public ContainerFileSelectionPanelController(ContainerFileSelectionPanel cffSelectionPanel,
            Cff2ContentSelectionPanelController cff2SelectionPnlController,
            Cff3ContentSelectionPanelController cff3SelectionPnlController, ConfigurationManager cm,
            EBikeApplication eBikeApp, RightsManager rightsManager) {
        this.pnlContainerFileSelection = cffSelectionPanel;
        this.cff2ContentSelectionPanelController = cff2SelectionPnlController;
        this.cff3ContentSelectionPanelController = cff3SelectionPnlController;
        this.configurationManager = cm;
        this.ebikeApplication = eBikeApp;
        // Fetched once and reused. Every later check (HMI/DU connected, identifications,
        // application id) reads this same object.
        this.bikeIdent = configurationManager.getBikeIdentification();
        // Receives this controller as its second argument, so the download can call back into it,
        // for example the save methods below.
        this.containerDownloadController = new ContainerDownloadController(this.ebikeApplication, this,
                this.configurationManager);

        // Panel listeners are attached before the controller registers for configuration and
        // rights events.
        addListenersToPanel();

        sampleValidator = SampleValidatorFactory.getSampleValidator();

        // Registration comes last, so events can only reach a fully initialised controller. Every
        // handler forwards to the event dispatch thread.
        cm.addListener(this);
        rightsManager.addListener(this);
    }

    /**
     * Add listeners to event component to the panel.
     */
    private void addListenersToPanel() {
        this.pnlContainerFileSelection.getChbUpdate().addActionListener(evt -> chbUpdateActionPerformed());
        this.pnlContainerFileSelection.getBtnContainerFromFile()
                .addActionListener(evt -> btnContainerFromFileActionPerformed());
        this.pnlContainerFileSelection.getBtnContainerFromInternet()
                .addActionListener(evt -> getContainerFromInternet());
    }

    public boolean isChbUpdateSelected() {
        return pnlContainerFileSelection.getChbUpdate().isSelected();
    }

    /**
     * doClick fires the checkbox's action listener, so chbUpdateActionPerformed runs just as it
     * does for a user click.
     */
    public void chbUpdateDoClick() {
        pnlContainerFileSelection.getChbUpdate().doClick();
    }

    public boolean isChbUpdateEnabled() {
        return pnlContainerFileSelection.getChbUpdate().isEnabled();
    }

    public void setChbUpdateEnabled(boolean enabled) {
        pnlContainerFileSelection.getChbUpdate().setEnabled(enabled);
    }

    public void setTransferDirectlyToBike(boolean enabled) {
        transferCffDirectly2Bike = enabled;
    }

    public boolean isTransferCffDirectly2Bike() {
        return transferCffDirectly2Bike;
    }

    /**
     * Sets the visibility of the container file selection components.
     *
     * @param visible boolean
     */
    private void setComponentsVisible(boolean visible) {
        // The IBD hint label needs both conditions. An OEM user sees the other components but
        // never the hint.
        pnlContainerFileSelection.getLblUpdateHintIbd().setVisible((visible && userLevel == UserLevel.IBD));
        pnlContainerFileSelection.getBtnContainerFromInternet().setVisible(visible);
        pnlContainerFileSelection.getBtnContainerFromFile().setVisible(visible);
        pnlContainerFileSelection.getLblFile().setVisible(visible);
        pnlContainerFileSelection.getTxtContainerFile().setVisible(visible);
    }

    /**
     * Clear container if flashfile checkbox is unchecked
     */
    private void chbUpdateActionPerformed() {
        final boolean updateSelected = pnlContainerFileSelection.getChbUpdate().isSelected();

        setComponentsVisible(updateSelected);

        // Decides which content panel is shown. For example, with the checkbox selected and a CFF3
        // container loaded, the CFF3 panel becomes visible and the CFF2 panel is hidden. With the
        // checkbox cleared, both are hidden.
        final boolean cff3Loaded = configurationManager.getContainerConfiguration().getContainerController()
                .isCff3Loaded();
        cff3ContentSelectionPanelController.setPnlVisible(updateSelected && cff3Loaded);
        cff2ContentSelectionPanelController.setPnlVisible(updateSelected && !cff3Loaded);

        // Unchecking removes the loaded container. OEM users additionally lose the whole
        // configuration.
        if (!updateSelected) {
            configurationManager.clearContainer();
            if (userLevel == UserLevel.OEM) {
                configurationManager.clearConfiguration();
            }
        }
    }

    public void getContainerFromInternet() {
        // Disabled at once so the user cannot start a second download. Every exit path below calls
        // validateLoadContainerFromInternetButtonState to recompute the button from the current
        // state.
        pnlContainerFileSelection.getBtnContainerFromInternet().setEnabled(false);

        LOGGER.info("getContainerFromInternet(): Get cff file from contoso server");
        if (!new UpdateServerConnection().isServerAvailable(true)) {
            LOGGER.error("Update server not available on download container flash data");
            validateLoadContainerFromInternetButtonState();
            return;
        }

        // Only IBD users are asked whether to save the downloaded container or transfer it
        // straight to the bike.
        if (userLevel == UserLevel.IBD) {
            final String[] dialogOptions = { BUNDLE.getString("FileChooser.saveButtonText"),
                    BUNDLE.getString("EBikeConfigurationTab.transferDirectly.optionPane.option") };
            final String msg = BUNDLE.getString("EBikeConfigurationTab.transferDirectly.optionPane.message") + "\n"
                    + BUNDLE.getString("EbikeConfigurationTab.SoftwareUpdate.ibdHintUpdateSwDeletsErrorcodes");
            final String title = BUNDLE.getString("EBikeConfigurationTab.transferDirectly.optionPane.title");
            // The return value is the index into dialogOptions: 0 for the save option, 1 for the
            // direct-transfer option. If the user closes the dialog, it returns CLOSED_OPTION.
            final int response = TestableJOptionPane.showOptionDialog(msg, title, JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, dialogOptions, dialogOptions[0]);

            // Closing the dialog cancels the whole download and leaves transferCffDirectly2Bike
            // unchanged.
            if (response == JOptionPane.CLOSED_OPTION) {
                validateLoadContainerFromInternetButtonState();
                return;
            }

            transferCffDirectly2Bike = response == 1;
        }

        // Each click creates its own single-thread executor. Its threads are named
        // BtnDownloadCffFromInternet-Thread-1, -2 and so on.
        final Executor btnCffDownloadExecutor = Executors.newSingleThreadExecutor(new BasicThreadFactory.Builder()
                .namingPattern("BtnDownloadCffFromInternet-Thread-%d").build());

        // The download runs off the event dispatch thread, so the UI stays responsive while the
        // server is contacted.
        btnCffDownloadExecutor.execute(this::downloadContainerAndSetDownloadButtonState);
    }

    private void downloadContainerAndSetDownloadButtonState() {
        // A fresh controller per download, so no state from an earlier download carries over.
        containerDownloadController = new ContainerDownloadController(this.ebikeApplication, this,
                this.configurationManager);

        // Requests a full CFF2 reply for the bike identification currently held in bikeIdent,
        // together with the display version. The controller above receives the results.
        this.configurationManager.getContainerConfiguration().getContainerController().getCff2ContainerFromInternet(
                ConfigUtil.getDisplayVersion(), Cff2_DesiredReply.FULL, bikeIdent.getSystemType(),
                bikeIdent.getApplicationId(), bikeIdent.getBctIdentification(), bikeIdent.getDuIdentification(),
                bikeIdent.getBms1Identification(), bikeIdent.getHmiIdentification(),
                bikeIdent.getAbsIdentification(), bikeIdent.getBcsIdentification(), true, containerDownloadController);

        // Runs after the download call returns and recomputes the internet button that was
        // disabled at the start.
        validateLoadContainerFromInternetButtonState();
    }

    /**
     * Display file chooser and loads the selected file.
     */
    private void btnContainerFromFileActionPerformed() {
        // The first call runs a named action from the chooser's action map, so the listing opens
        // in detailed view. If the chooser has no action under VIEW_TYPE_DETAILS, the call fails
        // with a NullPointerException.
        JFileChooser fileChooser = CustomFileChooser.getCustomFileChooser();

        // Set graphic of JFileChooser to show directories and files with detailed properties
        fileChooser.getActionMap().get(VIEW_TYPE_DETAILS).actionPerformed(null);

        FileFilter cffFilter = getFileFilter();
        fileChooser.setFileFilter(cffFilter);
        // Opens in the last remembered folder. If none is stored, getContainerPath returns an
        // empty string.
        fileChooser.setCurrentDirectory(new File(getContainerPath()));

        int returnVal = fileChooser.showOpenDialog(ebikeApplication.getFrame());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // Stores the chosen file's folder in the global settings. The next open dialog and the
            // default save path both start there.
            setContainerPath(fileChooser.getSelectedFile().getParent());
            LOGGER.info("getContainerFromFile(): Selected file -> {}", fileChooser.getSelectedFile().getName());

            File selectedFile = fileChooser.getSelectedFile();
            loadContainerFile(selectedFile);
        } else {
            LOGGER.info("getContainerFromFile(): Open command cancelled by user.");
        }
    }

    private FileFilter getFileFilter() {
        final FileFilter filter;
        // OEM users may pick .cff3 as well as .cff2. Every other level, including UNKNOWN, is
        // limited to .cff2.
        if (userLevel == UserLevel.OEM) {
            filter = new FileNameExtensionFilter("Container File Format (.cff2, .cff3)", "cff2", "cff3");
        } else {
            filter = new FileNameExtensionFilter("Container File Format (.cff2)", "cff2");
        }
        return filter;
    }

    public File getLoadedCffFile() {
        return loadedCffFile;
    }

    /**
     * Load last selected container folder from the global settings
     */
    private String getContainerPath() {
        try {
            // The same "containerFolder" key is read here and written by setContainerPath.
            String containerPath = SettingsProxy.getInstance().getGlobalSettings().getProperty("containerFolder");

            // A missing property becomes an empty string, so callers never receive null.
            return !(containerPath == null) ? containerPath : "";
        } catch (ConfigurationNotFoundException ex) {
            // Failures to read settings are logged, and an empty path is returned instead of
            // throwing.
            LOGGER.error("Error getting last selected container folder from settings", ex.getCause());
            return "";
        }
    }

    /**
     * Save last selected container folder in the global settings
     *
     * @param path String
     */
    private void setContainerPath(String path) {
        try {
            SettingsProxy.getInstance().getGlobalSettings().setProperty("containerFolder", path);
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Error setting last selected container folder in settings", ex);
        }
    }

    /**
     * load selected container file
     *
     * @param file
     */
    public void loadContainerFile(File file) {
        // The current container is cleared first. The new file is then loaded through
        // CustomLoadingDialog, which also receives the direct-transfer flag.
        configurationManager.clearContainer();
        CustomLoadingDialog loader = new CustomLoadingDialog(configurationManager, pnlContainerFileSelection);
        loader.loadContainer(file, transferCffDirectly2Bike);

    }

    /**
     * Enable loadFromFile button in IBD mode or OEM_ADMIN mode.
     */
    private void validateLoadContainerFromFileButtonState() {
        // Depends only on rights. Unlike the internet button, it ignores hardware connection and
        // sample validation.
        pnlContainerFileSelection.getBtnContainerFromFile()
                .setEnabled((userLevel == UserLevel.IBD || userMode == Mode.OEM_ADMIN));
    }

    /**
     * Enable loadFromInternet button in IBD mode or OEM_ADMIN mode, if the HMI is connected and the sample validation
     * allows it.
     */
    private void validateLoadContainerFromInternetButtonState() {
        // All three conditions must hold. For example, an IBD user with the HMI connected but
        // sample hardware attached (and not in OEM_ADMIN) gets a disabled button, because the
        // sample flag is false.
        pnlContainerFileSelection.getBtnContainerFromInternet()
                .setEnabled(bikeIdent.isHmiConnected() && isSampleValidationSelectFromInternetEnabled.get()
                        && (userLevel == UserLevel.IBD || userMode == Mode.OEM_ADMIN));
    }

    /**
     * Checks if currently loaded container is compatible with bike and shows error tooltip if incompatible.
     *
     * @param evt Configuration change event
     */
    private void checkContainerCompatibility(AbstractConfigurationEvent evt) {
        // Guards the call from onBikeStateChanged and the container handlers against a missing
        // event.
        if (evt == null) {
            return;
        }

        // Events without the compatibility attribute leave the text field's look unchanged.
        Attribute.Value attrVal = evt.getAttribute(Attribute.Key.CONTAINER_COMPATIBLE_WITH_BIKE);
        if (attrVal != null) {
            // OK restores the normal border and valid text color. The tooltip then shows the field
            // text, or is removed when that text is blank. Any other value applies the red border,
            // the invalid color, and the value's info text as the tooltip.
            if (attrVal == Attribute.Value.OK) {
                pnlContainerFileSelection.getTxtContainerFile().setValidWsdl(true);
                pnlContainerFileSelection.getTxtContainerFile().setBorder(this.ioBorder);
                pnlContainerFileSelection.getTxtContainerFile().setForeground(GuiColors.TEXT_VALID);
                String text = pnlContainerFileSelection.getTxtContainerFile().getText();
                pnlContainerFileSelection.getTxtContainerFile()
                        .setToolTipText(StringUtils.isNotBlank(text) ? text : null);
            } else {
                pnlContainerFileSelection.getTxtContainerFile().setValidWsdl(false);
                pnlContainerFileSelection.getTxtContainerFile().setBorder(this.nioBorder);
                pnlContainerFileSelection.getTxtContainerFile().setForeground(GuiColors.TEXT_INVALID);
                pnlContainerFileSelection.getTxtContainerFile().setToolTipText(attrVal.getInfo());
            }
        }
    }

    /**
     * Executes general operations when a container file was unloaded. Called from
     * {@link #onContainerConfigurationChanged(ContainerConfigurationChangedEvent)}.
     * <p>
     * The following GUI components will be set, cleared or hidden.
     * <p>
     * Container file selection panel:
     * <p>
     * * Container file selection checkbox (unchecked)
     * <p>
     * * Container file selection path display text field (empty)
     */
    private void onContainerUnloaded(ContainerConfigurationChangedEvent evt) {
        // Clears the shown file name and the checkbox without running the checkbox action, since
        // setSelected does not fire action listeners.
        pnlContainerFileSelection.getTxtContainerFile().setText("");
        pnlContainerFileSelection.getChbUpdate().setSelected(false);

        loadedCffFile = null;

        // Hides the selection widgets to match the cleared checkbox.
        setComponentsVisible(false);
        checkContainerCompatibility(evt);
    }

    /**
     * Will be executed after successful load of new container. Will set container file check box to selected state and
     * the container file text field to the loaded cff file name.
     *
     * @param evt ContainerConfigurationChangedEvent Triggering event
     */
    private void onContainerLoaded(ContainerConfigurationChangedEvent evt) {
        // A failed load changes nothing: the checkbox, the text and loadedCffFile keep their
        // previous state.
        if (evt.getAttribute(Attribute.Key.OPERATION_RESULT) != Attribute.Value.OK) {
            return;
        }

        pnlContainerFileSelection.getChbUpdate().setSelected(true);
        setComponentsVisible(true);

        // A successful LOADED event is expected to carry the loaded File as its new value.
        loadedCffFile = (File) evt.getNewValue();
        // Only the file name is displayed. checkContainerCompatibility then copies this name into
        // the tooltip when the container is compatible.
        pnlContainerFileSelection.getTxtContainerFile().setText(loadedCffFile.getName());

        checkContainerCompatibility(evt);
    }

    /**
     * This method is called on bike system and ECU connect, reconnect and disconnect.
     */
    private void onBikeStateChanged(HardwareConnectionChangedEvent evt) {
        // A dialog still open about container/bike compatibility is closed once the bike system
        // disconnects.
        if (evt.getAction() == HardwareConnectionChangedEvent.HardwareConnectionStateChange.SYSTEM_DISCONNECTED) {
            if (containerBikeCompatibilityMessageDialog != null) {
                containerBikeCompatibilityMessageDialog.dispose();
            }
        }

        // Connecting or disconnecting hardware can change whether sample hardware is present, so
        // the flag is recomputed before the button is re-evaluated.
        isSampleValidationSelectFromInternetEnabled
                .set(userMode == Mode.OEM_ADMIN || !sampleValidator.isAnySampleHwConnected(bikeIdent));
        validateLoadContainerFromInternetButtonState();
        checkContainerCompatibility(evt);
    }

    /**
     * Save request cff container file to a location chosen by the user.
     *
     * @param cffPath String with path to source file
     */
    public void saveRequestCffContainer(String cffPath) {
        // Errors are only logged. The caller gets no result either way.
        try {
            saveContainerFile(cffPath, CFF2_FILENAME_PREFIX_REQUEST);
        } catch (IOException | RuntimeException ex) {
            LOGGER.error("Failed to save request cff container", ex);
        }
    }

    /**
     * Save reply cff container file to a location chosen by the user.
     *
     * @param cffPath String with path to source file
     */
    public File saveReplyCffContainer(String cffPath) {
        // Returns the target file on success. It returns null if the user cancels the dialog or
        // the copy fails.
        try {
            return saveContainerFile(cffPath, CFF2_FILENAME_PREFIX_REPLY);
        } catch (IOException | RuntimeException ex) {
            LOGGER.error("Failed to save reply cff container", ex);
        }
        return null;
    }

    /**
     * Get formatted container file default name based on date and application id
     *
     * @return String of file name
     */
    public String getFormattedContainerFileDefaultName(String fileNamePrefix) {
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String appId = bikeIdent.getApplicationId();
        // A blank application id is replaced by one of two fixed six-digit strings, chosen by
        // whether the DU is connected.
        if (StringUtils.isBlank(appId)) {
            appId = bikeIdent.isDuConnected() ? "000000" : "111111";
        }
        return fileNamePrefix + "_" + dateFormat.format(new Date()) + "_" + appId + ".cff2";
    }

    /**
     * Lets the user choose a target file and copies the container file there.
     *
     * @param cffPath String with path to source file
     * @throws IOException
     */
    private File saveContainerFile(String cffPath, String cffFileName) throws IOException {
        // The AtomicReference and the latch carry the dialog's result from the event dispatch
        // thread back to the calling thread.
        AtomicReference<File> selectedFile = new AtomicReference<>();

        CountDownLatch fileSelectionLatch = new CountDownLatch(1);

        // Default target, for example <containerFolder>/request_<yyyyMMdd>_<appId>.cff2.
        final String path = getContainerPath() + File.separator + getFormattedContainerFileDefaultName(cffFileName);

        // Open file save dialog to choose folder and file name
        EventQueue.invokeLater(() -> {
            // The dialog is built and shown on the event dispatch thread, while the calling thread
            // waits on the latch below.
            JFileChooser fileChooser = CustomFileChooser.getCustomFileChooser();

            // Set graphic of JFileChooser to show directories and files with detailed properties
            fileChooser.getActionMap().get(VIEW_TYPE_DETAILS).actionPerformed(null);

            // Allow only Cff2 file save
            FileFilter filter = new FileNameExtensionFilter("Container File Format (.cff2)", "cff2");
            fileChooser.setFileFilter(filter);
            // Preselects the default path, so the user only needs to confirm.
            fileChooser.setSelectedFile(new File(path));

            int returnValue = fileChooser.showSaveDialog(ebikeApplication.getFrame());
            if (returnValue == JFileChooser.APPROVE_OPTION) {
                selectedFile.set(fileChooser.getSelectedFile());
            }
            // Counted down on approve and on cancel alike. Without this, the waiting thread would
            // block forever.
            fileSelectionLatch.countDown();
        });

        try {
            // If interrupted, the interrupt flag is restored and execution continues. selectedFile
            // may then still be empty, which leads to a null return.
            fileSelectionLatch.await();
        } catch (InterruptedException e) {
            LOGGER.error("btnContainerFromFileActionPerformed interrupted");
            Thread.currentThread().interrupt();
        }

        File file = new File(cffPath);
        if (selectedFile.get() != null) {
            // The remembered folder is updated only when the user approved a target.
            setContainerPath(selectedFile.get().getParent());
            FileUtils.copyFile(file, selectedFile.get());
            return selectedFile.get();
        }
        return null;
    }

    /**
     * Callback method for {@link RightsChangedEvent}.
     * <p>
     * Stores the new user level and mode and updates the button states on the event dispatch thread (EDT).
     * </p>
     */
    @Override
    public void onRightsChanged(RightsChangedEvent evt) {
        LOGGER.debug("Received rights changed event '{}'", evt);
        // Events with an UNKNOWN level are ignored, so the previous rights stay in force.
        if (evt.getUserLevel() != UserLevel.UNKNOWN) {
            // Both fields are written on the event's thread before the lambda is queued. The
            // lambda then reads them on the event dispatch thread.
            userLevel = evt.getUserLevel();
            userMode = evt.getMode();
            EventQueue.invokeLater(() -> {
                LOGGER.debug("Process rights change event now from EDT");

                // The checkbox follows the same rule as the file button: IBD, or OEM_ADMIN mode.
                pnlContainerFileSelection.getChbUpdate()
                        .setEnabled(userLevel == UserLevel.IBD || userMode == Mode.OEM_ADMIN);
                // Same formula as in onBikeStateChanged, because a change of mode alone can change
                // the result.
                isSampleValidationSelectFromInternetEnabled
                        .set(userMode == Mode.OEM_ADMIN || !sampleValidator.isAnySampleHwConnected(bikeIdent));

                validateLoadContainerFromFileButtonState();
                validateLoadContainerFromInternetButtonState();
            });
        }
    }

    @Override
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent evt) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", evt);

        // System-level events pass only when they concern the bike system, then fall through to
        // the ECU cases. ECU events are always forwarded. For example, a SYSTEM_CONNECTED event
        // for another system type returns here without any UI update.
        switch (evt.getAction()) {
        case SYSTEM_CONNECTED:
        case SYSTEM_RECONNECTED:
        case SYSTEM_DISCONNECTED:
            final boolean bcsEvent = evt.getSystemType() == HardwareConnectionChangedEvent.HardwareSystem.BIKE_SYSTEM;
            if (!bcsEvent) {
                return;
            }

            // fall through

        case ECU_CONNECTED:
        case ECU_DISCONNECTED:
            // Runs on the event dispatch thread, because onBikeStateChanged touches Swing
            // components and dialogs.
            EventQueue.invokeLater(() -> onBikeStateChanged(evt));
            break;

        default:
            break;
        }
    }

    /**
     * Handles container configuration changes and calls corresponding functions.
     */
    @Override
    public void onContainerConfigurationChanged(ContainerConfigurationChangedEvent evt) {
        LOGGER.debug("ContainerConfigurationChangedEvent received: '{}'", evt);

        // Only LOADED and UNLOADED lead to UI updates, and both run on the event dispatch thread.
        // Every other action is ignored.
        switch (evt.getAction()) {
        case LOADED:
            EventQueue.invokeLater(() -> onContainerLoaded((evt)));
            break;

        case UNLOADED:
            EventQueue.invokeLater(() -> onContainerUnloaded((evt)));
            break;

        default:
            break;
        }
    }
}
