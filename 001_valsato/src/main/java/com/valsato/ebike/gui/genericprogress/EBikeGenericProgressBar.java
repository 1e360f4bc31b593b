/*
 * Holds one shared modal dialog with a message label and a progress bar, driven by progress bar
 * events from the ECU connection state handler. A SHOW event sets the value, name and message and
 * then shows the dialog; a DISPOSE event hides it. Each public method queues its Swing work on the
 * event dispatch thread, so the queued steps run in call order. Showing switches the parent frame
 * and the dialog to a wait cursor, and disposing resets both using the parent frame stored by the
 * last display.
 */
package com.valsato.ebike.gui.genericprogress;

import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.ecuconnectionstate.impl.event.ProgressBarEvent;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJDialog;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic progressbar for E-Bike.
 */
public class EBikeGenericProgressBar extends TestableJDialog implements EcuConnectionStateHandler.ProgressBarEventListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(EBikeGenericProgressBar.class);
    private static final long serialVersionUID = 5804253510171585327L;

    private final transient Utf8ResourceBundleFormatted bundle = ResourceBundleFactory.newDefaultResourceBundle();
    private final JPanel contentPanel = new JPanel();
    private JLabel lblProgressMessage;
    private JProgressBar progressBar;
    private JFrame parentFrame;
    /**
     * Created lazily by getInstance; the method is synchronized, so concurrent first calls still
     * produce a single dialog.
     */
    private static EBikeGenericProgressBar instance;


    private EBikeGenericProgressBar() {
        // The owner is the default parent frame at creation time, while the frame used for the
        // cursor and positioning is fetched again on each display.
        super(TestableJOptionPane.getDefaultParentFrame());
        createGui();
    }

    /**
     * Singleton. There is only need for one instance of this object.
     *
     * @return Instance of this object.
     */
    public static synchronized EBikeGenericProgressBar getInstance() {
        if (instance == null) {
            instance = new EBikeGenericProgressBar();
        }
        return instance;
    }

    private void createGui() {
        setMinimumSize(new Dimension(250, 50));
        getContentPane().setLayout(new BorderLayout(0, 0));

        contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        contentPanel.setName("pnlGenericProgressbar");
        getContentPane().add(contentPanel);
        contentPanel.setLayout(new BorderLayout(0, 0));
        {
            lblProgressMessage = new JLabel();
            lblProgressMessage.setName("lblProgressMessage");
            lblProgressMessage.setHorizontalAlignment(SwingConstants.CENTER);
            lblProgressMessage.setBorder(new EmptyBorder(5, 5, 10, 5));
            lblProgressMessage.setAlignmentX(Component.CENTER_ALIGNMENT);
            contentPanel.add(lblProgressMessage, BorderLayout.CENTER);
        }
        {
            progressBar = new JProgressBar();
            progressBar.setName("prgProgress");
            contentPanel.add(progressBar, BorderLayout.SOUTH);
        }

        setResizable(false);
        // Because the dialog is modal, setVisible(true) blocks its caller until the dialog is
        // hidden. A secondary event loop keeps processing the later queued updates and the dispose
        // task meanwhile.
        setModal(true);
        setTitle(bundle.getString("ProgressMonitor.progressText"));
        // The window close button does nothing, so only disposeProgressBar, for example through a
        // DISPOSE event, hides the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        pack();
        // pack sizes the dialog now, but it stays hidden until displayProgressBar runs.
        setVisible(false);
    }

    /**
     * Displays the progressbar on screen. Executes actions in the event dispatch thread.
     */
    public void showProgressBar() {
        EventQueue.invokeLater(() -> {
            // This guard makes repeated SHOW events only update the value and message of an
            // already visible dialog.
            if (!isVisible()) {
                displayProgressBar();
            }
        });
    }

    private void displayProgressBar() {
        LOGGER.trace("Display progressbar ...");
        parentFrame = TestableJOptionPane.getDefaultParentFrame();
        parentFrame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setLocationRelativeTo(parentFrame);
        setVisible(true);
    }

    /**
     * Disposes the progressbar from screen. Executes actions in the event dispatch thread.
     */
    public void disposeProgressBar() {
        EventQueue.invokeLater(() -> {
            LOGGER.trace("Dispose progressbar ...");
            // This needs parentFrame to have been stored by an earlier displayProgressBar.
            parentFrame.getContentPane().setCursor(null);
            getContentPane().setCursor(null);
            setVisible(false);
            // dispose releases the native window resources, but the singleton stays referenced,
            // and a later setVisible(true) recreates them.
            dispose();
        });
    }

    /**
     * @param key A valid message bundle key. Executes actions in the event dispatch thread.
     */
    public void setProgressMessage(final String key) {
        EventQueue.invokeLater(() -> {
            // There are three cases. A non-blank key is looked up in the bundle. A null or empty
            // key clears the label. A whitespace-only key such as " " shows the default progress
            // text.
            if (StringUtils.isNotBlank(key)) {
                lblProgressMessage.setText(bundle.getString(key));
            } else if (StringUtils.isEmpty(key)) {
                lblProgressMessage.setText("");
            } else {
                lblProgressMessage.setText(bundle.getString("ProgressMonitor.progressText"));
            }
            // The dialog is repacked so its width fits the new text, never shrinking below the 250
            // by 50 minimum.
            pack();
        });
    }

    /**
     * Sets the progressbar value.
     *
     * @param progress Valid values are: -1 till 100. "-1", values less than "-1" and values more than "100" will grant a undetermined progressbar with
     *                 animation. A progress value between 0 and 100 will set the process bar to proper status.
     */
    public void setProgressBarValue(int progress) {
        EventQueue.invokeLater(() -> {
            // For example, -1 or 150 switches to the animated indeterminate mode, leaving the
            // stored value unchanged, while 40 shows a determinate bar at 40 on the default 0 to
            // 100 range.
            if (progress < 0 || progress > 100) {
                progressBar.setIndeterminate(true);
            } else {
                progressBar.setIndeterminate(false);
                progressBar.setValue(progress);
            }
        });
    }

    @Override
    public void onProgressBarEvent(final ProgressBarEvent event) {
        if (event.getState() == ProgressBarEvent.PROGRESS_BAR_STATE.SHOW) {
            // Value and message are queued before showProgressBar queues its task, so they are
            // applied before the dialog appears. setName runs directly on the calling thread.
            setProgressBarValue(event.getProgressBarValue());
            setName(event.getName());
            setProgressMessage(event.getProgressMessageKey());
            showProgressBar();
        } else if (event.getState() == ProgressBarEvent.PROGRESS_BAR_STATE.DISPOSE) {
            // States other than SHOW and DISPOSE are ignored.
            disposeProgressBar();
        }
    }
}
