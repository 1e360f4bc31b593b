/*
 * Shows a modal Swing dialog with one row per flashable component (caption, percent label and
 * progress bar), stacked vertically, plus a step row with an action text, a wrapped info text and
 * a Done button that starts hidden. A caller builds it once with the parent frame, then calls
 * showProgressBar with a mode (and, in bike mode, the bike identification) to choose which rows
 * are visible. Progress then arrives through onFlashProgress, which queues each event onto the AWT
 * event thread and routes it by progress type to the matching setter. Each progress-bar setter
 * treats 0 to 100 as a determinate percentage and anything else as indeterminate. setErrorState
 * puts a component's bar back to 0%. setDoneButtonVisible or setDoneButtonVisibleAndWait ends the
 * run by clearing the wait cursor, allowing window close and showing Done, whose click hides and
 * disposes the dialog.
 */
package com.valsato.ebike.flash;

import com.valsato.beds.service.ecuflash.api.FlashProgressEventListener;
import com.valsato.beds.service.ecuflash.impl.BaseFlashProcedure;
import com.valsato.beds.service.ecuflash.impl.FlashError;
import com.valsato.beds.service.ecuflash.impl.FlashErrorType;
import com.valsato.beds.service.ecuflash.impl.event.FlashProgressEvent;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.HmiIdentification;
import com.valsato.ebike.gui.testinterface.TestableJDialog;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JButton;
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
 * Implements FlashProgressEventListener so a flash procedure can hand FlashProgressEvent objects
 * straight to this dialog; all Swing changes those events cause are queued onto the event thread.
 */
public class FlashProgressDialog extends TestableJDialog implements FlashProgressEventListener {

    private static final long serialVersionUID = -6468571933765019545L;

    private static final Logger LOGGER = LoggerFactory.getLogger(FlashProgressDialog.class);
    /**
     * Shared by every instance; each visible caption, title and button text is looked up here by
     * key, so a key renamed in this class needs the matching bundle entry.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * showProgressBar switches on these constants. Only BIKE_FLASH reads the BikeIdentification
     * passed with it; the other modes ignore that argument, and any constant without its own case
     * is handled like BIKE_FLASH.
     */
    public enum FlashProgressbarMode {
        /**
         * Flash mode for eBike. The components of the connected bike are shown.
         */
        BIKE_FLASH,
        /**
         * Flash mode for BCT. Only the BCT progress bar is shown.
         */
        BCT_FLASH,
        /**
         * Flash mode for BCS. Only the BCS progress bar is shown.
         */
        BCS_FLASH,
        /**
         * Flash mode for MAP. The display progress bar and the step progress bar are shown.
         */
        MAP_FLASH,
        /**
         * Flash mode for the bike configuration. Only the bike configuration is shown.
         */
        CONFIG_FLASH
    };

    /**
     * One panel per row. The show methods only switch these eight panels on or off, so a row's
     * caption, status label and bar always appear or vanish together.
     */
    private final JPanel pnlHmi;
    private final JPanel pnlHmi270;
    private final JPanel pnlBaPa1;
    private final JPanel pnlBaPa2;
    private final JPanel pnlAbs;
    private final JPanel pnlDu;
    private final JPanel pnlAppParameter;
    private final JPanel pnlConfigParameter;

    /**
     * Caption of the top row. BCT and BCS modes overwrite its text because they reuse the HMI row
     * for their own progress.
     */
    private final JLabel lblHMIProgramming;
    /**
     * Text above the step bar, set by setProgressBarInfo from HMI_STEP events.
     */
    private final JLabel lblCurrentAction;
    private final JLabel lblBaPa1Programming;
    private final JLabel lblBaPa2Programming;
    private final JLabel lblAbsProgramming;
    private final JLabel lblDUProgramming;
    private final JProgressBar progressBarHMI;
    /**
     * Step bar under the action text. It has no percent label, and initProgressBarValues does not
     * reset it between runs.
     */
    private final JProgressBar progressBarHMI270;
    private final JProgressBar progressBarBaPa1;
    private final JProgressBar progressBarBaPa2;
    private final JProgressBar progressBarAbs;
    private final JProgressBar progressBarDU;
    private final JProgressBar progressBarAppParam;
    private final JProgressBar progressBarBikeConfig;
    /**
     * Status labels show "n%" for an in-range value and "--" while the bar is indeterminate or
     * before the first update.
     */
    private final JLabel lblHMIStatus;
    private final JLabel lblBaPa1Status;
    private final JLabel lblBaPa2Status;
    private final JLabel lblAbsStatus;
    private final JLabel lblDUStatus;
    private final JLabel lblAppParameterStatus;
    private final JLabel lblBikeConfigStatus;
    private final JPanel pnlProgressBars;
    private final JPanel pnlButton;
    /**
     * Holds the restart or info text. setInfoText shows or hides this panel, separately from the
     * label inside it.
     */
    private final JPanel pnlReset;
    private final JLabel lblRestartText;
    private final JButton btnDone;

    /**
     * Used to centre the dialog and to set and clear the wait cursor. showProgressBar and
     * setDoneButtonVisible call its getContentPane, so a null parent makes them throw.
     */
    private final JFrame parentFrame;

