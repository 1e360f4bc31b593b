/*
 * Modal Swing dialog with up to four input rows: article number, bike ID, comment and battery lock
 * key. Each row has a status icon label, a caption and a text field, and the article row also
 * shows a configuration file name; a stop button sits below the rows. initComponents builds every
 * component and the nested GridBagLayouts before anything else touches them. Other classes in the
 * package then read and clear the field texts, move focus, switch each row between the EditState
 * looks, and show or hide the comment and battery lock rows. Showing or hiding a row recomputes
 * the dialog height, and the number shown on the battery lock icon depends on whether the comment
 * row is visible.
 */
package com.valsato.beds.gui.flashassistant.panel;

import com.valsato.beds.gui.customcomponents.RoundedBorderWithInnerShadow;
import com.valsato.beds.gui.customcomponents.StopButtonUI;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.EBikeApplicationPanel;
import com.valsato.ebike.gui.testinterface.TestableJDialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.StringUtils;

/**
 * Package-private, so only classes in this package can create or drive it; all visible content
 * comes from initComponents.
 */
@SuppressWarnings("serial")
class FlashAssistantDialog extends TestableJDialog {
	/**
	 * Selects how setEditingState renders one row: which icon the row's icon label shows, whether
	 * it has a number text, and the field's enabled state, colour and focus.
	 */
	enum EditState {
		EDITING,	// Shows the editing icon and focuses the text field
		VALID,		// Shows a check icon
		DISABLED,	// Shows a number icon next to the text field and disables the text field
		INVALID;		// Input has a specific format, but was not valid.
	}

	/**
	 * The resource bundle used for localization.
	 */
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
	/**
	 * Loaded per instance from the classpath through getClass().getResource with absolute paths,
	 * so the images must be packaged at these locations.
	 */
	private final ImageIcon iconEditing = new ImageIcon(getClass()
			.getResource("/com/valsato/beds/gui/flashassistant/panel/ic_Aktualisieren.png"));
	private final ImageIcon iconCheck = new ImageIcon(getClass()
			.getResource("/com/valsato/beds/gui/flashassistant/panel/ic_Haken.png"));
	private final ImageIcon iconForText = new ImageIcon(getClass()
			.getResource("/com/valsato/beds/gui/flashassistant/panel/ic_Ziffer.png"));

	/**
	 * Used only for the INVALID state; every other state resets the field text to the normal
	 * colour so a corrected entry loses the invalid colour.
	 */
	private final Color textFieldInvalidColor = new Color(255,0,0);
	private final Color textFieldNormalColor = new Color(0,0,0);


	// This variable includes the Height of the Gaps between the Elements,
	// the JPanel elements and the Stop-Button
	private static final int DIALOG_HEIGHT_MIN = 308;
	// This variable includes the Height of the JPanel elements and the Gaps to the Stop-Button and between the Elements
	private static final int DIALOG_HEIGHT_ADDITIONAL_ELEMENT = 65;

	/**
	 * Every component field is assigned in initComponents, which both constructors call first;
	 * until then they are null.
	 */
	private JButton btnStop;
	private JLabel lblArticl;
	private JLabel lblBatLock;
	private JLabel lblBikeId;
	private JLabel lblComment;
	private JLabel lblConfig;
	private JLabel lblConfigValue;
	private JLabel lblIconArticl;
	private JLabel lblIconBatLock;
	private JLabel lblIconBikeId;
	private JLabel lblIconComment;
	private JPanel pnlArticleNo;
	private JPanel pnlBatterieLock;
	private JPanel pnlBikeId;
	private JPanel pnlComment;
	private JPanel pnlMain;
	private JTextField txtArticl;
	private JTextField txtBatLock;
	private JTextField txtBikeId;
	private JTextField txtComment;


	/**
	 * Creates the flash assistant dialog without an owner frame.
	 */
	public FlashAssistantDialog() {
		// Only builds the components; the StopButtonUI and the stop button width adjustment are
		// applied only by the frame constructor.
		initComponents();
	}

