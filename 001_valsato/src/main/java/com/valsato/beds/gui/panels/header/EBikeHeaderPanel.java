/*
 * Builds a dark status header for a Swing window: a HeaderInfoPanel across the top and, below it,
 * small coloured tiles that each pair a bold white caption with a state text. The constructor
 * builds and places everything once through initComponents. After that, callers change the tiles
 * only through the synchronized setters, which set a tile's caption, state text, state colour,
 * tile background, tooltip or visibility. ABS and BCS share row 3 with an empty filler panel, so
 * their two visibility setters also update the filler and call rearrangePanelsAbsBcs, which moves
 * BCS and the filler between columns so the visible tiles stay packed from the left.
 */
package com.valsato.beds.gui.panels.header;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Grid built by initComponents: row 0 holds the header info panel across every column; row 1 holds
 * HMI, DU, BAPA 1 and BAPA 2 in columns 0 to 3; row 2 holds BCT across the whole row; row 3 holds
 * ABS in column 0, BCS in a column chosen by rearrangePanelsAbsBcs, and the filler from there to
 * the end of the row.
 */
public class EBikeHeaderPanel extends TestableJPanel {

	private static final long serialVersionUID = -7029055279721985301L;

	/**
	 * Shared by every instance. Captions and tooltips are read from it only in initComponents, so
	 * texts already shown stay as built unless a setter replaces them.
	 */
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Gap in pixels used in the insets of every tile below the header. Each tile gets it on its
     * right and bottom, and only the tile in a row's first column also gets it on its left.
     * Neighbouring tiles therefore end up 5 px apart, and each row has a 5 px margin at both ends.
     */
    private static final int DEFAULT_PANEL_SPACE = 5;

    /**
     * Column indexes for the tile grid; column 3, used only by BAPA 2, is written as a literal
     * where it is needed.
     */
    private static final int GRID_COLUMN_ZERO = 0;
    private static final int GRID_COLUMN_ONE = 1;
    private static final int GRID_COLUMN_TWO = 2;

    /**
     * Caption and state labels come in pairs, one pair inside each tile panel declared below; the
     * caption is set once or by a setXxxLabel method, the state by the matching setXxxState
     * method.
     */
    private JLabel lblAbs;
    private JLabel lblAbsState;
    private JLabel lblBaPa1;
    private JLabel lblBaPa1State;
    private JLabel lblBaPa2;
    private JLabel lblBaPa2State;
    private JLabel lblBcs;
    private JLabel lblBcsState;
    private JLabel lblBct;
    private JLabel lblBctState;
    private JLabel lblDu;
    private JLabel lblDuState;
    private JLabel lblHmi;
    private JLabel lblHmiState;
    /**
     * Filler with the tile background and no children. It is shown while ABS or BCS is visible,
     * and its gridwidth of REMAINDER stretches it over the rest of row 3 to the right of those
     * tiles.
     */
    private JPanel pnl;
    private JPanel pnlAbs;
    private JPanel pnlBaPa1;
    private JPanel pnlBaPa2;
    private JPanel pnlBcs;
    private JPanel pnlBct;
    private JPanel pnlDu;
    private HeaderInfoPanel pnlHeaderInfoPanel;
    private JPanel pnlHmi;