    /**
     * Creates and initializes the progress bar dialogue. The parent frame is
     * used to position the dialogue and shows the wait cursor while flashing.
     * Show the dialogue with
     * {@link FlashProgressDialog#showProgressBar(com.valsato.ebike.flash.FlashProgressDialog.FlashProgressbarMode, BikeIdentification)}.
     * 
     * @param parent
     *            Frame of the GUI owning this dialogue.
     */
    public FlashProgressDialog(final JFrame parent) {
        // The parent frame becomes the dialog's owner, which the document modality set below
        // relies on to decide which windows are blocked.
        super(parent);

        parentFrame = parent;

        pnlProgressBars = new TestableJPanel();
        pnlProgressBars.setName("pnlProgressBars");
        // BorderLayout puts the rows in CENTER and the button panel in SOUTH, so Done stays below
        // every row however many rows are visible.
        getContentPane().setLayout(new BorderLayout());
        pnlProgressBars.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(pnlProgressBars, BorderLayout.CENTER);
        // Y_AXIS BoxLayout stacks rows in the order they are added, so the order of the add calls
        // below is the order on screen: HMI, step, BaPa1, BaPa2, Abs, Du, application parameter,
        // bike configuration, then the restart text.
        pnlProgressBars.setLayout(new BoxLayout(pnlProgressBars, BoxLayout.Y_AXIS));

        pnlHmi = new TestableJPanel();
        pnlHmi.setName("pnlHmi");
        // Only the first row gets a 15 px top border, which gives the gap under the title bar; the
        // later rows use 0.
        pnlHmi.setBorder(new EmptyBorder(15, 25, 0, 25));
        pnlProgressBars.add(pnlHmi);
        GridBagLayout gbl_panel_Hmi = new GridBagLayout();
        // Column widths are 150, 50 and 420 px for caption, status and bar. The same numbers are
        // repeated in every row so the columns line up across rows, and only the caption column
        // has weight 1.0, so any extra width goes there and leaves the status and bar columns
        // fixed.
        gbl_panel_Hmi.columnWidths = new int[] { 150, 50, 420, 0 };
        gbl_panel_Hmi.rowHeights = new int[] { 25, 0 };
        gbl_panel_Hmi.columnWeights = new double[] { 1.0, 0.0, 0.0, Double.MIN_VALUE };
        gbl_panel_Hmi.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
        pnlHmi.setLayout(gbl_panel_Hmi);

        lblHMIProgramming = new JLabel(BUNDLE.getString("EBikeFlashProgressBar.lblHMIProgramming.text")); //$NON-NLS-1$
        lblHMIProgramming.setName("lblHMIProgramming");
        GridBagConstraints gbc_lblHMIProgramming_1 = new GridBagConstraints();
        // The EAST anchor right-aligns each caption against its status label, whatever the length
        // of the translated text.
        gbc_lblHMIProgramming_1.anchor = GridBagConstraints.EAST;
        gbc_lblHMIProgramming_1.insets = new Insets(0, 0, 5, 5);
        gbc_lblHMIProgramming_1.gridx = 0;
        gbc_lblHMIProgramming_1.gridy = 0;
        pnlHmi.add(lblHMIProgramming, gbc_lblHMIProgramming_1);

        // Starts as "--" until initProgressBarValues or the first progress update sets a
        // percentage.
        lblHMIStatus = new JLabel("--"); //$NON-NLS-1$
        lblHMIStatus.setName("lblHMIStatus");
        GridBagConstraints gbc_lblHMIProgramming = new GridBagConstraints();
        gbc_lblHMIProgramming.insets = new Insets(0, 0, 5, 5);
        gbc_lblHMIProgramming.gridx = 1;
        gbc_lblHMIProgramming.gridy = 0;
        pnlHmi.add(lblHMIStatus, gbc_lblHMIProgramming);

        progressBarHMI = new JProgressBar();
        progressBarHMI.setName("prgHMI");
        GridBagConstraints gbc_progressBarHMI = new GridBagConstraints();
        gbc_progressBarHMI.insets = new Insets(0, 0, 5, 0);
        // HORIZONTAL fill stretches the bar across the whole 420 px column; without it the bar
        // would keep its smaller preferred width.
        gbc_progressBarHMI.fill = GridBagConstraints.HORIZONTAL;
        gbc_progressBarHMI.gridx = 2;
        gbc_progressBarHMI.gridy = 0;
        pnlHmi.add(progressBarHMI, gbc_progressBarHMI);

        // only visible for Nyon displays and map flashing
        pnlHmi270 = new TestableJPanel();
        pnlHmi270.setName("pnlHmi270");
        pnlHmi270.setBorder(new EmptyBorder(0, 25, 0, 25));
        pnlProgressBars.add(pnlHmi270);

        // height of a single-line label, used for the row of the current action text
        int labelHeight = new JLabel("Label").getPreferredSize().height;

        GridBagLayout gbl_panel_Hmi270 = new GridBagLayout();
        gbl_panel_Hmi270.columnWidths = new int[] { 150, 50, 420, 0 };
        // Row 0 takes the height of a one-line label for the action text, and row 1 takes the same
        // 25 px as the bar rows elsewhere. Both weights are 0, so the rows keep these heights.
        gbl_panel_Hmi270.rowHeights = new int[] { labelHeight, 25 };
        gbl_panel_Hmi270.columnWeights = new double[] { 1.0, 0.0, 0.0, Double.MIN_VALUE };
        gbl_panel_Hmi270.rowWeights = new double[] { 0.0, 0.0 };
        pnlHmi270.setLayout(gbl_panel_Hmi270);

        lblCurrentAction = new JLabel();
        lblCurrentAction.setName("lblCurrentAction");
        GridBagConstraints gbc_lblCurrentAction = new GridBagConstraints();
        // Placing the text in column 2 with a SOUTHWEST anchor lines its left edge up with the
        // bars and keeps it directly above the step bar.
        gbc_lblCurrentAction.anchor = GridBagConstraints.SOUTHWEST;
        gbc_lblCurrentAction.insets = new Insets(0, 0, 0, 0);
        gbc_lblCurrentAction.gridx = 2;
        gbc_lblCurrentAction.gridy = 0;
        pnlHmi270.add(lblCurrentAction, gbc_lblCurrentAction);

        progressBarHMI270 = new JProgressBar();
        progressBarHMI270.setName("prgHMI270");
        GridBagConstraints gbc_progressBarHMI270 = new GridBagConstraints();
        gbc_progressBarHMI270.insets = new Insets(0, 0, 5, 0);
        gbc_progressBarHMI270.fill = GridBagConstraints.HORIZONTAL;
        gbc_progressBarHMI270.gridx = 2;
        gbc_progressBarHMI270.gridy = 1;
        // The step bar sits in row 1 of column 2, under the action text and aligned with the
        // component bars above and below.
        pnlHmi270.add(progressBarHMI270, gbc_progressBarHMI270);

        // only visible if bbp 1 is connected
        pnlBaPa1 = new TestableJPanel();
        pnlBaPa1.setName("pnlBaPa1");
        pnlBaPa1.setBorder(new EmptyBorder(0, 25, 0, 25));
        pnlProgressBars.add(pnlBaPa1);
        GridBagLayout gbl_panel_BaPa1 = new GridBagLayout();
        gbl_panel_BaPa1.columnWidths = new int[] { 150, 50, 420, 0 };
        gbl_panel_BaPa1.rowHeights = new int[] { 25, 0, 0 };
        gbl_panel_BaPa1.columnWeights = new double[] { 1.0, 0.0, 0.0, Double.MIN_VALUE };
        gbl_panel_BaPa1.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
        pnlBaPa1.setLayout(gbl_panel_BaPa1);

        // Starts with the caption without a number. setBbpDisplayName replaces it when
        // showEbikeFlashProgressbar runs in bike mode.
        lblBaPa1Programming = new JLabel(BUNDLE.getString("EBikeFlashProgressBar.lblBaPaProgramming.text")); //$NON-NLS-1$
        lblBaPa1Programming.setName("lblBaPa1Programming");
        GridBagConstraints gbc_lblBaPaProgramming1 = new GridBagConstraints();
        gbc_lblBaPaProgramming1.anchor = GridBagConstraints.EAST;
        gbc_lblBaPaProgramming1.insets = new Insets(0, 0, 5, 5);
        gbc_lblBaPaProgramming1.gridx = 0;
        gbc_lblBaPaProgramming1.gridy = 0;
        pnlBaPa1.add(lblBaPa1Programming, gbc_lblBaPaProgramming1);

        lblBaPa1Status = new JLabel("--"); //$NON-NLS-1$
        lblBaPa1Status.setName("lblBaPa1Status");
        GridBagConstraints gbc_lblBaPaStatus1 = new GridBagConstraints();
        gbc_lblBaPaStatus1.insets = new Insets(0, 0, 5, 5);
        gbc_lblBaPaStatus1.gridx = 1;
        gbc_lblBaPaStatus1.gridy = 0;
        pnlBaPa1.add(lblBaPa1Status, gbc_lblBaPaStatus1);

        progressBarBaPa1 = new JProgressBar();
        progressBarBaPa1.setName("prgBaPa1");
        GridBagConstraints gbc_progressBarBaPa1 = new GridBagConstraints();
        gbc_progressBarBaPa1.insets = new Insets(0, 0, 5, 0);
        gbc_progressBarBaPa1.fill = GridBagConstraints.HORIZONTAL;
        gbc_progressBarBaPa1.gridx = 2;
        gbc_progressBarBaPa1.gridy = 0;
        pnlBaPa1.add(progressBarBaPa1, gbc_progressBarBaPa1);

        // only visible if bbp2 is connected
        pnlBaPa2 = new TestableJPanel();
        pnlBaPa2.setName("pnlBaPa2");
        pnlBaPa2.setBorder(new EmptyBorder(0, 25, 0, 25));
        pnlProgressBars.add(pnlBaPa2);
        GridBagLayout gbl_panel_BaPa2 = new GridBagLayout();
        gbl_panel_BaPa2.columnWidths = new int[] { 150, 50, 420, 0 };
        gbl_panel_BaPa2.rowHeights = new int[] { 25, 0, 0 };
        gbl_panel_BaPa2.columnWeights = new double[] { 1.0, 0.0, 0.0, Double.MIN_VALUE };
        gbl_panel_BaPa2.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
        pnlBaPa2.setLayout(gbl_panel_BaPa2);

        // Starts with the numbered caption, which setBbpDisplayName keeps or swaps only when both
        // packs are present.
        lblBaPa2Programming = new JLabel(BUNDLE.getString("EBikeFlashProgressBar.lblBaPa2Programming.text")); //$NON-NLS-1$
        lblBaPa2Programming.setName("lblBaPa2Programming");
        GridBagConstraints gbc_lblBaPaProgramming2 = new GridBagConstraints();
        gbc_lblBaPaProgramming2.anchor = GridBagConstraints.EAST;
        gbc_lblBaPaProgramming2.insets = new Insets(0, 0, 5, 5);
        gbc_lblBaPaProgramming2.gridx = 0;
        gbc_lblBaPaProgramming2.gridy = 0;
        pnlBaPa2.add(lblBaPa2Programming, gbc_lblBaPaProgramming2);

        lblBaPa2Status = new JLabel("--"); //$NON-NLS-1$
        lblBaPa2Status.setName("lblBaPa2Status");
        GridBagConstraints gbc_lblBaPaStatus2 = new GridBagConstraints();
        gbc_lblBaPaStatus2.insets = new Insets(0, 0, 5, 5);
        gbc_lblBaPaStatus2.gridx = 1;
        gbc_lblBaPaStatus2.gridy = 0;
        pnlBaPa2.add(lblBaPa2Status, gbc_lblBaPaStatus2);

        progressBarBaPa2 = new JProgressBar();
        progressBarBaPa2.setName("prgBaPa2");
        GridBagConstraints gbc_progressBarBaPa2 = new GridBagConstraints();
        gbc_progressBarBaPa2.insets = new Insets(0, 0, 5, 0);
        gbc_progressBarBaPa2.fill = GridBagConstraints.HORIZONTAL;
        gbc_progressBarBaPa2.gridx = 2;
        gbc_progressBarBaPa2.gridy = 0;
        pnlBaPa2.add(progressBarBaPa2, gbc_progressBarBaPa2);

        pnlAbs = new TestableJPanel();
        pnlAbs.setName("pnlAbs");
        pnlAbs.setBorder(new EmptyBorder(0, 25, 0, 25));
        pnlProgressBars.add(pnlAbs);
        GridBagLayout gbl_panel_Abs = new GridBagLayout();
        gbl_panel_Abs.columnWidths = new int[] { 150, 50, 420, 0 };
        gbl_panel_Abs.rowHeights = new int[] { 25, 0 };
        gbl_panel_Abs.columnWeights = new double[] { 1.0, 0.0, 0.0, Double.MIN_VALUE };
        gbl_panel_Abs.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
        pnlAbs.setLayout(gbl_panel_Abs);

        lblAbsProgramming = new JLabel(BUNDLE.getString("EBikeFlashProgressBar.lblAbsProgramming.text")); //$NON-NLS-1$
        lblAbsProgramming.setName("lblAbsProgramming");
        GridBagConstraints gbc_lblAbsProgramming = new GridBagConstraints();
        gbc_lblAbsProgramming.anchor = GridBagConstraints.EAST;
        gbc_lblAbsProgramming.insets = new Insets(0, 0, 0, 5);
        gbc_lblAbsProgramming.gridx = 0;
        gbc_lblAbsProgramming.gridy = 0;
        pnlAbs.add(lblAbsProgramming, gbc_lblAbsProgramming);

        lblAbsStatus = new JLabel("--"); //$NON-NLS-1$
        lblAbsStatus.setName("lblAbsStatus");
        GridBagConstraints gbc_lblAbsStatus = new GridBagConstraints();
        gbc_lblAbsStatus.insets = new Insets(0, 0, 0, 5);
        gbc_lblAbsStatus.gridx = 1;
        gbc_lblAbsStatus.gridy = 0;
        pnlAbs.add(lblAbsStatus, gbc_lblAbsStatus);

        progressBarAbs = new JProgressBar();
        progressBarAbs.setName("progressBarAbs");
        GridBagConstraints gbc_progressBarAbs = new GridBagConstraints();
        gbc_progressBarAbs.fill = GridBagConstraints.HORIZONTAL;
        gbc_progressBarAbs.gridx = 2;
        gbc_progressBarAbs.gridy = 0;
        pnlAbs.add(progressBarAbs, gbc_progressBarAbs);

        pnlDu = new TestableJPanel();
        pnlDu.setName("pnlDu");
        pnlDu.setBorder(new EmptyBorder(0, 25, 0, 25));
        pnlProgressBars.add(pnlDu);
        GridBagLayout gbl_panel_Du = new GridBagLayout();
        gbl_panel_Du.columnWidths = new int[] { 150, 50, 420, 0 };
        gbl_panel_Du.rowHeights = new int[] { 25, 0 };
        gbl_panel_Du.columnWeights = new double[] { 1.0, 0.0, 0.0, Double.MIN_VALUE };
        gbl_panel_Du.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
        pnlDu.setLayout(gbl_panel_Du);

        lblDUProgramming = new JLabel(BUNDLE.getString("EBikeFlashProgressBar.lblDUProgramming.text")); //$NON-NLS-1$
        lblDUProgramming.setName("lblDuProgramming");
        GridBagConstraints gbc_lblDUProgramming = new GridBagConstraints();
        gbc_lblDUProgramming.anchor = GridBagConstraints.EAST;
        gbc_lblDUProgramming.insets = new Insets(0, 0, 0, 5);
        gbc_lblDUProgramming.gridx = 0;
        gbc_lblDUProgramming.gridy = 0;
        pnlDu.add(lblDUProgramming, gbc_lblDUProgramming);

        lblDUStatus = new JLabel("--"); //$NON-NLS-1$
        lblDUStatus.setName("lblDuStatus");
        GridBagConstraints gbc_lblDUStatus = new GridBagConstraints();
        gbc_lblDUStatus.insets = new Insets(0, 0, 0, 5);
        gbc_lblDUStatus.gridx = 1;
        gbc_lblDUStatus.gridy = 0;
        pnlDu.add(lblDUStatus, gbc_lblDUStatus);

        progressBarDU = new JProgressBar();
        progressBarDU.setName("prgDu");
        GridBagConstraints gbc_progressBarDU = new GridBagConstraints();
        gbc_progressBarDU.fill = GridBagConstraints.HORIZONTAL;
        gbc_progressBarDU.gridx = 2;
        gbc_progressBarDU.gridy = 0;
        pnlDu.add(progressBarDU, gbc_progressBarDU);

        pnlAppParameter = new TestableJPanel();
        pnlAppParameter.setName("pnlAppParameter");
        pnlAppParameter.setBorder(new EmptyBorder(0, 25, 0, 25));
        pnlProgressBars.add(pnlAppParameter);
        GridBagLayout gbl_panel_AppParameter = new GridBagLayout();
        gbl_panel_AppParameter.columnWidths = new int[] { 150, 50, 420, 0 };
        gbl_panel_AppParameter.rowHeights = new int[] { 25, 0 };
        gbl_panel_AppParameter.columnWeights = new double[] { 1.0, 0.0, 0.0, Double.MIN_VALUE };
        gbl_panel_AppParameter.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
        pnlAppParameter.setLayout(gbl_panel_AppParameter);

        JLabel lblApplicationParameter = new JLabel(BUNDLE.getString("EBikeFlashProgressBar.lblApplicationParameter.text")); //$NON-NLS-1$
        lblApplicationParameter.setName("lblAppParameter"); //$NON-NLS-1$
        GridBagConstraints gbc_lblApplicationParameter = new GridBagConstraints();
        gbc_lblApplicationParameter.anchor = GridBagConstraints.EAST;
        gbc_lblApplicationParameter.insets = new Insets(0, 0, 0, 5);
        gbc_lblApplicationParameter.gridx = 0;
        gbc_lblApplicationParameter.gridy = 0;
        pnlAppParameter.add(lblApplicationParameter, gbc_lblApplicationParameter);

        lblAppParameterStatus = new JLabel("--"); //$NON-NLS-1$
        lblAppParameterStatus.setName("lblAppParameterStatus");
        GridBagConstraints gbc_lblAppParameterStatus = new GridBagConstraints();
        gbc_lblAppParameterStatus.insets = new Insets(0, 0, 0, 5);
        gbc_lblAppParameterStatus.gridx = 1;
        gbc_lblAppParameterStatus.gridy = 0;
        pnlAppParameter.add(lblAppParameterStatus, gbc_lblAppParameterStatus);

        progressBarAppParam = new JProgressBar();
        progressBarAppParam.setName("prgAppParameter");
        GridBagConstraints gbc_progressBarAppParam = new GridBagConstraints();
        gbc_progressBarAppParam.fill = GridBagConstraints.HORIZONTAL;
        gbc_progressBarAppParam.gridx = 2;
        gbc_progressBarAppParam.gridy = 0;
        pnlAppParameter.add(progressBarAppParam, gbc_progressBarAppParam);

        pnlConfigParameter = new TestableJPanel();
        pnlConfigParameter.setName("pnlConfigParameter");
        // The 10 px bottom border on the last bar row separates the bars from the restart text
        // below.
        pnlConfigParameter.setBorder(new EmptyBorder(0, 25, 10, 25));
        pnlProgressBars.add(pnlConfigParameter);
        GridBagLayout gbl_panel_ConfigParameter = new GridBagLayout();
        gbl_panel_ConfigParameter.columnWidths = new int[] { 150, 50, 420, 0 };
        gbl_panel_ConfigParameter.rowHeights = new int[] { 25, 0 };
        gbl_panel_ConfigParameter.columnWeights = new double[] { 1.0, 0.0, 0.0, Double.MIN_VALUE };
        gbl_panel_ConfigParameter.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
        pnlConfigParameter.setLayout(gbl_panel_ConfigParameter);

        JLabel lblBikeConfiguration = new JLabel(BUNDLE.getString("EBikeFlashProgressBar.lblBikeConfiguration.text")); //$NON-NLS-1$
        lblBikeConfiguration.setName("lblBikeConfig"); //$NON-NLS-1$
        GridBagConstraints gbc_lblBikeConfiguration = new GridBagConstraints();
        gbc_lblBikeConfiguration.anchor = GridBagConstraints.EAST;
        gbc_lblBikeConfiguration.insets = new Insets(0, 0, 0, 5);
        gbc_lblBikeConfiguration.gridx = 0;
        gbc_lblBikeConfiguration.gridy = 0;
        pnlConfigParameter.add(lblBikeConfiguration, gbc_lblBikeConfiguration);

        lblBikeConfigStatus = new JLabel("--"); //$NON-NLS-1$
        lblBikeConfigStatus.setName("lblBikeConfigStatus");
        GridBagConstraints gbc_lblBikeConfigStatus = new GridBagConstraints();
        gbc_lblBikeConfigStatus.insets = new Insets(0, 0, 0, 5);
        gbc_lblBikeConfigStatus.gridx = 1;
        gbc_lblBikeConfigStatus.gridy = 0;
        pnlConfigParameter.add(lblBikeConfigStatus, gbc_lblBikeConfigStatus);

        progressBarBikeConfig = new JProgressBar();
        progressBarBikeConfig.setName("prgBikeConfig");
        GridBagConstraints gbc_progressBarBikeConfig = new GridBagConstraints();
        gbc_progressBarBikeConfig.fill = GridBagConstraints.HORIZONTAL;
        gbc_progressBarBikeConfig.gridx = 2;
        gbc_progressBarBikeConfig.gridy = 0;
        pnlConfigParameter.add(progressBarBikeConfig, gbc_progressBarBikeConfig);

        pnlReset = new TestableJPanel();
        pnlReset.setName("pnlReset");
        pnlProgressBars.add(pnlReset);

        // restart text wrapped to a fixed width
        final int width = 350;
        // A JLabel does not wrap plain text; putting the text in an HTML div with a width of 350
        // makes the label break its lines at that width.
        final String labelText = String.format("<html><div WIDTH=%d>%s</div><html>", //$NON-NLS-1$
                Integer.valueOf(width), BUNDLE.getString("EBikeFlashProgressBar.lblRestartText.text")); //$NON-NLS-1$
        pnlReset.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        lblRestartText = new JLabel(labelText);
        lblRestartText.setName("lblResetText");
        pnlReset.add(lblRestartText);

        // The text is hidden by two separate switches: the label here and pnlReset below.
        // setDoneButtonVisible turns on the label and setInfoText turns on the panel, so the text
        // shows only once both are on.
        lblRestartText.setVisible(false);
        lblRestartText.setHorizontalAlignment(SwingConstants.CENTER);
        lblRestartText.setAlignmentX(Component.CENTER_ALIGNMENT);

        pnlReset.setVisible(false);

        // The button row sits in SOUTH and stays hidden, together with the button, until
        // setDoneButtonVisible shows both.
        pnlButton = new TestableJPanel();
        pnlButton.setName("pnlButton");
        getContentPane().add(pnlButton, BorderLayout.SOUTH);
        pnlButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        btnDone = new JButton(BUNDLE.getString("EBikeFlashProgressBar.btnDone.text")); //$NON-NLS-1$
        btnDone.setName("btnDone");
        btnDone.setAlignmentX(Component.CENTER_ALIGNMENT);
        pnlButton.add(btnDone);

        btnDone.setVisible(false);
        // Done goes through close(), which hides and then disposes. That hide is what lets a
        // pending setDoneButtonVisibleAndWait call return.
        btnDone.addActionListener(event -> {
            close();
        });

        pnlButton.setVisible(false);

        // pack() below replaces this size with the preferred size of the visible content. The
        // dialog cannot be resized, so its size changes only through later pack() calls.
        setSize(686, 412);
        setResizable(false);
        // setModal(true) is then refined by setModalityType, and the later call sets the modality.
        // DOCUMENT_MODAL blocks input to the parent frame's window tree, and setVisible(true) does
        // not return until the dialog is hidden.
        setModal(true);
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        setTitle(BUNDLE.getString("EBikeFlashProgressBar.this.title")); //$NON-NLS-1$
        // The window's close button is ignored while flashing so the dialog cannot be dismissed in
        // the middle of a run; setDoneButtonVisible switches this to DISPOSE_ON_CLOSE.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        pack();

        // The dialog is centred on the parent but left hidden; showProgressBar chooses the rows
        // and makes it visible.
        setLocationRelativeTo(parentFrame);
        setVisible(false);
    }