	/**
	 * Creates the flash assistant dialog for the given application frame.
	 */
	public FlashAssistantDialog(JFrame applicationFrame) {
		// The owner must be passed to the JDialog constructor before initComponents sets modality,
		// so a document-modal dialog blocks the given frame.
		super(applicationFrame);
		initComponents();
		// Must follow initComponents because btnStop is created there; the width measurement below
		// also relies on the font and text set there.
		this.btnStop.setUI(new StopButtonUI());

		// Change the Width of the Stop Button to the Needed Width
		final FontMetrics fm = btnStop.getFontMetrics(btnStop.getFont());
		final int textWidth = fm.stringWidth(btnStop.getText());
		// Only the width is replaced; the preferred height from initComponents (63) stays.
		final Dimension dimension = this.btnStop.getPreferredSize();

		// If the button still has the empty border set in initComponents (left 60, right 30), a
		// text 200 pixels wide gives a preferred width of 200 + 60 + 30 = 290.
		final Insets borderInset = this.btnStop.getBorder().getBorderInsets(this.btnStop);
		dimension.width = textWidth + borderInset.left + borderInset.right;
		this.btnStop.setPreferredSize(dimension);
	}

	/**
	 * These accessors return the live components themselves, so callers act directly on the fields
	 * shown in the dialog.
	 */
	JTextField getArticleNoTextField() {
		return this.txtArticl;
	}

	JTextField getBikeIdTextField() {
		return this.txtBikeId;
	}

	JTextField getInfoTextField() {
		return this.txtComment;
	}

	JTextField getBatteryLockTextField() {
		return this.txtBatLock;
	}

	JButton getStopButton() {
		return this.btnStop;
	}

	/**
	 * The configuration value goes back to the "..." placeholder used at creation, while the four
	 * fields become empty; icons, enabled states and row visibility are left unchanged.
	 */
	void clearAllValues() {
		this.txtArticl.setText("");
		this.lblConfigValue.setText("...");
		this.txtBikeId.setText("");
		this.txtComment.setText("");
		this.txtBatLock.setText("");
	}

	/**
	 * Clears the field and requests focus without changing its icon or colour; the edit state has
	 * to be set separately if the row's look should change.
	 */
	void reenterArticleNo() {
		this.txtArticl.setText("");
		this.txtArticl.requestFocus();
	}

	void reenterBikeId() {
		this.txtBikeId.setText("");
		this.txtBikeId.requestFocus();
	}

	void reenterComment() {
		this.txtComment.setText("");
		this.txtComment.requestFocus();
	}

	void reenterBatLock() {
		this.txtBatLock.setText("");
		this.txtBatLock.requestFocus();
	}

	/**
	 * The number text passed here is shown only when the state is DISABLED; the other states clear
	 * the label text.
	 */
	void setEditingStateArticlNo(EditState state) {
		setEditingState(state, this.lblIconArticl, "1", this.txtArticl);
	}

	void setEditingStateBikeId(EditState state) {
		setEditingState(state, this.lblIconBikeId, "2", this.txtBikeId);
	}

	void setEditingStateComment(EditState state) {
		setEditingState(state, this.lblIconComment, "3", this.txtComment);
	}

	/**
	 * The battery lock row is numbered after the rows above it: with the comment row visible it is
	 * row 4, otherwise row 3. setCommentVisible must therefore run before this method for the
	 * number to match the current layout.
	 */
	void setEditingStateBatLock(EditState state) {
		int iconNumber = 3;
		if (pnlComment.isVisible()) {
			iconNumber = 4;
		}

		setEditingState(state, this.lblIconBatLock, Integer.toString(iconNumber), this.txtBatLock);
	}

	private void setEditingState(EditState state, JLabel iconLabel, String iconText, JTextField textfield) {
		// Each case sets the icon, label text, enabled flag and text colour explicitly, so the
		// result does not depend on the state the row was in before.
		switch (state) {
		// Only EDITING requests focus, so switching a row to editing also moves the cursor into
		// it; VALID and INVALID leave focus where it is.
		case EDITING:
			iconLabel.setIcon(this.iconEditing);
			iconLabel.setText("");
			textfield.setEnabled(true);
			textfield.setForeground(this.textFieldNormalColor);
			textfield.requestFocus();
			break;
		case VALID:
			iconLabel.setIcon(this.iconCheck);
			iconLabel.setText("");
			textfield.setEnabled(true);
			textfield.setForeground(this.textFieldNormalColor);
			break;
		// The number is drawn over iconForText because the icon labels use centred horizontal text
		// position, zero icon-text gap and a white foreground.
		case DISABLED:
			iconLabel.setIcon(this.iconForText);
			iconLabel.setText(iconText);
			textfield.setEnabled(false);
			textfield.setForeground(this.textFieldNormalColor);
			break;
		// Looks like EDITING, with the same icon and an enabled field, but turns the text red and
		// does not request focus, so the user can see and correct the rejected input in place.
		case INVALID:
			iconLabel.setIcon(this.iconEditing);
			iconLabel.setText("");
			textfield.setEnabled(true);
			textfield.setForeground(this.textFieldInvalidColor);
			break;
		default:
			break;
		}
	}

