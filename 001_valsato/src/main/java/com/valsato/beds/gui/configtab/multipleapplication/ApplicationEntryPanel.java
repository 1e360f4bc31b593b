/*
 * Shows one selectable entry: a radio button beside a 50x50 icon, a "name (id)" heading, and a
 * read-only, word-wrapped description in a borderless scroll pane. The constructor builds and lays
 * out the widgets once in initComponents. The setters only fill in content, and the radio button
 * is exposed so that callers can group it or listen to it. A controller can be attached and read
 * back, but the panel itself never calls it.
 */
package com.valsato.beds.gui.configtab.multipleapplication;

import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ScrollPaneConstants;

public class ApplicationEntryPanel extends TestableJPanel {

	/**
	 * Transient, so the controller is left out when the panel is serialized.
	 */
	private transient ApplicationEntryPanelController controller;

	private JRadioButton jRadioButton1;
	private JLabel lblApplicationIcon;
	private JLabel lblNameId;
	private JScrollPane scrollPaneAppDescription;
	private JTextArea txtAreaAppDescription;

	/**
	 * Creates new form ApplicationEntryPanel
	 */
	public ApplicationEntryPanel() {
		initComponents();

		// Fix scrolling when hovering scroll pane
		scrollPaneAppDescription.addMouseWheelListener(e -> {
			scrollPaneAppDescription.getParent().dispatchEvent(e);
		});
	}

	public void setController(final ApplicationEntryPanelController controller) {
		this.controller = controller;
	}

	public ApplicationEntryPanelController getController() {
		return controller;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		jRadioButton1 = new JRadioButton();
		lblApplicationIcon = new JLabel();
		lblNameId = new JLabel();
		scrollPaneAppDescription = new JScrollPane();
		txtAreaAppDescription = new JTextArea();

		setBackground(new Color(255, 255, 255));
		setMaximumSize(null);
		setName("pnlMainMultiAppEntry"); // NOI18N

		jRadioButton1.setBackground(new Color(255, 255, 255));
		jRadioButton1.setName("radioButtonMultiAppEntry"); // NOI18N

		// Minimum, maximum and preferred size are all 50x50; setAppIcon scales images to this
		// maximum.
		lblApplicationIcon.setMaximumSize(new Dimension(50, 50));
		lblApplicationIcon.setMinimumSize(new Dimension(50, 50));
		lblApplicationIcon.setName("lblAppIcon"); // NOI18N
		lblApplicationIcon.setPreferredSize(new Dimension(50, 50));

		lblNameId.setBackground(new Color(172, 186, 199));
		lblNameId.setFont(lblNameId.getFont().deriveFont(18.0f));
		lblNameId.setAlignmentY(0.0F);
		// Fixed at 490x35 by giving the same minimum, maximum and preferred size.
		lblNameId.setMaximumSize(new Dimension(490, 35));
		lblNameId.setMinimumSize(new Dimension(490, 35));
		lblNameId.setName("lblNameAndID"); // NOI18N
		lblNameId.setPreferredSize(new Dimension(490, 35));

		scrollPaneAppDescription.setBorder(null);
		// Horizontal scrolling is off and the text area wraps at word boundaries, so long
		// descriptions grow downward and scroll vertically.
		scrollPaneAppDescription.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPaneAppDescription.setName("scrollPaneDescription"); // NOI18N

		txtAreaAppDescription.setEditable(false);
		txtAreaAppDescription.setColumns(20);
		txtAreaAppDescription.setFont(txtAreaAppDescription.getFont().deriveFont(14.0f));
		txtAreaAppDescription.setLineWrap(true);
		txtAreaAppDescription.setRows(3);
		txtAreaAppDescription.setWrapStyleWord(true);
		// A zero-thickness line border draws nothing; it only replaces the text area's default
		// border.
		txtAreaAppDescription.setBorder(BorderFactory.createLineBorder(new Color(51, 51, 255), 0));
		txtAreaAppDescription.setCaretColor(new Color(172, 186, 199));
		txtAreaAppDescription.setMaximumSize(null);
		txtAreaAppDescription.setMinimumSize(new Dimension(200, 45));
		txtAreaAppDescription.setName("textAreaAppDescription"); // NOI18N
		scrollPaneAppDescription.setViewportView(txtAreaAppDescription);

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// Horizontally the layout has a 27px indent, then the 29px radio button, then one column
		// holding icon and name in a row with the description below at the same width.
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
			.addGroup(layout.createSequentialGroup().addGap(27, 27, 27)
				.addComponent(jRadioButton1, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addComponent(lblApplicationIcon, GroupLayout.PREFERRED_SIZE, 50,
							GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(lblNameId, GroupLayout.DEFAULT_SIZE, 541, Short.MAX_VALUE))
					.addComponent(scrollPaneAppDescription))
				.addContainerGap()));
		// Vertically the radio button stretches over the whole entry, icon and name share the top
		// row, and the description keeps its preferred height under a flexible gap.
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(Alignment.LEADING, false)
					.addComponent(lblNameId, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)
					.addComponent(lblApplicationIcon, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE))
				.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(scrollPaneAppDescription, GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			.addComponent(jRadioButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
				Short.MAX_VALUE));
	}

	public JRadioButton getRadioButton() {
		return jRadioButton1;
	}

	public void setNameAndParId(String appName, String parId) {
		// For example, "Tour" and "17" give "Tour (17)"; a null part is printed as the word null.
		lblNameId.setText(String.format("%s (%s)", appName, parId));
	}

	public void setAppIcon(BufferedImage image) {
		// A null image leaves any icon already set in place.
		if (image != null) {
			// Scaled to 50x50 whatever the source proportions, so images that are not square are
			// stretched.
			final Image scaledImage = image.getScaledInstance((int) lblApplicationIcon.getMaximumSize().getWidth(),
				(int) lblApplicationIcon.getMaximumSize().getHeight(), Image.SCALE_SMOOTH);
			final ImageIcon icon = new ImageIcon(scaledImage);

			lblApplicationIcon.setIcon(icon);
		}
	}

	public void setAppDescription(String aDescription) {
		txtAreaAppDescription.setText(aDescription);
	}
}