    private boolean isNewGenerationKiox(final HmiIdentification hmiIdentification) {
        try {
            return hmiIdentification.getSwVersionResponse().getVersion()
                    .compareTo(new Version(new Integer[] { 1, 2, 0, 0 })) >= 0;
        } catch (final ComplexResponse.DataAccessException dae) {
            LOGGER.warn("We cannot retrieve the Kiox version, fallback to first generation");
            return false;
        }
    }

    /**
     * Chooses row visibility in bike mode from which components are connected and whether each one
     * is in application mode. The rows for components later in the order are shown only when the
     * packs before them are in application mode.
     */
    private void showEbikeFlashProgressbar(final BikeIdentification bikeIdentification) {

        // The HMI counts as standalone only when it is in application mode and neither battery
        // pack is connected.
        final boolean buiStandaloneInApp = bikeIdentification.getHmiIdentification().isApplication()
                && !bikeIdentification.isBms1Connected() && !bikeIdentification.isBms2Connected();

        final boolean isNyon = bikeIdentification.getHmiIdentification().getComponentType().isBUI27x();
        final boolean isCobi = bikeIdentification.getHmiIdentification().getComponentType().isCUI1xx();
        final boolean isNyon2 = bikeIdentification.getHmiIdentification().getComponentType().isBUI35x();
        final boolean isKiox = bikeIdentification.getHmiIdentification().getComponentType().isBUI33x();

        // An absent pack or ABS counts as true here, so a missing component never hides other
        // rows. The DU identification is always queried, so it must be present.
        boolean vDu = bikeIdentification.getDuIdentification().isApplication();
        boolean vBbp1 = bikeIdentification.isBms1Connected() ? bikeIdentification.getBms1Identification().isApplication() : true;
        boolean vBbp2 = bikeIdentification.isBms2Connected() ? bikeIdentification.getBms2Identification().isApplication() : true;
        boolean vAbs = bikeIdentification.isAbsConnected() ? bikeIdentification.getAbsIdentification().isApplication() : true;

        // Worked example: the DU is in application mode and BMS1 is connected but not in
        // application mode, so vBbp1 is false and eBikeInApp is false. The application parameter,
        // ABS and DU rows then stay hidden. The configuration row also stays hidden, because a
        // connected pack makes buiStandaloneInApp false as well.
        final boolean eBikeInApp = vDu && vBbp1 && vBbp2 && vAbs;
        // While the direct e-bike flash process is active, the configuration row is hidden
        // whatever the other flags say.
        boolean flashBikeDirect = ApplicationProcessManager.getInstance()
                .isProcessActive(ApplicationProcessManager.ApplicationProcess.FLASH_EBIKE_DIRECT);
        // The configuration row is shown when either the standalone HMI is not isBUI27x and is
        // either not isBUI33x or passes the version check, or all components are in application
        // mode, and in both cases only outside direct flashing. Short-circuiting means the version
        // is read only for an isBUI33x display in standalone mode.
        final boolean configVisible = (buiStandaloneInApp && !isNyon && (!isKiox || isNewGenerationKiox(bikeIdentification.getHmiIdentification())) || eBikeInApp)
                && !flashBikeDirect;
        // The setting is read again on every call, so a change takes effect the next time the
        // dialog is shown.
        final boolean cobiFlashAllowed = isCobiFlashActivatedInSettings();

        // The HMI row is hidden only for an isCUI1xx display whose flash setting is off or
        // missing; every other display type shows it.
        pnlHmi.setVisible(!isCobi || cobiFlashAllowed);
        // The step row appears only for isBUI27x or isBUI35x displays.
        pnlHmi270.setVisible(isNyon || isNyon2);

        // A type is taken only for a connected pack and is null otherwise; setBbpDisplayName uses
        // those nulls to choose numbered or plain captions.
        final ComponentType bapa1 = bikeIdentification.isBms1Connected() ? bikeIdentification.getBms1Identification().getComponentType() : null;
        final ComponentType bapa2 = bikeIdentification.isBms2Connected() ? bikeIdentification.getBms2Identification().getComponentType() : null;

        setBbpDisplayName(bapa1, bapa2);

        pnlBaPa1.setVisible(bikeIdentification.isBms1Connected());
        pnlBaPa2.setVisible(bikeIdentification.isBms2Connected());
        // The ABS row needs both pack flags to be true, and the DU row also needs the ABS flag. A
        // single component that is not in application mode therefore hides the rows after it in
        // this order.
        pnlAbs.setVisible(bikeIdentification.isAbsConnected() && vBbp1 && vBbp2);
        pnlDu.setVisible(bikeIdentification.isDuConnected() && vBbp1 && vBbp2 && vAbs);
        pnlAppParameter.setVisible(eBikeInApp);
        pnlConfigParameter.setVisible(configVisible);
    }