	/**
	 * StringUtils.isNotEmpty treats null and "" alike, so either one blanks the label; unlike
	 * clearAllValues, which restores the "..." placeholder.
	 */
	void setConfigFileNameText(String configurationFileName) {
		if (StringUtils.isNotEmpty(configurationFileName)) {
			this.lblConfigValue.setText(configurationFileName);
		} else {
			this.lblConfigValue.setText("");
		}
	}

	/**
	 * The panel's visibility is set before resizeDialog, which reads pnlComment.isVisible to
	 * decide the height.
	 */
	void setCommentVisible(boolean isVisible) {
		this.lblIconComment.setVisible(isVisible);
		this.lblComment.setVisible(isVisible);
		this.txtComment.setVisible(isVisible);
		this.pnlComment.setVisible(isVisible);
		resizeDialog();
	}

	/**
	 * Same pattern as the comment row: hide or show the children and the panel, then recompute the
	 * height from the new visibility.
	 */
	void setBatteryLockKeyVisible(boolean isVisible) {
		this.lblIconBatLock.setVisible(isVisible);
		this.lblBatLock.setVisible(isVisible);
		this.txtBatLock.setVisible(isVisible);
		this.pnlBatterieLock.setVisible(isVisible);
		resizeDialog();
	}

	/**
	 * Only the comment and battery lock rows can be hidden; the article and bike ID rows and the
	 * stop button are always counted in DIALOG_HEIGHT_MIN.
	 */
	private void resizeDialog() {
		// Calculate the new height by checking how many additional string elements are visible
		int extraElements = 0;
		if (this.pnlComment.isVisible()) {
			extraElements++;
		}

		if (this.pnlBatterieLock.isVisible()) {
			extraElements++;
		}

		// getSize returns a new Dimension, so changing its height and passing it to setSize keeps
		// the current width and only changes the height.
		final Dimension dialogSize = this.getSize();
		// With no optional row visible the height is 308; with one row it is 308 + 65 = 373; with
		// both rows it is 308 + 2 * 65 = 438.
		dialogSize.height = DIALOG_HEIGHT_MIN + (extraElements * DIALOG_HEIGHT_ADDITIONAL_ELEMENT);
		setSize(dialogSize);
	}

	/**
	 * Returns the field's current text, which is empty after clearAllValues or a reenter call.
	 */
	String getArticleNoValue() {
		return this.txtArticl.getText();
	}

	String getBikeIdValue() {
		return this.txtBikeId.getText();
	}

	String getCommentValue(){ return this.txtComment.getText();	}