    /**
     * Constructor
     */
    public EBikeHeaderPanel() {
        // Every field is created and placed here, so the setters below rely on construction having
        // finished and never meet a null component.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        // All components are created before any is configured, so each caption's setLabelFor can
        // point at its state label while it is being set up.
        pnlHeaderInfoPanel = new HeaderInfoPanel();
        pnlHmi = new JPanel();
        lblHmi = new JLabel();
        lblHmiState = new JLabel();
        pnlDu = new JPanel();
        lblDu = new JLabel();
        lblDuState = new JLabel();
        pnlBaPa1 = new JPanel();
        lblBaPa1 = new JLabel();
        lblBaPa1State = new JLabel();
        pnlBaPa2 = new JPanel();
        lblBaPa2 = new JLabel();
        lblBaPa2State = new JLabel();
        pnlBct = new JPanel();
        lblBct = new JLabel();
        lblBctState = new JLabel();
        pnlAbs = new JPanel();
        lblAbs = new JLabel();
        lblAbsState = new JLabel();
        pnlBcs = new JPanel();
        lblBcs = new JLabel();
        lblBcsState = new JLabel();
        pnl = new JPanel();

        // Dark background for the header itself; the tiles paint a lighter background over it, so
        // this colour shows only in the inset gaps between tiles.
        setBackground(new Color(29, 40, 50));
        setForeground(new Color(29, 40, 50));
        setName(""); // NOI18N
        setRequestFocusEnabled(false);
        setLayout(new GridBagLayout());

        // The header info panel is not opaque, so the dark header background shows through it; its
        // 60 px preferred height sizes row 0.
        pnlHeaderInfoPanel.setAlignmentX(0.0F);
        pnlHeaderInfoPanel.setAlignmentY(0.0F);
        pnlHeaderInfoPanel.setAutoscrolls(true);
        pnlHeaderInfoPanel.setMinimumSize(new Dimension(600, 10));
        pnlHeaderInfoPanel.setName("pnlHeaderInfoPanel"); // NOI18N
        pnlHeaderInfoPanel.setOpaque(false);
        pnlHeaderInfoPanel.setPreferredSize(new Dimension(867, 60));
        pnlHeaderInfoPanel.setRequestFocusEnabled(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GRID_COLUMN_ZERO;
        gridBagConstraints.gridy = 0;
        // REMAINDER lets the header info panel span all tile columns; its 2 px bottom inset is the
        // only gap between it and row 1, whose tiles have a top inset of 0.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1D;
        // This is the only nonzero weighty in the grid, so any extra vertical space goes to row 0
        // and the tile rows keep their preferred heights.
        gridBagConstraints.weighty = 0.1D;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        add(pnlHeaderInfoPanel, gridBagConstraints);

        // Every tile repeats this setup: a light background, a tooltip from the bundle where one
        // exists, and a horizontal BoxLayout that puts the caption before the state label. Within
        // a row, only the grid column and the left inset differ.
        pnlHmi.setBackground(new Color(151, 169, 185));
        pnlHmi.setForeground(new Color(29, 40, 50));
        pnlHmi.setToolTipText(BUNDLE.getString("EBikeHeader.panel_Hmi.toolTipText")); // NOI18N
        pnlHmi.setMaximumSize(new Dimension(225, 25));
        pnlHmi.setMinimumSize(new Dimension(100, 25));
        pnlHmi.setName("pnlHmi"); // NOI18N
        pnlHmi.setPreferredSize(new Dimension(100, 25));
        pnlHmi.setLayout(new BoxLayout(pnlHmi, BoxLayout.LINE_AXIS));

        // deriveFont keeps the label's current style bits and ORs in BOLD, so any style the
        // default font already has is kept; the size is fixed at 11 points.
        lblHmi.setFont(lblHmi.getFont().deriveFont(lblHmi.getFont().getStyle() | Font.BOLD, 11));
        lblHmi.setForeground(new Color(255, 255, 255));
        // setLabelFor ties the caption to its state label for accessibility. The bundle caption
        // gets a trailing colon, while the state text stays empty until setHmiState runs.
        lblHmi.setLabelFor(lblHmiState);
        lblHmi.setText(BUNDLE.getString("EBikeServiceTab.TAB_HMI") + ":"); // NOI18N
        // Empty borders give the caption 4 px on its left and 6 px before the state text; state
        // labels get 4 px on their right, so the text never touches the tile edge.
        lblHmi.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 6));
        lblHmi.setName("lblHmi"); // NOI18N
        pnlHmi.add(lblHmi);
        lblHmi.getAccessibleContext().setAccessibleName(""); // NOI18N

        // No foreground is set on state labels here; their colour comes only from the setXxxState
        // calls.
        lblHmiState.setFont(lblHmiState.getFont().deriveFont(lblHmiState.getFont().getStyle() | Font.BOLD, 11));
        lblHmiState.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        lblHmiState.setMaximumSize(new Dimension(1000, 15));
        lblHmiState.setMinimumSize(new Dimension(40, 50));
        lblHmiState.setName("lblHmiState"); // NOI18N
        lblHmiState.setPreferredSize(new Dimension(40, 50));
        pnlHmi.add(lblHmiState);