    /**
     * Map mode shows only the HMI bar and the step bar with its action text. Captions are not
     * touched here.
     */
    private void showMapFlashProgressbar() {
        pnlHmi.setVisible(true);
        pnlHmi270.setVisible(true);

        pnlBaPa1.setVisible(false);
        pnlBaPa2.setVisible(false);
        pnlDu.setVisible(false);
        pnlAbs.setVisible(false);
        pnlAppParameter.setVisible(false);
        pnlConfigParameter.setVisible(false);
    }

    /**
     * BCT progress is shown in the HMI row, renamed. Both setProgressBarBctValue and BCT events
     * end up on progressBarHMI.
     */
    private void showBctFlashProgressbar() {
        pnlHmi.setVisible(true);
        pnlHmi270.setVisible(false);

        pnlBaPa1.setVisible(false);
        pnlBaPa2.setVisible(false);
        pnlAbs.setVisible(false);
        pnlDu.setVisible(false);
        pnlAppParameter.setVisible(false);
        pnlConfigParameter.setVisible(false);

        // This caption stays on this dialog instance; the bike and map show methods do not set
        // lblHMIProgramming.
        lblHMIProgramming.setText(BUNDLE.getString("EBikeFlashProgressBar.lblBctProgramming.text")); //$NON-NLS-1$
    }