	String getBatteryLockKeyValue() {
		return this.txtBatLock.getText();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		// All components are created before any is configured, because setup steps refer to
		// components configured later, such as the focus chain from txtArticl to txtBikeId.
		this.pnlMain = new JPanel();
		this.pnlArticleNo = new JPanel();
		this.lblIconArticl = new JLabel();
		this.lblArticl = new JLabel();
		this.txtArticl = new JTextField();
		this.lblConfig = new JLabel();
		this.lblConfigValue = new JLabel();
		this.pnlBikeId = new JPanel();
		this.lblIconBikeId = new JLabel();
		this.lblBikeId = new JLabel();
		this.txtBikeId = new JTextField();
		this.pnlComment = new JPanel();
		this.lblIconComment = new JLabel();
		this.lblComment = new JLabel();
		this.txtComment = new JTextField();
		this.pnlBatterieLock = new JPanel();
		this.lblIconBatLock = new JLabel();
		this.lblBatLock = new JLabel();
		this.txtBatLock = new JTextField();
		this.btnStop = new JButton();

		this.setTitle(BUNDLE.getString("FlashAssistant.Dialog.title"));
		this.setBackground(new Color(151, 169, 185));
		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		this.setFocusCycleRoot(false);
		this.setFocusable(false);
		// The dialog has a fixed minimum size and cannot be resized by the user, so its height
		// changes only through setSize calls such as resizeDialog.
		this.setMinimumSize(new Dimension(780, 258));
		this.setModal(true);
		// Document modality blocks input to the owner frame's window hierarchy while the dialog is
		// shown.
		this.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		this.setName("dlgFlashAssistant");
		this.setResizable(false);
		this.setSize(new Dimension(700, 483));
		// A single-cell grid with full weight lets pnlMain take all of the content pane's space.
		final GridBagLayout contentLayout = new GridBagLayout();
		contentLayout.columnWidths = new int[] {1};
		contentLayout.rowHeights = new int[] {1};
		contentLayout.columnWeights = new double[] {1.0};
		contentLayout.rowWeights = new double[] {1.0};
		this.getContentPane().setLayout(contentLayout);

		this.pnlMain.setBackground(new Color(151, 169, 185));
		this.pnlMain.setBorder(BorderFactory.createLineBorder(new Color(151, 169, 185), 10));
		this.pnlMain.setMaximumSize(new Dimension(Integer.MAX_VALUE, 600));
		this.pnlMain.setMinimumSize(new Dimension(401, 258));
		this.pnlMain.setName("pnlMain");
		this.pnlMain.setPreferredSize(new Dimension(550, 150));
		// Rows 0 to 3 hold the four input panels and row 5 the stop button; row 4 exists only
		// through these arrays and, with the only non-zero row weight, takes up extra height so
		// the button is pushed to the bottom.
		final GridBagLayout pnlMainLayout = new GridBagLayout();
		pnlMainLayout.columnWidths = new int[] {1};
		pnlMainLayout.rowHeights = new int[] {0, 0, 0, 0, 1, 0};
		pnlMainLayout.columnWeights = new double[] {1.0};
		pnlMainLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 1.0,0.0};
		this.pnlMain.setLayout(pnlMainLayout);

		this.pnlArticleNo.setBackground(new Color(172, 186, 199));
		this.pnlArticleNo.setName("pnlArticleNo");
		// All input panels share these columns: a 50-pixel icon column, a caption column of at
		// least 200 pixels that takes extra width, and the text field column. Only this panel has
		// a second row, holding the configuration caption and value.
		final GridBagLayout pnlArticleNoLayout = new GridBagLayout();
		pnlArticleNoLayout.columnWidths = new int[] {50, 200, 0};
		pnlArticleNoLayout.rowHeights = new int[] {0};
		pnlArticleNoLayout.columnWeights = new double[] {0.0, 1.0, 0.0};
		pnlArticleNoLayout.rowWeights = new double[] {1.0, 1.0};
		this.pnlArticleNo.setLayout(pnlArticleNoLayout);

		this.lblIconArticl.setFont(this.lblArticl.getFont());
		this.lblIconArticl.setForeground(new Color(255, 255, 255));
		// Centre alignment and a centred text position put the number text on top of the icon; the
		// other icon labels copy this position and gap from this label.
		this.lblIconArticl.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblIconArticl.setHorizontalTextPosition(SwingConstants.CENTER);
		this.lblIconArticl.setIconTextGap(0);
		this.lblIconArticl.setMaximumSize(new Dimension(45, 45));
		this.lblIconArticl.setMinimumSize(new Dimension(45, 45));
		this.lblIconArticl.setName("lblIconArticl");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		this.pnlArticleNo.add(this.lblIconArticl, gridBagConstraints);