        gridBagConstraints = new GridBagConstraints();
        // Column 0 starts row 1, so this tile is the only one in that row with a left inset.
        gridBagConstraints.gridx = GRID_COLUMN_ZERO;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The four row-1 tiles carry the same weightx, so extra width is shared evenly among
        // columns 0 to 3.
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.insets = new Insets(0, DEFAULT_PANEL_SPACE, DEFAULT_PANEL_SPACE, DEFAULT_PANEL_SPACE);
        add(pnlHmi, gridBagConstraints);

        pnlDu.setBackground(new Color(151, 169, 185));
        pnlDu.setForeground(new Color(29, 40, 50));
        pnlDu.setToolTipText(BUNDLE.getString("EBikeHeader.panel_Du.toolTipText")); // NOI18N
        pnlDu.setAutoscrolls(true);
        pnlDu.setMaximumSize(new Dimension(214, 25));
        pnlDu.setMinimumSize(new Dimension(100, 25));
        pnlDu.setName("pnlDu"); // NOI18N
        pnlDu.setPreferredSize(new Dimension(100, 25));
        pnlDu.setLayout(new BoxLayout(pnlDu, BoxLayout.LINE_AXIS));

        lblDu.setFont(lblDu.getFont().deriveFont(lblDu.getFont().getStyle() | Font.BOLD, 11));
        lblDu.setForeground(new Color(255, 255, 255));
        lblDu.setLabelFor(lblDuState);
        lblDu.setText(BUNDLE.getString("EBikeServiceTab.TAB_DU") + ":"); // NOI18N
        lblDu.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 6));
        lblDu.setName("lblDu"); // NOI18N
        pnlDu.add(lblDu);

        lblDuState.setFont(lblDuState.getFont().deriveFont(lblDuState.getFont().getStyle() | Font.BOLD, 11));
        lblDuState.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        lblDuState.setMaximumSize(new Dimension(1000, 15));
        lblDuState.setMinimumSize(new Dimension(40, 50));
        lblDuState.setName("lblDuState"); // NOI18N
        lblDuState.setPreferredSize(new Dimension(40, 50));
        pnlDu.add(lblDuState);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GRID_COLUMN_ONE;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.insets = new Insets(0, 0, DEFAULT_PANEL_SPACE, DEFAULT_PANEL_SPACE);
        add(pnlDu, gridBagConstraints);

        // BAPA 1 and BAPA 2 get neither caption text nor tooltip here; both stay empty until
        // setPowerPack1Label/Tooltip or setPowerPack2Label/Tooltip are called.
        pnlBaPa1.setBackground(new Color(151, 169, 185));
        pnlBaPa1.setForeground(new Color(29, 40, 50));
        pnlBaPa1.setMaximumSize(new Dimension(214, 25));
        pnlBaPa1.setMinimumSize(new Dimension(100, 25));
        pnlBaPa1.setName("pnlBaPa1"); // NOI18N
        pnlBaPa1.setPreferredSize(new Dimension(100, 25));
        pnlBaPa1.setLayout(new BoxLayout(pnlBaPa1, BoxLayout.LINE_AXIS));

        lblBaPa1.setFont(lblBaPa1.getFont().deriveFont(lblBaPa1.getFont().getStyle() | Font.BOLD, 11));
        lblBaPa1.setForeground(new Color(255, 255, 255));
        lblBaPa1.setLabelFor(lblBaPa1State);
        lblBaPa1.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 6));
        lblBaPa1.setName("lblBaPa1"); // NOI18N
        pnlBaPa1.add(lblBaPa1);

        lblBaPa1State.setFont(lblBaPa1State.getFont().deriveFont(lblBaPa1State.getFont().getStyle() | Font.BOLD, 11));
        lblBaPa1State.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        lblBaPa1State.setMaximumSize(new Dimension(1000, 15));
        lblBaPa1State.setMinimumSize(new Dimension(40, 50));
        lblBaPa1State.setName("lblBaPa1State"); // NOI18N
        lblBaPa1State.setPreferredSize(new Dimension(40, 50));
        pnlBaPa1.add(lblBaPa1State);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GRID_COLUMN_TWO;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.insets = new Insets(0, 0, DEFAULT_PANEL_SPACE, DEFAULT_PANEL_SPACE);
        add(pnlBaPa1, gridBagConstraints);

        pnlBaPa2.setBackground(new Color(151, 169, 185));
        pnlBaPa2.setForeground(new Color(29, 40, 50));
        pnlBaPa2.setAutoscrolls(true);
        pnlBaPa2.setMaximumSize(new Dimension(214, 25));
        pnlBaPa2.setMinimumSize(new Dimension(100, 25));
        pnlBaPa2.setName("pnlBaPa2"); // NOI18N
        pnlBaPa2.setPreferredSize(new Dimension(100, 25));
        pnlBaPa2.setLayout(new BoxLayout(pnlBaPa2, BoxLayout.LINE_AXIS));

        lblBaPa2.setFont(lblBaPa2.getFont().deriveFont(lblBaPa2.getFont().getStyle() | Font.BOLD, 11));
        lblBaPa2.setForeground(new Color(255, 255, 255));
        lblBaPa2.setLabelFor(lblBaPa2State);
        lblBaPa2.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 6));
        lblBaPa2.setName("lblBaPa2"); // NOI18N
        pnlBaPa2.add(lblBaPa2);

        lblBaPa2State.setFont(lblBaPa2State.getFont().deriveFont(lblBaPa2State.getFont().getStyle() | Font.BOLD, 11));
        lblBaPa2State.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        lblBaPa2State.setMaximumSize(new Dimension(1000, 15));
        lblBaPa2State.setMinimumSize(new Dimension(40, 50));
        lblBaPa2State.setName("lblBaPa2State"); // NOI18N
        lblBaPa2State.setPreferredSize(new Dimension(40, 50));
        pnlBaPa2.add(lblBaPa2State);

        gridBagConstraints = new GridBagConstraints();
        // Column 3 is the last tile column of row 1; nothing follows BAPA 2 in that row.
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.insets = new Insets(0, 0, DEFAULT_PANEL_SPACE, DEFAULT_PANEL_SPACE);
        add(pnlBaPa2, gridBagConstraints);

        // BCT's caption text stays empty until setBctLabel is called. Its tile is held at 990 px
        // minimum and preferred width, and with REMAINDER and horizontal fill it covers the whole
        // of row 2.
        pnlBct.setBackground(new Color(151, 169, 185));
        pnlBct.setForeground(new Color(29, 40, 50));
        pnlBct.setToolTipText(BUNDLE.getString("EBikeHeader.panel_BCT.toolTipText")); // NOI18N
        pnlBct.setMaximumSize(new Dimension(990, 25));
        pnlBct.setMinimumSize(new Dimension(990, 25));
        pnlBct.setName("pnlBct"); // NOI18N
        pnlBct.setPreferredSize(new Dimension(990, 25));
        pnlBct.setLayout(new BoxLayout(pnlBct, BoxLayout.LINE_AXIS));

        lblBct.setFont(lblBct.getFont().deriveFont(lblBct.getFont().getStyle() | Font.BOLD, 11));
        lblBct.setForeground(new Color(255, 255, 255));
        lblBct.setLabelFor(lblBctState);
        lblBct.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 6));
        lblBct.setName("lblBct"); // NOI18N
        pnlBct.add(lblBct);

        lblBctState.setFont(lblBctState.getFont().deriveFont(lblBctState.getFont().getStyle() | Font.BOLD, 11));
        lblBctState.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        lblBctState.setMaximumSize(new Dimension(1000, 15));
        lblBctState.setMinimumSize(new Dimension(101, 40));
        lblBctState.setName("lblBctState"); // NOI18N
        lblBctState.setPreferredSize(new Dimension(150, 40));
        pnlBct.add(lblBctState);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GRID_COLUMN_ZERO;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, DEFAULT_PANEL_SPACE, DEFAULT_PANEL_SPACE, DEFAULT_PANEL_SPACE);
        // As the first tile of row 2, BCT gets the left inset.
        add(pnlBct, gridBagConstraints);

        // The constraints given to ABS here are never changed later, so ABS always sits at column
        // 0 of row 3; only BCS and the filler move around it.
        pnlAbs.setBackground(new Color(151, 169, 185));
        pnlAbs.setForeground(new Color(29, 40, 50));
        pnlAbs.setToolTipText(BUNDLE.getString("EBikeHeader.panel_Abs.toolTipText")); // NOI18N
        pnlAbs.setMaximumSize(new Dimension(225, 25));
        pnlAbs.setMinimumSize(new Dimension(225, 25));
        pnlAbs.setName("pnlAbs"); // NOI18N
        pnlAbs.setPreferredSize(new Dimension(100, 25));
        pnlAbs.setLayout(new BoxLayout(pnlAbs, BoxLayout.LINE_AXIS));

        lblAbs.setFont(lblAbs.getFont().deriveFont(lblAbs.getFont().getStyle() | Font.BOLD, 11));
        lblAbs.setForeground(new Color(255, 255, 255));
        lblAbs.setLabelFor(lblAbsState);
        lblAbs.setText(BUNDLE.getString("EBikeServiceTab.TAB_ABS") + ":"); // NOI18N
        lblAbs.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 6));
        lblAbs.setName("lblAbs"); // NOI18N
        pnlAbs.add(lblAbs);

        lblAbsState.setFont(lblAbsState.getFont().deriveFont(lblAbsState.getFont().getStyle() | Font.BOLD, 11));
        lblAbsState.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        lblAbsState.setMaximumSize(new Dimension(1000, 15));
        lblAbsState.setMinimumSize(new Dimension(101, 40));
        lblAbsState.setName("lblAbsState"); // NOI18N
        lblAbsState.setPreferredSize(new Dimension(101, 40));
        pnlAbs.add(lblAbsState);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GRID_COLUMN_ZERO;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, DEFAULT_PANEL_SPACE, DEFAULT_PANEL_SPACE, DEFAULT_PANEL_SPACE);
        add(pnlAbs, gridBagConstraints);

        pnlBcs.setBackground(new Color(151, 169, 185));
        pnlBcs.setForeground(new Color(29, 40, 50));
        pnlBcs.setToolTipText(BUNDLE.getString("EBikeHeader.panel_Bcs.toolTipText")); // NOI18N
        pnlBcs.setMaximumSize(new Dimension(225, 25));
        pnlBcs.setMinimumSize(new Dimension(225, 25));
        pnlBcs.setName("pnlBcs"); // NOI18N
        pnlBcs.setPreferredSize(new Dimension(100, 25));
        pnlBcs.setLayout(new BoxLayout(pnlBcs, BoxLayout.LINE_AXIS));

        lblBcs.setFont(lblBcs.getFont().deriveFont(lblBcs.getFont().getStyle() | Font.BOLD, 11));
        lblBcs.setForeground(new Color(255, 255, 255));
        lblBcs.setLabelFor(lblBcsState);
        lblBcs.setText(BUNDLE.getString("EBikeServiceTab.TAB_BCS") + ":"); // NOI18N
        lblBcs.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 6));
        lblBcs.setName("lblBcs"); // NOI18N
        pnlBcs.add(lblBcs);

        lblBcsState.setFont(lblBcsState.getFont().deriveFont(lblBcsState.getFont().getStyle() | Font.BOLD, 11));
        lblBcsState.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        lblBcsState.setMaximumSize(new Dimension(1000, 15));
        lblBcsState.setMinimumSize(new Dimension(101, 40));
        lblBcsState.setName("lblBcsState"); // NOI18N
        lblBcsState.setPreferredSize(new Dimension(101, 40));
        pnlBcs.add(lblBcsState);

        // BCS is first placed in the same cell as ABS. rearrangePanelsAbsBcs gives it column 0 or
        // 1 once setAbsVisible or setBcsVisible has run.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GRID_COLUMN_ZERO;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, DEFAULT_PANEL_SPACE, DEFAULT_PANEL_SPACE, DEFAULT_PANEL_SPACE);
        add(pnlBcs, gridBagConstraints);

        pnl.setBackground(new Color(151, 169, 185));
        pnl.setForeground(new Color(29, 40, 50));
        pnl.setMaximumSize(new Dimension(225, 25));
        pnl.setMinimumSize(new Dimension(225, 25));
        pnl.setName("pnl"); // NOI18N
        pnl.setPreferredSize(new Dimension(100, 25));
        pnl.setLayout(new BoxLayout(pnl, BoxLayout.LINE_AXIS));
        // Starting at column 1 matches where rearrangePanelsAbsBcs puts the filler whenever ABS or
        // BCS is hidden.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GRID_COLUMN_ONE;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, DEFAULT_PANEL_SPACE, DEFAULT_PANEL_SPACE);
        add(pnl, gridBagConstraints);
    }

    /**
     * Set the text of the label for the panel "ABS".
     *
     * @param newText The new text
     */
    public synchronized void setAbsLabel(String newText) {
        // Replaces the whole caption, including the colon added to the bundle text in
        // initComponents, so callers must pass the colon themselves if they want one.
        lblAbs.setText(newText);
    }

    /**
     * Set the text, the foreground color and the background color for the panel
     * "ABS"
     *
     * @param newText The new text
     * @param fgColor The foreground color
     * @param bgColor The background color
     */
    public synchronized void setAbsState(String newText, Color fgColor, Color bgColor) {
        // The background goes on the tile panel, not the label, because a JLabel is not opaque by
        // default; the panel colour is what shows behind the state text. Every setXxxState method
        // splits its colours the same way.
        lblAbsState.setText(newText);
        lblAbsState.setForeground(fgColor);
        pnlAbs.setBackground(bgColor);
    }

    /**
     * Set if the panel "ABS" is visible or invisible
     *
     * @param visible <b>true</b> = visible, <b>false</b> = invisible
     */
    public synchronized void setAbsVisible(boolean visible) {
        // Visibility is set first because the filler line and rearrangePanelsAbsBcs read it back.
        // Because the method is synchronized, a concurrent setBcsVisible on the same panel cannot
        // interleave between these steps.
        pnlAbs.setVisible(visible);
        // Example: hiding ABS while BCS is hidden gives false || false, so the filler disappears
        // too and row 3 shows nothing.
        pnl.setVisible(visible || pnlBcs.isVisible());
        // Without this call, BCS and the filler would keep their previous columns after ABS
        // appears or disappears.
        rearrangePanelsAbsBcs();
    }

    /**
     * Set a text and two colors for the panel "HMI"
     *
     * @param newText The new text
     * @param fgColor The foreground color
     * @param bgColor The background color
     */
    public synchronized void setHmiState(String newText, Color fgColor, Color bgColor) {
        lblHmiState.setText(newText);
        lblHmiState.setForeground(fgColor);
        pnlHmi.setBackground(bgColor);
    }

    /**
     * Set if the panel "HMI" is visible or invisible
     *
     * @param visible <b>true</b> = visible, <b>false</b> = invisible
     */
    public synchronized void setHmiVisible(boolean visible) {
        // Unlike ABS and BCS, hiding a row-1 tile triggers no rearrangement. GridBagLayout skips
        // invisible components, and the other tiles keep their own columns.
        pnlHmi.setVisible(visible);
    }

    /**
     * Set a text and two colors for the panel "DU"
     *
     * @param newText The new text
     * @param fgColor The foreground color
     * @param bgColor The background color
     */
    public synchronized void setDuState(String newText, Color fgColor, Color bgColor) {
        lblDuState.setText(newText);
        lblDuState.setForeground(fgColor);
        pnlDu.setBackground(bgColor);
    }

    /**
     * Set if the panel "DU" is visible or invisible
     *
     * @param visible <b>true</b> = visible, <b>false</b> = invisible
     */
    public synchronized void setDuVisible(boolean visible) {
        pnlDu.setVisible(visible);
    }

    /**
     * Set the label for the panel "BAPA 1"
     *
     * @param newText The new label
     */
    public synchronized void setPowerPack1Label(String newText) {
        // No colon is appended here, unlike the bundle captions of HMI, DU, ABS and BCS.
        lblBaPa1.setText(newText);
    }

    /**
     * Set a new tooltip text for the panel "BAPA 1"
     *
     * @param newText The new text
     */
    public synchronized void setPowerPack1Tooltip(String newText) {
        // The tooltip goes on the tile panel, the same place initComponents puts the bundle
        // tooltips of the other tiles; BAPA 1 has none until this runs.
        pnlBaPa1.setToolTipText(newText);
    }

    /**
     * Set a new text and two colors for the panel "BAPA 1"
     *
     * @param newText The new text
     * @param fgColor The foreground color
     * @param bgColor The background color
     */
    public synchronized void setPowerPack1State(String newText, Color fgColor, Color bgColor) {
        lblBaPa1State.setText(newText);
        lblBaPa1State.setForeground(fgColor);
        // Colours the whole BAPA 1 tile, not just the state text area.
        pnlBaPa1.setBackground(bgColor);
    }

    /**
     * Set if the panel "BAPA 1" is visible or invisible
     *
     * @param visible <b>true</b> = visible, <b>false</b> = invisible
     */
    public synchronized void setPowerPack1Visible(boolean visible) {
        // Only the tile is hidden; BAPA 2 keeps column 3 because its constraints are never
        // adjusted.
        pnlBaPa1.setVisible(visible);
    }

    /**
     * Set the label for the panel "BAPA 2"
     *
     * @param newText The new label
     */
    public synchronized void setPowerPack2Label(String newText) {
        lblBaPa2.setText(newText);
    }

    /**
     * Set a new tooltip text for the panel "BAPA 2"
     *
     * @param newText The new text
     */
    public synchronized void setPowerPack2Tooltip(String newText) {
        // Sets the BAPA 2 tooltip on its tile panel; BAPA 2 has none until this runs.
        pnlBaPa2.setToolTipText(newText);
    }

    /**
     * Set a new text and two colors for the panel "BAPA 2"
     *
     * @param newText The new text
     * @param fgColor The foreground color
     * @param bgColor The background color
     */
    public synchronized void setPowerPack2State(String newText, Color fgColor, Color bgColor) {
        lblBaPa2State.setText(newText);
        lblBaPa2State.setForeground(fgColor);
        pnlBaPa2.setBackground(bgColor);
    }

    /**
     * Set if the panel "BAPA 2" is visible or invisible
     *
     * @param visible <b>true</b> = visible, <b>false</b> = invisible
     */
    public synchronized void setPowerPack2Visible(boolean visible) {
        pnlBaPa2.setVisible(visible);
    }

    /**
     * Set the text for the panel "BCT"
     *
     * @param newText The new text
     */
    public synchronized void setBctLabel(String newText) {
        // Replaces the caption, which stays empty until this is first called; no colon is
        // appended.
        lblBct.setText(newText);
    }

    /**
     * Set a new text and two colors for the panel "BCT"
     *
     * @param newText The new text
     * @param fgColor The foreground color
     * @param bgColor The background color
     */
    public synchronized void setBctState(String newText, Color fgColor, Color bgColor) {
        lblBctState.setText(newText);
        lblBctState.setForeground(fgColor);
        // Colours the full-width BCT tile, so the new background spans all of row 2.
        pnlBct.setBackground(bgColor);
    }

    /**
     * Set if the panel "BCT" is visible or invisible
     *
     * @param visible <b>true</b> = visible, <b>false</b> = invisible
     */
    public synchronized void setBctVisible(boolean visible) {
        // Hiding BCT empties row 2 without moving any other component.
        pnlBct.setVisible(visible);
    }

    /**
     * Set the text for the panel "BCS"
     *
     * @param newText The new text
     */
    public synchronized void setBcsLabel(String newText) {
        // Replaces the bundle caption and its colon, as setAbsLabel does for ABS.
        lblBcs.setText(newText);
    }

    /**
     * Set a new text and two colors for the panel "BCS"
     *
     * @param newText The new text
     * @param fgColor The foreground color
     * @param bgColor The background color
     */
    public synchronized void setBcsState(String newText, Color fgColor, Color bgColor) {
        lblBcsState.setText(newText);
        lblBcsState.setForeground(fgColor);
        pnlBcs.setBackground(bgColor);
    }

    /**
     * Set if the panel "BCS" is visible or invisible
     *
     * @param visible <b>true</b> = visible, <b>false</b> = invisible
     */
    public synchronized void setBcsVisible(boolean visible) {
        // This mirrors setAbsVisible: set BCS first, then show the filler if either tile is
        // visible, then move BCS and the filler to match.
        pnlBcs.setVisible(visible);
        pnl.setVisible(visible || pnlAbs.isVisible());
        rearrangePanelsAbsBcs();
    }

    /**
     * Rearrange the panel BCS and ABS
     */
    private void rearrangePanelsAbsBcs() {
        // The cast holds because initComponents installs a GridBagLayout on this panel.
        // getConstraints returns a copy, so each edited copy must be stored back with
        // setConstraints or the change has no effect.
        GridBagLayout headMgr = (GridBagLayout) getLayout();
        // Three cases, with ABS fixed at column 0. Both visible gives ABS 0, BCS 1 and the filler
        // from 2. Only BCS visible gives BCS 0 with the row-start left inset and the filler from
        // 1. BCS hidden gives BCS 1 with no left inset and the filler from 1.
        if (pnlBcs.isVisible()) {
            if (pnlAbs.isVisible()) {
                GridBagConstraints gridBagConstraints = headMgr.getConstraints(pnlBcs);
                // Beside ABS, BCS is no longer the row start, so its left inset drops to 0 and the
                // 5 px gap comes from the right inset of ABS.
                gridBagConstraints.gridx = GRID_COLUMN_ONE;
                gridBagConstraints.insets = new Insets(0, 0, DEFAULT_PANEL_SPACE, DEFAULT_PANEL_SPACE);
                headMgr.setConstraints(pnlBcs, gridBagConstraints);
                gridBagConstraints = headMgr.getConstraints(pnl);
                gridBagConstraints.gridx = GRID_COLUMN_TWO;
                headMgr.setConstraints(pnl, gridBagConstraints);
            } else {
                GridBagConstraints gridBagConstraints = headMgr.getConstraints(pnlBcs);
                // BCS takes over column 0 from the hidden ABS, so it needs the 5 px left inset a
                // row start carries.
                gridBagConstraints.gridx = GRID_COLUMN_ZERO;
                gridBagConstraints.insets = new Insets(0, DEFAULT_PANEL_SPACE, DEFAULT_PANEL_SPACE, DEFAULT_PANEL_SPACE);
                headMgr.setConstraints(pnlBcs, gridBagConstraints);
                gridBagConstraints = headMgr.getConstraints(pnl);
                gridBagConstraints.gridx = GRID_COLUMN_ONE;
                headMgr.setConstraints(pnl, gridBagConstraints);
            }
        } else {
            GridBagConstraints gridBagConstraints = headMgr.getConstraints(pnlBcs);
            // BCS is hidden and ignored by the layout, so only the filler's start matters here; it
            // begins at column 1, just after ABS.
            gridBagConstraints.gridx = GRID_COLUMN_ONE;
            gridBagConstraints.insets = new Insets(0, 0, DEFAULT_PANEL_SPACE, DEFAULT_PANEL_SPACE);
            headMgr.setConstraints(pnlBcs, gridBagConstraints);
            gridBagConstraints = headMgr.getConstraints(pnl);
            gridBagConstraints.gridx = GRID_COLUMN_ONE;
            headMgr.setConstraints(pnl, gridBagConstraints);
        }
        // Changing constraints does not relay out the container by itself; revalidate schedules
        // the layout pass, and repaint redraws the moved tiles.
        revalidate();
        repaint();
    }

    /**
     * Returns the same instance that fills row 0, so callers configure the header info on it
     * directly rather than through this class.
     */
    public HeaderInfoPanel getHeaderInfoPanel() {
        return this.pnlHeaderInfoPanel;
    }
}
