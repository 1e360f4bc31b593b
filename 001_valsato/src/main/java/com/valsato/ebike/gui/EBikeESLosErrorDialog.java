/*
 * Shows ESLos error messages in a fixed 800x600 modal dialog with a read-only, word-wrapped text
 * area and a Close button that disposes it. The static showESLosError fills one dialog instance
 * page by page and shows it once per page. Because the dialog is modal, each page stays on screen
 * until the user closes it, and only then is the next page written. Each message is a String array
 * in which index 2 holds the text and index 0 an optional ID.
 */
package com.valsato.ebike.gui;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog that shows the ESLos error messages to the user.
 *
 */
public class EBikeESLosErrorDialog extends TestableJDialog {

    private static final Logger LOGGER = LoggerFactory.getLogger(EBikeESLosErrorDialog.class);

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private final JPanel contentPanel = new JPanel();
    // Text screen
    private JTextArea txtAreaErrorText;

    /**
     * Creates the dialog with the content of the dialog.
     *
     * @param frame
     *            The parent frame.
     */
    public EBikeESLosErrorDialog(final JFrame frame) {
        // Created non-modal here. setModal(true) below makes it modal before it is ever shown.
        super(frame);
        setTitle(BUNDLE.getString("EBikeESLosErrorDialog.this.title"));
        final Dimension d = new Dimension(800, 600);
        setSize(d);
        setPreferredSize(d);
        setResizable(false);
        setModal(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Centering runs before pack, using the 800x600 size already set.
        setLocationRelativeTo(frame);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPanel.setName("pnlEslosErrorDialog");
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        final GridBagLayout gbl_contentPanel = new GridBagLayout();
        // A single 780 x 530 cell holds the scroll pane.
        gbl_contentPanel.columnWidths = new int[] {780, 0};
        gbl_contentPanel.rowHeights = new int[] {530, 0};
        gbl_contentPanel.columnWeights = new double[] {0.0, Double.MIN_VALUE};
        gbl_contentPanel.rowWeights = new double[] {0.0, Double.MIN_VALUE};
        contentPanel.setLayout(gbl_contentPanel);
        final JScrollPane scrollPane_ErrorText = new JScrollPane();
        scrollPane_ErrorText.setName("pnlErrorTextScroll"); //$NON-NLS-1$
        final GridBagConstraints gbc_scrollPane_ErrorText = new GridBagConstraints();
        gbc_scrollPane_ErrorText.fill = GridBagConstraints.BOTH;
        gbc_scrollPane_ErrorText.gridx = 0;
        gbc_scrollPane_ErrorText.gridy = 0;
        contentPanel.add(scrollPane_ErrorText, gbc_scrollPane_ErrorText);
        txtAreaErrorText = new JTextArea();
        txtAreaErrorText.setName("txtErrorText"); //$NON-NLS-1$
        scrollPane_ErrorText.setViewportView(txtAreaErrorText);
        scrollPane_ErrorText.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Horizontal scrolling is turned off. Lines are wrapped at word boundaries instead, so
        // long messages stay inside the width.
        scrollPane_ErrorText.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        txtAreaErrorText.setLineWrap(true);
        txtAreaErrorText.setWrapStyleWord(true);
        txtAreaErrorText.setEditable(false);

        final JPanel buttonPane = new JPanel();
        buttonPane.setName("pnlButtons");
        buttonPane.setLayout(new FlowLayout(FlowLayout.TRAILING));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        final JButton btnClose = new JButton(BUNDLE.getString("EBikeESLosErrorDialog.btnClose.text"));
        btnClose.setName("btnClose");
        btnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                dispose();
            }
        });
        buttonPane.add(btnClose);
        // Enter triggers Close.
        getRootPane().setDefaultButton(btnClose);
        pack();
    }

    /**
     * Shows the given error message text.
     * @param errorMessage  the error message text
     * @param numberOfDialogs number of dialogs required to show all error messages
     * @param dialog the dialog to be used
     */
    public static void showESLosError(final List<String[]> errorMessage, final int numberOfDialogs, final EBikeESLosErrorDialog dialog) {
        try {
            int dialogCount = 0;
            int messageCounter = 0;
            // Each pass builds and shows one page. dialogCount is incremented inside the next
            // condition. Example: 23 messages with numberOfDialogs 3 show entries 1-10, then
            // 11-20, then 21-23. Numbers come from the list index i + 1, so they continue across
            // pages. If numberOfDialogs is 0 or negative, nothing is shown.
            while (dialogCount < numberOfDialogs) { // show dialogs as long as every error can be shown
                final StringBuilder builder = new StringBuilder();
                // The last page takes every remaining entry, however many there are. If
                // numberOfDialogs is too small, the last page holds more than 10 messages.
                if (numberOfDialogs == ++dialogCount) { // if this is the last dialog, show the rest
                    for (int i = messageCounter; i < errorMessage.size(); i++) {
                        // On the last page only an exactly empty text is skipped. Full pages below
                        // skip whitespace-only text too. A skipped entry still uses up its number,
                        // so the visible numbering can jump.
                        if (!"".equals(errorMessage.get(i)[2])) {
                            LOGGER.info("showESLosError()"); //$NON-NLS-1$
                            builder.append((i + 1) + "."); //$NON-NLS-1$
                            builder.append("\n"); //$NON-NLS-1$
                            builder.append(errorMessage.get(i)[2]);
                            if (!StringUtils.isBlank(errorMessage.get(i)[0])) {
                                // The ID suffix is added only when index 0 is not blank.
                                builder.append(" (ID " + errorMessage.get(i)[0] + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                            builder.append("\n"); //$NON-NLS-1$
                            builder.append("\n"); //$NON-NLS-1$
                        }
                    }
                } else {
                    // A full page reads exactly 10 entries starting at messageCounter. The list
                    // must hold at least messageCounter + 10 entries, or get throws and the catch
                    // below ends the paging.
                    for (int i = messageCounter; i < messageCounter + 10; i++) {
                        if (!StringUtils.isBlank(errorMessage.get(i)[2])) {
                            LOGGER.info("showESLosError()"); //$NON-NLS-1$
                            builder.append((i + 1) + "."); //$NON-NLS-1$
                            builder.append("\n"); //$NON-NLS-1$
                            builder.append(errorMessage.get(i)[2]);
                            if (!StringUtils.isBlank(errorMessage.get(i)[0])) {
                                builder.append(" (ID " + errorMessage.get(i)[0] + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                            builder.append("\n"); //$NON-NLS-1$
                            builder.append("\n"); //$NON-NLS-1$
                        }
                    }
                    messageCounter += 10;
                }
                dialog.setName("dlgESLosErrorDialog"); //$NON-NLS-1$
                // Write error into dialog
                dialog.txtAreaErrorText.setText(builder.toString());
                // Show dialog
                dialog.setVisible(true);
            }
        } catch (final Exception e) {
            // Any exception, such as a list or array too short for the indexes used, stops the
            // remaining pages. It is only logged, and the caller gets no signal.
            LOGGER.error("Exception showing errors", e); //$NON-NLS-1$
        }
    }
}