		// This bold 15-point font is set once here and copied by all later captions, fields, icon
		// labels and the stop button.
		this.lblArticl.setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, 15F));
		this.lblArticl.setText(BUNDLE.getString("FlashAssistant.ArticleNumber"));
		this.lblArticl.setName("lblArticl");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 0, 5, 10);
		this.pnlArticleNo.add(this.lblArticl, gridBagConstraints);

		this.txtArticl.setFont(this.lblArticl.getFont());
		this.txtArticl.setHorizontalAlignment(SwingConstants.CENTER);
		// A rounded shadow border plus 6 pixels of inner padding on each side; the other text
		// fields use the same combination so the rows look alike.
		this.txtArticl.setBorder(BorderFactory.createCompoundBorder(new RoundedBorderWithInnerShadow(),
				new EmptyBorder(new Insets(6, 6, 6, 6))));
		this.txtArticl.setFocusCycleRoot(true);
		this.txtArticl.setMaximumSize(this.txtArticl.getMinimumSize());
		// Every other text field and the configuration value copy their minimum and preferred
		// sizes from this field, so all input boxes line up at the same width.
		this.txtArticl.setMinimumSize(new Dimension(320, 35));
		this.txtArticl.setName("txtArticl");
		// Focus order set here: article number, then bike ID, then battery lock key, then the stop
		// button; the comment field also passes focus to the stop button.
		this.txtArticl.setNextFocusableComponent(this.txtBikeId);
		this.txtArticl.setPreferredSize(this.txtArticl.getMinimumSize());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 0, 5, 10);
		this.pnlArticleNo.add(this.txtArticl, gridBagConstraints);

		this.lblConfig.setFont(this.lblArticl.getFont());
		this.lblConfig.setText(BUNDLE.getString("FlashAssistant.Configuration"));
		this.lblConfig.setName("lblConfig");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 0, 10, 10);
		this.pnlArticleNo.add(this.lblConfig, gridBagConstraints);

		// The configuration value is a label styled like a text field; setOpaque(true) is needed
		// so its background colour is painted behind the text.
		this.lblConfigValue.setBackground(new Color(203, 210, 216));
		this.lblConfigValue.setFont(this.lblArticl.getFont());
		this.lblConfigValue.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblConfigValue.setText("...");
		this.lblConfigValue.setBorder(BorderFactory.createCompoundBorder(
				new RoundedBorderWithInnerShadow(1.0F, 10, new Color(203, 210, 216)), new EmptyBorder(new Insets(6, 6, 6, 6))));
		this.lblConfigValue.setMaximumSize(this.txtArticl.getMaximumSize());
		this.lblConfigValue.setMinimumSize(this.txtArticl.getMinimumSize());
		this.lblConfigValue.setName("lblConfigValue");
		this.lblConfigValue.setOpaque(true);
		this.lblConfigValue.setPreferredSize(this.txtArticl.getPreferredSize());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 0, 10, 10);
		this.pnlArticleNo.add(this.lblConfigValue, gridBagConstraints);

		// Row 0 of pnlMain; BOTH fill stretches the panel across the full width, and the 10-pixel
		// bottom inset spaces it from the next row.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		this.pnlMain.add(this.pnlArticleNo, gridBagConstraints);

		this.pnlBikeId.setBackground(new Color(172, 186, 199));
		this.pnlBikeId.setName("pnlBikeId");
		final GridBagLayout pnlBikeIdLayout = new GridBagLayout();
		pnlBikeIdLayout.columnWidths = new int[] {50, 200, 0};
		pnlBikeIdLayout.rowHeights = new int[] {1};
		pnlBikeIdLayout.columnWeights = new double[] {0.0, 1.0, 0.0};
		pnlBikeIdLayout.rowWeights = new double[] {1.0};
		// Single-row layout with full row weight so the icon, caption and field share the panel's
		// full height.
		this.pnlBikeId.setLayout(pnlBikeIdLayout);

		this.lblIconBikeId.setFont(this.lblArticl.getFont());
		this.lblIconBikeId.setForeground(this.lblIconArticl.getForeground());
		this.lblIconBikeId.setHorizontalTextPosition(this.lblIconArticl.getHorizontalTextPosition());
		this.lblIconBikeId.setIconTextGap(this.lblIconArticl.getIconTextGap());
		this.lblIconBikeId.setMaximumSize(new Dimension(45, 45));
		this.lblIconBikeId.setMinimumSize(new Dimension(45, 45));
		this.lblIconBikeId.setName("lblIconBikeId");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		this.pnlBikeId.add(this.lblIconBikeId, gridBagConstraints);

		this.lblBikeId.setFont(this.lblArticl.getFont());
		this.lblBikeId.setText(BUNDLE.getString("EBikeHeader.eBikeID"));
		this.lblBikeId.setName("lblBikeId");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.pnlBikeId.add(this.lblBikeId, gridBagConstraints);

		this.txtBikeId.setFont(this.lblArticl.getFont());
		this.txtBikeId.setHorizontalAlignment(SwingConstants.CENTER);
		this.txtBikeId.setBorder(BorderFactory.createCompoundBorder(new RoundedBorderWithInnerShadow(),
				new EmptyBorder(new Insets(6, 6, 6, 6))));
		// The bike ID, comment and battery lock fields start disabled and stay so until
		// setEditingState switches them to a non-DISABLED state; only the article number field is
		// enabled from the start.
		this.txtBikeId.setEnabled(false);
		this.txtBikeId.setFocusCycleRoot(true);
		this.txtBikeId.setMaximumSize(this.txtArticl.getMaximumSize());
		this.txtBikeId.setMinimumSize(this.txtArticl.getMinimumSize());
		this.txtBikeId.setName("txtBikeId");
		this.txtBikeId.setNextFocusableComponent(this.txtBatLock);
		this.txtBikeId.setPreferredSize(this.txtArticl.getPreferredSize());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 0, 10, 10);
		this.pnlBikeId.add(this.txtBikeId, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		this.pnlMain.add(this.pnlBikeId, gridBagConstraints);

		this.pnlComment.setBackground(new Color(172, 186, 199));
		this.pnlComment.setName("pnlComment");
		final GridBagLayout pnlCommentLayout = new GridBagLayout();
		pnlCommentLayout.columnWidths = new int[] {50, 200, 0};
		pnlCommentLayout.rowHeights = new int[] {0};
		pnlCommentLayout.columnWeights = new double[] {0.0, 1.0, 0.0};
		pnlCommentLayout.rowWeights = new double[] {1.0};
		this.pnlComment.setLayout(pnlCommentLayout);

		this.lblIconComment.setFont(this.lblArticl.getFont());
		this.lblIconComment.setForeground(this.lblIconArticl.getForeground());
		this.lblIconComment.setHorizontalAlignment(SwingConstants.CENTER);
		// Placeholder number until setEditingStateComment assigns the row's icon and text.
		this.lblIconComment.setText("4");
		this.lblIconComment.setAlignmentY(0F);
		this.lblIconComment.setHorizontalTextPosition(this.lblIconArticl.getHorizontalTextPosition());
		this.lblIconComment.setIconTextGap(this.lblIconArticl.getIconTextGap());
		this.lblIconComment.setMaximumSize(new Dimension(45, 45));
		this.lblIconComment.setMinimumSize(new Dimension(45, 45));
		this.lblIconComment.setName("lblIconComment");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		this.pnlComment.add(this.lblIconComment, gridBagConstraints);

		this.lblComment.setFont(this.lblArticl.getFont());
		this.lblComment.setText(BUNDLE.getString("EBikeConfigurationTab.InfoText.label"));
		this.lblComment.setName("lblComment");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.pnlComment.add(this.lblComment, gridBagConstraints);

		this.txtComment.setFont(this.lblArticl.getFont());
		this.txtComment.setHorizontalAlignment(SwingConstants.CENTER);
		this.txtComment.setBorder(BorderFactory.createCompoundBorder(new RoundedBorderWithInnerShadow(),
				new EmptyBorder(new Insets(6, 6, 6, 6))));
		this.txtComment.setEnabled(false);
		this.txtComment.setFocusCycleRoot(true);
		this.txtComment.setMaximumSize(this.txtArticl.getMaximumSize());
		this.txtComment.setMinimumSize(this.txtArticl.getMinimumSize());
		this.txtComment.setName("txtComment");
		this.txtComment.setNextFocusableComponent(this.btnStop);
		this.txtComment.setPreferredSize(this.txtArticl.getPreferredSize());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(10, 0, 10, 10);
		this.pnlComment.add(this.txtComment, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		// Row 2 of pnlMain; hiding this panel through setCommentVisible lets the battery lock row
		// follow the bike ID row directly.
		this.pnlMain.add(this.pnlComment, gridBagConstraints);

		this.pnlBatterieLock.setBackground(new Color(172, 186, 199));
		this.pnlBatterieLock.setName("pnlBatterieLock");
		final GridBagLayout pnlBatterieLockLayout = new GridBagLayout();
		pnlBatterieLockLayout.columnWidths = new int[] {50, 200, 0};
		pnlBatterieLockLayout.rowHeights = new int[] {0};
		pnlBatterieLockLayout.columnWeights = new double[] {0.0, 1.0, 0.0};
		pnlBatterieLockLayout.rowWeights = new double[] {1.0};
		this.pnlBatterieLock.setLayout(pnlBatterieLockLayout);

		this.lblIconBatLock.setFont(this.lblArticl.getFont());
		this.lblIconBatLock.setForeground(this.lblIconArticl.getForeground());
		this.lblIconBatLock.setHorizontalTextPosition(this.lblIconArticl.getHorizontalTextPosition());
		this.lblIconBatLock.setIconTextGap(this.lblIconArticl.getIconTextGap());
		this.lblIconBatLock.setMaximumSize(new Dimension(45, 45));
		this.lblIconBatLock.setMinimumSize(new Dimension(45, 45));
		this.lblIconBatLock.setName("lblIconBatLock");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		this.pnlBatterieLock.add(this.lblIconBatLock, gridBagConstraints);

		this.lblBatLock.setFont(this.lblArticl.getFont());
		this.lblBatLock.setText(BUNDLE.getString("EBikeConfigurationTab.BatteryLockKey.label"));
		this.lblBatLock.setName("lblBatLock");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.pnlBatterieLock.add(this.lblBatLock, gridBagConstraints);

		this.txtBatLock.setFont(this.lblArticl.getFont());
		this.txtBatLock.setHorizontalAlignment(SwingConstants.CENTER);
		this.txtBatLock.setBorder(BorderFactory.createCompoundBorder(new RoundedBorderWithInnerShadow(),
				new EmptyBorder(new Insets(6, 6, 6, 6))));
		this.txtBatLock.setEnabled(false);
		this.txtBatLock.setFocusCycleRoot(true);
		this.txtBatLock.setMaximumSize(this.txtArticl.getMaximumSize());
		this.txtBatLock.setMinimumSize(this.txtArticl.getMinimumSize());
		this.txtBatLock.setName("txtBatLock");
		this.txtBatLock.setNextFocusableComponent(this.btnStop);
		this.txtBatLock.setPreferredSize(this.txtArticl.getPreferredSize());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(10, 0, 10, 10);
		this.pnlBatterieLock.add(this.txtBatLock, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		// Row 3 has no bottom inset, unlike the panels above it, so the battery lock panel sits
		// directly on the spacer row.
		this.pnlMain.add(this.pnlBatterieLock, gridBagConstraints);

		this.btnStop.setBackground(new Color(151, 169, 185));
		this.btnStop.setFont(this.lblArticl.getFont());
		this.btnStop.setText(BUNDLE.getString("FlashAssistant.StopScanningButton"));
		this.btnStop.setActionCommand("");
		this.btnStop.setAlignmentX(50F);
		this.btnStop.setAlignmentY(0F);
		// These border insets (left 60, right 30) are what the frame constructor adds to the text
		// width when it resizes the button.
		this.btnStop.setBorder(BorderFactory.createEmptyBorder(12, 60, 6, 30));
		this.btnStop.setContentAreaFilled(false);
		this.btnStop.setFocusPainted(false);
		// The button never takes keyboard focus, so focus stays in the text fields while the user
		// types or scans input.
		this.btnStop.setFocusable(false);
		this.btnStop.setHorizontalTextPosition(SwingConstants.CENTER);
		this.btnStop.setIconTextGap(0);
		this.btnStop.setMargin(new Insets(0, 0, 0, 0));
		this.btnStop.setMaximumSize(new Dimension(Integer.MAX_VALUE, 63));
		this.btnStop.setMinimumSize(new Dimension(100, 63));
		this.btnStop.setName("btnStop");
		this.btnStop.setPreferredSize(new Dimension(450, 63));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		// Anchored to the bottom of row 5 with no fill, so the button keeps its preferred size
		// below the weighted spacer row.
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		this.pnlMain.add(this.btnStop, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 327;
		gridBagConstraints.ipady = 146;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		// pnlMain fills the content pane's single cell; ipadx and ipady add fixed internal padding
		// to its size in that cell.
		this.getContentPane().add(this.pnlMain, gridBagConstraints);
	}

}
