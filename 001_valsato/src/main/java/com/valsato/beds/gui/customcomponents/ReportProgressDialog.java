package com.valsato.beds.gui.customcomponents;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.Dialog;

/**
 * Class that is used to show ReportProgressDialog during crmReport generation.
 * Dialog is modal to prevent other actions during its appearance.
 * Only actions related to crmReport generation can close report dialog.
 */
public class ReportProgressDialog extends CustomProgressDialog {

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Blocks the caller until closeReportProgressDialog hides the dialog, since an
     * application-modal setVisible(true) only returns then.
     */
    public void showReportProgressDialog(String text) {
        setLocationRelativeTo(TestableJOptionPane.getDefaultParentFrame());
        setModal(true);
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // With the close action disabled and the button hidden, the user cannot dismiss the
        // dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setTitle(BUNDLE.getString("Crm.ProvideReport"));
        getlabel().setText(text);
        setResizable(false);
        getButton().setVisible(false);
        getProgressBar().setIndeterminate(true);
        pack();
        setVisible(true);
    }

    public void closeReportProgressDialog() {
        setVisible(false);
    }
}
