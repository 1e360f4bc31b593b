/*
 * Builds a fixed-size dark header strip on a four-column grid: a logo image on the left, three
 * centred bold text lines in the middle, a remote-session panel and a language combo box on the
 * right. The constructor creates and places every component once through initComponents. After
 * that, a controller fills the three text lines through the setters, attaches its language handler
 * and forwards rights changes to the remote-session panel. Row positions matter: the label written
 * by setSecondLine sits in the top row, and the one written by setFirstLine sits in the middle
 * row.
 */
package com.valsato.beds.gui.panels.header;

import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The class keeps a field for each child so the public setters can change it after construction;
 * the setters pass text straight to JLabel.setText without checking it.
 */
public class HeaderInfoPanel extends TestableJPanel {

    private static final long serialVersionUID = 4454131185063661533L;

    /**
     * Its items come from I18NUtil.getLanguages() at construction, and its initial selection is
     * the index of the default GUI language.
     */
    private JComboBox<String> cmbLanguages;
    private JLabel lblBoschImage;
    private JLabel lblFirstValue;
    private JLabel lblSecondValue;
    private JLabel lblThirdValue;
    private JPanel pnlComboWrapper;
    private JPanel pnlLangCombo;
    private JPanel pnlLogo;
    /**
     * Kept as a field so onRightsChanged can delegate to it and the getter can expose it.
     */
    private RemoteSessionActivePanel pnlRemoteSessionActive;

    public HeaderInfoPanel() {
        // All layout work happens here, so the panel is fully built before any controller attaches
        // listeners.
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    @SuppressWarnings("unchecked")
    private void initComponents() {

        pnlRemoteSessionActive = new RemoteSessionActivePanel();
        pnlLogo = new JPanel();
        lblBoschImage = new JLabel();
        lblFirstValue = new JLabel();
        lblSecondValue = new JLabel();
        lblThirdValue = new JLabel();
        pnlLangCombo = new JPanel();
        pnlComboWrapper = new JPanel();
        // The language list is read once; a different list only shows up in a newly built panel.
        cmbLanguages = new JComboBox<String>(I18NUtil.getLanguages());

        setBackground(new Color(29, 40, 50));
        setForeground(new Color(29, 40, 50));
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Minimum, maximum and preferred sizes are all 1080 by 58, so the strip keeps that size
        // under layout managers that honour these bounds.
        setMaximumSize(new Dimension(1080, 58));
        setMinimumSize(new Dimension(1080, 58));
        setName("");
        setPreferredSize(new Dimension(1080, 58));
        setLayout(new GridBagLayout());

        pnlRemoteSessionActive.setMaximumSize(new Dimension(350, 55));
        pnlRemoteSessionActive.setMinimumSize(new Dimension(350, 55));
        pnlRemoteSessionActive.setName("pnlRemSessionActive");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // Column 2, rows 0 to 2: gridheight 3 makes the remote-session panel span all three text
        // rows, and fill BOTH stretches it to that height.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        add(pnlRemoteSessionActive, gridBagConstraints);

        pnlLogo.setBackground(new Color(29, 40, 50));
        pnlLogo.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0,
                new Color(29, 40, 50)));
        pnlLogo.setForeground(new Color(29, 40, 50));
        pnlLogo.setMaximumSize(new Dimension(200, 60));
        pnlLogo.setMinimumSize(new Dimension(200, 60));
        pnlLogo.setName("pnlLogo");
        pnlLogo.setPreferredSize(new Dimension(200, 60));
        // A 1 by 1 grid makes the single logo label fill the logo panel.
        pnlLogo.setLayout(new GridLayout(1, 1));

