package com.valsato.ebike.gui;

import com.valsato.beds.gui.color.GuiColors;
import com.valsato.beds.gui.panels.header.EBikeHeaderPanel;
import com.valsato.beds.gui.panels.header.EBikeHeaderPanelController;
import com.valsato.beds.gui.panels.header.HeaderInfoPanelController;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The main panel holding the different panels of the user interface.
 *
 */
public class EBikeApplicationPanel extends TestableJPanel {

    private static final long serialVersionUID = 4737233399343143390L;

    /** The default font for GUI components. */
    public static final Font DEFAULT_FONT = UIManager.getFont("Label.font", I18NUtil.getLocale());

    /** The default foreground color of the GUI. */
    public static final Color FOREGROUND_COLOR = GuiColors.DARK_BLUISH;
    /** The default background color of the GUI. */
    public static final Color BACKGROUND_COLOR = GuiColors.LIGHT_BLUISH;

    private EBikeHeaderPanelController headerPanelController;
    private HeaderInfoPanelController infoPanelController;
    private MainTabbedController mainTabbedController;
    private EBikeStatus eBikeStatus;
    private final transient ConfigurationManager configurationManager;
    private final transient EBikeApplication eBikeApplication;
    private final transient RightsManager rightsManager;

    /**
     * Constructor.
     * @param eBikeApplication  the main controller of the eBike application
     * @param rightsManager     The RightsManager
     */
    public EBikeApplicationPanel(final EBikeApplication eBikeApplication, final RightsManager rightsManager) {
        // All three fields must be assigned before createGui(), because createHeader() and
        // createMainTabbed() read them. Calling it earlier would pass nulls to the controllers.
        this.configurationManager = eBikeApplication.getConfigurationManager();
        this.eBikeApplication = eBikeApplication;
        this.rightsManager = rightsManager;
        createGui();
    }

    /**
     * Creates the GUI.
     */
    private void createGui() {
        setLayout(new BorderLayout(1, 1));
        // The order fills NORTH, CENTER and SOUTH in turn. The getters return these components and
        // are non-null once the constructor returns.
        createHeader();
        createMainTabbed();
        createStatusBar();
    }

    /**
     * Creates the Header.
     */
    private void createHeader() {
        EBikeHeaderPanel pnlHeader = new EBikeHeaderPanel();
        pnlHeader.setName("pnlHeading");
        add(pnlHeader, BorderLayout.NORTH);
        // Applies the current look and feel to the newly built header tree.
        SwingUtilities.updateComponentTreeUI(pnlHeader);
        headerPanelController = new EBikeHeaderPanelController(pnlHeader, configurationManager,
                eBikeApplication.getEcuConnectionStateHandler());
        // The header starts in the not-connected state until the ECU connection state handler
        // reports otherwise.
        headerPanelController.setBikeNotConnected();
        infoPanelController = new HeaderInfoPanelController(pnlHeader.getHeaderInfoPanel(), rightsManager, configurationManager);
        infoPanelController.setEbikeHeaderText();
    }

    /**
     * Creates the main Tabbed GUI.
     */
    private void createMainTabbed() {
        // The default tabs are loaded before the tabbed component is added to CENTER.
        mainTabbedController = new MainTabbedControllerFactory().create(eBikeApplication, rightsManager);
        mainTabbedController.loadDefaultTabs();
        mainTabbedController.getEBikeMainTabbed().setName("pnlMain");
        add(mainTabbedController.getEBikeMainTabbed(), BorderLayout.CENTER);
    }

    /**
     * Creates the Status Bar.
     */
    private void createStatusBar() {
        eBikeStatus = new EBikeStatus();
        eBikeStatus.setName("pnlStatus");
        add(eBikeStatus, BorderLayout.SOUTH);
    }

    /**
     * @return Controller of the header panel.
     */
    public EBikeHeaderPanelController getHeaderPanelController() {
        return headerPanelController;
    }

    /**
     * @return Controller of the header info panel.
     */
    public HeaderInfoPanelController getHeaderInfoPanelController() {
        return infoPanelController;
    }

    /**
     * @return Controller of the main tabbed pane.
     */
    public MainTabbedController getMainTabbedController() {
        return mainTabbedController;
    }

    /**
     * @return The status bar.
     */
    public EBikeStatus geteBikeStatus() {
        return eBikeStatus;
    }
}