    /**
     * Same layout as BCT mode, with the BCS caption; BCS events reach the HMI bar through
     * setProgressBarBcsValue.
     */
    private void showBcsFlashProgressbar() {
        pnlHmi.setVisible(true);
        pnlHmi270.setVisible(false);

        pnlBaPa1.setVisible(false);
        pnlBaPa2.setVisible(false);
        pnlAbs.setVisible(false);
        pnlDu.setVisible(false);
        pnlAppParameter.setVisible(false);
        pnlConfigParameter.setVisible(false);

        lblHMIProgramming.setText(BUNDLE.getString("EBikeFlashProgressBar.lblBCSProgramming.text")); //$NON-NLS-1$
    }

    /**
     * No progress type in onFlashProgress or setErrorState maps to the bike configuration bar, so
     * in this mode it moves only through setProgressBarBikeConfigValue.
     */
    private void showConfigFlashProgressbar() {
        pnlHmi.setVisible(false);
        pnlHmi270.setVisible(false);

        pnlBaPa1.setVisible(false);
        pnlBaPa2.setVisible(false);
        pnlAbs.setVisible(false);
        pnlDu.setVisible(false);
        pnlAppParameter.setVisible(false);
        pnlConfigParameter.setVisible(true);
    }

    /**
     * Shows the flash progress bars corresponding to the given mode.
     * 
     * @param mode
     *            Mode of flashing to choose the correct progress bars to show.
     * @param bikeIdentification
     *            identification of the components present on the bike
     */
    public void showProgressBar(final FlashProgressbarMode mode, final BikeIdentification bikeIdentification) {
        // Runs on the caller's thread before the queued task, so the bars are already at 0% when
        // the dialog appears.
        initProgressBarValues();
        // The row selection and showing are queued onto the event thread, and this method returns
        // at once. Inside that task setVisible(true) on the modal dialog blocks until the dialog
        // is hidden, while Swing keeps dispatching events, so progress updates queued later still
        // run.
        EventQueue.invokeLater(() -> {
            // With a null mode no row visibility is changed. A freshly built dialog then shows all
            // eight bar rows, because the constructor hides only the reset and button panels.
            if (null != mode) {
                switch (mode) {
                case BCT_FLASH:
                    showBctFlashProgressbar();
                    break;
                case BCS_FLASH:
                    showBcsFlashProgressbar();
                    break;
                case BIKE_FLASH:
                    showEbikeFlashProgressbar(bikeIdentification);
                    break;
                case MAP_FLASH:
                    showMapFlashProgressbar();
                    break;
                case CONFIG_FLASH:
                    showConfigFlashProgressbar();
                    break;
                default:
                    showEbikeFlashProgressbar(bikeIdentification);
                    break;
                }
            }
            
            // The wait cursor goes on both the dialog and the parent; setDoneButtonVisible removes
            // it from both by setting null.
            getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            parentFrame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // pack() runs after the visibility changes so hidden rows take no space. The dialog is
            // then centred again because its size may have changed.
            pack();
            setLocationRelativeTo(parentFrame);
            setVisible(true);
        });
    }

