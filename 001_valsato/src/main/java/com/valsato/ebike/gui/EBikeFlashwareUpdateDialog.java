/*
 * A modal yes/no dialog that shows which component software versions have an update, with their
 * HTML release notes, before the user agrees to flash. The constructor places hidden caption
 * labels and release-notes scroll panes on fixed GridBagLayout rows. prepareNewData then reads a
 * key-to-text map and picks which components apply from the bike's HMI type and system type. It
 * reveals the matching rows and sets their row heights. showDialog sizes the window from those
 * heights and blocks only when prepareNewData found a version, returning YES_OPTION or NO_OPTION;
 * prepareNewData has to run first because it assigns the layout field showDialog reads.
 */
package com.valsato.ebike.gui;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.gui.testinterface.TestableJDialog;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;

/**
 * Confirms a new flashware version is available and the user wants to update.
 */
public class EBikeFlashwareUpdateDialog extends TestableJDialog {

    private static final long serialVersionUID = 7283380050295079682L;
    /**
     * Shared by all instances of the dialog; every caption, question and button text below is
     * looked up from it by key.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Holds the grid of captions, value labels and release-notes panes; its GridBagLayout is the
     * object whose row arrays prepareNewData edits in place.
     */
    private final JPanel contentPanel = new JPanel();
    /**
     * Read only in prepareNewData, to choose between the HMI key sets and between the battery and
     * drive-unit key sets; transient keeps it out of the dialog's serialized form.
     */
    private final transient BikeIdentification bikeIdentification; 
    /**
     * Minimum height in pixels that prepareNewData gives a version row when that component's
     * version key is present.
     */
    private final int heightVersions = 30; 
    /**
     * Minimum height in pixels that prepareNewData gives a release-notes row when notes for that
     * component are present.
     */
    private final int heightRelNotes = 100; 
    /**
     * Written into every row weight from row 2 to row 12 on each prepareNewData call, so
     * rowWeights gives none of those rows a share of spare height.
     */
    private final int weight = 0; 
    /**
     * Answer handed back by showDialog. Each button and the window-closing handler overwrite it
     * before disposing, and showDialog resets it to NO_OPTION first, so a call that shows nothing
     * answers no.
     */
    private int returnValue = JOptionPane.NO_OPTION;
    /**
     * Set true by prepareNewData as soon as any recognised version key is found, and showDialog
     * opens the window only when it is true. It is never null, since it starts false and is only
     * ever assigned literals.
     */
    private Boolean bNewDataAvaiable = false;
    /**
     * Stays null until prepareNewData runs, because the constructor fills a local variable of the
     * same name. showDialog dereferences it, so prepareNewData must be called before showDialog.
     */
    private GridBagLayout gbl_contentPanel;
    /**
     * Caption labels sit in column 1 and receive the whole caption-plus-version text; the matching
     * value labels in column 2 are created empty and hidden, and prepareNewData only ever hides
     * them again.
     */
    private JLabel lblHmiSwVersionText;
    private JLabel lblHmiSwVersion;
    private JLabel lblHmiSwVersionApplText;
    private JLabel lblHmiSwVersionAppl;
    private JLabel lblHmiSwVersionBackendText;
    private JLabel lblHmiSwVersionBackend;
    private JLabel lblDriveUnitSwVersionText;
    private JLabel lblDriveUnitSwVersion;
    private JLabel lblAbsSwVersionText;
    private JLabel lblAbsSwVersion;
    private JLabel lblBatterySwVersionText;
    private JLabel lblBatterySwVersion;
    private JLabel lblBctSwVersionText;
    private JLabel lblBctSwVersion;
    private JLabel lblBcsSwVersionText;
    private JLabel lblBcsSwVersion;
    /**
     * HTML release-notes panes, one per component that has notes; each is wrapped in the matching
     * scroll pane declared below, and the BCT component has none.
     */
    private JTextPane txtHmiSwVersionReleaseNotes;
    private JTextPane txtHmiSwVersionApplReleaseNotes;
    private JTextPane txtHmiSwVersionBackendReleaseNotes;
    private JTextPane txtDriveUnitSwVersionReleaseNotes;
    private JTextPane txtAbsSwVersionReleaseNotes;
    private JTextPane txtBatterySwVersionReleaseNotes;
    private JTextPane txtBcsSwVersionReleaseNotes;

    /**
     * These scroll panes, not the text panes, are the grid cells of the notes rows; prepareNewData
     * toggles their visibility, and GridBagLayout skips invisible components, so a hidden pane
     * leaves its row at the floor set in rowHeights.
     */
    private JScrollPane spHmiSwVersionReleaseNotes;
    private JScrollPane spHmiSwVersionBackendReleaseNotes;
    private JScrollPane spHmiSwVersionApplReleaseNotes;
    private JScrollPane spDriveUnitSwVersionReleaseNotes;
    private JScrollPane spAbsSwVersionReleaseNotes;
    private JScrollPane spBatterySwVersionReleaseNotes;
    private JScrollPane spBcsSwVersionReleaseNotes;
    
