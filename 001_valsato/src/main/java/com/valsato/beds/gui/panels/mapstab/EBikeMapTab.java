/*
 * Builds the map tab: it creates one set of shared collaborators (button-state event,
 * update-server connection, XML parser and dialog factory) and passes them to the tab, download,
 * flash, delete and repository-consistency controllers. It then lays out a download section above
 * a local-maps section, and each section receives its controllers. Finally it hides the
 * flash-panel elements, loads the configured map directory and registers for map up-to-date
 * events. The controllers reach widgets through the package-private accessors; progress-bar
 * updates go through the Swing event queue. As a BtnStateListener, the tab copies each
 * button-state snapshot onto the download, delete and flash buttons.
 */
package com.valsato.beds.gui.panels.mapstab;

import com.valsato.beds.gui.panels.mapstab.checkboxtree.CheckTreeManager;
import com.valsato.beds.gui.panels.mapstab.displaydialog.MapDisplayDialogFactory;
import com.valsato.beds.gui.panels.mapstab.dualtree.TreeTable;
import com.valsato.beds.gui.panels.mapstab.parser.MapXmlFileParser;
import com.valsato.beds.gui.panels.mapstab.updatecheck.MapUpdateChecker;
import com.valsato.beds.gui.panels.mapstab.updatecheck.MapUpdateCheckerFactory;
import com.valsato.beds.gui.utilities.BtnStateListener;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.EventQueue;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class EBikeMapTab extends TestableJPanel implements BtnStateListener<MapTabBtnState> {
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private static final long serialVersionUID = -8225937697989211493L;

    private MapDownloadPanel pnlMapDownload;
    private LocalMapsPanel pnlLocalMaps;

    private final transient MapTabController mapTabController;
    private final transient MapFlashController mapFlashController;
    private final transient MapDownloadController mapDownloadController;
    private final transient MapDeleteController mapDeleteController;
    private final transient MapUpdateChecker mapUpdateChecker;
    private final transient MapRepositoryConsistencyManager repositoryConsistencyManager;

    /**
     * The order matters. mapTabController is created first because the download, flash, delete and
     * consistency objects take it. createGui needs the controllers to exist. onGuiCreated works on
     * panels that createGui builds.
     */
    public EBikeMapTab(final EBikeApplication eBikeApplication, final CommunicationManager communicationManager,
            final ConfigurationManager configurationManager, final EcuConnectionStateHandler ecuConnectionStateHandler,
            final ApplicationProcessManager applicationProcessManager, final RightsManager rightsManager) {

        // The same event, parser and dialog-factory instances are given to several controllers, so
        // they all work with one shared instance of each.
        final MapTabBtnStateChangeEvent buttonChangeEvent = new MapTabBtnStateChangeEvent();

        final UpdateServerConnection updateServerConnection = new UpdateServerConnection();

        final MapXmlFileParser mapXmlFileParser = new MapXmlFileParser();

        final MapDisplayDialogFactory displayDialogFactory = new MapDisplayDialogFactory();

        mapTabController = new MapTabController(this, buttonChangeEvent, configurationManager, mapXmlFileParser);

        mapDownloadController = new MapDownloadController(this, mapTabController, buttonChangeEvent,
                updateServerConnection, eBikeApplication, applicationProcessManager, displayDialogFactory,
                mapXmlFileParser);

        mapFlashController = new MapFlashController(this, mapTabController, communicationManager, configurationManager,
                ecuConnectionStateHandler, eBikeApplication, applicationProcessManager, mapXmlFileParser,
                buttonChangeEvent);

        mapDeleteController = new MapDeleteController(mapXmlFileParser, mapTabController, eBikeApplication,
                displayDialogFactory);

        // The factory chooses the checker instance and gives it the download controller, the
        // parser and the rights manager.
        mapUpdateChecker = MapUpdateCheckerFactory.createMapUpdateCheckerInstance(mapDownloadController,
                mapXmlFileParser, rightsManager);

        repositoryConsistencyManager = new MapRepositoryConsistencyManager(mapTabController, buttonChangeEvent);
        createGui();
        onGuiCreated();
    }

    private void onGuiCreated() {
        // Flash-panel elements start hidden until the controllers decide to show them.
        setAllElementsOnFlashPanelVisible(false);

        // initialize map tab sections according to maps root dir
        mapTabController.onLocalMapDirectoryConfigurationChanged();
        // Run after the directory is loaded, so the tree's editable state reflects the maps just
        // read.
        mapTabController.updateSingleTreeEditableState();

        // Registered last, so up-to-date events reach a controller whose tab is already
        // initialised.
        mapUpdateChecker.registerForMapsUptodateStateChangeEvents(mapTabController);
    }

    private void createGui() {
        pnlMapDownload = new MapDownloadPanel(mapDownloadController);
        pnlMapDownload.setName("pnlMapDownload");
        // The literal border title is a placeholder; the next statement replaces it with the
        // localized bundle text.
        pnlMapDownload.setBorder(new TitledBorder(null, "Map Download", TitledBorder.LEADING, TitledBorder.TOP, null,
                null));
        pnlMapDownload.setEnabled(true);
        ((TitledBorder)pnlMapDownload.getBorder()).setTitle(BUNDLE.getString("EBikeMapTab.panel_Download.text"));

        pnlLocalMaps = new LocalMapsPanel(mapTabController, mapFlashController, mapDeleteController);

        pnlLocalMaps.setName("pnlMapUpdate");
        pnlLocalMaps.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Map Update",
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        ((TitledBorder)pnlLocalMaps.getBorder()).setTitle(BUNDLE.getString("EBikeMapTab.panel_Update.text"));
        pnlLocalMaps.setEnabled(true);

        GroupLayout glPanels = new GroupLayout(this);
        // Horizontally, both sections start at their preferred widths (583 and 580 as preferred
        // values) and can stretch to Short.MAX_VALUE, with a 7-pixel gap on the right.
        glPanels.setHorizontalGroup(glPanels.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(
                glPanels.createSequentialGroup().addContainerGap().addGroup(
                        glPanels.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(pnlMapDownload, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 583,
                                        Short.MAX_VALUE)
                                .addComponent(pnlLocalMaps, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 580,
                                        Short.MAX_VALUE))
                        .addGap(7)));
        // Vertically, the download section is fixed at its preferred height of 100 pixels; the
        // local-maps section starts at 281 pixels and takes all the remaining height.
        glPanels.setVerticalGroup(glPanels.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                glPanels.createSequentialGroup().addContainerGap()
                        .addComponent(pnlMapDownload, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(pnlLocalMaps, GroupLayout.DEFAULT_SIZE, 281, Short.MAX_VALUE)
                        .addContainerGap()));
        this.setLayout(glPanels);
        this.setName("pnlMap");
    }

    @Override
    public void buttonStateChanged(final MapTabBtnState state) {
        getMapDownloadButton().setEnabled(state.isDownloadButtonEnabled());
        pnlLocalMaps.getDeleteLocalMapsButton().setEnabled(state.isDeleteButtonEnabled());
        pnlLocalMaps.getFlashButton().setEnabled(state.isFlashButtonEnabled());
    }

    /**
     * The value is set later on the event thread, so callers on other threads do not touch the
     * progress bar directly.
     */
    void updateMapDownloadFileProgressBarValue(final int value) {
        EventQueue.invokeLater(() -> pnlMapDownload.getMapDownloadCurrentFileProgressBar().setValue(value));
    }

    void updateMapDownloadTotalProgressBarValue(final int value) {
        EventQueue.invokeLater(() -> pnlMapDownload.getMapDownloadTotalProgressBar().setValue(value));
    }

    /**
     * The text is set immediately on the calling thread, unlike the progress-bar values.
     */
    void setMapDownloadProgressLabelText(final String text) {
        pnlMapDownload.getMapDownloadProgressLabel().setText(text);
    }

    void setNewMapsAvailableLabelText(final String text) {
        pnlMapDownload.getNewMapsAvailableLabel().setText(text);
    }

    CheckTreeManager getSingleTreeManager() {
        return pnlLocalMaps.getSingleTreeManager();
    }

    JButton getMapDownloadButton() {
        return pnlMapDownload.getMapDownloadButton();
    }

    JProgressBar getMapsMemoryUsageProgressBar() {
        return pnlLocalMaps.getDeviceMemoryUsageProgressBar();
    }

    void setMapsMemoryUsageLabelText(final String text) {
        pnlLocalMaps.getDeviceMemoryUsageLabel().setText(text);
    }

    void setDefaultBorder4MapsMemoryUsageProgressBar() {
        pnlLocalMaps.setDefaultBorder4MapsMemoryUsageProgressBar();
    }

    JTree getMapsTree() {
        return pnlLocalMaps.getTreeDisplayedMaps();
    }

    TreeTable getMapsTreeTable() {
        return pnlLocalMaps.getMapsTreeTable();
    }

    JScrollPane getDisplayedMapsScrollPane() {
        return pnlLocalMaps.getDisplayedMapsScrollPane();
    }

    JTextField getMapSourceFieldText() {
        return pnlLocalMaps.getMapSourceTextField();
    }

    MapDownloadController getMapDownloadController() {
        return mapDownloadController;
    }

    public MapTabController getMapTabController() {
        return mapTabController;
    }

    public MapUpdateChecker getMapUpdateChecker() {
        return mapUpdateChecker;
    }

    /**
     * Returns at once; the consistency check runs asynchronously inside the consistency manager.
     */
    public void ensureMapsRepositoryConsistency() {
        repositoryConsistencyManager.ensureRepositoryConsistencyAsynchronous();
    }

    void setAllElementsOnFlashPanelVisible(final boolean visible) {
        pnlLocalMaps.getPnlMemoryFlash().setAllElementsVisible(visible);
    }
}
