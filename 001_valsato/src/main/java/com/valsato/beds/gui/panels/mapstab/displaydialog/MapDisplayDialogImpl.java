/*
 * Shows a modal dialog where the user ticks maps, either in a tree table (dual tree) or in a
 * checkbox JTree (single tree), then reports which button closed it and which maps were ticked.
 * Each package constructor first runs the private constructor to build the shared layout, then
 * installs one tree variant. The factory then calls one of the state setters, and callers use
 * showMapDialog followed by getSelectedMapsFromTree. The returnValue field is written by the OK,
 * Cancel and window-closing handlers and is read once the modal setVisible(true) returns.
 */
package com.valsato.beds.gui.panels.mapstab.displaydialog;

import com.valsato.beds.gui.panels.mapstab.checkboxtree.CheckTreeManager;
import com.valsato.beds.gui.panels.mapstab.dualtree.TreeTableCreator;
import com.valsato.beds.gui.panels.mapstab.dualtree.TreeTableNode;
import com.valsato.beds.gui.panels.mapstab.parser.MapData;
import com.valsato.beds.gui.panels.mapstab.parser.MapXmlFileParser;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJDialog;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MapDisplayDialogImpl extends TestableJDialog implements MapDisplayDialog {
	private static final Logger LOGGER = LoggerFactory.getLogger(MapDisplayDialogImpl.class);
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

	private static final long serialVersionUID = -820596701458776719L;

	private final JTree chkbxTreeMap;
	private final JScrollPane scrollPane;
	/**
	 * Only one of these two fields is set, depending on which public constructor ran; the state
	 * setters and getSelectedMapsFromTree test treeTableCreator first.
	 */
	private TreeTableCreator treeTableCreator;
	private CheckTreeManager checkTreeManager;

	/**
	 * Set by a button or window-closing handler just before the dialog hides, so showMapDialog
	 * reads the button that ended the modal wait.
	 */
	private int returnValue;

	/**
	 * Constructor with given roots
	 * 
	 * @param agreeButtonText Text of the agree button
	 * @param titleText Title text of the dialog
	 * @param tree root node of the dual map tree
	 */
	MapDisplayDialogImpl(String agreeButtonText, String titleText, TreeTableNode tree) {
		// The layout must exist first, because setDualMapTree swaps the tree table into the scroll
		// pane that the private constructor creates.
		this(agreeButtonText, titleText);
		setDualMapTree(tree);
	}

	/**
	 * Constructor with given roots
	 * 
	 * @param agreeButtonText Text of the agree button
	 * @param titleText Title text of the dialog
	 * @param tree root node of the single map tree
	 */
	MapDisplayDialogImpl(String agreeButtonText, String titleText, DefaultMutableTreeNode tree) {
		// Runs after the private constructor so that chkbxTreeMap already exists when its model is
		// replaced.
		this(agreeButtonText, titleText);
		setSingleMapTree(tree);
	}

	/**
	 * Constructor with given texts
	 * 
	 * @param agreeButtonText Text of the agree button
	 * @param titleText Title text of the dialog
	 */
	private MapDisplayDialogImpl(String agreeButtonText, String titleText) {
		// Parents the dialog on the shared default frame, the same frame showMapDialog later
		// centres it on.
		super(TestableJOptionPane.getDefaultParentFrame());

		setTitle(titleText);
		setName("dlgMapDisplay");
		setSize(600, 527);

		GridBagConstraints gbc_MapSelection = new GridBagConstraints();
		gbc_MapSelection.fill = GridBagConstraints.BOTH;
		gbc_MapSelection.insets = new Insets(0, 0, 5, 0);
		gbc_MapSelection.gridx = 0;
		gbc_MapSelection.gridy = 0;

		chkbxTreeMap = new JTree();
		chkbxTreeMap.setName("treMapCheck");
		chkbxTreeMap.setBorder(new EmptyBorder(5, 5, 5, 5));

		scrollPane = new JScrollPane();
		// The checkbox tree is the initial viewport; the dual-tree path later replaces it with the
		// tree table.
		scrollPane.setViewportView(chkbxTreeMap);
		scrollPane.setName("pnlTreMapScroll");

		JButton okButton = new JButton(agreeButtonText);
		okButton.setName("btnOk");
		// Hiding a modal dialog unblocks setVisible(true) in showMapDialog, which then returns
		// OK_OPTION.
		okButton.addActionListener(e -> {
			returnValue = JOptionPane.OK_OPTION;
			setVisible(false);
		});
		// Pressing Enter anywhere in the dialog triggers the agree button.
		getRootPane().setDefaultButton(okButton);

		JButton cancelButton = new JButton(BUNDLE.getString("JOptionPane.Cancel"));
		cancelButton.setName("btnCancel");

		JLabel lblMapVersionIncValue = new JLabel("");
		lblMapVersionIncValue.setName("lblMapVersion");

		GroupLayout groupLayout = new GroupLayout(getContentPane());
		// The scroll pane grows from a preferred width of 565 up to any width; the OK and Cancel
		// buttons sit right-aligned beneath it.
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup().addContainerGap()
						.addGroup(
								groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(scrollPane, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 565,
												Short.MAX_VALUE)
										.addGroup(Alignment.TRAILING,
												groupLayout.createSequentialGroup()
														.addComponent(okButton, GroupLayout.PREFERRED_SIZE, 121,
																GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(ComponentPlacement.RELATED)
														.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 117,
																GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup().addComponent(lblMapVersionIncValue,
												200, 300, 400)))
						.addGap(9)));
		// Vertically, the empty label comes first, then the scroll pane (preferred height 490,
		// stretchable), then the two buttons on a shared baseline.
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING).addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE).addComponent(lblMapVersionIncValue))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 490, Short.MAX_VALUE).addGap(18)
						.addGroup(
								groupLayout.createParallelGroup(Alignment.BASELINE).addComponent(cancelButton, -1, -1, Short.MAX_VALUE).addComponent(okButton))
						.addGap(10)));
		getContentPane().setLayout(groupLayout);

		cancelButton.addActionListener(e -> {
			returnValue = JOptionPane.CANCEL_OPTION;
			setVisible(false);
		});

	}

	/**
	 * Sets a new dual map tree
	 * 
	 * @param rootNode the new tree root
	 */
	private void setDualMapTree(TreeTableNode rootNode) {
		// setNodesToTreeTable collapses any earlier root, installs rootNode, expands its first
		// child if it has one and selects rootNode in the underlying tree.
		treeTableCreator = new TreeTableCreator();
		treeTableCreator.setNodesToTreeTable(rootNode);
		scrollPane.setViewportView(treeTableCreator.getTreeTable());
		scrollPane.repaint();
	}

	/**
	 * Sets a new single map tree
	 * 
	 * @param rootNode the new tree root
	 */
	private void setSingleMapTree(DefaultMutableTreeNode rootNode) {
		// The model is set before CheckTreeManager is created, so the manager works on the tree
		// with its final root.
		DefaultTreeModel model = new DefaultTreeModel(rootNode);
		chkbxTreeMap.setModel(model);
		checkTreeManager = new CheckTreeManager(chkbxTreeMap);
		chkbxTreeMap.setRootVisible(true);
	}

	/**
	 * Invokes the delete state in the TreeTableCreator or CheckTreeManager object
	 */
	void setDualTreeDeleteState() {
		// If neither tree variant was installed, the call does nothing.
		if (treeTableCreator != null) {
			treeTableCreator.setDeleteEditState();
		} else if (checkTreeManager != null) {
			checkTreeManager.setDeleteState();
		}
	}

	/**
	 * Invokes the download state in the TreeTableCreator or CheckTreeManager object
	 */
	void setDualTreeDownloadState() {
		if (treeTableCreator != null) {
			treeTableCreator.setDownloadEditState();
		} else if (checkTreeManager != null) {
			checkTreeManager.setDownloadState();
		}
	}

	/**
	 * Shows the map selection dialog
	 * 
	 * @return the equivalent {@link JOptionPane} value
	 */
	@Override
	public int showMapDialog() {
		LOGGER.info("Show map selection dialog");
		setModal(true);
		// Disabling the default close means the title-bar close goes only through the listener
		// below, which records CANCEL_OPTION before hiding.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				returnValue = JOptionPane.CANCEL_OPTION;
				setVisible(false);
			}
		});
		setLocationRelativeTo(TestableJOptionPane.getDefaultParentFrame());
		// Because the dialog is modal, this call blocks until one of the three handlers hides it.
		setVisible(true);
		return returnValue;
	}

	/**
	 * Gets the selected maps from active trees
	 * 
	 * @return a list of selected maps
	 */
	@Override
	public List<MapData> getSelectedMapsFromTree() {
		if (treeTableCreator != null) {
			return treeTableCreator.getSelectedMaps();
		} else if (checkTreeManager != null) {
			// In the single-tree case, the checked paths come from the manager's selection model
			// and MapXmlFileParser turns them into MapData entries.
			TreePath[] selectionPaths = checkTreeManager.getSelectionModel().getSelectionPaths();
			MapXmlFileParser parser = new MapXmlFileParser();
			return parser.getMapSelection(selectionPaths);
		}
		// Returned when no tree variant was installed.
		return new ArrayList<>();

	}
}