    /**
     * Each call with 0 makes that bar determinate and sets its label to "0%". The step bar and the
     * action text keep whatever the last run left in them.
     */
    private void initProgressBarValues() {
        setName("dlgFlashProgress");
        setProgressBarHMIValue(0);
        setProgressBarDUValue(0);
        setProgressBarBaPaValue(0);
        setProgressBarBaPa2Value(0);
        setProgressBarAbsValue(0);
        setProgressBarAppParamValue(0);
        setProgressBarBikeConfigValue(0);
    }

    /**
     * Closes the progress bar dialog and disposes it.
     */
    public void close() {
        // Hiding first ends any modal setVisible(true) still waiting, such as the one in
        // setDoneButtonVisibleAndWait; dispose then frees the window's native resources.
        setVisible(false);
        dispose();
    }

    /**
     * Sets the progress bar for HMI to given value in the range [0:100]. Use
     * values out of range for indefinite progress bar.
     * 
     * @param value
     *            progress value
     */
    public void setProgressBarHMIValue(final int value) {
        // Example: 57 sets the bar to 57 and the label to "57%", while -1 or 101 switches to
        // indeterminate with "--". The else branch does not call setValue, so the bar keeps its
        // old value underneath.
        if (value >= 0 && value <= 100) {
            progressBarHMI.setIndeterminate(false);
            progressBarHMI.setValue(value);

            lblHMIStatus.setText(value + "%");
        } else {
            progressBarHMI.setIndeterminate(true);

            lblHMIStatus.setText("--");
        }
    }

    /**
     * Sets the progress bar for Nyon 270 to given value in the range [0:100].
     * Use values out of range for indefinite progress bar.
     * 
     * @param value
     *            progress value
     */
    public void setProgressBarHMI270Value(final int value) {
        // Same range rule as the HMI bar, but the step row has no status label to update.
        if (value >= 0 && value <= 100) {
            progressBarHMI270.setIndeterminate(false);
            progressBarHMI270.setValue(value);
        } else {
            progressBarHMI270.setIndeterminate(true);
        }
    }

    /**
     * Set the information text of Nyon270 step.
     * 
     * @param info
     *            - the info text.
     */
    public void setProgressBarInfo(final String info) {
        // The text replaces the previous step text as a whole; it is not appended.
        lblCurrentAction.setText(info);
    }

    /**
     * Sets the progress bar for BCT to given value in the range [0:100]. Use
     * values out of range for indefinite progress bar.
     * 
     * @param value
     *            progress value
     */
    public void setProgressBarBctValue(final int value) {
        // BCT mode reuses the HMI row, so its value goes to the HMI bar and status label.
        setProgressBarHMIValue(value);
    }

    /**
     * Sets the progress bar for BCS to given value in the range [0:100]. Use
     * values out of range for indefinite progress bar.
     * 
     * @param value
     *            progress value
     */
    public void setProgressBarBcsValue(final int value) {
        // BCS mode also reuses the HMI row.
        setProgressBarHMIValue(value);
    }

    /**
     * Sets the progress bar for BaPa to given value in the range [0:100]. Use
     * values out of range for indefinite progress bar.
     * 
     * @param value
     *            progress value
     */
    public void setProgressBarBaPaValue(final int value) {
        // Drives the first pack row, which BMS1 events and setErrorState for BMS1 both reach.
        if (value >= 0 && value <= 100) {
            progressBarBaPa1.setIndeterminate(false);
            progressBarBaPa1.setValue(value);

            lblBaPa1Status.setText(value + "%");
        } else {
            progressBarBaPa1.setIndeterminate(true);

            lblBaPa1Status.setText("--");
        }

    }

    /**
     * Sets the progress bar for BaPa 2 to given value in the range [0:100]. Use
     * values out of range for indefinite progress bar.
     * 
     * @param value
     *            progress value
     */
    public void setProgressBarBaPa2Value(final int value) {
        // Drives the second pack row for BMS2.
        if (value >= 0 && value <= 100) {
            progressBarBaPa2.setIndeterminate(false);
            progressBarBaPa2.setValue(value);

            lblBaPa2Status.setText(value + "%");
        } else {
            progressBarBaPa2.setIndeterminate(true);

            lblBaPa2Status.setText("--");
        }
    }

    /**
     * Sets the progress bar for DU to given value in the range [0:100]. Use
     * values out of range for indefinite progress bar.
     * 
     * @param value
     *            progress value
     */
    public void setProgressBarDUValue(final int value) {
        // Drives the DU row.
        if (value >= 0 && value <= 100) {
            progressBarDU.setIndeterminate(false);
            progressBarDU.setValue(value);

            lblDUStatus.setText(value + "%");
        } else {
            progressBarDU.setIndeterminate(true);

            lblDUStatus.setText("--");
        }
    }

