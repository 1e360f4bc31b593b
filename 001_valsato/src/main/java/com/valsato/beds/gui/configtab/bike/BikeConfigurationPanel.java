/*
 * Builds the Swing tab for editing a bike's configuration: a top strip with a title, image buttons
 * and a data source panel, and a grid of configuration elements with an update panel beside it and
 * a hidden checksum input below. The constructor stores the managers and controller, then runs
 * createGui, which calls the private builders in a fixed order because later steps add to panels
 * that earlier steps create. Every configuration element comes from a sub-controller of the
 * BikeConfigurationPanelController, and each button press is logged and handed to that controller.
 * setServiceConfigurationVisible switches between a two-tab view (bike and service configuration)
 * and the bike configuration scroll pane on its own. The getters expose the built widgets to other
 * code.
 */
package com.valsato.beds.gui.configtab.bike;

import com.valsato.beds.gui.color.GuiColors;
import com.valsato.beds.gui.configtab.bike.container.UpdatePanel;
import com.valsato.beds.gui.panels.configtabs.components.checksum.ChecksumInputPanel;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.custom.ImageButton;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.EBikeApplicationPanel;
import com.valsato.ebike.gui.PnServiceConfiguration;
import com.valsato.ebike.gui.testinterface.TestableJPanel;
import com.valsato.ebike.gui.testinterface.TestableJTabbedPane;
import com.valsato.ebike.utils.ComponentNamingHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BikeConfigurationPanel extends TestableJPanel {

	private static final long serialVersionUID = 280387898849649806L;
	private static final Logger LOGGER = LoggerFactory.getLogger(BikeConfigurationPanel.class);
	/**
	 * Supplies every visible text in this tab, such as the tab titles, the title label and the
	 * button tooltips, looked up by key.
	 */
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

	/* Fontsize for the content of the GUI elements in this tab. */
	static final int FONT_SIZE = 15;

	/**
	 * Source of every configuration element placed in the grid and target of every button action;
	 * it is assigned only in the constructor.
	 */
	private BikeConfigurationPanelController controller;

	/* Panel showing the currently selected configuration source */
	private DataSourcePanel pnlConfigDataSource;

	/* Panel for the update */
	private UpdatePanel pnlUpdate;

	/* Panel for bike configuration part with buttons to load and save configurations */
	private JPanel pnlTopControls;

	/* Panel containing the configuration elements */
	private JPanel pnlBikeConfiguration;

	/* Panel to input the bike checksum */
	private ChecksumInputPanel pnlChecksumInput;

	/* Scroll pane containing the configuration components */
	private JScrollPane scPaneBikeConfig;

	/* Tabbed pane switching between bike configuration and service configuration */
	private TestableJTabbedPane tabbedPane = null;


	/* Scroll pane containing the service configuration components */
	private JScrollPane scrollPaneServiceConfiguration = null;

	/* Panel for service configuration parameters */
	private PnServiceConfiguration pnlServiceConfiguration = null;

	/**
	 * Container file selection panel taken from pnlUpdate; the two container buttons, text field,
	 * check box and hint label below are references into it, not separate components.
	 */
	private JPanel pnlUpdateFileSelect;

	private JButton btnContainerFromInternet;

	private JButton btnContainerFromFile;

	/* Button to save the manufacturing information */
	private ImageButton btnSaveManufacturingLog;

	/* Button to write the bike configuration to the Bike */
	private ImageButton btnWriteToBike;

	/* Button to write the bike configuration to a file */
	private ImageButton btnWriteToFile;

	/* Button to open a bike configuration from a file */
	private ImageButton btnReadFromFile;

	/* Button to load the bike configuration from the bike */
	private ImageButton btnReadFromBike;

	/* Button to toggle the flash assistant */
	private ImageButton btnFlashAssistant;

	/* Button to show the container details */
	private JToggleButton btnContainerDetails;

	/* Text field showing the selected container file */
	private JTextField txtContainerFile;

	/* Check box update */
	private JCheckBox chbUpdate;

	/* Hint label for IBD users that a software update deletes the error codes */
	private JLabel lblUpdateHintIbd;

	/* Panel with the buttons */
	private JPanel pnlButtons;

	/**
	 * Taken from the application in the constructor and passed to the data source panel, its
	 * controller and the service configuration panel.
	 */
	private final ConfigurationManager configurationManager;

	/**
	 * Consulted only in createCffLoadingGui, so the data source panel's visibility is decided
	 * once, during construction.
	 */
	private final RightsManager rightsManager;

	/**
	 * Used here only to build PnServiceConfiguration.
	 */
	private final CommunicationManager communicationManager;

	public BikeConfigurationPanel(final EBikeApplication eBikeApplication,
			final BikeConfigurationPanelController bikeConfigurationPanelController, final RightsManager rightsManager) {

		// The fields are set before createGui because the builders read the controller and all
		// three managers.
		this.controller = bikeConfigurationPanelController;
		configurationManager = eBikeApplication.getConfigurationManager();
		this.rightsManager = rightsManager;
		communicationManager = eBikeApplication.getCommunicationManager();

		// The action listener fields are already assigned at this point, since Java runs instance
		// field initializers before the constructor body, so initImageButtons registers non-null
		// listeners.
		createGui();
	}

	public void createGui() {
		setName("pnlBikeConfigurationTab");
		setLayout(new BorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Must run first: it creates pnlTopControls and pnlButtons, which the next lines lay out
		// and which would otherwise be null.
		createButtonPanel();

		// createGui is public, so on a repeated call the existing data source panel is kept and no
		// second DataSourcePanelController is built for it, while the other components are
		// recreated.
		if (pnlConfigDataSource == null) {
			pnlConfigDataSource = new DataSourcePanel(configurationManager);
			// The controller object is not stored in any field of this class.
			new DataSourcePanelController(pnlConfigDataSource, configurationManager);
		}

		pnlTopControls.setLayout(new BorderLayout(0, 0));
		pnlTopControls.add(pnlButtons, BorderLayout.WEST);
		pnlTopControls.add(pnlConfigDataSource, BorderLayout.CENTER);
		// Height stays at 70 px in both sizes; only the width may shrink, from the preferred 590
		// px down to 400 px.
		pnlTopControls.setMinimumSize(new Dimension(400, 70));
		pnlTopControls.setPreferredSize(new Dimension(590, 70));

		// Must exist before createScrollPaneBikeConfig, which wraps this panel as its viewport
		// view; created afterwards, the scroll pane would wrap null.
		pnlBikeConfiguration = new JPanel();
		pnlBikeConfiguration.setName("pnlBikeConfig");

		pnlChecksumInput = new ChecksumInputPanel();

		final String scPanePrefix = "configTabVictor";
		scPaneBikeConfig = createScrollPaneBikeConfig(scPanePrefix, "BikeConfigScPane");

		tabbedPane = new TestableJTabbedPane(SwingConstants.TOP);
		tabbedPane.setName("pnlConfigTabbed");
		add(tabbedPane, BorderLayout.CENTER);
		// Registered before the first addTab: adding the first tab selects index 0 and fires a
		// change event, so controller.configurationTabChanged already runs during construction and
		// the controller must be ready for it. The add and remove calls in
		// setServiceConfigurationVisible can fire it too.
		tabbedPane.addChangeListener(e -> controller.configurationTabChanged());
		tabbedPane.addTab(BUNDLE.getString("EBikeConfigurationTab.BikeConfiguration.title"), null, scPaneBikeConfig, null);
		// Built with the same configuration and communication managers as the rest of the tab.
		pnlServiceConfiguration = new PnServiceConfiguration(configurationManager, communicationManager);

		pnlServiceConfiguration.setName("pnlServiceConfig");
		scrollPaneServiceConfiguration = new JScrollPane(pnlServiceConfiguration);
		scrollPaneServiceConfiguration.setName("pnlServiceConfigScroll");
		// No horizontal scroll bar is shown; content wider than the viewport is cut off rather
		// than scrolled.
		scrollPaneServiceConfiguration.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		ComponentNamingHelper.addNamesForInnerScrollBarsAndViewPort(scrollPaneServiceConfiguration, scPanePrefix, "ServiceConfig");
		// Simple scroll mode repaints the whole viewport on each scroll instead of copying already
		// drawn pixels.
		scrollPaneServiceConfiguration.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

		tabbedPane.addTab(BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.title"), null,
				scrollPaneServiceConfiguration, null);

		GridBagLayout gblPanelConfigCenter = new GridBagLayout();
		// Six columns: the elements span columns 0 to 2 (260 + 260 + 160 = 680 px), column 3 is a
		// 10 px gap, column 4 holds the 400 px update panel and column 5 is a 10 px right margin.
		gblPanelConfigCenter.columnWidths = new int[] { 260, 260, 160, 10, 400, 10 };
		// 22 rows: row 0 is a 15 px top spacer, rows 1 to 18 take configuration elements, row 19
		// takes the checksum input, and rows 20 and 21 hold no component.
		gblPanelConfigCenter.rowHeights = new int[] { 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0 };
		gblPanelConfigCenter.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
		// With all column weights zero, extra width is left around the grid instead of stretching
		// columns; the Double.MIN_VALUE weight on the empty last row lets it absorb extra height,
		// so the content stays at the top.
		gblPanelConfigCenter.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };

		pnlBikeConfiguration.setLayout(gblPanelConfigCenter);

		// Runs after setLayout so the constraints passed to add are read by the GridBagLayout.
		createConfigurationElements();

		final LineBorder lineBorder = new LineBorder(Color.WHITE, 1, false);
		pnlChecksumInput.setBorder(
				BorderFactory.createCompoundBorder(lineBorder, BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		// Starts hidden; GridBagLayout gives invisible components no space, so row 19 takes no
		// height until the panel is shown.
		pnlChecksumInput.setVisible(false);
		GridBagConstraints gbc_checksumInput = new GridBagConstraints();
		gbc_checksumInput.insets = new Insets(15, 5, 5, 0);
		gbc_checksumInput.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc_checksumInput.ipadx = 40;
		gbc_checksumInput.ipady = 15;
		gbc_checksumInput.gridx = 0;
		// Row 19 lies below the last element row (18); gridwidth 4 spans columns 0 to 3, keeping
		// it left of the update panel in column 4.
		gbc_checksumInput.gridy = 19;
		gbc_checksumInput.gridwidth = 4;
		pnlBikeConfiguration.add(pnlChecksumInput, gbc_checksumInput);

		// Needs pnlBikeConfiguration and pnlConfigDataSource to exist, which is why it comes after
		// them.
		createCffLoadingGui();

		if (scrollPaneServiceConfiguration != null) {
			scrollPaneServiceConfiguration.validate();
		}
	}

	private void createConfigurationElements() {
		// One constraints object is reused: GridBagLayout copies the constraints on add, so
		// changing gridy and insets afterwards affects only later elements.
		GridBagConstraints gbcConfigurationElement = new GridBagConstraints();
		// The first element gets a 15 px top inset; from row 2 on the inset drops to 3 px, packing
		// the remaining rows closer together.
		gbcConfigurationElement.insets = new Insets(15, 5, 0, 0);
		gbcConfigurationElement.fill = GridBagConstraints.HORIZONTAL;
		gbcConfigurationElement.gridx = 0;
		gbcConfigurationElement.gridwidth = 3;

		gbcConfigurationElement.gridy = 1;
		pnlBikeConfiguration.add(controller.getManufactureDateController().getConfigurationElement(), gbcConfigurationElement);

		gbcConfigurationElement.insets = new Insets(3, 5, 0, 0);
		gbcConfigurationElement.gridy = 2;
		pnlBikeConfiguration.add(controller.getManufactureLocationController().getConfigurationElement(), gbcConfigurationElement);

		// Row 3 is skipped; with no component and a 0 px row height it takes no space.
		gbcConfigurationElement.gridy = 4;
		pnlBikeConfiguration.add(controller.getBikeIdController().getConfigurationElement(), gbcConfigurationElement);

		gbcConfigurationElement.gridy = 5;
		pnlBikeConfiguration.add(controller.getInfoTextController().getConfigurationElement(), gbcConfigurationElement);


		gbcConfigurationElement.gridy = 6;
		pnlBikeConfiguration.add(controller.getBatteryLockKeyController().getConfigurationElement(), gbcConfigurationElement);

		gbcConfigurationElement.gridy = 7;
		pnlBikeConfiguration.add(controller.getMaxGearRatioController().getConfigurationElement(), gbcConfigurationElement);

		gbcConfigurationElement.gridy = 8;
		pnlBikeConfiguration.add(controller.getMinGearRatioController().getConfigurationElement(), gbcConfigurationElement);

		gbcConfigurationElement.gridy = 9;
		pnlBikeConfiguration.add(controller.getAutoDownShiftController().getConfigurationElement(), gbcConfigurationElement);

		gbcConfigurationElement.gridy = 10;
		pnlBikeConfiguration.add(controller.getWheelSizeController().getConfigurationElement(), gbcConfigurationElement);

		gbcConfigurationElement.gridy = 11;
		pnlBikeConfiguration.add(controller.getWheelSizeCorrectionController().getConfigurationElement(),
				gbcConfigurationElement);

		gbcConfigurationElement.gridy = 12;
		pnlBikeConfiguration.add(controller.getLightSwitchOptionController().getConfigurationElement(),
				gbcConfigurationElement);

		gbcConfigurationElement.gridy = 13;
		pnlBikeConfiguration.add(controller.getDistanceUnitController().getConfigurationElement(), gbcConfigurationElement);

		gbcConfigurationElement.gridy = 14;
		pnlBikeConfiguration.add(controller.getWalkAssistController().getConfigurationElement(), gbcConfigurationElement);

		gbcConfigurationElement.gridy = 15;
		pnlBikeConfiguration.add(controller.getBuiLanguageController().getConfigurationElement(), gbcConfigurationElement);

		gbcConfigurationElement.gridy = 16;
		pnlBikeConfiguration.add(controller.getLightOutputController().getConfigurationElement(), gbcConfigurationElement);

		gbcConfigurationElement.gridy = 17;
		pnlBikeConfiguration.add(controller.getLightPowerController().getConfigurationElement(), gbcConfigurationElement);

		gbcConfigurationElement.gridy = 18;
		// Row 18 is the last element row; the checksum input follows in row 19.
		pnlBikeConfiguration.add(controller.getHighPowerPortController().getConfigurationElement(), gbcConfigurationElement);

	}

	private void createCffLoadingGui() {
		createUpdatePanel();

		// enable/disable components for ibd and oem specific configurations
		if (rightsManager.isUserInLevel(UserLevel.IBD)) {
			pnlConfigDataSource.setVisible(false);
		} else if (rightsManager.isUserInLevel(UserLevel.OEM)) {
			pnlConfigDataSource.setVisible(true);
		}
	}

	private void createUpdatePanel() {
		pnlUpdate = new UpdatePanel();
		// The container widgets live in the container file selection panel of the update panel.
		pnlUpdateFileSelect = pnlUpdate.getContainerFileSelectionPanel();
		// The same getter is called again for each widget; these fields only hold references to
		// components owned by the update panel, whose own layout places them.
		btnContainerFromInternet = pnlUpdate.getContainerFileSelectionPanel().getBtnContainerFromInternet();
		btnContainerFromFile = pnlUpdate.getContainerFileSelectionPanel().getBtnContainerFromFile();
		txtContainerFile = pnlUpdate.getContainerFileSelectionPanel().getTxtContainerFile();
		chbUpdate = pnlUpdate.getContainerFileSelectionPanel().getChbUpdate();
		lblUpdateHintIbd = pnlUpdate.getContainerFileSelectionPanel().getLblUpdateHintIbd();
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.gridwidth = 1;
		// gridheight 20 spans rows 0 to 19, so the update panel, anchored at the top, runs beside
		// every element row and the checksum row.
		gridBagConstraints.gridheight = 20;
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(15, 0, 0, 0);

		pnlBikeConfiguration.add(pnlUpdate, gridBagConstraints);
	}

	private void createButtonPanel() {
		// configuration top pane
		JPanel pnlConfigTop = new JPanel();
		pnlConfigTop.setName("pnlConfigTop");
		// The top pane takes NORTH of this panel, while the tabbed pane or the bike scroll pane
		// takes CENTER.
		add(pnlConfigTop, BorderLayout.NORTH);
		pnlConfigTop.setLayout(new BorderLayout(5, 5));

		JLabel lblConfigurationFunction = new JLabel(
				BUNDLE.getString("EBikeConfigurationTab.lblConfigurationFunction.text"));
		lblConfigurationFunction.setName("lblConfigTopFunction");
		lblConfigurationFunction.setOpaque(true);
		lblConfigurationFunction.setBackground(GuiColors.BLUE);
		lblConfigurationFunction.setForeground(Color.WHITE);
		lblConfigurationFunction.setHorizontalAlignment(SwingConstants.CENTER);
		lblConfigurationFunction.setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, FONT_SIZE));
		lblConfigurationFunction.setBorder(new EmptyBorder(10, 0, 10, 0));

		pnlConfigTop.add(lblConfigurationFunction, BorderLayout.CENTER);

		pnlTopControls = new JPanel();
		pnlTopControls.setName("pnlConfigTabTopControls");
		pnlConfigTop.add(pnlTopControls, BorderLayout.SOUTH);

		pnlButtons = new JPanel();
		pnlButtons.setName("pnlConfigTabButtons");
		pnlButtons.setBorder(new EmptyBorder(0, 0, 0, 50));
		// Buttons appear left to right in the order initImageButtons adds them, with no horizontal
		// gap and a 5 px vertical gap.
		pnlButtons.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));

		// Load configuration from Bike button
		btnReadFromBike = new ImageButton("upload-bike-config.png");
		initImageButtons(btnReadFromBike, actionLoadConfigFromBike, "btnLoadConfigFromBike",
				"EBikeConfigurationTab.imgbtnLoadConfigFromBike.toolTipText");

		// Load configuration from File Button
		btnReadFromFile = new ImageButton("load-bike-config-from-file.png");
		initImageButtons(btnReadFromFile, actionLoadConfigFromFile, "btnLoadConfigFromFile",
				"EBikeConfigurationTab.imgbtnLoadConfigFromFile.toolTipText");

		// Save configuration to File button
		btnWriteToFile = new ImageButton("save-bike-config-to-file.png");
		initImageButtons(btnWriteToFile, actionSaveConfigToFile, "btnSaveConfigToFile",
				"EBikeConfigurationTab.imgbtnSaveConfigToFile.toolTipText");

		// Save configuration to Bike button
		btnWriteToBike = new ImageButton("download-bike-config.png");
		initImageButtons(btnWriteToBike, actionSaveConfigToBike, "btnSaveConfigToBike",
				"EBikeConfigurationTab.imgbtnSaveConfigToBike.toolTipText");

		// scan button
		btnFlashAssistant = new ImageButton("btn_scan.png");
		initImageButtons(btnFlashAssistant, actionFlashAssistant, "btnFlashAssistant",
				"EBikeConfigurationTab.imgbtnFlashAssistant.toolTipText");
		// Not focusable, so clicking it does not take keyboard focus.
		btnFlashAssistant.setFocusable(false);

		// empty placeholder
		JLabel lblEmptyLabel = new JLabel(" ");
		lblEmptyLabel.setName("lblConfigEmpty");
		// A blank label with a 150 px left border sets the manufacturing log button apart from the
		// five buttons before it.
		lblEmptyLabel.setBorder(new EmptyBorder(0, 150, 0, 0));
		pnlButtons.add(lblEmptyLabel);

		// btn save manufacturing log
		btnSaveManufacturingLog = new ImageButton("save-manufacturer-information.png");
		initImageButtons(btnSaveManufacturingLog, actionSaveManufactureInformation,
				"btnConfigSaveManufInfo", "EBikeConfigurationTab.imgbtnSaveManufactureInformation.toolTipText");
	}

	private void initImageButtons(final ImageButton imageBtn, final ActionListener action,
			final String btnName, final String toolTipBundleKey) {
		// Shared setup for all six image buttons: each starts disabled, so none of them acts until
		// it is enabled elsewhere.
		imageBtn.addActionListener(action);
		imageBtn.setName(btnName);
		imageBtn.setEnabled(false);
		// A blank key skips the bundle lookup and sets an empty tooltip.
		if (StringUtils.isNotBlank(toolTipBundleKey)) {
			imageBtn.setToolTipText(BUNDLE.getString(toolTipBundleKey));
		} else {
			imageBtn.setToolTipText("");
		}
		// Adds to pnlButtons, so createButtonPanel must create that panel before the first call;
		// the call order sets the on-screen order.
		pnlButtons.add(imageBtn);

	}

	private JScrollPane createScrollPaneBikeConfig(final String namingPrefix, final String namingSpecifier) {
		JScrollPane scrollPaneBikeConfiguration = new JScrollPane(pnlBikeConfiguration);
		scrollPaneBikeConfiguration.setName("pnlBikeConfigScroll");
		scrollPaneBikeConfiguration.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// One scroll step on the vertical bar moves the configuration grid by 13 px.
		scrollPaneBikeConfiguration.getVerticalScrollBar().setUnitIncrement(13);

		ComponentNamingHelper.addNamesForInnerScrollBarsAndViewPort(scrollPaneBikeConfiguration, namingPrefix,
				namingSpecifier);
		scrollPaneBikeConfiguration.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		return scrollPaneBikeConfiguration;
	}

	/*
	 * Action Listeners for buttons
	 */
	private final ActionListener actionLoadConfigFromBike = e -> {
		// isEnabled here is the panel's own enabled state, since the lambda calls it on this, not
		// on the pressed button.
		LOGGER.info("Pressed button 'LoadConfigFromBike' with enabled-state: {}", isEnabled());
		controller.readConfigurationFromBike(true);
	};

	private final ActionListener actionLoadConfigFromFile = e -> {
		LOGGER.info("Pressed button 'LoadConfigFromFile' with enabled-state: {}", isEnabled());
		controller.loadBikeConfigFromFile();
	};

	private final ActionListener actionSaveConfigToFile = e -> {
		LOGGER.info("Pressed button 'SaveConfigToFile' with enabled-state: {}", isEnabled());
		controller.saveBikeConfigToFile();
	};

	private final ActionListener actionSaveConfigToBike = e -> {
		LOGGER.info("Pressed button 'SaveConfigToBike' with enabled-state: {}", isEnabled());
		controller.downloadConfigToBike();
	};

	private final ActionListener actionSaveManufactureInformation = e -> {
		LOGGER.info("Pressed button 'SaveManufactureInformation' with enabled-state: {}", isEnabled());
		controller.saveManufactureInformation();
	};

	private final ActionListener actionFlashAssistant = e -> {
		// Logs the button's selected state before the controller toggles the flash assistant.
		LOGGER.info("Pressed button 'FlashAssistant' with selection state: {}", btnFlashAssistant.isSelected());
		controller.toggleFlashAssistant();
	};

	/**
	 * Checks the combination of the given userlevel and the given duCompatibleBike, to determine if a additional service
	 * configuration should be visible.
	 *
	 * @param userlevel the level of the current user
	 * @param duCompatible whether the bike is compatible
	 */
	void setServiceConfigurationVisible(final UserLevel userlevel, final boolean duCompatible) {

		// OEM users and bikes that are not compatible get the bike configuration alone: it is
		// taken out of the tabbed pane, the tabbed pane is removed, and the scroll pane is added
		// with no constraint, which BorderLayout places in CENTER. The service tab stays inside
		// the detached tabbed pane.
		if (userlevel == UserLevel.OEM || !duCompatible) {
			tabbedPane.remove(scPaneBikeConfig);
			remove(tabbedPane);
			add(scPaneBikeConfig);
		} else {
			// Otherwise the directly added scroll pane is removed and the tabbed pane is put back.
			// addTab on a component already in the pane first removes its old tab, so repeated
			// calls keep two tabs, bike at index 0 and service at index 1; two calls in a row with
			// a non-OEM level and true end with that same order.
			remove(scPaneBikeConfig);
			add(tabbedPane, BorderLayout.CENTER);
			tabbedPane.addTab(BUNDLE.getString("EBikeConfigurationTab.BikeConfiguration.title"), null, scPaneBikeConfig,
					null);
			tabbedPane.addTab(BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.title"), null,
					scrollPaneServiceConfiguration, null);
		}

	}

	public BikeConfigurationPanelController getController() {
		return controller;
	}

	/**
	 * Returned as a JComponent; it is the DataSourcePanel whose visibility createCffLoadingGui
	 * sets.
	 */
	public JComponent getConfigurationSourcePanel() {
		return pnlConfigDataSource;
	}

	public UpdatePanel getUpdatePanel() {
		return pnlUpdate;
	}

	/**
	 * This button and the one below belong to the update panel's container file selection panel
	 * and are fetched in createUpdatePanel.
	 */
	public JComponent getLoadContainerFromInternetButton() {
		return btnContainerFromInternet;
	}

	public JComponent getLoadContainerFromFileButton() {
		return btnContainerFromFile;
	}

	public ChecksumInputPanel getPnlChecksumInput() {
		return pnlChecksumInput;
	}

	public TestableJTabbedPane getTabbedPane() {
		return tabbedPane;
	}
	/**
	 * This and the next three getters return the configuration buttons from createButtonPanel, all
	 * of which start disabled.
	 */
	public ImageButton getReadFromBikeButton() {
		return btnReadFromBike;
	}

	public ImageButton getWriteToBikeButton() {
		return btnWriteToBike;
	}

	public ImageButton getReadFromFileButton() {
		return btnReadFromFile;
	}

	public ImageButton getWriteToFileButton() {
		return btnWriteToFile;
	}

	public JToggleButton getContainerDetailsButton() {
		return btnContainerDetails;
	}

	public JComponent getSaveManufactureLogButton() {
		return btnSaveManufacturingLog;
	}

	/**
	 * Returns the ImageButton through its JButton type.
	 */
	public JButton getFlashAssistantButton() {
		return btnFlashAssistant;
	}

	/**
	 * This field and the check box below come from the update panel's container file selection
	 * panel, not from this class.
	 */
	public JTextField getTxtContainerFile() {
		return txtContainerFile;
	}

	public JCheckBox getChbUpdate() {
		return chbUpdate;
	}

	public PnServiceConfiguration getPnlServiceConfiguration() {
		return pnlServiceConfiguration;
	}

	/**
	 * Depending on the last setServiceConfigurationVisible call, this pane sits either inside the
	 * tabbed pane or directly in this panel.
	 */
	public JScrollPane getScPaneBikeConfig() {
		return scPaneBikeConfig;
	}

	public JPanel getPnlUpdateFileSelect() {
		return pnlUpdateFileSelect;
	}

}
