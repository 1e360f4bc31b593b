/*
 * Runs a modal dialog in which the user enters an eight-digit recovery PIN to reset the drive
 * unit's eBike disabler, and reports whether the reset succeeded. showDialog builds a fresh dialog
 * through initDialog, which wires the listeners and fills the identifier label and info text, then
 * blocks on the document-modal dialog. While the dialog is open, every edit of the PIN field
 * revalidates it, which toggles the reset button and the field's red border. The reset button
 * sends the PIN to the drive unit as a hex string and sets the shared disablerResetted flag that
 * showDialog returns.
 */
package com.valsato.beds.gui.ebikedisabler;

import com.valsato.beds.gui.color.GuiColors;
import com.valsato.beds.gui.customcomponents.DocumentSizeFilter;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.util.BoschHelper;
import com.valsato.ebike.common.util.ConverterUtils;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EbikeDisablerDialogController {
    private static final Logger LOGGER = LoggerFactory.getLogger(EbikeDisablerDialogController.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private EbikeDisablerDialog ebikeDisablerDialog;
    private JButton btnCloseAndEnterLater, btnEnterResetCode;
    private JTextField txtRecoveryPin;
    /**
     * The pattern is used with find(), so it matches any run of eight digits inside the text, not
     * only a whole-field match.
     */
    private static final String REGEX_EIGHT_NUMERIC_SIGNS = "\\d{8}";
    private final Pattern eightNumericSignPattern = Pattern.compile(REGEX_EIGHT_NUMERIC_SIGNS);
    private static final int MAX_CHAR_RECOVERY_PIN = 8;
    private final CommunicationManager comMgr;
    private final RightsManager rightsManager;
    private final Border ioBorder = UIManager.getBorder("TextField.border");
    /**
     * Invalid border: a 2-pixel line in the invalid colour wrapped around the look-and-feel's
     * default text field border, so switching between the two borders keeps the inner look.
     */
    private final Border nioBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(GuiColors.FRAME_INVALID, 2), ioBorder);
    /**
     * Result of the latest showDialog call; initDialog resets it to false and only a positive
     * reset response sets it to true.
     */
    private boolean disablerResetted = false;

    public EbikeDisablerDialogController(CommunicationManager comManager, RightsManager rights) {
        this.comMgr = comManager;
        this.rightsManager = rights;
    }

    /**
     * setVisible(true) on a modal dialog blocks until the dialog is hidden, so the returned flag
     * reflects what the reset-button handler recorded while the dialog was open.
     */
    public boolean showDialog(ComplexResponse disablerIdentifier) {
        this.initDialog(disablerIdentifier);
        this.ebikeDisablerDialog.setLocationRelativeTo(TestableJOptionPane.getDefaultParentFrame());
        this.ebikeDisablerDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        this.ebikeDisablerDialog.pack();
        this.ebikeDisablerDialog.setVisible(true);
        return disablerResetted;
    }

    /**
     * Updates the field border as a side effect as well as returning the result; for example
     * "1234567" fails and gets the red border, while "12345678" passes.
     */
    private boolean validateRecoveryPin() {
        String text = this.txtRecoveryPin.getText();
        Matcher m = eightNumericSignPattern.matcher(text);

        if (m.find()) {
            txtRecoveryPin.setBorder(this.ioBorder);
            return true;
        } else {
            txtRecoveryPin.setBorder(this.nioBorder);
            return false;
        }
    }

    private void initListeners() {
        this.ebikeDisablerDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window only hides it, which ends the blocking call in showDialog and
                // leaves the flag unchanged.
                EbikeDisablerDialogController.this.ebikeDisablerDialog.setVisible(false);
            }
        });
        this.btnCloseAndEnterLater.addActionListener(e -> {
            EbikeDisablerDialogController.this.ebikeDisablerDialog.setVisible(false);
        });
        ((AbstractDocument)this.txtRecoveryPin.getDocument()).setDocumentFilter(new DocumentSizeFilter(MAX_CHAR_RECOVERY_PIN));
        // All three callbacks do the same thing, so any insert, removal or attribute change
        // re-checks the PIN and enables the reset button only when the PIN is valid.
        this.txtRecoveryPin.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                EbikeDisablerDialogController.this.btnEnterResetCode.setEnabled(validateRecoveryPin());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                EbikeDisablerDialogController.this.btnEnterResetCode.setEnabled(validateRecoveryPin());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                EbikeDisablerDialogController.this.btnEnterResetCode.setEnabled(validateRecoveryPin());
            }
        });
        this.btnEnterResetCode.addActionListener(e -> {
            // If the text does not pass isInteger, the click only logs an error and the dialog
            // stays open.
            if (ConverterUtils.isInteger(this.txtRecoveryPin.getText())) {
                Integer recoveryPin = Integer.parseInt(this.txtRecoveryPin.getText());
                // The decimal PIN is sent as lowercase hex without leading zeros: 12345678 becomes
                // "bc614e", and "00000255" parses to 255 and becomes "ff". Eight digits never
                // exceed Integer.MAX_VALUE, so parseInt cannot overflow here.
                ComplexResponse response = this.comMgr.getDuCom().writeResetRecoveryPin(Integer.toHexString(recoveryPin));
                if (response != null && response.isPositive()) {
                    LOGGER.info("The eBike Disabler Function was resetted.");
                    this.ebikeDisablerDialog.setVisible(false);
                    TestableJOptionPane.showMessageDialog(BUNDLE.getString("EbikeDisabler.Dialog.DisablerResetSuccessful"), BUNDLE.getString("Bosch.diagnostic.tool"), 1);
                    this.disablerResetted = true;
                } else {
                    LOGGER.info("The eBike Disabler Function could not be resetted.");
                    // On a null or negative response, the dialog is hidden while the error message
                    // shows and is then made visible again so the user can retry; the flag stays
                    // false.
                    this.ebikeDisablerDialog.setVisible(false);
                    TestableJOptionPane.showMessageDialog(BUNDLE.getString("EbikeDisabler.Dialog.DisablerResetNotSuccessful"), BUNDLE.getString("Bosch.diagnostic.tool"), 0);
                    this.ebikeDisablerDialog.setVisible(true);
                }
            } else {
                LOGGER.error("Entered recovery pin is not parsable as INT");
            }
        });
    }

    private void initDialog(ComplexResponse disablerIdentifier) {
        this.ebikeDisablerDialog = new EbikeDisablerDialog();
        this.btnCloseAndEnterLater = this.ebikeDisablerDialog.getBtnResetLater();
        this.btnEnterResetCode = this.ebikeDisablerDialog.getBtnEnterResetCode();
        JLabel lblDisablerIdent = this.ebikeDisablerDialog.getTxtDisablerIdentNr();
        this.txtRecoveryPin = this.ebikeDisablerDialog.getTxtDisablerRecoveryPin();
        this.initListeners();
        // The flag is cleared on each call because the same controller can run showDialog more
        // than once.
        this.disablerResetted = false;
        // The identifier is shown only for a positive response; it is converted by
        // BoschHelper.hex2int and printed in decimal, and otherwise the label is empty.
        lblDisablerIdent.setText(disablerIdentifier != null && disablerIdentifier.isPositive() ? Integer.toString(BoschHelper.hex2int(disablerIdentifier.toString())) : "");
        // Sets the button's initial state before the dialog appears, because the document listener
        // reacts only to later edits.
        this.btnEnterResetCode.setEnabled(this.validateRecoveryPin());
        // Only IBD and OEM users get an info text; any other level leaves the info panel as the
        // dialog created it.
        if (this.rightsManager.getUserLevel() == UserLevel.IBD) {
            this.ebikeDisablerDialog.getPnlInfo().setText(BUNDLE.getString("EbikeDisabler.Dialog.ibd.information"));
        } else if (this.rightsManager.getUserLevel() == UserLevel.OEM) {
            this.ebikeDisablerDialog.getPnlInfo().setText(BUNDLE.getString("EbikeDisabler.Dialog.oem.information"));
        }

    }
}