        lblBoschImage.setBackground(new Color(29, 40, 50));
        lblBoschImage.setForeground(new Color(29, 40, 50));
        lblBoschImage.setHorizontalAlignment(SwingConstants.LEFT);
        // The icon is resolved through the classpath with an absolute path, so the image must be
        // packaged at that location.
        lblBoschImage
                .setIcon(new ImageIcon(
                        getClass()
                                .getResource(
                                        "/com/valsato/beds/gui/panels/header/Bosch-Logo_180X40px_72ppi.png"))); // NOI18N
        lblBoschImage.setHorizontalTextPosition(SwingConstants.LEFT);
        lblBoschImage.setMaximumSize(new Dimension(180, 50));
        lblBoschImage.setMinimumSize(new Dimension(180, 50));
        lblBoschImage.setName("lblBoschImage");
        lblBoschImage.setPreferredSize(new Dimension(180, 50));
        pnlLogo.add(lblBoschImage);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // A gridheight of 0 is GridBagConstraints.REMAINDER, which makes the logo the last cell of
        // column 0 so that it spans every row; the insets add a 5-pixel margin at the top and
        // left.
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(pnlLogo, gridBagConstraints);

        lblFirstValue.setBackground(new Color(255, 255, 255));
        // The font is derived from the label's default by adding bold to its style and one point
        // to its size; for example, a 12-point plain font becomes 13-point bold.
        lblFirstValue.setFont(lblFirstValue.getFont().deriveFont(
                lblFirstValue.getFont().getStyle() | Font.BOLD, lblFirstValue
                        .getFont().getSize() + 1));
        lblFirstValue.setForeground(new Color(255, 255, 255));
        lblFirstValue.setHorizontalAlignment(SwingConstants.CENTER);
        lblFirstValue.setHorizontalTextPosition(SwingConstants.CENTER);
        lblFirstValue.setMaximumSize(new Dimension(200, 15));
        lblFirstValue.setMinimumSize(new Dimension(200, 15));
        lblFirstValue.setName("lblFirstValue");
        lblFirstValue.setPreferredSize(new Dimension(200, 15));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // Row 1 is the middle row, so the first-line text appears between the second line (row 0)
        // and the third line (row 2).
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The small weights let this column and its rows take spare space; the third label sets no
        // weightx, but column 1 already gets its weight from the other two labels.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 0, 3, 0);
        add(lblFirstValue, gridBagConstraints);

        lblSecondValue.setBackground(new Color(255, 255, 255));
        lblSecondValue.setFont(lblSecondValue.getFont().deriveFont(
                lblSecondValue.getFont().getStyle() | Font.BOLD, lblSecondValue
                        .getFont().getSize() + 1));
        lblSecondValue.setForeground(new Color(255, 255, 255));
        lblSecondValue.setHorizontalAlignment(SwingConstants.CENTER);
        lblSecondValue.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        lblSecondValue.setHorizontalTextPosition(SwingConstants.CENTER);
        lblSecondValue.setMaximumSize(new Dimension(200, 15));
        lblSecondValue.setMinimumSize(new Dimension(200, 15));
        lblSecondValue.setName("lblSecondValue");
        lblSecondValue.setPreferredSize(new Dimension(200, 15));
        lblSecondValue.setRequestFocusEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // Row 0 is the top row of the centre column.
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        add(lblSecondValue, gridBagConstraints);

        lblThirdValue.setBackground(new Color(255, 255, 255));
        lblThirdValue.setFont(lblThirdValue.getFont().deriveFont(
                lblThirdValue.getFont().getStyle() | Font.BOLD, lblThirdValue
                        .getFont().getSize() + 1));
        lblThirdValue.setForeground(new Color(255, 255, 255));
        lblThirdValue.setHorizontalAlignment(SwingConstants.CENTER);
        lblThirdValue.setHorizontalTextPosition(SwingConstants.CENTER);
        lblThirdValue.setMaximumSize(new Dimension(200, 15));
        lblThirdValue.setMinimumSize(new Dimension(200, 15));
        lblThirdValue.setName("lblThirdValue");
        lblThirdValue.setPreferredSize(new Dimension(200, 15));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The bottom inset of 5 mirrors the top inset of 5 on the label in row 1.
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(3, 0, 5, 0);
        add(lblThirdValue, gridBagConstraints);