    /**
     * Sets the progress bar for ABS to given value in the range [0:100]. Use
     * values out of range for indefinite progress bar.
     * 
     * @param value
     *            progress value
     */
    public void setProgressBarAbsValue(final int value) {
        // Drives the ABS row.
        if (value >= 0 && value <= 100) {
            progressBarAbs.setIndeterminate(false);
            progressBarAbs.setValue(value);

            lblAbsStatus.setText(value + "%");
        } else {
            progressBarAbs.setIndeterminate(true);

            lblAbsStatus.setText("--");
        }
    }

    /**
     * Sets the progress bar for Application Parameter to given value in the
     * range [0:100]. Use values out of range for indefinite progress bar.
     * 
     * @param value
     *            progress value
     */
    public void setProgressBarAppParamValue(final int value) {
        // Drives the application parameter row, which PARAM events reach through
        // updateParamProgress.
        if (value >= 0 && value <= 100) {
            progressBarAppParam.setIndeterminate(false);
            progressBarAppParam.setValue(value);

            lblAppParameterStatus.setText(value + "%");
        } else {
            progressBarAppParam.setIndeterminate(true);

            lblAppParameterStatus.setText("--");
        }
    }

    /**
     * Returns the value of the progress bar for Application Parameter.
     */
    public int getProgressBarAppParamValue() {
        // Returns the bar's model value. After an out-of-range set it still reports the last
        // in-range value, since that path does not call setValue.
        return progressBarAppParam.getValue();
    }

    /**
     * Sets the progress bar for the bike configuration to given value in the
     * range [0:100]. Use values out of range for indefinite progress bar.
     * 
     * @param value
     *            progress value
     */
    public void setProgressBarBikeConfigValue(final int value) {
        // No event route reaches this bar; the caller sets it directly, and initProgressBarValues
        // resets it to 0.
        if (value >= 0 && value <= 100) {
            progressBarBikeConfig.setIndeterminate(false);
            progressBarBikeConfig.setValue(value);

            lblBikeConfigStatus.setText(value + "%");
        } else {
            progressBarBikeConfig.setIndeterminate(true);

            lblBikeConfigStatus.setText("--");
        }
    }

    /**
     * Makes the button "Done" visible to continue the process of flashing.
     */
    public void setDoneButtonVisible() {
        // A null cursor means the component inherits the default, which undoes the wait cursor set
        // by showProgressBar.
        getContentPane().setCursor(null);
        parentFrame.getContentPane().setCursor(null);
        // From here on the window's close button disposes the dialog, which like Done also
        // releases a modal wait.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // Enter now presses Done.
        getRootPane().setDefaultButton(btnDone);

        // Both the panel and the button were hidden in the constructor, so both have to be shown.
        pnlButton.setVisible(true);
        btnDone.setVisible(true);

        // The label becomes visible, but pnlReset is switched only by setInfoText, so the text
        // shows only if a non-blank info text was set.
        lblRestartText.setVisible(true);

        btnDone.requestFocusInWindow();

        // Components were shown in a dialog that is already visible, so the layout is redone and
        // repainted, and pack() then fits the dialog to the new button row.
        getContentPane().validate();
        getContentPane().repaint();

        // adjust the size of the dialog
        pack();
    }

    /**
     * Makes the button "Done" visible to continue the process of flashing
     * and waits until the dialog is closed before returning.
     */
    public void setDoneButtonVisibleAndWait() {
        LOGGER.info("set done button visible and wait");
        // If the dialog is already visible, a further setVisible(true) returns immediately. The
        // hide that follows makes the next show block until Done, the window close or close()
        // hides the dialog.
        setDoneButtonVisible();
        // hide first, so that showing again blocks the caller
        setVisible(false);
        // modal dialog blocks till the user presses button done
        setVisible(true);
    }

    /**
     * Sets the display text of the bbp components. The set text is based on the
     * given component type.
     * 
     * @param compBbp1
     *            The component type of the first bbp.
     * @param compBbp2
     *            The component type of the second bbp.
     */
    private void setBbpDisplayName(final ComponentType compBbp1, final ComponentType compBbp2) {
        // If both types are given, each row gets a numbered caption. If only compBbp1 is given,
        // row 1 gets a caption without a number. If compBbp1 is null nothing changes, even when
        // compBbp2 is set, so row 2 keeps the caption it already had.
        if (compBbp1 != null && compBbp2 != null) {
            // label text of bbp1 depends on whether it is a PowerTube
            if (compBbp1.isPowerTube()) {
                lblBaPa1Programming.setText(BUNDLE.getString("EBikeFlashProgressBar.lblPowerTube1Programming.text")); //$NON-NLS-1$
            } else {
                lblBaPa1Programming.setText(BUNDLE.getString("EBikeFlashProgressBar.lblBaPa1Programming.text")); //$NON-NLS-1$
            }

            // label text of bbp2 depends on whether it is a PowerTube
            if (compBbp2.isPowerTube()) {
                lblBaPa2Programming.setText(BUNDLE.getString("EBikeFlashProgressBar.lblPowerTube2Programming.text")); //$NON-NLS-1$
            } else {
                lblBaPa2Programming.setText(BUNDLE.getString("EBikeFlashProgressBar.lblBaPa2Programming.text")); //$NON-NLS-1$
            }
        } else if (compBbp1 != null) {
            // single bbp, label text without number
            if (compBbp1.isPowerTube()) {
                lblBaPa1Programming.setText(BUNDLE.getString("EBikeFlashProgressBar.lblPowerTubeProgramming.text")); //$NON-NLS-1$
            } else {
                lblBaPa1Programming.setText(BUNDLE.getString("EBikeFlashProgressBar.lblBaPaProgramming.text")); //$NON-NLS-1$
            }
        }

    }

    /**
     * Sets the information text of the progress bar.
     * 
     * @param text
     *            - the information text.
     */
    public void setInfoText(final String text) {
        // Null, empty and whitespace-only text all count as blank. Example: "Line one\nLine two"
        // becomes "<html>Line one<br>Line two</html>", because a JLabel in HTML mode ignores a raw
        // newline.
        if (StringUtils.isNotBlank(text)) {
            // replace \n in an html conform line break
            lblRestartText.setText(String.format("<html>%s</html>", text.replace("\n", "<br>"))); //$NON-NLS-1$
            // The panel becomes visible, but the label inside stays hidden until
            // setDoneButtonVisible.
            pnlReset.setVisible(true);
        } else {
            // Blank input clears the text and hides the whole panel, so it takes no space after
            // pack().
            lblRestartText.setText(""); //$NON-NLS-1$
            pnlReset.setVisible(false);
        }

        // pack() lets the dialog grow or shrink to fit the changed text.
        pack();
    }

    /**
     * Sets the information text of the "Done" button.
     * 
     * @param text
     *            - the information text.
     */
    public void setButtonText(final String text) {
        // Blank input is ignored and the button keeps its current text, which starts as the
        // bundle's Done text.
        if (StringUtils.isNotBlank(text)) {
            btnDone.setText(text);
        }
    }

