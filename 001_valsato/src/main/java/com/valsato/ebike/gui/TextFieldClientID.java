package com.valsato.ebike.gui;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.interfaces.RemoteClientDartPlugin;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTextField;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JTextField with RemoteClientListener. Set text of the JTextField to
 * the current clientID.
 */
public class TextFieldClientID extends JTextField implements RemoteClientDartPlugin.RemoteClientListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(TextFieldClientID.class);

    private static final long serialVersionUID = 1134341989104128897L;

    /**
     * transient fields are left out of serialization and are null in a deserialized instance.
     */
    private final transient Utf8ResourceBundleFormatted bundle = ResourceBundleFactory.newDefaultResourceBundle();
    /** Font of id text */
    private final Font idFont = EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD,
            EBikeApplicationPanel.DEFAULT_FONT.getSize() + 1.0F);
    /** Font of status text if No client ID is available */
    private final Font noIdFont = UIManager.getDefaults().getFont("Label.font");
    /**
     * Stays null until onClientIDChanged is called; null means no client id.
     */
    private String clientID = null;
    private final transient EBikeStatus statusPanel;

    /**
     * Set all dimensions of this textfield
     *
     * @param pnlStatus Panel status which is used for displaying id text
     */
    public TextFieldClientID(EBikeStatus pnlStatus) {
        this.statusPanel = pnlStatus;
        // Preferred size is fixed at 105 x 15 px.
        setPreferredSize(new Dimension(105, 15));
    }

    /**
     * Writes the passed client id into the object. If null is passed as id the
     * plain text "Not connected" with non bold font is displayed
     *
     * @param clientId ClientId which is displayed
     */
    private void setClientId(String clientId) {
        // With null, the status panel hides the client id text and the field shows the localized
        // not-connected text in the plain label font. Otherwise the id is shown in the bold
        // default font, one point larger.
        if (clientId == null) {
            statusPanel.hideClientIdText();
            setFont(noIdFont);
            setText(bundle.getString("EBikeHeader.NOT_CONNECTED"));
        } else {
            statusPanel.displayClientIdText();
            setFont(idFont);
            setText(clientId);
        }
    }

    /**
     * Return the currently stored client id
     *
     * @return Current client id
     */
    public String getClientID() {
        return clientID;
    }

    @Override
    public void onClientIDChanged(String id) {
        LOGGER.debug("ClientID changed to {}", id);
        // Stored before the display update, so getClientID matches what is shown.
        clientID = id;
        setClientId(id);
    }

    @Override
    public void onConnectionStateChanged(boolean established, String server) {
        // Connection and session changes are only logged; the displayed text depends solely on the
        // client id.
        LOGGER.debug("Connection state changed to {} peerId {}", established, server);

    }

    @Override
    public void onSessionStateChanged(boolean established, String peerId) {
        LOGGER.debug("Session state changed to {} peerId {}", established, peerId);
    }
}