    /**
     * Create the dialog.
     * 
     * @param bikeIdent
     *            {@link BikeIdentification} for displaying specific software versions.
     */
    public EBikeFlashwareUpdateDialog(final BikeIdentification bikeIdent) {
        // The parent comes from TestableJOptionPane, the same frame used again below to centre the
        // dialog.
        super(TestableJOptionPane.getDefaultParentFrame());
        
        bikeIdentification = bikeIdent;

        // The user cannot resize the window; its height is set only by showDialog, from the row
        // heights left by prepareNewData.
        setResizable(false);
        // 800x600 only drives the first pack below; showDialog later replaces the preferred size
        // with the current width and a height derived from the rows.
        setPreferredSize(new Dimension(800, 600));
        setMaximumSize(new Dimension(800, 600));

        // BorderLayout keeps the grid in the centre and the button row pinned to the south edge.
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPanel.setName("pnlFlashwareUpdateDialog");
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        
        // Local variable that shadows the field of the same name; the layout reaches the field
        // only when prepareNewData reads it back from contentPanel.
        GridBagLayout gbl_contentPanel = new GridBagLayout();

        // Four real columns: 30-pixel margins at 0 and 3, a 600-pixel caption column at 1 and a
        // 70-pixel value column at 2. Columns 0, 1 and 3 carry weight 1 and share spare width; the
        // trailing 0 and Double.MIN_VALUE entries pad the arrays one past the last column.
        gbl_contentPanel.columnWidths = new int[] { 30, 600, 70, 30, 0 };
        // Thirteen floors for rows 0 to 12: odd rows from 1 hold version captions and even rows
        // from 2 hold release notes. prepareNewData overwrites all thirteen, so these values only
        // matter until its first call.
        gbl_contentPanel.rowHeights = new int[] { 0, 25, 50, 0, 50, 0, 50, 0, 42, 0, 50, 0, 0 };
        gbl_contentPanel.columnWeights = new double[] { 1.0, 1.0, 0.0, 1.0, 
            Double.MIN_VALUE };
        // Rows 2, 4, 6 and 10 start with weight 1 so notes rows could grow; prepareNewData sets
        // rows 2 to 12 to zero and leaves rows 0 and 1 at zero.
        gbl_contentPanel.rowWeights = new double[] { 0.0, 0.0, 1.0, 0.0, 1.0, 0.0, 1.0, 0.0, 0.0,
            0.0, 1.0, 0.0, Double.MIN_VALUE };
        contentPanel.setLayout(gbl_contentPanel);

        // Header in row 0 spanning columns 1 and 2; prepareNewData gives row 0 a 25-pixel floor on
        // every call.
        JLabel lblUpdateAvailable = new JLabel(BUNDLE.getString("EBikeFlashwareUpdateDialog.lblUpdateAvailable.text"));
        lblUpdateAvailable.setName("lblUpdateAvailable");
        GridBagConstraints gbc_lblUpdateAvailable = new GridBagConstraints();
        gbc_lblUpdateAvailable.anchor = GridBagConstraints.WEST;
        gbc_lblUpdateAvailable.gridwidth = 2;
        gbc_lblUpdateAvailable.insets = new Insets(5, 0, 5, 5);
        gbc_lblUpdateAvailable.gridx = 1;
        gbc_lblUpdateAvailable.gridy = 0;
        contentPanel.add(lblUpdateAvailable, gbc_lblUpdateAvailable);

        // Each helper adds hidden widgets to fixed rows: HMI at 1-2, HMI application at 3-4,
        // backend at 5-6, drive unit at 7-8, battery at 9-10, ABS at 11-12, and BCT and BCS both
        // at row 1, BCS notes at 2. Rows 1 and 2 are shared, and prepareNewData sets at most one
        // of those groups visible in any one call.
        addHmiGuiElements();
        addHmiApplGuiElements();
        addHmiBackendGuiElements();
        addDuGuiElements();
        addBatGuiElements();
        addAbsGuiElements();
        addBctGuiElements();
        addBcsGuiElements();

        // The question sits in row 13, past the 13 entries of rowHeights, so its height comes from
        // the label alone and showDialog's sum over rowHeights leaves it out.
        JLabel lblUpdateQuestion = new JLabel(BUNDLE.getString("EBikeFlashwareUpdateDialog.lblUpdateQuestion.text"));
        lblUpdateQuestion.setName("lblUpdateQuestion");
        GridBagConstraints gbc_lblUpdateQuestion = new GridBagConstraints();
        gbc_lblUpdateQuestion.anchor = GridBagConstraints.WEST;
        gbc_lblUpdateQuestion.gridwidth = 2;
        gbc_lblUpdateQuestion.insets = new Insets(0, 0, 0, 5);
        gbc_lblUpdateQuestion.gridx = 1;
        gbc_lblUpdateQuestion.gridy = 13;
        contentPanel.add(lblUpdateQuestion, gbc_lblUpdateQuestion);

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPane.setName("flashwareUpdateDlgBtnPane");
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        // Yes stores YES_OPTION, then hides and disposes, which ends the blocking setVisible(true)
        // inside showDialog so it can return the answer.
        JButton btnYes = new JButton(BUNDLE.getString("JOptionPane.Yes"));
        btnYes.setName("btnYes");
        btnYes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                returnValue = JOptionPane.YES_OPTION;
                setVisible(false);
                dispose();
            }
        });
        buttonPane.add(btnYes);
        // Enter in the dialog triggers Yes.
        getRootPane().setDefaultButton(btnYes);

        // No mirrors Yes but stores NO_OPTION.
        JButton btnNo = new JButton(BUNDLE.getString("JOptionPane.No"));
        btnNo.setName("btnNo");
        btnNo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                returnValue = JOptionPane.NO_OPTION;
                setVisible(false);
                dispose(); 
            }
        });
        buttonPane.add(btnNo);

        // Modality must be set before showDialog calls setVisible(true), because that is what
        // makes the call wait for a button or the close box.
        setModal(true);
        setTitle(BUNDLE.getString("EBikeFlashwareUpdateDialog.title.text"));

        // The close box then does nothing on its own; the window listener added below records
        // NO_OPTION and disposes.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // This first pack at the 800x600 preferred size fixes the width that showDialog keeps
        // reusing through getWidth.
        pack();
        setLocationRelativeTo(TestableJOptionPane.getDefaultParentFrame());
        // Built hidden; only showDialog makes it visible, and only when new data was found.
        setVisible(false);
        
        // Closing the window via the title bar aborts the flashware update.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                returnValue = JOptionPane.NO_OPTION;
                setVisible(false);
                dispose();

            }
        });        
    }

    /**
     * Shows dialog if new data is available and returns return value.
     * 
     * @return {@link JOptionPane#YES_OPTION} or {@link JOptionPane#NO_OPTION}
     */
    public int showDialog(){
        // Height is the sum of the current row floors plus 50. Example: if prepareNewData found
        // only a BCS version with notes, the floors are 25, 30, 100 and ten zeros, so the sum is
        // 155 and height is 205; the content panel then prefers 205 pixels and the dialog 245.
        int height = 0; 
        // Reads the field assigned by prepareNewData; row 13, the question, has no entry and adds
        // nothing.
        for (int h : gbl_contentPanel.rowHeights){
            height = height + h; 
        }
        height = height + 50; 
        // Width stays at the dialog's current width, the 800 set by the constructor's pack, since
        // the window cannot be resized.
        contentPanel.setPreferredSize(new Dimension(this.getWidth(), height));
        setPreferredSize(new Dimension(this.getWidth(), height + 40));
        // Repack and re-centre, because the height can differ between calls as components appear
        // and vanish.
        pack();
        setLocationRelativeTo(TestableJOptionPane.getDefaultParentFrame());
        // Reset before the check, so a Yes from an earlier showing never leaks into a call that
        // shows nothing.
        returnValue = JOptionPane.NO_OPTION;
        if (bNewDataAvaiable){
            // Modal dialog: blocks until the user has answered.
            setVisible(true);
        }
        // NO_OPTION comes back without any user interaction when the last prepareNewData found no
        // version key.
        return returnValue;
    }
    
    /**
     * Shows if new data is available for the bike. 
     * 
     * @return True, if new data is available. 
     */
    public boolean isNewDataAvailable() {
        // Reflects only the most recent prepareNewData call; it is false before the first one.
        return bNewDataAvaiable;
    }

    /**
     * Prepare dialog for new data to display - display only new data and release notes if available.
     * 
     * @param versions
     *            Available software versions and release notes
     */
    public void prepareNewData(Map<String, String> versions) {

        // Assigns the field showDialog reads. Every change below edits the live rowHeights and
        // rowWeights arrays of this layout, so no new layout has to be installed, and showDialog's
        // resize and pack apply them.
        gbl_contentPanel = (GridBagLayout) contentPanel.getLayout();
        
        // Reset row heights and weights
        gbl_contentPanel.rowHeights[2] = 0;
        gbl_contentPanel.rowHeights[4] = 0;
        gbl_contentPanel.rowHeights[6] = 0;
        gbl_contentPanel.rowHeights[8] = 0;
        gbl_contentPanel.rowHeights[10] = 0;
        gbl_contentPanel.rowHeights[12] = 0;

        // Row 0 keeps 25 pixels for the header, while every version row starts at 0, so a
        // component without a key collapses to nothing.
        gbl_contentPanel.rowHeights[0] = 25;
        gbl_contentPanel.rowHeights[1] = 0;
        gbl_contentPanel.rowHeights[3] = 0;
        gbl_contentPanel.rowHeights[5] = 0;
        gbl_contentPanel.rowHeights[7] = 0;
        gbl_contentPanel.rowHeights[9] = 0;
        gbl_contentPanel.rowHeights[11] = 0;

        // Zero weights stop hidden rows from taking spare height; rows 0 and 1 keep the 0.0
        // weights from the constructor.
        gbl_contentPanel.rowWeights[2] = weight;
        gbl_contentPanel.rowWeights[3] = weight;
        gbl_contentPanel.rowWeights[4] = weight;
        gbl_contentPanel.rowWeights[5] = weight;
        gbl_contentPanel.rowWeights[6] = weight;
        gbl_contentPanel.rowWeights[7] = weight;
        gbl_contentPanel.rowWeights[8] = weight;
        gbl_contentPanel.rowWeights[9] = weight;
        gbl_contentPanel.rowWeights[10] = weight;
        gbl_contentPanel.rowWeights[11] = weight;
        gbl_contentPanel.rowWeights[12] = weight;

        // All notes panes start hidden, so a pane shown by an earlier call disappears unless its
        // notes key is present again.
        spHmiSwVersionBackendReleaseNotes.setVisible(false);
        spHmiSwVersionApplReleaseNotes.setVisible(false);
        spDriveUnitSwVersionReleaseNotes.setVisible(false);
        spBatterySwVersionReleaseNotes.setVisible(false);
        spHmiSwVersionReleaseNotes.setVisible(false);
        spAbsSwVersionReleaseNotes.setVisible(false);
        spBcsSwVersionReleaseNotes.setVisible(false);
        // Cleared here and set again by any branch that finds a version key; an empty map leaves
        // it false, and showDialog then returns NO_OPTION without opening the window.
        bNewDataAvaiable = false;
        
        // The BCS key takes precedence: when present, no HMI, BCT, battery, drive-unit or ABS key
        // is looked at. For example, a map holding both Bcs_Sw_Version and Hmi_Sw_Version shows
        // only the BCS row.
        if (versions.containsKey("Bcs_Sw_Version")) {
            bNewDataAvaiable = true;
            lblBcsSwVersionText.setVisible(true);
            // The version is appended to a freshly built caption on the caption label itself, so
            // a second call with this key shows only the new value. The column-2 value label stays
            // hidden and empty. A key mapped to null appends the text "null".
            lblBcsSwVersionText.setText(BUNDLE.getString("EBikeConfigurationTab.lblBcsSoftwareVersion.text") + ": "
                    + versions.get("Bcs_Sw_Version"));
            // Row 1 is shared by the HMI, BCT and BCS captions, and row 2 by the HMI and BCS notes
            // panes.
            gbl_contentPanel.rowHeights[1] = heightVersions;

            // Notes are read only inside the version branch, so a notes key without its version
            // key is ignored; every component follows this nesting.
            if (versions.containsKey("Bcs_Sw_RelNotes")) {
                spBcsSwVersionReleaseNotes.setVisible(true);
                txtBcsSwVersionReleaseNotes.setVisible(true);
                // The pane's content type is HTML, so the notes text is parsed as markup.
                txtBcsSwVersionReleaseNotes.setText(versions.get("Bcs_Sw_RelNotes"));
                gbl_contentPanel.rowHeights[2] = heightRelNotes;
            }
        } else {
            // The HMI type picks the key set: isBUI27x looks for separate backend and frontend
            // versions in rows 5-6 and 3-4, and any other HMI looks for a classic HMI version, or
            // failing that a BCT version, in rows 1-2.
            if (bikeIdentification.getHmiIdentification().getComponentType().isBUI27x()) {
                // HMI Backend SW Version
                if (versions.containsKey("backend-app")) {
                    bNewDataAvaiable = true;
                    lblHmiSwVersionBackendText.setVisible(true);
                    lblHmiSwVersionBackendText.setText(BUNDLE.getString("EBikeServiceTab.TAB_HMI") + " "
                            + BUNDLE.getString("EBikeServiceTab.HMI_DiagnosticTable.Data.SOFTWARE_VERSION_BACKEND") + ": "
                            + versions.get("backend-app"));
                    // The backend caption lands in row 5, below the frontend rows, even though it
                    // is checked first.
                    gbl_contentPanel.rowHeights[5] = heightVersions;

                    if (versions.containsKey("backend-RelNotes")) {
                        spHmiSwVersionBackendReleaseNotes.setVisible(true);
                        txtHmiSwVersionBackendReleaseNotes.setVisible(true);
                        txtHmiSwVersionBackendReleaseNotes.setText(versions.get("backend-RelNotes"));
                        gbl_contentPanel.rowHeights[6] = heightRelNotes;
                    }

                } else {
                    // Hides the caption and its empty value label, so a backend row left visible
                    // by an earlier call goes away.
                    lblHmiSwVersionBackendText.setVisible(false);
                    lblHmiSwVersionBackend.setVisible(false);
                }

                // HMI Frontend / Application SW Version
                if (versions.containsKey("frontend-app")) {
                    bNewDataAvaiable = true;
                    lblHmiSwVersionApplText.setVisible(true);
                    lblHmiSwVersionApplText.setText(BUNDLE.getString("EBikeServiceTab.TAB_HMI") + " "
                            + BUNDLE.getString("EBikeServiceTab.HMI_DiagnosticTable.Data.SOFTWARE_VERSION_FRONTEND") + ": "
                            + versions.get("frontend-app"));
                    gbl_contentPanel.rowHeights[3] = heightVersions;

                    if (versions.containsKey("frontend-RelNotes")) {
                        spHmiSwVersionApplReleaseNotes.setVisible(true);
                        txtHmiSwVersionApplReleaseNotes.setVisible(true);
                        txtHmiSwVersionApplReleaseNotes.setText(versions.get("frontend-RelNotes"));
                        gbl_contentPanel.rowHeights[4] = heightRelNotes;
                    }

                } else {
                    // Same clean-up for the frontend caption when its key is missing.
                    lblHmiSwVersionApplText.setVisible(false);
                    lblHmiSwVersionAppl.setVisible(false);
                }
            } else {
                // HMI Classic SW Version
                if (versions.containsKey("Hmi_Sw_Version")) {
                    bNewDataAvaiable = true;
                    lblHmiSwVersionText.setVisible(true);
                    lblHmiSwVersionText.setText(BUNDLE.getString("EBikeConfigurationTab.lblHmiSoftwareVersion.text") + ": "
                            + versions.get("Hmi_Sw_Version"));
                    gbl_contentPanel.rowHeights[1] = heightVersions;

                    // The notes key has a hyphen before RelNotes while the version key uses
                    // underscores; containsKey matches exactly, so the map must use this spelling.
                    if (versions.containsKey("Hmi_Sw-RelNotes")) {
                        spHmiSwVersionReleaseNotes.setVisible(true);
                        txtHmiSwVersionReleaseNotes.setVisible(true);
                        txtHmiSwVersionReleaseNotes.setText(versions.get("Hmi_Sw-RelNotes"));
                        gbl_contentPanel.rowHeights[2] = heightRelNotes;
                    }

                } else if (versions.containsKey("Bct_Sw_Version")) {
                    // BCT is considered only when no classic HMI version is present; it has no
                    // notes pane, so row 2 stays collapsed.
                    bNewDataAvaiable = true;
                    lblBctSwVersionText.setVisible(true);
                    lblBctSwVersionText.setText(BUNDLE.getString("EBikeConfigurationTab.lblBctSoftwareVersion.text") + ": "
                            + versions.get("Bct_Sw_Version"));
                    gbl_contentPanel.rowHeights[1] = heightVersions;

                } else {
                    // With neither key, both caption and value labels of the HMI and BCT groups in
                    // row 1 are hidden.
                    lblHmiSwVersionText.setVisible(false);
                    lblHmiSwVersion.setVisible(false);
                    lblBctSwVersionText.setVisible(false);
                    lblBctSwVersion.setVisible(false);
                }

            }

            // The system type picks the battery and drive-unit keys: CLASSIC_PLUS uses the Bms and
            // Du keys and never shows the ABS rows, and every other type uses the Bbp1 or Bbp2,
            // Bdu and Abs keys.
            if (bikeIdentification.getSystemType() == Constants.SystemType.CLASSIC_PLUS) {
                if (versions.containsKey("Bms_Sw_Version")) {
                    bNewDataAvaiable = true;
                    lblBatterySwVersionText.setVisible(true);
                    lblBatterySwVersionText.setText(BUNDLE.getString("EBikeConfigurationTab.lblBapaSoftwareVersion.text") + ": "
                            + versions.get("Bms_Sw_Version"));
                    gbl_contentPanel.rowHeights[9] = heightVersions;

                    if (versions.containsKey("Bms_Sw-RelNotes")) {
                        spBatterySwVersionReleaseNotes.setVisible(true);
                        txtBatterySwVersionReleaseNotes.setVisible(true);
                        txtBatterySwVersionReleaseNotes.setText(versions.get("Bms_Sw-RelNotes"));
                        gbl_contentPanel.rowHeights[10] = heightRelNotes;
                    }

                } else {
                    // Hides both battery labels when no Bms version is present.
                    lblBatterySwVersionText.setVisible(false);
                    lblBatterySwVersion.setVisible(false);
                }

                if (versions.containsKey("Du_Sw_Version")) {
                    bNewDataAvaiable = true;
                    lblDriveUnitSwVersionText.setVisible(true);
                    lblDriveUnitSwVersionText.setText(BUNDLE.getString("EBikeConfigurationTab.lblDuSoftwareVersion.text") + ": "
                            + versions.get("Du_Sw_Version"));
                    gbl_contentPanel.rowHeights[7] = heightVersions;

                    if (versions.containsKey("Du_Sw-RelNotes")) {
                        spDriveUnitSwVersionReleaseNotes.setVisible(true);
                        txtDriveUnitSwVersionReleaseNotes.setVisible(true);
                        txtDriveUnitSwVersionReleaseNotes.setText(versions.get("Du_Sw-RelNotes"));
                        gbl_contentPanel.rowHeights[8] = heightRelNotes;
                    }

                } else {
                    lblDriveUnitSwVersionText.setVisible(false);
                    lblDriveUnitSwVersion.setVisible(false);
                }
            } else {

                // Bbp1 wins over Bbp2; both fill the same battery rows 9 and 10, so only one
                // battery version is shown per call.
                if (versions.containsKey("Bbp1_Sw_Version")) {
                    bNewDataAvaiable = true;
                    lblBatterySwVersionText.setVisible(true);
                    lblBatterySwVersionText.setText(BUNDLE.getString("EBikeConfigurationTab.lblBapaSoftwareVersion.text") + ": "
                            + versions.get("Bbp1_Sw_Version"));
                    gbl_contentPanel.rowHeights[9] = heightVersions;

                    if (versions.containsKey("Bbp1_Sw-RelNotes")) {
                        spBatterySwVersionReleaseNotes.setVisible(true);
                        txtBatterySwVersionReleaseNotes.setVisible(true);
                        // Copies the notes string; a null value mapped to this key throws
                        // NullPointerException from the String constructor.
                        txtBatterySwVersionReleaseNotes.setText(new String(versions.get("Bbp1_Sw-RelNotes")));
                        gbl_contentPanel.rowHeights[10] = heightRelNotes;
                    }

                } else if (versions.containsKey("Bbp2_Sw_Version")) {
                    bNewDataAvaiable = true;
                    lblBatterySwVersionText.setVisible(true);
                    lblBatterySwVersionText.setText(BUNDLE.getString("EBikeConfigurationTab.lblBapaSoftwareVersion.text") + ": "
                            + versions.get("Bbp2_Sw_Version"));
                    gbl_contentPanel.rowHeights[9] = heightVersions;

                    if (versions.containsKey("Bbp2_Sw-RelNotes")) {
                        spBatterySwVersionReleaseNotes.setVisible(true);
                        txtBatterySwVersionReleaseNotes.setVisible(true);
                        txtBatterySwVersionReleaseNotes.setText(new String(versions.get("Bbp2_Sw-RelNotes")));
                        gbl_contentPanel.rowHeights[10] = heightRelNotes;
                    }

                } else {
                    lblBatterySwVersionText.setVisible(false);
                    lblBatterySwVersion.setVisible(false);
                }

                // The drive-unit rows 7 and 8 are filled from the Bdu keys here, the same rows the
                // Du keys use for CLASSIC_PLUS.
                if (versions.containsKey("Bdu_Sw_Version")) {
                    bNewDataAvaiable = true;
                    lblDriveUnitSwVersionText.setVisible(true);
                    lblDriveUnitSwVersionText.setText(BUNDLE.getString("EBikeConfigurationTab.lblDuSoftwareVersion.text") + ": "
                            + versions.get("Bdu_Sw_Version"));
                    gbl_contentPanel.rowHeights[7] = heightVersions;

                    if (versions.containsKey("Bdu_Sw-RelNotes")) {
                        spDriveUnitSwVersionReleaseNotes.setVisible(true);
                        txtDriveUnitSwVersionReleaseNotes.setVisible(true);
                        txtDriveUnitSwVersionReleaseNotes.setText(new String(versions.get("Bdu_Sw-RelNotes")));
                        gbl_contentPanel.rowHeights[8] = heightRelNotes;
                    }

                } else {
                    lblDriveUnitSwVersionText.setVisible(false);
                    lblDriveUnitSwVersion.setVisible(false);
                }

                // The ABS rows 11 and 12 can become visible only outside CLASSIC_PLUS.
                if (versions.containsKey("Abs_Sw_Version")) {
                    bNewDataAvaiable = true;
                    lblAbsSwVersionText.setVisible(true);
                    lblAbsSwVersionText.setText(BUNDLE.getString("EBikeConfigurationTab.lblBasSoftwareVersion.text") + ": "
                            + versions.get("Abs_Sw_Version"));
                    gbl_contentPanel.rowHeights[11] = heightVersions;

                    if (versions.containsKey("Abs_Sw_RelNotes")) {
                        spAbsSwVersionReleaseNotes.setVisible(true);
                        txtAbsSwVersionReleaseNotes.setVisible(true);
                        txtAbsSwVersionReleaseNotes.setText(versions.get("Abs_Sw_RelNotes"));
                        gbl_contentPanel.rowHeights[12] = heightRelNotes;
                    }

                } else {
                    lblAbsSwVersionText.setVisible(false);
                    lblAbsSwVersion.setVisible(false);
                }
            }
        }
        // Reset view to show from top 
        spHmiSwVersionBackendReleaseNotes.getVerticalScrollBar().setValue(0); 
        // Every pane is scrolled back to the top, visible or not, so notes from a longer earlier
        // text never open part way down.
        spHmiSwVersionApplReleaseNotes.getVerticalScrollBar().setValue(0); 
        spDriveUnitSwVersionReleaseNotes.getVerticalScrollBar().setValue(0); 
        spBatterySwVersionReleaseNotes.getVerticalScrollBar().setValue(0); 
        spHmiSwVersionReleaseNotes.getVerticalScrollBar().setValue(0); 
        spAbsSwVersionReleaseNotes.getVerticalScrollBar().setValue(0); 
        spBcsSwVersionReleaseNotes.getVerticalScrollBar().setValue(0); 
    }

    /**
     * Get the text pane for the battery software version release notes.
     * 
     * @return Reference to the text pane.
     */
    public JTextPane getTxtBatterySwVersionReleaseNotes() {
        // Returns the live pane itself, so text the caller sets shows in the dialog until the next
        // prepareNewData that carries battery notes replaces it.
        return txtBatterySwVersionReleaseNotes;
    }

    /**
     * Get the text pane for the drive unit software version release notes.
     * 
     * @return Reference to the text pane.
     */
    public JTextPane getTxtDriveUnitSwVersionReleaseNotes() {
        // Returns the live drive-unit pane; the same sharing applies as for the battery pane.
        return txtDriveUnitSwVersionReleaseNotes;
    }

    /**
     * Get the text pane for the HMI software version release notes.
     * 
     * @return Reference to the text pane.
     */
    public JTextPane getTxtHmiSwVersionReleaseNotes() {
        // Returns the live classic HMI notes pane, whose text prepareNewData sets only when the
        // classic HMI notes key is present.
        return txtHmiSwVersionReleaseNotes;
    }

    private void addAbsGuiElements(){
        // The caption starts as the bare caption with a colon; prepareNewData later replaces the
        // whole text with caption plus version.
        lblAbsSwVersionText = new JLabel(BUNDLE.getString("EBikeConfigurationTab.lblBasSoftwareVersion.text") + ": ");
        lblAbsSwVersionText.setName("lblAbsSwVersionText");
        lblAbsSwVersionText.setVisible(false);
        GridBagConstraints gbc_lblAbsSwVersionText = new GridBagConstraints();
        gbc_lblAbsSwVersionText.anchor = GridBagConstraints.WEST;
        gbc_lblAbsSwVersionText.insets = new Insets(0, 0, 5, 5);
        gbc_lblAbsSwVersionText.gridx = 1;
        gbc_lblAbsSwVersionText.gridy = 11;
        contentPanel.add(lblAbsSwVersionText, gbc_lblAbsSwVersionText);
        
        // Empty value label kept in column 2; no code sets its text, and prepareNewData only hides
        // it.
        lblAbsSwVersion = new JLabel("");
        lblAbsSwVersion.setName("lblAbsSwVersion");
        lblAbsSwVersion.setVisible(false);
        GridBagConstraints gbc_lblAbsSwVersion = new GridBagConstraints();
        gbc_lblAbsSwVersion.insets = new Insets(0, 0, 5, 5);
        gbc_lblAbsSwVersion.gridx = 2;
        gbc_lblAbsSwVersion.gridy = 11;
        contentPanel.add(lblAbsSwVersion, gbc_lblAbsSwVersion);
        
        txtAbsSwVersionReleaseNotes = new JTextPane();
        txtAbsSwVersionReleaseNotes.setContentType("text/html");
        // Disabled, so the user cannot edit the notes.
        txtAbsSwVersionReleaseNotes.setEnabled(false);
        // Keeps the current style and derives an 8-point size.
        txtAbsSwVersionReleaseNotes.setFont(txtAbsSwVersionReleaseNotes.getFont().deriveFont(txtAbsSwVersionReleaseNotes.getFont().getStyle(), 8));
        
        // Only the scroll pane goes into the grid; it spans columns 1 and 2 and fills its cell
        // both ways, so its height follows row 12.
        spAbsSwVersionReleaseNotes = new JScrollPane(txtAbsSwVersionReleaseNotes);
        GridBagConstraints gbc_sptxtAbsSwVersionReleaseNotes = new GridBagConstraints();
        gbc_sptxtAbsSwVersionReleaseNotes.gridwidth = 2;
        gbc_sptxtAbsSwVersionReleaseNotes.insets = new Insets(0, 0, 5, 5);
        gbc_sptxtAbsSwVersionReleaseNotes.fill = GridBagConstraints.BOTH;
        gbc_sptxtAbsSwVersionReleaseNotes.gridx = 1;
        gbc_sptxtAbsSwVersionReleaseNotes.gridy = 12;
        contentPanel.add(spAbsSwVersionReleaseNotes, gbc_sptxtAbsSwVersionReleaseNotes);
    }
    
    private void addBatGuiElements(){
        // Battery caption in row 9, shared by the Bms, Bbp1 and Bbp2 versions, whichever
        // prepareNewData finds.
        lblBatterySwVersionText = new JLabel(BUNDLE.getString("EBikeConfigurationTab.lblBapaSoftwareVersion.text") + ": ");
        lblBatterySwVersionText.setName("lblBatterySwVersionText");
        lblBatterySwVersionText.setVisible(false);
        GridBagConstraints gbc_lblBatterySwVersionText = new GridBagConstraints();
        gbc_lblBatterySwVersionText.anchor = GridBagConstraints.WEST;
        gbc_lblBatterySwVersionText.insets = new Insets(0, 0, 5, 5);
        gbc_lblBatterySwVersionText.gridx = 1;
        gbc_lblBatterySwVersionText.gridy = 9;
        contentPanel.add(lblBatterySwVersionText, gbc_lblBatterySwVersionText);

        lblBatterySwVersion = new JLabel("");
        lblBatterySwVersion.setName("lblBatterySwVersion");
        lblBatterySwVersion.setVisible(false);
        GridBagConstraints gbc_lblBatterySwVersion = new GridBagConstraints();
        gbc_lblBatterySwVersion.insets = new Insets(0, 0, 5, 5);
        gbc_lblBatterySwVersion.gridx = 2;
        gbc_lblBatterySwVersion.gridy = 9;
        contentPanel.add(lblBatterySwVersion, gbc_lblBatterySwVersion);

        txtBatterySwVersionReleaseNotes = new JTextPane();
        txtBatterySwVersionReleaseNotes.setContentType("text/html");
        // Read-only like the other notes panes.
        txtBatterySwVersionReleaseNotes.setEnabled(false);
        txtBatterySwVersionReleaseNotes.setFont(
            txtBatterySwVersionReleaseNotes.getFont().deriveFont(txtBatterySwVersionReleaseNotes.getFont().getStyle(), 8));

        // The scroll pane fills row 10 across columns 1 and 2, so that row's floor sets its
        // height.
        spBatterySwVersionReleaseNotes = new JScrollPane(txtBatterySwVersionReleaseNotes);

        GridBagConstraints gbc_sptxtBatterySwVersionReleaseNotes = new GridBagConstraints();
        gbc_sptxtBatterySwVersionReleaseNotes.gridwidth = 2;
        gbc_sptxtBatterySwVersionReleaseNotes.insets = new Insets(0, 0, 5, 5);
        gbc_sptxtBatterySwVersionReleaseNotes.fill = GridBagConstraints.BOTH;
        gbc_sptxtBatterySwVersionReleaseNotes.gridx = 1;
        gbc_sptxtBatterySwVersionReleaseNotes.gridy = 10;
        contentPanel.add(spBatterySwVersionReleaseNotes, gbc_sptxtBatterySwVersionReleaseNotes);
    }

    private void addDuGuiElements(){
        // Drive-unit caption in row 7, used for both the Du and Bdu versions.
        lblDriveUnitSwVersionText = new JLabel(BUNDLE.getString("EBikeConfigurationTab.lblDuSoftwareVersion.text") + ": ");
        lblDriveUnitSwVersionText.setName("lblDriveUnitSwVersionText");
        lblDriveUnitSwVersionText.setVisible(false);
        GridBagConstraints gbc_lblDriveUnitSwVersionText = new GridBagConstraints();
        gbc_lblDriveUnitSwVersionText.anchor = GridBagConstraints.WEST;
        gbc_lblDriveUnitSwVersionText.insets = new Insets(0, 0, 5, 5);
        gbc_lblDriveUnitSwVersionText.gridx = 1;
        gbc_lblDriveUnitSwVersionText.gridy = 7;
        contentPanel.add(lblDriveUnitSwVersionText, gbc_lblDriveUnitSwVersionText);

        lblDriveUnitSwVersion = new JLabel("");
        lblDriveUnitSwVersion.setName("lblDriveUnitSwVersion");
        lblDriveUnitSwVersion.setVisible(false);
        GridBagConstraints gbc_lblDriveUnitSwVersion = new GridBagConstraints();
        gbc_lblDriveUnitSwVersion.insets = new Insets(0, 0, 5, 5);
        gbc_lblDriveUnitSwVersion.gridx = 2;
        gbc_lblDriveUnitSwVersion.gridy = 7;
        contentPanel.add(lblDriveUnitSwVersion, gbc_lblDriveUnitSwVersion);

        txtDriveUnitSwVersionReleaseNotes = new JTextPane();
        txtDriveUnitSwVersionReleaseNotes.setContentType("text/html");
        txtDriveUnitSwVersionReleaseNotes.setEnabled(false);
        txtDriveUnitSwVersionReleaseNotes.setFont(
            txtDriveUnitSwVersionReleaseNotes.getFont().deriveFont(txtDriveUnitSwVersionReleaseNotes.getFont().getStyle(), 8));

        // The scroll pane fills row 8, stretching to the row height chosen in prepareNewData.
        spDriveUnitSwVersionReleaseNotes = new JScrollPane(txtDriveUnitSwVersionReleaseNotes);

        GridBagConstraints gbc_sptxtDriveUnitSwVersionReleaseNotes = new GridBagConstraints();
        gbc_sptxtDriveUnitSwVersionReleaseNotes.gridwidth = 2;
        gbc_sptxtDriveUnitSwVersionReleaseNotes.insets = new Insets(0, 0, 5, 5);
        gbc_sptxtDriveUnitSwVersionReleaseNotes.fill = GridBagConstraints.BOTH;
        gbc_sptxtDriveUnitSwVersionReleaseNotes.gridx = 1;
        gbc_sptxtDriveUnitSwVersionReleaseNotes.gridy = 8;
        contentPanel.add(spDriveUnitSwVersionReleaseNotes, gbc_sptxtDriveUnitSwVersionReleaseNotes);
    }

    private void addHmiGuiElements(){
        // Classic HMI caption in row 1, the cell also used by the BCT and BCS captions.
        lblHmiSwVersionText = new JLabel(BUNDLE.getString("EBikeConfigurationTab.lblHmiSoftwareVersion.text") + ": ");
        lblHmiSwVersionText.setName("lblHmiSwVersionText");
        lblHmiSwVersionText.setVisible(false);
        GridBagConstraints gbc_lblHmiSwVersionText = new GridBagConstraints();
        gbc_lblHmiSwVersionText.anchor = GridBagConstraints.WEST;
        gbc_lblHmiSwVersionText.insets = new Insets(0, 0, 5, 5);
        gbc_lblHmiSwVersionText.gridx = 1;
        gbc_lblHmiSwVersionText.gridy = 1;
        contentPanel.add(lblHmiSwVersionText, gbc_lblHmiSwVersionText);

        lblHmiSwVersion = new JLabel("");
        lblHmiSwVersion.setName("lblHmiSwVersion");
        lblHmiSwVersion.setVisible(false);
        GridBagConstraints gbc_lblHmiSwVersion = new GridBagConstraints();
        gbc_lblHmiSwVersion.insets = new Insets(0, 0, 5, 5);
        gbc_lblHmiSwVersion.gridx = 2;
        gbc_lblHmiSwVersion.gridy = 1;
        contentPanel.add(lblHmiSwVersion, gbc_lblHmiSwVersion);

        txtHmiSwVersionReleaseNotes = new JTextPane();
        txtHmiSwVersionReleaseNotes.setContentType("text/html");
        txtHmiSwVersionReleaseNotes.setFont(
            txtHmiSwVersionReleaseNotes.getFont().deriveFont(txtHmiSwVersionReleaseNotes.getFont().getStyle(), 8));
        txtHmiSwVersionReleaseNotes.setEnabled(false);
        // This pane shares row 2 with the BCS notes pane; prepareNewData shows at most one of them
        // in any call.
        spHmiSwVersionReleaseNotes = new JScrollPane(txtHmiSwVersionReleaseNotes);
        // A 3-pixel preferred height keeps this pane from enlarging row 2 by itself; with fill
        // BOTH it stretches to the height the row gets, such as the 100-pixel floor.
        spHmiSwVersionReleaseNotes.setMaximumSize(new Dimension(200, 3));
        spHmiSwVersionReleaseNotes.setPreferredSize(new Dimension(200, 3));

        GridBagConstraints gbc_txtHmiSwVersionReleaseNotes = new GridBagConstraints();
        gbc_txtHmiSwVersionReleaseNotes.gridwidth = 2;
        gbc_txtHmiSwVersionReleaseNotes.insets = new Insets(0, 0, 5, 5);
        gbc_txtHmiSwVersionReleaseNotes.fill = GridBagConstraints.BOTH;
        gbc_txtHmiSwVersionReleaseNotes.gridx = 1;
        gbc_txtHmiSwVersionReleaseNotes.gridy = 2;
        contentPanel.add(spHmiSwVersionReleaseNotes, gbc_txtHmiSwVersionReleaseNotes);
    }
    
    private void addHmiApplGuiElements(){

        // Caption joins the HMI tab name and the frontend label key.
        lblHmiSwVersionApplText = new JLabel(BUNDLE.getString("EBikeServiceTab.TAB_HMI") + " " +
            BUNDLE.getString("EBikeServiceTab.HMI_DiagnosticTable.Data.SOFTWARE_VERSION_FRONTEND") + ": ");
        lblHmiSwVersionApplText.setName("lblHmiSwVersionApplText");
        lblHmiSwVersionApplText.setVisible(false);
        GridBagConstraints gbc_lblHmiSwVersionApplText = new GridBagConstraints();
        gbc_lblHmiSwVersionApplText.anchor = GridBagConstraints.WEST;
        gbc_lblHmiSwVersionApplText.insets = new Insets(0, 0, 5, 5);
        gbc_lblHmiSwVersionApplText.gridx = 1;
        gbc_lblHmiSwVersionApplText.gridy = 3;
        contentPanel.add(lblHmiSwVersionApplText, gbc_lblHmiSwVersionApplText);

        lblHmiSwVersionAppl = new JLabel("");
        lblHmiSwVersionAppl.setName("lblHmiSwVersionAppl");
        lblHmiSwVersionAppl.setVisible(false);
        GridBagConstraints gbc_lblHmiSwVersionAppl = new GridBagConstraints();
        gbc_lblHmiSwVersionAppl.insets = new Insets(0, 0, 5, 5);
        gbc_lblHmiSwVersionAppl.gridx = 2;
        gbc_lblHmiSwVersionAppl.gridy = 3;
        contentPanel.add(lblHmiSwVersionAppl, gbc_lblHmiSwVersionAppl);

        txtHmiSwVersionApplReleaseNotes = new JTextPane();
        txtHmiSwVersionApplReleaseNotes.setContentType("text/html");
        txtHmiSwVersionApplReleaseNotes.setFont(
            txtHmiSwVersionApplReleaseNotes.getFont().deriveFont(txtHmiSwVersionApplReleaseNotes.getFont().getStyle(), 8));
        txtHmiSwVersionApplReleaseNotes.setEnabled(false);
        // The text pane starts hidden as well; prepareNewData shows it together with its scroll
        // pane.
        txtHmiSwVersionApplReleaseNotes.setVisible(false);
        spHmiSwVersionApplReleaseNotes = new JScrollPane(txtHmiSwVersionApplReleaseNotes);
        
        GridBagConstraints gbc_spHmiSwVersionApplReleaseNotes = new GridBagConstraints();
        // Its own weighty of 0.5 lets row 4 take spare vertical space even after prepareNewData
        // sets that row's rowWeights entry to zero.
        gbc_spHmiSwVersionApplReleaseNotes.weighty = 0.5;
        gbc_spHmiSwVersionApplReleaseNotes.gridwidth = 2;
        gbc_spHmiSwVersionApplReleaseNotes.insets = new Insets(0, 0, 5, 5);
        gbc_spHmiSwVersionApplReleaseNotes.fill = GridBagConstraints.BOTH;
        gbc_spHmiSwVersionApplReleaseNotes.gridx = 1;
        gbc_spHmiSwVersionApplReleaseNotes.gridy = 4;
        contentPanel.add(spHmiSwVersionApplReleaseNotes, gbc_spHmiSwVersionApplReleaseNotes);
    }
    
    private void addHmiBackendGuiElements(){

        // Caption joins the HMI tab name and the backend label key.
        lblHmiSwVersionBackendText = new JLabel(BUNDLE.getString("EBikeServiceTab.TAB_HMI") + " " +
            BUNDLE.getString("EBikeServiceTab.HMI_DiagnosticTable.Data.SOFTWARE_VERSION_BACKEND") + ": ");
        lblHmiSwVersionBackendText.setName("lblHmiSwVersionBackendText");
        lblHmiSwVersionBackendText.setVisible(false);
        GridBagConstraints gbc_lblHmiSwVersionBackendText = new GridBagConstraints();
        gbc_lblHmiSwVersionBackendText.anchor = GridBagConstraints.WEST;
        gbc_lblHmiSwVersionBackendText.insets = new Insets(0, 0, 5, 5);
        gbc_lblHmiSwVersionBackendText.gridx = 1;
        gbc_lblHmiSwVersionBackendText.gridy = 5;
        contentPanel.add(lblHmiSwVersionBackendText, gbc_lblHmiSwVersionBackendText);

        lblHmiSwVersionBackend = new JLabel("");
        lblHmiSwVersionBackend.setName("lblHmiSwVersionBackend");
        lblHmiSwVersionBackend.setVisible(false);
        GridBagConstraints gbc_lblHmiSwVersionBackend = new GridBagConstraints();
        gbc_lblHmiSwVersionBackend.insets = new Insets(0, 0, 5, 5);
        gbc_lblHmiSwVersionBackend.gridx = 2;
        gbc_lblHmiSwVersionBackend.gridy = 5;
        contentPanel.add(lblHmiSwVersionBackend, gbc_lblHmiSwVersionBackend);

        txtHmiSwVersionBackendReleaseNotes = new JTextPane();
        txtHmiSwVersionBackendReleaseNotes.setContentType("text/html");
        txtHmiSwVersionBackendReleaseNotes.setEnabled(false);
        txtHmiSwVersionBackendReleaseNotes.setFont(
            txtHmiSwVersionBackendReleaseNotes.getFont().deriveFont(txtHmiSwVersionBackendReleaseNotes.getFont().getStyle(), 8));
        // Hidden from the start; prepareNewData shows it together with its scroll pane.
        txtHmiSwVersionBackendReleaseNotes.setVisible(false);

        // The scroll pane fills row 6 across columns 1 and 2.
        spHmiSwVersionBackendReleaseNotes = new JScrollPane(txtHmiSwVersionBackendReleaseNotes);

        GridBagConstraints gbc_sptxtHmiSwVersionBackendReleaseNotes = new GridBagConstraints();
        gbc_sptxtHmiSwVersionBackendReleaseNotes.gridwidth = 2;
        gbc_sptxtHmiSwVersionBackendReleaseNotes.insets = new Insets(0, 0, 5, 5);
        gbc_sptxtHmiSwVersionBackendReleaseNotes.fill = GridBagConstraints.BOTH;
        gbc_sptxtHmiSwVersionBackendReleaseNotes.gridx = 1;
        gbc_sptxtHmiSwVersionBackendReleaseNotes.gridy = 6;
        contentPanel.add(spHmiSwVersionBackendReleaseNotes, gbc_sptxtHmiSwVersionBackendReleaseNotes);
    }
    
    private void addBctGuiElements(){
        // BCT gets only a caption and an empty value label in row 1; it has no notes pane.
        lblBctSwVersionText = new JLabel(BUNDLE.getString("EBikeConfigurationTab.lblBctSoftwareVersion.text") + ": ");
        lblBctSwVersionText.setName("lblBctSwVersionText");
        lblBctSwVersionText.setVisible(false);
        GridBagConstraints gbc_lblBctSwVersionText = new GridBagConstraints();
        gbc_lblBctSwVersionText.anchor = GridBagConstraints.WEST;
        gbc_lblBctSwVersionText.insets = new Insets(0, 0, 5, 5);
        gbc_lblBctSwVersionText.gridx = 1;
        gbc_lblBctSwVersionText.gridy = 1;
        contentPanel.add(lblBctSwVersionText, gbc_lblBctSwVersionText);

        lblBctSwVersion = new JLabel("");
        lblBctSwVersion.setName("lblBctSwVersion");
        lblBctSwVersion.setVisible(false);
        GridBagConstraints gbc_lblBctSwVersion = new GridBagConstraints();
        gbc_lblBctSwVersion.insets = new Insets(0, 0, 5, 5);
        gbc_lblBctSwVersion.gridx = 2;
        gbc_lblBctSwVersion.gridy = 1;
        contentPanel.add(lblBctSwVersion, gbc_lblBctSwVersion);
    }
    
    private void addBcsGuiElements(){
        // BCS shares cell (1,1) with the HMI and BCT captions and row 2 with the HMI notes pane;
        // visibility set in prepareNewData decides which one the layout uses.
        lblBcsSwVersionText = new JLabel(BUNDLE.getString("EBikeConfigurationTab.lblBcsSoftwareVersion.text") + ": ");
        lblBcsSwVersionText.setName("lblBcsSwVersionText");
        lblBcsSwVersionText.setVisible(false);
        GridBagConstraints gbc_lblBcsSwVersionText = new GridBagConstraints();
        gbc_lblBcsSwVersionText.anchor = GridBagConstraints.WEST;
        gbc_lblBcsSwVersionText.insets = new Insets(0, 0, 5, 5);
        gbc_lblBcsSwVersionText.gridx = 1;
        gbc_lblBcsSwVersionText.gridy = 1;
        contentPanel.add(lblBcsSwVersionText, gbc_lblBcsSwVersionText);

        lblBcsSwVersion = new JLabel("");
        lblBcsSwVersion.setName("lblBcsSwVersion");
        lblBcsSwVersion.setVisible(false);
        GridBagConstraints gbc_lblBcsSwVersion = new GridBagConstraints();
        gbc_lblBcsSwVersion.insets = new Insets(0, 0, 5, 5);
        gbc_lblBcsSwVersion.gridx = 2;
        gbc_lblBcsSwVersion.gridy = 1;
        contentPanel.add(lblBcsSwVersion, gbc_lblBcsSwVersion);

        txtBcsSwVersionReleaseNotes = new JTextPane();
        txtBcsSwVersionReleaseNotes.setContentType("text/html");
        txtBcsSwVersionReleaseNotes.setEnabled(false);
        txtBcsSwVersionReleaseNotes.setFont(txtBcsSwVersionReleaseNotes.getFont().deriveFont(txtBcsSwVersionReleaseNotes.getFont().getStyle(), 8));

        // The scroll pane fills row 2 across columns 1 and 2, taking the 100-pixel floor when BCS
        // notes are present.
        spBcsSwVersionReleaseNotes = new JScrollPane(txtBcsSwVersionReleaseNotes);

        GridBagConstraints gbc_sptxtBcsSwVersionReleaseNotes = new GridBagConstraints();
        gbc_sptxtBcsSwVersionReleaseNotes.gridwidth = 2;
        gbc_sptxtBcsSwVersionReleaseNotes.insets = new Insets(0, 0, 5, 5);
        gbc_sptxtBcsSwVersionReleaseNotes.fill = GridBagConstraints.BOTH;
        gbc_sptxtBcsSwVersionReleaseNotes.gridx = 1;
        gbc_sptxtBcsSwVersionReleaseNotes.gridy = 2;
        contentPanel.add(spBcsSwVersionReleaseNotes, gbc_sptxtBcsSwVersionReleaseNotes);
        
    }


}