    private boolean isCobiFlashActivatedInSettings() {
        try {
            // Reads the global boolean flag on each call; showEbikeFlashProgressbar uses it to
            // decide whether an isCUI1xx display gets the HMI row.
            return SettingsProxy.getInstance().getGlobalSettings().getBoolean("cobi_flash_active");
        } catch (final ConfigurationNotFoundException ex) {
            LOGGER.warn("Flag for Cobi flash activation not found in settings {}", ex.getMessage());
            // A missing flag counts as off, which hides the HMI row for isCUI1xx displays.
            return false;
        }
    }

    /**
     * Displays an error state by setting the corresponding progress bar to 0%.
     * 
     * @param flashError
     *            The flash error which identifies the component which has to be
     *            put to error state.
     */
    public void setErrorState(final FlashError flashError) {

        // A null error is logged and ignored, and no bar changes.
        if (flashError == null) {
            LOGGER.error("Failed to set error state. Flash error is null");
            return;
        }

        // set the progress dialog to the according error state
        switch (flashError.getProgressType()) {
        // For the HMI row, the timeout error type tested here shows the bar full at 100%, and
        // every other error type shows 0%.
        case HMI:
            if (flashError.getErrorType() == FlashErrorType.NYON_TIMEOUT) {
                setProgressBarHMIValue(100);
            } else {
                setProgressBarHMIValue(0);
            }
            break;
        // Each of these sets the bar to determinate 0% with the label "0%", not to indeterminate.
        case DU:
            setProgressBarDUValue(0);
            break;
        case BMS1:
            setProgressBarBaPaValue(0);
            break;
        case BMS2:
            setProgressBarBaPa2Value(0);
            break;
        // BCT and BCS errors land on the HMI row, which those modes use.
        case BCT:
            setProgressBarBctValue(0);
            break;
        case BCS:
            setProgressBarBcsValue(0);
            break;
        case ABS:
            setProgressBarAbsValue(0);
            break;
        case PARAM:
            setProgressBarAppParamValue(0);
            break;
        // Progress types without a case, such as HMI_STEP, only log; the bike configuration bar is
        // never touched here.
        default:
            LOGGER.error("Got unknown component");
        }
    }

    /**
     * Can be called from any thread. Each event is wrapped in invokeLater so only the event thread
     * touches Swing, and queued events run in the order they arrived.
     */
    @Override
    public void onFlashProgress(final FlashProgressEvent event) {
        LOGGER.debug("Received FlashProgressEvent {} {}", event.getComponentType(), event.getProgress());

        // The progress type, not the component type that is logged, decides which row an event
        // updates.
        BaseFlashProcedure.FlashProgressType type = event.getProgressType();
        switch (type) {
        case HMI:
            EventQueue.invokeLater(() -> updateHmiProgress(event));
            break;
        case DU:
            EventQueue.invokeLater(() -> updateDuProgress(event));
            break;
        case BMS1:
            EventQueue.invokeLater(() -> updatePp1Progress(event));
            break;
        case BMS2:
            EventQueue.invokeLater(() -> updatePp2Progress(event));
            break;
        // BCT has no updater of its own. updateHmiProgress handles it, so a finished BCT flash
        // also fills the step bar.
        case BCT:
            EventQueue.invokeLater(() -> updateHmiProgress(event));
            break;
        case BCS:
            EventQueue.invokeLater(() -> updateBcsProgress(event));
            break;
        case ABS:
            EventQueue.invokeLater(() -> updateAbsProgress(event));
            break;
        case PARAM:
            EventQueue.invokeLater(() -> updateParamProgress(event));
            break;
        // Step events carry both the action text and the step bar value.
        case HMI_STEP:
            EventQueue.invokeLater(() -> updateHmiStepProgress(event));
            break;
        default:
            // Unknown types are logged and dropped, and no Swing work is queued.
            LOGGER.error("Received unknown flash progress type: {}", type);
        }
    }

    /**
     * 0 to 99 moves the HMI bar. 100 fills the HMI bar and the step bar. A negative value or one
     * above 100 is ignored and the bar stays as it was, whereas calling setProgressBarHMIValue
     * directly with such a value would make it indeterminate.
     */
    private void updateHmiProgress(final FlashProgressEvent event) {
        int progress = event.getProgress();
        if (progress >= 0 && progress < 100) {
            setProgressBarHMIValue(progress);
        } else if (progress == 100) {
            setProgressBarHMIValue(100);
            setProgressBarHMI270Value(100);
            LOGGER.debug("Flash process: BUI flashing successful");
        }
    }

    /**
     * The raw progress is passed through, so an out-of-range step value makes the step bar
     * indeterminate rather than being ignored.
     */
    private void updateHmiStepProgress(final FlashProgressEvent event) {
        setProgressBarInfo(event.getInfo());
        setProgressBarHMI270Value(event.getProgress());
    }

    /**
     * Same pattern as the HMI updater: 0 to 99 updates the bar, 100 also logs success, and any
     * other value leaves the bar unchanged.
     */
    private void updateAbsProgress(final FlashProgressEvent event) {
        int progress = event.getProgress();
        if (progress >= 0 && progress < 100) {
            setProgressBarAbsValue(progress);
        } else if (progress == 100) {
            setProgressBarAbsValue(100);
            LOGGER.info("Flash process: ABS flashing successful");
        }
    }

    /**
     * Same pattern for the DU row; for example 150 changes nothing.
     */
    private void updateDuProgress(final FlashProgressEvent event) {
        int progress = event.getProgress();
        if (progress >= 0 && progress < 100) {
            setProgressBarDUValue(progress);
        } else if (progress == 100) {
            setProgressBarDUValue(100);
            LOGGER.info("Flash process: DU flashing successful");
        }
    }

    /**
     * Same pattern for the first pack row.
     */
    private void updatePp1Progress(final FlashProgressEvent event) {
        int progress = event.getProgress();
        if (progress >= 0 && progress < 100) {
            setProgressBarBaPaValue(progress);
        } else if (progress == 100) {
            setProgressBarBaPaValue(100);
            LOGGER.info("Flash process: BMS flashing successful");
        }
    }

    /**
     * Same pattern for the second pack row.
     */
    private void updatePp2Progress(final FlashProgressEvent event) {
        int progress = event.getProgress();
        if (progress >= 0 && progress < 100) {
            setProgressBarBaPa2Value(progress);
        } else if (progress == 100) {
            setProgressBarBaPa2Value(100);
            LOGGER.info("Flash process: BBP2 flashing successful");
        }
    }

    /**
     * BCS progress goes through setProgressBarBcsValue to the HMI bar; values outside 0 to 100
     * change nothing.
     */
    private void updateBcsProgress(final FlashProgressEvent event) {
        int progress = event.getProgress();
        if (progress >= 0 && progress < 100) {
            setProgressBarBcsValue(progress);
        } else if (progress == 100) {
            setProgressBarBcsValue(100);
            LOGGER.info("Flash process: BCS flashing successful");
        }
    }

    /**
     * Unlike the other updaters, a negative value here resets the bar to 0%, so -1 shows "0%",
     * while a value above 100 is still ignored.
     */
    private void updateParamProgress(final FlashProgressEvent event) {
        int progress = event.getProgress();
        if (progress >= 0 && progress < 100) {
            setProgressBarAppParamValue(progress);
        } else if (progress == 100) {
            setProgressBarAppParamValue(100);
            LOGGER.info("Flash process: Applicaton parameter writing successful");
        } else if (progress < 0) {
            setProgressBarAppParamValue(0);
        }
    }
}
