package com.valsato.bosch.utils.ui;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * A non-modal dialog with a message, an endless progress bar and a cancel button, shown while a
 * job runs on another thread; the job asks {@link #isCanceledByUser()}.
 */
public class CancelableProgressDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private volatile boolean canceledByUser;

    public CancelableProgressDialog(JFrame parent, String title, String message) {
        super(parent, title, false);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });

        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        JButton btnCancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        btnCancel.addActionListener(e -> cancel());
        JPanel buttons = new JPanel();
        buttons.add(btnCancel);

        JPanel content = new JPanel(new BorderLayout(10, 10));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JLabel(message), BorderLayout.NORTH);
        content.add(progressBar, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Shows the dialog without blocking the caller.
     */
    public void display() {
        EventQueue.invokeLater(() -> setVisible(true));
    }

    public boolean isCanceledByUser() {
        return canceledByUser;
    }

    private void cancel() {
        canceledByUser = true;
        dispose();
    }
}
