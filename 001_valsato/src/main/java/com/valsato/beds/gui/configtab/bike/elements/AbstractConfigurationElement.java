/*
 * Lays out one configuration row as a fixed 680x24 panel, using a GridBag of three columns of 260,
 * 260 and 160 pixels. The columns hold a right-aligned name label, the controlled input component
 * and a unit label. The constructor builds these and installs a placeholder text field, so the
 * controlled component is never null before a subclass installs its real input. Each install
 * records the component's current border as the valid one and wraps it in a 2-pixel FRAME_INVALID
 * line for the invalid one. paintBorder switches between the two borders and the matching text
 * colours.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.color.GuiColors;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

public abstract class AbstractConfigurationElement extends TestableJPanel {

	private static final long serialVersionUID = -7779378358949432424L;

	public static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory
			.newDefaultResourceBundle();

	private JComponent controlledComponent;
	/**
	 * Transient, so a deserialized panel holds no borders until setControlledComponent runs again.
	 */
	private transient Border validBorder;
	private transient Border invalidBorder;

	private javax.swing.JLabel lblName;
	private javax.swing.JLabel lblUnit;
	private static final String PLACEHOLDER_NAME = "placeHolder";
	private javax.swing.JTextField placeHolder;

	/**
	 * Creates new form PnlElement
	 */
	public AbstractConfigurationElement() {
		// initComponents must run first because it creates placeHolder, which initElement then
		// installs.
		initComponents();

		// This will place a JTextField as 'controlled component'
		// Doing this to have some default and avoid null pointer exceptions
		initElement();
	}

	/**
	 * Initialize component, by placing a JTextField as 'controlled component'
	 * This is done to avoid having null pointers when controlledComponent is
	 * not defined by subclass.
	 *
	 */
	private void initElement() {
		setControlledComponent(placeHolder, PLACEHOLDER_NAME);
	}

	public boolean isValidWsdl() {
		// Compares by identity, so it is true only while paintBorder(true) has set the stored
		// valid border object; any other border object reads as invalid.
		return controlledComponent.getBorder() == validBorder;
	}

	JComponent getControlledComponent() {
		return controlledComponent;
	}

	/**
	 * Sets the controlled component, replacing the previous one and taking
	 * over its sizes.
	 */
	void setControlledComponent(JComponent component, String name) {
		// A replacement takes over the old component's maximum, minimum and preferred sizes. For
		// example, the first real input replacing the placeholder gets 260x20. On the
		// constructor's call controlledComponent is still null, so this is skipped.
		if (controlledComponent != null) {
			component.setMaximumSize(controlledComponent.getMaximumSize());
			component.setMinimumSize(controlledComponent.getMinimumSize());
			component.setPreferredSize(controlledComponent.getPreferredSize());
			remove(this.controlledComponent);
		}
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 0, 4, 0);
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		// Column 1 sits between the labels, with fill BOTH and a 4-pixel bottom inset. The
		// placeholder, already added by initComponents, is re-added with these constraints,
		// because AWT removes a child from its parent before adding it again.
		add(component, gridBagConstraints);

		this.controlledComponent = component;
		this.controlledComponent.setName(name);

		// Whatever border the component has at install time becomes the valid one, so it must be
		// set before this call; otherwise use the overload that takes a border.
		this.validBorder = controlledComponent.getBorder();
		this.invalidBorder = BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(GuiColors.FRAME_INVALID, 2),
				validBorder);
	}

	void setControlledComponent(JComponent component, String name, Border b) {
		setControlledComponent(component, name);
		// Replaces the captured border with b and rebuilds the invalid border around it. The
		// component keeps its current border until paintBorder is called.
		this.validBorder = b;
		this.invalidBorder = BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(GuiColors.FRAME_INVALID, 2),
				validBorder);
	}

	public void setLabel(final String text) {
		lblName.setText(text);
	}

	public void setUnit(final String text) {
		lblUnit.setText(text);
	}

	public void setToolTip(final String text) {
		controlledComponent.setToolTipText(text);
	}

	public Border getValidBorder() {
		return validBorder;
	}

	public Border getInvalidBorder() {
		return invalidBorder;
	}

	/**
	 * The foreground colour changes with the border, so text inside the input also shows the
	 * state.
	 */
	public void paintBorder(final boolean valid) {
		if (valid) {
			controlledComponent.setBorder(validBorder);
			controlledComponent.setForeground(GuiColors.TEXT_VALID);
		} else {
			controlledComponent.setBorder(invalidBorder);
			controlledComponent.setForeground(GuiColors.TEXT_INVALID);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		lblName = new javax.swing.JLabel();
		lblUnit = new javax.swing.JLabel();
		placeHolder = new javax.swing.JTextField();

		// Maximum, minimum and preferred sizes are pinned to the same values so the row and its
		// columns keep their widths.
		setMaximumSize(new java.awt.Dimension(680, 24));
		setMinimumSize(new java.awt.Dimension(680, 24));
		setName("pnlElement"); // NOI18N
		setPreferredSize(new java.awt.Dimension(680, 24));
		java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
		layout.columnWidths = new int[] { 260, 260, 160 };
		setLayout(layout);

		lblName.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		lblName.setText("lblName"); // NOI18N
		lblName.setMaximumSize(new java.awt.Dimension(260, 14));
		lblName.setMinimumSize(new java.awt.Dimension(260, 14));
		lblName.setName("lblName"); // NOI18N
		lblName.setPreferredSize(new java.awt.Dimension(260, 14));
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
		add(lblName, gridBagConstraints);

		lblUnit.setText("lblUnit"); // NOI18N
		lblUnit.setMaximumSize(new java.awt.Dimension(160, 14));
		lblUnit.setMinimumSize(new java.awt.Dimension(160, 14));
		lblUnit.setName("lblUnit"); // NOI18N
		lblUnit.setPreferredSize(new java.awt.Dimension(160, 14));
		lblUnit.setVerifyInputWhenFocusTarget(false);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		add(lblUnit, gridBagConstraints);

		placeHolder.setText("jTextField1"); // NOI18N
		placeHolder.setMaximumSize(new java.awt.Dimension(260, 20));
		placeHolder.setMinimumSize(new java.awt.Dimension(260, 20));
		placeHolder.setName("placeHolder"); // NOI18N
		placeHolder.setPreferredSize(new java.awt.Dimension(260, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		add(placeHolder, gridBagConstraints);
		placeHolder.getAccessibleContext().setAccessibleName("placeHolder"); // NOI18N
	}

}