        pnlLangCombo.setBackground(new Color(29, 40, 50));
        pnlLangCombo.setForeground(new Color(29, 40, 50));
        pnlLangCombo.setMaximumSize(new Dimension(130, 40));
        pnlLangCombo.setMinimumSize(new Dimension(130, 40));
        pnlLangCombo.setName("pnlLangCombo");
        pnlLangCombo.setPreferredSize(new Dimension(131, 40));
        // A right-aligned FlowLayout keeps the combo wrapper against the right edge of this cell.
        pnlLangCombo.setLayout(new FlowLayout(FlowLayout.RIGHT));

        pnlComboWrapper.setBackground(new Color(29, 40, 50));
        pnlComboWrapper.setForeground(new Color(29, 40, 50));
        pnlComboWrapper.setAlignmentX(0.0F);
        pnlComboWrapper.setAlignmentY(0.0F);
        pnlComboWrapper.setMaximumSize(new Dimension(130, 36));
        pnlComboWrapper.setMinimumSize(new Dimension(120, 20));
        pnlComboWrapper.setName("pnlComboWrapper");
        pnlComboWrapper.setPreferredSize(new Dimension(120, 26));
        // The wrapper's own GridBagLayout, with a FIRST_LINE_END anchor, puts the combo in the
        // wrapper's top-right corner.
        pnlComboWrapper.setLayout(new GridBagLayout());

        cmbLanguages.setFont(cmbLanguages.getFont());
        // This selection is made before setLanguageSelectionAction attaches any listener, so the
        // initial choice triggers no language change; an index outside -1 to size-1 makes
        // JComboBox throw IllegalArgumentException.
        cmbLanguages.setSelectedIndex(I18NUtil.getDefaultGuiLanguageIndex());
        cmbLanguages.setAlignmentX(0.0F);
        cmbLanguages.setAlignmentY(0.0F);
        cmbLanguages.setBorder(null);
        // Not focusable, so keyboard focus never lands on the combo.
        cmbLanguages.setFocusable(false);
        cmbLanguages.setMaximumSize(new Dimension(120, 26));
        cmbLanguages.setMinimumSize(new Dimension(120, 20));
        cmbLanguages.setName("cmbLanguages");
        cmbLanguages.setPreferredSize(new Dimension(120, 26));
        cmbLanguages.setVerifyInputWhenFocusTarget(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
        pnlComboWrapper.add(cmbLanguages, gridBagConstraints);
        cmbLanguages.getAccessibleContext().setAccessibleDescription("");
        pnlLangCombo.add(pnlComboWrapper);
        gridBagConstraints = new GridBagConstraints();
        // Column 3 spans the remaining rows like the logo does, anchored top-right.
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        add(pnlLangCombo, gridBagConstraints);
        getAccessibleContext().setAccessibleName("");
    }// </editor-fold>

    public void setFirstLine(final String text) {
        // Shown in the middle row (gridy 1) of the centre column.
        lblFirstValue.setText(text);
    }

    public void setSecondLine(final String text) {
        // Shown in the top row (gridy 0), above the first line.
        lblSecondValue.setText(text);
    }

    public void setThirdLine(final String text) {
        // Bottom row; text that starts with <html> is rendered as HTML by JLabel, which the
        // controller uses for a red error message.
        lblThirdValue.setText(text);
    }

    public void setLanguageSelectionAction(final ActionListener listener) {
        // This adds a listener rather than replacing one: each call registers another, and all of
        // them run on every selection.
        cmbLanguages.addActionListener(listener);
    }

    public void onRightsChanged(final RightsChangedEvent event) {
        // Delegates to the remote-session panel; the controller calls this from the event dispatch
        // thread.
        pnlRemoteSessionActive.adjustOnRightsChange(event);
    }

    public RemoteSessionActivePanel getPnlRemoteSessionActive() {
        // Exposes the child panel so that callers can work with it directly.
        return pnlRemoteSessionActive;
    }
}
