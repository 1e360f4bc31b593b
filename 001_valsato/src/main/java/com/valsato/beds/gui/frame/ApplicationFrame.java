/*
 * Main Swing window of the application. It wraps an EBikeApplicationPanel, restores its bounds and
 * maximized state from the global settings at build time, and writes them back when
 * saveWindowPositionAndSize is called. The constructor builds the GUI first and then attaches
 * listeners. Showing the frame closes the splash screen, any window-state change triggers a
 * repaint, and closing the window hands shutdown to the EBikeApplication instead of disposing the
 * frame. As a RightsManager listener, the frame appends each known user level to its title,
 * applying the change on the event dispatch thread.
 */
package com.valsato.beds.gui.frame;

import com.valsato.beds.gui.splashscreen.SplashScreenLauncher;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.common.util.ConverterUtils;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.EBikeApplicationPanel;
import com.valsato.ebike.gui.testinterface.TestableJFrame;
import com.valsato.ebike.utils.ConfigUtil;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationFrame extends TestableJFrame implements RightsChangedEventListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationFrame.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    // Minimum window size
    private static final int MIN_SIZE_WIDTH = 1024;
    private static final int MIN_SIZE_HEIGHT = 768;
    // Preferred window size
    private static final int PREF_SIZE_WIDTH = 1366;
    private static final int PREF_SIZE_HEIGHT = 768;
    private static final String ICON_PATH = "/com/valsato/ebike/gui/resources/Bosch-logo-square.png";
    /**
     * The title is composed once, at class load, from two bundle entries and the display version,
     * for example 'name (label version)'.
     */
    private static final String GUI_TITLE_DEFAULT = BUNDLE.getString("Bosch.diagnostic.tool") +
                                                    " (" + BUNDLE.getString("EBikeApplication.frame.VERSION") +
                                                    " " + ConfigUtil.getDisplayVersion() + ")";

    private final transient EBikeApplication ebikeApplication;
    private final transient RightsManager rightsManager;
    private transient EBikeApplicationPanel applicationPanel;

    public ApplicationFrame(EBikeApplication eBikeApplication, RightsManager rightsManager) {
        this.ebikeApplication = eBikeApplication;
        this.rightsManager = rightsManager;

        // Size, position and maximized state are set up inside createGui before any listener is
        // attached. The frame registers with the rights manager only after it is fully built.
        createGui();

        addComponentListener();
        rightsManager.addListener(this);
        repaintFrameUponWindowStateAction();
    }

    private void repaintFrameUponWindowStateAction() {
        // Repaint the frame on every window state change
        addWindowStateListener(e -> {
            LOGGER.debug("Received '{}', repaint '{}'", e.getClass(), this.getClass());
            repaint();
        });
    }

    private void createGui() {
        // With DO_NOTHING_ON_CLOSE, closing is left to the windowClosing handler added in
        // addWindowListener.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        rootPane.setName("applicationRootPane");
        setTitle(GUI_TITLE_DEFAULT);
        setMinimumSize(new Dimension(MIN_SIZE_WIDTH, MIN_SIZE_HEIGHT));
        setPreferredSize(new Dimension(PREF_SIZE_WIDTH, PREF_SIZE_HEIGHT));
        setResizable(true);
        // The icon is loaded from the classpath, relative to this class.
        setIconImage(new ImageIcon(this.getClass().getResource(ICON_PATH)).getImage());
        this.setName("frmMain");
        this.applicationPanel = new EBikeApplicationPanel(ebikeApplication,rightsManager);
        applicationPanel.setOpaque(true);
        applicationPanel.setName("pnlContent");
        this.setContentPane(applicationPanel);
        // Centering is only a default, and loadFramePositionAndSize below may replace it with
        // saved bounds.
        this.setLocationRelativeTo(null);
        // pack applies the preferred size before any saved bounds are restored.
        this.pack();
        this.addWindowListener();

        loadFramePositionAndSize();
    }

    private void addComponentListener() {
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                LOGGER.info("GUI displayed");
                SplashScreenLauncher.getInstance().closeSplashScreen();
            }
        });
    }

    private void loadFramePositionAndSize() {
        try {
            String x = SettingsProxy.getInstance()
                    .getGlobalSettings().getProperty("window.position.x");
            String y = SettingsProxy.getInstance()
                    .getGlobalSettings().getProperty("window.position.y");
            String h = SettingsProxy.getInstance()
                    .getGlobalSettings().getProperty("window.height");
            String w = SettingsProxy.getInstance()
                    .getGlobalSettings().getProperty("window.width");

            // All four values must be present and integers, as judged by ConverterUtils.isInteger.
            // If any one is missing or malformed, for example window.width='abc', the saved bounds
            // are ignored and the frame is centered.
            if (x != null && ConverterUtils.isInteger(x)
                    && y != null && ConverterUtils.isInteger(y)
                    && h != null && ConverterUtils.isInteger(h)
                    && w != null && ConverterUtils.isInteger(w)) {
                // setBounds takes width before height, hence w comes before h here.
                this.setBounds(Integer.parseInt(x), Integer.parseInt(y),
                        Integer.parseInt(w), Integer.parseInt(h));
            } else {
                this.setLocationRelativeTo(null);
            }

            String max = SettingsProxy.getInstance().getGlobalSettings()
                    .getProperty("window.maximized");
            // the maximized property or the non-existing height / width properties for first startup
            if (StringUtils.equals(max, "true") || ((h == null) && (w == null))) {
                // The window is maximized when the flag is exactly 'true', or when both height and
                // width are absent, as on a first start. If only one of them is stored, the window
                // is not maximized. OR-ing keeps any other extended-state bits.
                this.setExtendedState(this.getExtendedState() | JFrame.MAXIMIZED_BOTH);
            }
        } catch (ConfigurationNotFoundException e) {
            // On this failure the frame keeps the centered, packed size set in createGui.
            LOGGER.error("Failed to load window position and size from configuration", e);
        }
    }

    /**
     * Saves the application's window position as well as its size to the configuration
     */
    public void saveWindowPositionAndSize() {
        // The equality check is true only for exactly MAXIMIZED_BOTH, so a window that is both
        // maximized and iconified stores false.
        String value = String.valueOf(getExtendedState() == JFrame.MAXIMIZED_BOTH);
        try {
            // Each property is written as a decimal string that loadFramePositionAndSize reads
            // back. A ConfigurationNotFoundException on one write skips all the writes after it.
            SettingsProxy.getInstance()
                    .getGlobalSettings().setProperty("window.maximized", value);
            SettingsProxy.getInstance()
                    .getGlobalSettings().setProperty("window.position.x", String.valueOf(this.getX()));
            SettingsProxy.getInstance()
                    .getGlobalSettings().setProperty("window.position.y", String.valueOf(this.getY()));
            SettingsProxy.getInstance()
                    .getGlobalSettings().setProperty("window.height", String.valueOf(this.getHeight()));
            SettingsProxy.getInstance()
                    .getGlobalSettings().setProperty("window.width", String.valueOf(this.getWidth()));
        } catch (ConfigurationNotFoundException e) {
            LOGGER.error("Unable to save window preferences", e);
        }
    }

    private void addWindowListener() {
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                LOGGER.debug("WindowListener method called: windowClosing.");
                // The application performs shutdown here, because the default close operation does
                // nothing.
                ebikeApplication.quit(0, true);
            }
        });
    }

    /**
     * Returns the containing panel.
     * This can only be the {@link EBikeApplicationPanel} class.
     *
     * @return the containing application panel
     */
    public EBikeApplicationPanel getApplicationPanel() {
        return this.applicationPanel;
    }

    @Override
    public void onRightsChanged(RightsChangedEvent event) {
        LOGGER.debug("Received rights changed event '{}'", event);
        // UNKNOWN levels leave the title unchanged. The event may arrive off the event dispatch
        // thread, so the title change is queued with invokeLater.
        if(event.getUserLevel() != UserLevel.UNKNOWN) {
            EventQueue.invokeLater(() -> {
                LOGGER.debug("Process rights change event now from EDT");
                // The suffix is appended to GUI_TITLE_DEFAULT rather than to the current title, so
                // each new level replaces the previous suffix instead of accumulating.
                setTitle(GUI_TITLE_DEFAULT + " - " + event.getUserLevel());
            });
        }
    }
}
