/*
 * Shows a modal wait dialog with an indeterminate progress bar over the application frame while
 * the data-mining application process is active, and blocks the caller until that process ends.
 * show() queues the dialog to appear on the event thread, registers as a process listener, waits
 * on this object's monitor while DATA_MINING is active, unregisters, and queues disposal.
 * onApplicationProcessStateChanged wakes the waiter with notifyAll once the process is inactive,
 * and both methods lock the same instance. The dialog only appears during the wait when show()
 * runs off the event thread, because the queued setVisible needs that thread.
 */
package com.valsato.beds.gui.configtab.bike;

import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessStateChangedEvent;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessStateChangesListener;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.EBikeApplication;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrepareProgrammingDialog implements ApplicationProcessStateChangesListener {

  private static final Logger LOGGER = LoggerFactory.getLogger(PrepareProgrammingDialog.class);


  private static final transient Utf8ResourceBundleFormatted BUNDLE =
      ResourceBundleFactory.newDefaultResourceBundle();

  /**
   * Upper bound in milliseconds (20 s) for a single wait. The loop re-checks the process state
   * after each timeout, so this does not bound the total waiting time.
   */
  public static final int TIMEOUT = 20_000;
  private final EBikeApplication eBikeApplication;
  private final ApplicationProcessManager applicationProcessManager;
  private JDialog dialog;

  public PrepareProgrammingDialog(EBikeApplication eBikeApplication) {
    this.eBikeApplication = eBikeApplication;
    applicationProcessManager = ApplicationProcessManager.getInstance();
    // The dialog is built eagerly here, so the frame and the bundle strings are read at
    // construction.
    this.dialog = createGui();
  }

  /**
   * Blocks until data mining is inactive. If the process is not active at the call, it only queues
   * the open and the close and returns.
   */
  public void show() {
    openDialog();
    waitTillDataMiningIsDone();
    closeDialog();
  }

  private void openDialog() {
    LOGGER.info("Open prepare programming dialog");
    EventQueue.invokeLater(() -> dialog.setVisible(true));
  }

  private void waitTillDataMiningIsDone() {
    // The listener exists only for the duration of the wait. Removal still runs after an
    // interrupt, because waitAction catches it.
    applicationProcessManager.addListener(this);
    waitAction();
    applicationProcessManager.removeListener(this);
  }

  /**
   * The state check and wait() happen under this object's lock, and the callback takes the same
   * lock before notifyAll, so a notification cannot fall between the check and the wait. wait
   * releases the lock, and the loop treats timeouts and spurious wakeups alike by re-checking the
   * state.
   */
  private synchronized void waitAction() {
    // Synchronized is used to prevent waiting before correct notification.
    try {
      while (applicationProcessManager
          .isProcessActive(ApplicationProcessManager.ApplicationProcess.DATA_MINING)) {
        LOGGER.debug("Wait for data mining procedure termination for max = '{}' ms",
            TIMEOUT);
        wait(TIMEOUT);
      }
    } catch (InterruptedException ex) {
      // An interrupt ends the wait early, so the dialog closes even if data mining is still
      // running.
      LOGGER.error("Waiting interrupted", ex);
    }
  }

  private void closeDialog() {
    LOGGER.info("Close prepare programming dialog");
    EventQueue.invokeLater(() -> dialog.dispose());
  }

  @Override
  public synchronized void onApplicationProcessStateChanged(ApplicationProcessStateChangedEvent event) {
    // Synchronized is used to prevent waiting before correct notification.
    LOGGER.debug("ApplicationProcessStateChangedEvent received: '{}'", event);
    // The state is read from the manager carried by the event. Only an inactive state wakes the
    // waiter; other changes are just logged.
    if (!event.getApplicationProcessManager()
        .isProcessActive(ApplicationProcessManager.ApplicationProcess.DATA_MINING)) {
      LOGGER.debug("Data mining's done, notify waiting thread");
      notifyAll();
    }
  }


  private JDialog createGui() {
    final JDialog loadingDialog = new JDialog(eBikeApplication.getFrame());
    JPanel panel = new JPanel(new BorderLayout());

    // add text
    final JLabel txt = new JLabel(BUNDLE.getString("WaitDialog.PreparingProgramming.text"));
    txt.setHorizontalAlignment(SwingConstants.CENTER);
    txt.setBorder(new EmptyBorder(5, 5, 10, 5));
    panel.setBorder(new EmptyBorder(10, 10, 10, 10));
    panel.add(txt, BorderLayout.CENTER);

    // add progress bar
    JProgressBar prgAction = new JProgressBar();
    prgAction.setFocusable(false);
    prgAction.setMinimumSize(new Dimension(150, 20));
    prgAction.setName("prgAction");
    prgAction.setOpaque(true);

    prgAction.setVerifyInputWhenFocusTarget(false);
    // Indeterminate, since no progress value is reported; the bar only animates.
    prgAction.setIndeterminate(true);
    panel.add(prgAction, BorderLayout.SOUTH);

    loadingDialog.setMinimumSize(new Dimension(250, 50));
    loadingDialog.setTitle(BUNDLE.getString("ProgressMonitor.progressText"));
    loadingDialog.setResizable(false);

    loadingDialog.getContentPane().add(panel);
    loadingDialog.pack();
    loadingDialog.setLocationRelativeTo(eBikeApplication.getFrame());
    // The window's close button does nothing and the dialog is application-modal, so the user can
    // neither dismiss it nor use other windows until closeDialog disposes it.
    loadingDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    loadingDialog.setModal(true);
    loadingDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

    return loadingDialog;
  }
}
