/*
 * Shows a fixed-size header strip while a remote session is active and lets the user end that
 * session. The constructor registers the panel with the RemotePluginFacade, and the facade's
 * session-state callbacks then drive its visibility through onSessionStateChanged and showPanel.
 * Clicking the disconnect button hides the panel on the Swing event thread and runs the facade's
 * disconnect on a separate single worker thread. adjustOnRightsChange switches between showing the
 * disconnect button and showing an unblock-input hint, based on the facade's USE_REMOTE_DONGLE
 * property. A background image loaded once is painted beneath the child components.
 */
package com.valsato.beds.gui.panels.header;

import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.interfaces.RemoteClientDartPlugin;
import com.valsato.ebike.gui.testinterface.TestableJPanel;
import com.valsato.rdc.RemotePluginFacade;
import com.valsato.rdc.control.client.AbstractClient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteSessionActivePanel extends TestableJPanel implements RemoteClientDartPlugin.RemoteClientListener {
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private static final Logger LOGGER = LoggerFactory.getLogger(HeaderInfoPanelController.class);

    /**
     * One named worker thread runs the disconnect call off the Swing event thread, so the UI is
     * not held up; repeated clicks are queued and run in order.
     */
    private final transient Executor disconnectExecutor = Executors.newSingleThreadExecutor(
            new BasicThreadFactory.Builder().namingPattern("DisconnectRemSessionThread-%d").build());

    /**
     * Remains null if reading the image throws an IOException, since the constructor only logs the
     * failure.
     */
    private transient Image backgroundImage;
    /**
     * True only while a session is established and the facade reports the client type SERVICE;
     * while true, showPanel leaves the panel's visibility unchanged.
     */
    private boolean controllingClient = false;
    /**
     * Static, so the last reported session state is shared by every instance; a panel created
     * while a session is active starts out visible.
     */
    private static boolean sessionActive = false;

    // GUI components
    private JButton btnDisconnect;
    private JLabel lblHeaderText;
    private JLabel lblScreensIcon;
    private JLabel lblUnblockInputInfo;

    /**
     * Creates new form RemoteSessionActivePanel
     */
    public RemoteSessionActivePanel() {
        initComponents();

        try {
            // The resource name has no leading slash, so it is looked up in this class's own
            // package.
            backgroundImage = ImageIO.read(getClass().getResource("OrangePanelBackground.png"));
        } catch (IOException ex) {
            LOGGER.error("Failed to load background image", ex);
        }
        // The hint stays hidden until adjustOnRightsChange decides whether it replaces the
        // disconnect button.
        lblUnblockInputInfo.setVisible(false);
        setVisible(sessionActive);
        // From this point on, facade session events set this panel's visibility through
        // onSessionStateChanged.
        RemotePluginFacade.getInstance().addListener(this);

        lblHeaderText.setForeground(Color.BLACK);
        lblUnblockInputInfo.setForeground(Color.BLACK);
    }

    private void initComponents() {
        lblScreensIcon = new JLabel();
        lblHeaderText = new JLabel();
        lblUnblockInputInfo = new JLabel();
        btnDisconnect = new JButton();

        setFocusable(false);
        setMaximumSize(new Dimension(349, 52));
        setMinimumSize(new Dimension(349, 52));
        setName("pnlRemoteSessionActive"); // NOI18N
        setOpaque(false);
        setPreferredSize(new Dimension(349, 52));
        // With no layout manager, each child is placed by its setBounds call inside the fixed
        // 349x52 area.
        setLayout(null);

        lblScreensIcon.setHorizontalAlignment(SwingConstants.LEFT);
        lblScreensIcon.setIcon(new ImageIcon(getClass().getResource("/com/valsato/beds/gui/panels/header/ScreensIcon.png"))); // NOI18N
        lblScreensIcon.setName("lblIcon");
        add(lblScreensIcon);
        lblScreensIcon.setBounds(20, 0, 44, 50);
        lblScreensIcon.getAccessibleContext().setAccessibleName("lblScreensIcon");
        lblScreensIcon.getAccessibleContext().setAccessibleDescription("");

        // OR-ing the existing style bits with BOLD keeps any italic while forcing bold at 12
        // points.
        lblHeaderText.setFont(lblHeaderText.getFont().deriveFont(lblHeaderText.getFont().getStyle() | java.awt.Font.BOLD, 12));
        lblHeaderText.setText(BUNDLE.getString("remoteSessionActivePanel.lblRemoteActiveHeader.text")); // NOI18N
        lblHeaderText.setMaximumSize(new Dimension(310, 15));
        lblHeaderText.setMinimumSize(new Dimension(310, 15));
        lblHeaderText.setName("lblHeaderText"); // NOI18N
        lblHeaderText.setPreferredSize(new Dimension(310, 15));
        add(lblHeaderText);
        // The label extends to x = 65 + 310 = 375, beyond the 349-pixel panel width, so its right
        // end is clipped.
        lblHeaderText.setBounds(65, 8, 310, 15);
        lblHeaderText.getAccessibleContext().setAccessibleName("lblHeaderText");

        lblUnblockInputInfo.setText(BUNDLE.getString("remoteSessionActivePanel.lblUnblockInputInfo.text")); // NOI18N
        lblUnblockInputInfo.setMaximumSize(new Dimension(310, 14));
        lblUnblockInputInfo.setMinimumSize(new Dimension(310, 14));
        lblUnblockInputInfo.setName("lblUnblockInputInfo"); // NOI18N
        lblUnblockInputInfo.setPreferredSize(new Dimension(310, 14));
        add(lblUnblockInputInfo);
        // The hint occupies the same area as the disconnect button (x 60 to 146, y 23 to 51);
        // adjustOnRightsChange shows exactly one of the two.
        lblUnblockInputInfo.setBounds(65, 30, 310, 14);

        btnDisconnect.setIcon(new ImageIcon(getClass().getResource("/com/valsato/beds/gui/panels/header/DisconnectButtonBackground.png"))); // NOI18N
        btnDisconnect.setText(BUNDLE.getString("remoteSessionActivePanel.btnDisconnect.text")); // NOI18N
        // Without a filled content area, the icon image forms the button face and the text is
        // centered over it.
        btnDisconnect.setContentAreaFilled(false);
        btnDisconnect.setFocusable(false);
        btnDisconnect.setHorizontalAlignment(SwingConstants.LEFT);
        btnDisconnect.setHorizontalTextPosition(SwingConstants.CENTER);
        btnDisconnect.setMargin(new Insets(0, 0, 0, 0));
        btnDisconnect.setMaximumSize(new Dimension(86, 28));
        btnDisconnect.setMinimumSize(new Dimension(86, 28));
        btnDisconnect.setName("btnDisconnect"); // NOI18N
        btnDisconnect.setPreferredSize(new Dimension(86, 28));
        btnDisconnect.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnDisconnectActionPerformed(evt);
            }
        });
        add(btnDisconnect);
        btnDisconnect.setBounds(60, 23, 86, 28);
    }

    /**
     * The hide is queued on the event thread, and the possibly slow disconnect runs on the worker
     * thread, so neither waits for the other.
     */
    private void btnDisconnectActionPerformed(ActionEvent evt) {
        EventQueue.invokeLater(() -> setVisible(false));
        disconnectExecutor.execute(() -> RemotePluginFacade.getInstance().disconnectFromClient());
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The background is drawn at the origin after the superclass paint; children are painted
        // after paintComponent returns, so they appear on top of the image.
        super.paintComponent(g);
        g.drawImage(backgroundImage, 0, 0, null);
    }

    @Override
    public void onClientIDChanged(String id) {
        // Nothing to do
    }

    @Override
    public void onConnectionStateChanged(boolean established, String server) {
        // Nothing to do
    }

    /**
     * controllingClient queries the facade only when the session is established. Example:
     * established with a SERVICE client gives true, and the panel keeps its current visibility.
     * When the session ends, the flag becomes false and showPanel hides the panel.
     */
    @Override
    public void onSessionStateChanged(boolean established, String peerId) {
        sessionActive = established;
        controllingClient = established
                ? RemotePluginFacade.getInstance().getClientType() == AbstractClient.ClientType.SERVICE : false;

        showPanel(sessionActive);
    }

    /**
     * The parameter shadows the static field of the same name; the argument passed in is what gets
     * applied.
     */
    private void showPanel(boolean sessionActive) {
        if (!controllingClient) {
            setVisible(sessionActive);
        }
    }

    /**
     * The event is used only for the trace log. Boolean.parseBoolean yields true only for "true"
     * in any letter case, so a missing property gives false, which shows the disconnect button and
     * hides the hint.
     */
    public void adjustOnRightsChange(final RightsChangedEvent event) {
        LOGGER.trace("adjust remote session active panel according to userLevel {}", event.getUserLevel());
        final boolean rightsTransferred = Boolean.parseBoolean(
                RemotePluginFacade.getInstance().getProperties().getProperty("USE_REMOTE_DONGLE"));
        btnDisconnect.setVisible(!rightsTransferred);
        lblUnblockInputInfo.setVisible(rightsTransferred);
    }
}
