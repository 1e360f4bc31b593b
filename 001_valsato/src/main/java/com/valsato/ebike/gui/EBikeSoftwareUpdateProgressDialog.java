/*
 * Shows a modal dialog with a status message, a "please wait" line and a progress bar while new
 * software is downloaded. It is built hidden. showDialog opens it on a separate thread, because a
 * modal setVisible(true) blocks until the dialog is hidden again. The download reports progress
 * through onDownloadProgressStateChanged. The caller then calls setSuccessState or setErrorState.
 * Only setErrorState reveals the Close button, and that button or the caller ends the dialog
 * through disposeDialog.
 */
package com.valsato.ebike.gui;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.bosch.updateserver.DownloadProgressStateListener;
import com.valsato.ebike.gui.testinterface.TestableJDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class EBikeSoftwareUpdateProgressDialog extends TestableJDialog implements DownloadProgressStateListener {

	private static final String DOWNLOAD_ERROR = "EBikeSoftwareUpdateProgressBar.DOWNLOAD_ERROR";
	private final JLabel lblUpdateStatus;
	private final JLabel lblPleaseWait;
	private final JProgressBar progressBar;
	private final JButton btnClose;
	private transient Thread showThread;

	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
	private final JFrame parentFrame;

	public EBikeSoftwareUpdateProgressDialog(JFrame parent, String titleKey, String messageKey) {
		// Treats both arguments as bundle keys, resolves them to text and hands them to the main
		// constructor.
		this(BUNDLE.getString(titleKey), BUNDLE.getString(messageKey), parent);
	}

	/**
	 * Creates a new {@link EBikeSoftwareUpdateProgressDialog} object that can
	 * indicate a progress while downloading new software versions.
	 * 
	 * @param title title of the dialog
	 * @param message the message that is displayed in the dialog
	 * @param parent the parent frame of the dialog
	 */
	public EBikeSoftwareUpdateProgressDialog(String title, String message, JFrame parent) {
		super(parent);
		parentFrame = parent;
		setName("dlgSoftwareUpdateProgress");

		JPanel contentPane = new JPanel();
		contentPane.setName("pnlSoftwareUpdateProgressDialog");
		getContentPane().add(contentPane, BorderLayout.CENTER);

		GridBagLayout gbl_contentPane = new GridBagLayout();
		// One 350-pixel column and three rows: the status message, the wait text and the progress
		// bar.
		gbl_contentPane.columnWidths = new int[] { 350, 0 };
		gbl_contentPane.rowHeights = new int[] { 25, 25, 30, 0 };
		gbl_contentPane.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_contentPane.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		contentPane.setLayout(gbl_contentPane);

		lblUpdateStatus = new JLabel(message);
		lblUpdateStatus.setName("lblUpdateStatus");
		lblUpdateStatus.setVisible(true);
		lblUpdateStatus.setMinimumSize(new Dimension(350, 20));
		lblUpdateStatus.setPreferredSize(new Dimension(350, 20));
		lblUpdateStatus.setVerticalAlignment(JLabel.BOTTOM);
		GridBagConstraints gbc_lblUpdateStatus = new GridBagConstraints();
		gbc_lblUpdateStatus.insets = new Insets(5, 10, 0, 10);
		gbc_lblUpdateStatus.gridx = 0;
		gbc_lblUpdateStatus.gridy = 0;
		contentPane.add(lblUpdateStatus, gbc_lblUpdateStatus);
		
		lblPleaseWait = new JLabel(BUNDLE.getString("ProgressMonitor.progressText"));
		lblPleaseWait.setName("lblPleaseWait");
		lblPleaseWait.setVisible(true);
		lblPleaseWait.setMinimumSize(new Dimension(350, 20));
		lblPleaseWait.setPreferredSize(new Dimension(350, 20));
		lblPleaseWait.setVerticalAlignment(JLabel.TOP);
		GridBagConstraints gbc_lblPleaseWait = new GridBagConstraints();
		gbc_lblPleaseWait.insets = new Insets(0, 10, 5, 10);
		gbc_lblPleaseWait.gridx = 0;
		gbc_lblPleaseWait.gridy = 1;
		contentPane.add(lblPleaseWait, gbc_lblPleaseWait);

		progressBar = new JProgressBar();
		progressBar.setName("pgrUpdateStatus");
		progressBar.setStringPainted(true);
		GridBagConstraints gbc_progressBar = new GridBagConstraints();
		gbc_progressBar.fill = GridBagConstraints.BOTH;
		gbc_progressBar.insets = new Insets(0, 10, 5, 10);
		gbc_progressBar.gridx = 0;
		gbc_progressBar.gridy = 2;
		contentPane.add(progressBar, gbc_progressBar);

		JPanel panel_button = new JPanel();
		getContentPane().add(panel_button, BorderLayout.SOUTH);

		btnClose = new JButton("Close");
		btnClose.setName("btnClose");
		btnClose.addActionListener(e -> disposeDialog());
		// Stays hidden while the download runs; setErrorState makes it visible so the user can
		// dismiss the dialog.
		btnClose.setVisible(false);
		panel_button.add(btnClose);

		setResizable(false);
		// Being modal, setVisible(true) blocks the calling thread until the dialog is hidden,
		// which is why showDialog shows it from its own thread.
		setModal(true);
		setTitle(title);
		// The window's own close control does nothing, so the dialog ends only through
		// disposeDialog.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		pack();
		// make sure this is called after pack
		setLocationRelativeTo(parentFrame);
		// Hidden until showDialog is called.
		setVisible(false);
	}
	
	public void setStatusText(String text) {
		lblUpdateStatus.setText(text);
	}
	
	/**
	 * Shows this dialog from a separate thread. The dialog is positioned
	 * relative to the parent frame and the cursors are changed to the wait
	 * symbol.
	 */
	public void showDialog() {
		// The wait cursor is set on both the parent's content pane and this dialog. This thread
		// then stays blocked in setVisible(true) until the dialog is hidden.
		showThread = new Thread(() -> {

			parentFrame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			this.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			setLocationRelativeTo(parentFrame);
			setVisible(true);
		});
		
		showThread.start();
	}

	public void disposeDialog() {
		// Only drops the reference; the show thread ends by itself once setVisible(false) releases
		// its blocking setVisible(true) call.
		showThread = null;
		// Resets only the parent's content pane cursor; the dialog is disposed anyway.
		parentFrame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		setVisible(false);
		dispose();
	}
	
	/**
	 * Sets the close button visible of the dialog.
	 * @param isVisible indicates if the close button should be visible or not
	 */
	public void setCloseButtonVisible(boolean isVisible) {
		// Null cursors fall back to the parent component's cursor, so the wait cursor disappears
		// once the user is expected to click. pack then resizes the dialog for the button row.
		parentFrame.setCursor(null);
		parentFrame.getContentPane().setCursor(null);
		this.getContentPane().setCursor(null);
		btnClose.setVisible(isVisible);
		pack();
	}
	
	/**
	 * Sets the progress with a value between 0 and 100 %
	 * @param progress progress in percent; any other value shows an indeterminate bar
	 */
	public void setProgress(int progress) {
		// Accepts 0 to 100 inclusive. For example, 42 shows a determinate bar with "42%", while -1
		// or 101 switches to an indeterminate bar with no text.
		if((100 >= progress) && (progress >= 0)){
			progressBar.setIndeterminate(false);
			progressBar.setStringPainted(true);
			progressBar.setValue(progress);	
		} else {
			progressBar.setStringPainted(false);
			progressBar.setIndeterminate(true);
		}
	}

	@Override
	public void onDownloadProgressStateChanged(int progressStatus) {
		// Download values are passed on unchanged, so an out-of-range value shows unknown
		// progress.
		setProgress(progressStatus);
	}
	
	/**
	 * Replaces the message with the bundle's error text, clears the wait line, empties the bar and
	 * exposes the Close button.
	 */
	public void setErrorState() {
		setStatusText(BUNDLE.getString(DOWNLOAD_ERROR));
		resetPleaseWaitText();
		setProgress(0);
		setCloseButtonVisible(true);
	}
	
	/**
	 * Leaves the wait line and the hidden Close button unchanged, so the caller must close the
	 * dialog with disposeDialog.
	 */
	public void setSuccessState(final String bundleKeyMessage) {
		setStatusText(BUNDLE.getString(bundleKeyMessage));
		setProgress(100);
	}

	private void resetPleaseWaitText() {
		lblPleaseWait.setText("");
	}
}
