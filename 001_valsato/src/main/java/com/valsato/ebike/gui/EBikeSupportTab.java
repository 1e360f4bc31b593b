/*
 * Builds a scrollable support panel whose titled sections are stacked top to bottom: version and
 * dongle details with a legal link, web support texts, a log-archive save button, a user-manual
 * opener and a remote-session area. The constructor builds every section through initSupportTab
 * and then registers with the rights manager. Each later rights change is applied on the event
 * dispatch thread and switches which support texts and remote controls are visible. The remote
 * client-id fields and buttons are static and are created only while still null, so all instances
 * share them and the listeners attached when they were first made. Typed remote ids pass through
 * UppercaseDocumentFilter, which keeps only alphanumeric input, uppercases it, caps it at eight
 * characters and enables the start button only at exactly eight.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.gui.panels.supporttab.SupportTabPanelController;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.plugins.interfaces.RemoteClientDartPlugin;
import com.valsato.ebike.custom.CustomFileChooser;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.ebike.gui.testinterface.TestableJPanel;
import com.valsato.ebike.utils.ConfigUtil;
import com.valsato.rdc.RemotePluginFacade;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EBikeSupportTab extends TestableJPanel implements RightsChangedEventListener
{
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
	private static final Logger LOGGER = LoggerFactory.getLogger(EBikeSupportTab.class);
	private static final long serialVersionUID = 6482279024584254129L;
	/**
	 * Opened in the browser by the tech-info link; the link label shows the same host without the
	 * scheme.
	 */
	private static final String BOSCH_URL = "http://www.bosch-ebike.net";
	/**
	 * Base of the manual file name; createFileNameWithLanguage appends the user group and the ISO3
	 * language code plus ".pdf".
	 */
	private static final String FILENAME = "User Manual";
	/**
	 * Read once, when the class is loaded, from the process environment.
	 */
	private static final String DART2_HOME_PATH = System.getenv("DART2_HOME");
	/**
	 * The manual file name is appended directly to this path, so the trailing slash is what
	 * separates directory and file.
	 */
	private static final String EXTERNAL_MANUAL_PATH = DART2_HOME_PATH + "/manuals/";
	/**
	 * Zero or more ASCII letters and digits, so an empty insertion also matches.
	 */
	private static final Pattern REMOTE_ID_PATTERN = Pattern.compile("[A-Za-z0-9]*");
	/**
	 * Exact length a remote client id must reach before the start button is enabled.
	 */
	private static final int REMOTE_CLIENT_ID_SIZE_VALID = 8;
	/**
	 * Evaluated once per instance; it decides whether the red no-desktop label shows and whether
	 * the manual is opened or only offered for saving.
	 */
	private final boolean desktopSupported = Desktop.isDesktopSupported();
	private JLabel lblTechSupportIBDTitle;
	private JLabel lblTechSupportOEMTitle;
	private JLabel lblDongleUID;
	private JPanel panelTechInfo;
	private JPanel pnlRemote;
	/**
	 * Static: created by the first instance that runs initRemoteServicePanel and reused by later
	 * ones, so every instance shows the same field and content.
	 */
	private static JTextField txtOurClientId;
	private static JButton btnReceiveClientId;
	private JLabel lblRemoteClientId;
	private static JTextField txtRemoteClientId;
	/**
	 * Enabled and disabled by UppercaseDocumentFilter as the remote id is edited.
	 */
	private static JButton btnRemoteSessionStart;
	private JLabel lblTechSupport;
	/**
	 * Set once in the constructor and marked transient, so they are left out if the panel is
	 * serialized.
	 */
	private final transient EBikeApplication eBikeApplication;
	private final transient RemotePluginFacade remotePluginFacade;
	private final transient SupportTabPanelController supportTabPanelController;
	private final transient RightsManager rightsManager;
	private JPanel pnlSupport;

	/**
	 * All sections are built before registering as a rights listener, so the labels and panels
	 * that onRightsChanged touches already exist when it is first called.
	 */
	EBikeSupportTab(final EBikeApplication eBikeApp, final RightsManager rightsMan)
	{
		this.eBikeApplication = eBikeApp;
		this.rightsManager = rightsMan;
		this.remotePluginFacade = RemotePluginFacade.getInstance();
		this.supportTabPanelController = new SupportTabPanelController();

		initSupportTab();

		rightsManager.addListener(this);
	}

	/**
	 * Wraps pnlSupport in a scroll pane that fills this panel and gives it a one-column grid. Each
	 * init method places its section at a fixed gridy (0, 1, 2, 4, 5), so row 3 holds nothing.
	 */
	private void initSupportTab()
	{
		setBorder(new EmptyBorder(5, 5, 5, 5));
		setOpaque(true);
		setLayout(new BorderLayout(0, 0));
		setName("pnlSupportTab");

		pnlSupport = new JPanel();
		JScrollPane pnlMaster = new JScrollPane(pnlSupport);
		pnlMaster.setName("scrollPaneSupportTab");
		pnlMaster.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		pnlMaster.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		add(pnlMaster);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Column 0 starts at 200 px and has weight 1.0, so the sections stretch across the width;
		// row 5, the remote section, has weight 1.0 and takes the spare height.
		gridBagLayout.columnWidths = new int[] { 200, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 1.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE };
		pnlSupport.setLayout(gridBagLayout);
		initInfoPanel();
		initTechnicalSupportPanel();
		initLogfileSavingPanel();
		initManualPanel();
		initRemoteServicePanel();
	}

	/**
	 * Fills section row 0 top to bottom with a bold title, the software version, a dongle-id label
	 * that setDongleUid completes later, and a clickable legal-information link.
	 */
	private void initInfoPanel()
	{
		JPanel pnlAbout = new JPanel();
		pnlAbout.setName("pnlAbout");
		pnlAbout.setBorder(new TitledBorder(null, BUNDLE.getString("EBikeSupportTab.BorderTitle.About"),
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints panelAboutConstraints = configurePanelConstraints();
		panelAboutConstraints.gridy = 0;
		this.pnlSupport.add(pnlAbout, panelAboutConstraints);
		pnlAbout.setLayout(new BoxLayout(pnlAbout, BoxLayout.Y_AXIS));

		JLabel lblEbikeDiagnosticSoftware = new JLabel(BUNDLE.getString("Bosch.diagnostic.tool"));
		lblEbikeDiagnosticSoftware.setName("lblEbikeDiagnosticSoftware");

		// Bold is applied through a TextAttribute map, so the label keeps its current font family
		// and size.
		Map<TextAttribute, Object> map = new HashMap<>();
		map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		lblEbikeDiagnosticSoftware.setFont(lblEbikeDiagnosticSoftware.getFont().deriveFont(map));

		lblEbikeDiagnosticSoftware.setBorder(new EmptyBorder(5, 5, 5, 5));
		pnlAbout.add(lblEbikeDiagnosticSoftware);

		JLabel lblSoftwareVersion = new JLabel(BUNDLE.getString("EBikeSupportTab.lblSoftwareVersion.text") + " "
				+ ConfigUtil.getDisplayVersion());
		lblSoftwareVersion.setName("lblSoftwareVersion");
		lblSoftwareVersion.setBorder(new EmptyBorder(5, 15, 5, 5));
		pnlAbout.add(lblSoftwareVersion);

		lblDongleUID = new JLabel(BUNDLE.getString("EBikeSupportTab.lblDongleUID.text"));
		lblDongleUID.setName("lblDongleUID");
		lblDongleUID.setBorder(new EmptyBorder(5, 15, 5, 5));
		pnlAbout.add(lblDongleUID);

		JLabel lblLegalInfo = new JLabel("<html><a href='#'>" + BUNDLE.getString("EBikeSupportTab.btnLegalInfo.text") + "</a></html>");
		lblLegalInfo.setName("lblLegalInfo");
		lblLegalInfo.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		lblLegalInfo.setBorder(new EmptyBorder(5, 15, 5, 5));
		lblLegalInfo.addMouseListener(new MouseAdapter()
		{
			@Override public void mouseClicked(MouseEvent e)
			{

				LOGGER.info("support action: label 'legal information' clicked");

				Desktop desktop = Desktop.getDesktop();

				try
				{
					// A relative path, resolved against the working directory of the process.
					File htmlFile = new File("licenses/compulsory_statement.html");
					LOGGER.info("Open legal information");
					desktop.browse(htmlFile.toURI());
				}
				catch (IOException ex)
				{
					LOGGER.error("Error open legal information", ex);
				}
			}
		});
		// Rescale legal info hyperlink
		double multiplierFactor = determineMultiplierFactor();

		// Width is measured on the plain resource string rather than the label's own text, which
		// also contains HTML markup.
		FontMetrics fontMetrics = lblLegalInfo.getFontMetrics(lblLegalInfo.getFont());
		int width = fontMetrics.stringWidth(BUNDLE.getString("EBikeSupportTab.btnLegalInfo.text"));

		// A language-dependent margin is added: a 120 px string becomes 120 + ceil(30) = 150 px
		// with 0.25, or 180 px with 0.5. The height is capped at 24 px.
		width += (int) Math.ceil(width * multiplierFactor);
		lblLegalInfo.setMaximumSize(new Dimension(width, 24));

		pnlAbout.add(lblLegalInfo);
	}

	/**
	 * Returns 0.5 for the Chinese, Japanese and Korean locale constants and 0.25 for any other
	 * locale; the factor widens the legal link.
	 */
	private double determineMultiplierFactor()
	{
		Locale language = I18NUtil.getLocale();
		double multiplierFactor;

		// The comparison uses ==, so a locale matches only when it is the very same object as one
		// of these constants.
		if (language == Locale.CHINESE || language == Locale.JAPANESE || language == I18NUtil.KOREAN_LOCALE)
		{
			multiplierFactor = 0.5;
		}
		else
		{
			multiplierFactor = 0.25;
		}

		return multiplierFactor;
	}

	/**
	 * Builds section row 1 as a five-row grid: bold title, IBD header, tech-info links, OEM header
	 * and the hotline row. The headers, tech-info panel and hotline label are kept in fields so
	 * that rights changes can toggle them.
	 */
	private void initTechnicalSupportPanel()
	{
		// TECHNICAL SUPPORT INFO

		JPanel pnlTechSupport = new JPanel();
		pnlTechSupport.setName("pnlTechSupport");
		pnlTechSupport.setBorder(new TitledBorder(null, BUNDLE.getString("EBikeSupportTab.BorderTitle.TechnicalSupport"),
				TitledBorder.LEADING, TitledBorder.TOP, null, null));

		GridBagConstraints panelTechSupportConstraints = configurePanelConstraints();
		panelTechSupportConstraints.gridy = 1;
		this.pnlSupport.add(pnlTechSupport, panelTechSupportConstraints);

		GridBagLayout techSupportPanelLayout = new GridBagLayout();
		// Row 2, holding the tech-info links, has weight 1.0 and absorbs extra height; rows 0 and
		// 3 hold the headers and have a 24 px minimum height.
		techSupportPanelLayout.columnWidths = new int[] { 584, 0 };
		techSupportPanelLayout.rowHeights = new int[] { 24, 0, 0, 24, 0 };
		techSupportPanelLayout.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		techSupportPanelLayout.rowWeights = new double[] { 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE };
		pnlTechSupport.setLayout(techSupportPanelLayout);

		JLabel lblTechSupportTitle = new JLabel(BUNDLE.getString("EBikeSupportTab.Service.title"));
		lblTechSupportTitle.setName("lblTechSupportTitle");
		lblTechSupportTitle.setFont(lblTechSupportTitle.getFont().deriveFont(lblTechSupportTitle.getFont().getStyle() | Font.BOLD));
		lblTechSupportTitle.setBorder(new EmptyBorder(5, 5, 5, 5));
		GridBagConstraints lblTechSupportTitleConstraints = new GridBagConstraints();
		lblTechSupportTitleConstraints.anchor = GridBagConstraints.WEST;
		lblTechSupportTitleConstraints.insets = new Insets(0, 0, 5, 0);
		lblTechSupportTitleConstraints.gridx = 0;
		lblTechSupportTitleConstraints.gridy = 0;
		pnlTechSupport.add(lblTechSupportTitle, lblTechSupportTitleConstraints);

		this.lblTechSupportIBDTitle = new JLabel(BUNDLE.getString("EBikeSupportTab.Service.TechInfoIbdHeader"));
		this.lblTechSupportIBDTitle.setName("lblTechSupportIBDTitleTitle");

		GridBagConstraints panelIbdTitleConstraints = configureTechSupportPanelTitle(this.lblTechSupportIBDTitle);
		panelIbdTitleConstraints.insets = new Insets(0, 0, 5, 0);
		panelIbdTitleConstraints.gridx = 0;
		panelIbdTitleConstraints.gridy = 1;
		pnlTechSupport.add(this.lblTechSupportIBDTitle, panelIbdTitleConstraints);

		this.panelTechInfo = new JPanel();
		this.panelTechInfo.setName("panelTechInfo");

		// configurePanelLayout casts the panel's layout to FlowLayout, which is the default of a
		// new JPanel, so it must run before any other layout is set.
		GridBagConstraints panelConstraints = configurePanelLayout(this.panelTechInfo);
		panelConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelConstraints.gridx = 0;
		panelConstraints.gridy = 2;
		pnlTechSupport.add(this.panelTechInfo, panelConstraints);

		JLabel lblTechInfo01 = new JLabel(BUNDLE.getString("EBikeSupportTab.Service.TechInfo01"));
		lblTechInfo01.setName("lblTechInfo01");
		this.panelTechInfo.add(lblTechInfo01);
		// Shows an HTML anchor; clicking it opens BOSCH_URL in the default browser.
		JLabel lblTechInfo02 = new JLabel("<html><body><a href=\"" + BOSCH_URL + "\">www.bosch-ebike.net</a></body></html>");
		lblTechInfo02.setName("lblLinkToEBikeBoschCom");
		lblTechInfo02.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		lblTechInfo02.addMouseListener(new MouseAdapter()
		{
			@Override public void mouseClicked(MouseEvent e)
			{
				LOGGER.info("support action: label 'technical support' clicked");
				LOGGER.info("Open " + BOSCH_URL);
				Desktop desktop = Desktop.getDesktop();

				try
				{
					// Both an invalid URI and a failed browse are only logged, and the click has
					// no visible effect.
					URI uri = new URI(BOSCH_URL);
					desktop.browse(uri);

				}
				catch (URISyntaxException | IOException e1)
				{
					LOGGER.error("mouseClicked() error for Open " + BOSCH_URL, e1);
				}
			}
		});
		this.panelTechInfo.add(lblTechInfo02);
		JLabel lblTechInfo03 = new JLabel(BUNDLE.getString("EBikeSupportTab.Service.TechInfo03"));
		lblTechInfo03.setName("lblTechInfo03");
		this.panelTechInfo.add(lblTechInfo03);

		this.lblTechSupportOEMTitle = new JLabel(BUNDLE.getString("EBikeSupportTab.Service.TechInfoOemHeader"));
		this.lblTechSupportOEMTitle.setName("lblTechSupportOEMTitle");

		GridBagConstraints panelOemTitleConstraints = configureTechSupportPanelTitle(this.lblTechSupportOEMTitle);
		panelOemTitleConstraints.gridx = 0;
		panelOemTitleConstraints.gridy = 3;
		pnlTechSupport.add(this.lblTechSupportOEMTitle, panelOemTitleConstraints);

		JPanel pnlService = new JPanel();
		pnlService.setName("pnlService");

		GridBagConstraints panelConstraints1 = configurePanelLayout(pnlService);
		panelConstraints1.fill = GridBagConstraints.HORIZONTAL;
		panelConstraints1.gridx = 0;
		panelConstraints1.gridy = 4;
		pnlTechSupport.add(pnlService, panelConstraints1);

		this.lblTechSupport = new JLabel(BUNDLE.getString("EBikeSupportTab.lblTechSupport.OEM.text"));
		this.lblTechSupport.setName("lblSupportHotline");
		this.lblTechSupport.setBorder(new EmptyBorder(5, 0, 5, 0));
		GridBagConstraints lblTechSupportConstraints = new GridBagConstraints();
		lblTechSupportConstraints.anchor = GridBagConstraints.WEST;
		lblTechSupportConstraints.gridx = 0;
		lblTechSupportConstraints.gridy = 3;
		pnlService.add(this.lblTechSupport, lblTechSupportConstraints);
	}

	/**
	 * Builds section row 2 with a label and a button; a click logs the action and runs
	 * saveLogFile.
	 */
	private void initLogfileSavingPanel()
	{
		JPanel pnlLogFile = new JPanel();
		pnlLogFile.setName("pnlLogFile");
		pnlLogFile.setBorder(new TitledBorder(null, BUNDLE.getString("EBikeSupportTab.BorderTitle.LogFile"), TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		GridBagConstraints panelLogFileConstraints = configurePanelConstraints();
		panelLogFileConstraints.gridy = 2;
		this.pnlSupport.add(pnlLogFile, panelLogFileConstraints);

		pnlLogFile.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		JLabel lblSaveLogFile = new JLabel(BUNDLE.getString("EBikeSupportTab.lblSaveLogFile.text"));
		lblSaveLogFile.setName("lblSaveLogFile");
		lblSaveLogFile.setBorder(new EmptyBorder(5, 5, 5, 5));
		pnlLogFile.add(lblSaveLogFile);

		JButton btnSaveLogFile = new JButton(BUNDLE.getString("EBikeSupportTab.btnSaveLogFile.text"));
		btnSaveLogFile.addActionListener(e -> {
			LOGGER.info("support action: button 'Save log file' clicked");
			saveLogFile();
		});
		pnlLogFile.add(btnSaveLogFile);
	}

	/**
	 * Builds section row 4, in which a borderless button with underlined HTML text acts as a
	 * hyperlink to the manual. The red no-desktop label next to it shows only when the Desktop API
	 * is unsupported.
	 */
	private void initManualPanel()
	{
		JPanel pnlOpenManual = new JPanel();
		pnlOpenManual.setName("pnlOpenManual");
		pnlOpenManual.setBorder(new TitledBorder(null, BUNDLE.getString("EBikeSupportTab.BorderTitle.UserManual"),
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints panelOpenManualConstraints = configurePanelConstraints();
		panelOpenManualConstraints.gridy = 4;
		this.pnlSupport.add(pnlOpenManual, panelOpenManualConstraints);

		JLabel lblNoDesktopSupport = new JLabel(BUNDLE.getString("EBikeSupportTab.lblNoDesktopSupport.text"));
		lblNoDesktopSupport.setName("lblNoDesktopSupport");
		lblNoDesktopSupport.setBorder(new EmptyBorder(5, 5, 5, 5));
		lblNoDesktopSupport.setVisible(!desktopSupported);
		lblNoDesktopSupport.setForeground(Color.RED);

		JButton btnOpenManual = new JButton();
		btnOpenManual.setName("btnOpenManual");
		btnOpenManual.setText("<HTML><FONT color=\"#0000FF)\"><U>" + BUNDLE.getString("EBikeSupportTab.btnOpenManual.text") + "</U></FONT></HTML>");
		btnOpenManual.setHorizontalAlignment(SwingConstants.LEFT);
		btnOpenManual.setBorderPainted(false);
		btnOpenManual.setOpaque(false);
		btnOpenManual.setFocusable(false);
		btnOpenManual.setContentAreaFilled(false);
		btnOpenManual.setRolloverEnabled(true);
		btnOpenManual.setBorder(BorderFactory.createEmptyBorder());
		btnOpenManual.setBackground(Color.BLACK);
		btnOpenManual.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnOpenManual.setToolTipText(BUNDLE.getString("EBikeSupportTab.btnOpenManual.toolTipText"));
		// A click runs onOpenManual, which catches and logs any failure of openUserManual.
		btnOpenManual.addActionListener(this::onOpenManual);

		pnlOpenManual.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		JLabel lblOpenManual = new JLabel(BUNDLE.getString("EBikeSupportTab.lblOpenManual.text"));
		lblOpenManual.setName("lblOpenManual");
		lblOpenManual.setBorder(new EmptyBorder(5, 5, 5, 0));
		pnlOpenManual.add(lblOpenManual);
		pnlOpenManual.add(btnOpenManual);
		pnlOpenManual.add(lblNoDesktopSupport);
	}

	/**
	 * Builds section row 5 as a 2x3 grid. Row one holds the own-id label, the receive button and
	 * the own-id field. Row two holds the remote-id label, the remote-id field and the start
	 * button.
	 */
	private void initRemoteServicePanel()
	{
		this.pnlRemote = new JPanel();
		this.pnlRemote.setName("pnlRemote");
		this.pnlRemote.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
		this.pnlRemote
				.setBorder(new TitledBorder(null, BUNDLE.getString("EBikeSupportTab.BorderTitle.Remote"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints panelRemoteConstraints = new GridBagConstraints();
		panelRemoteConstraints.anchor = GridBagConstraints.NORTH;
		panelRemoteConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelRemoteConstraints.insets = new Insets(0, 0, 5, 5);
		panelRemoteConstraints.gridx = 0;
		panelRemoteConstraints.gridy = 5;
		JPanel pnlRemoteComponentsGrid = new JPanel();
		// GridLayout places children row by row in the order they are added, so the add calls
		// below decide each cell.
		GridLayout gridLayout = new GridLayout(2, 3, 5, 5);
		pnlRemoteComponentsGrid.setLayout(gridLayout);
		JLabel lblOurClientId = new JLabel(BUNDLE.getString("EBikeSupportTab.lblOurClientID.text"));
		lblOurClientId.setName("lblOurClientId");
		pnlRemoteComponentsGrid.add(lblOurClientId);
		if (btnReceiveClientId == null)
		{
			// The receive button gets the facade and this panel; it is registered as a facade
			// listener only if it implements RemoteClientListener.
			btnReceiveClientId = new BtnReceiveClientId(remotePluginFacade, this);

			if (btnReceiveClientId instanceof RemoteClientDartPlugin.RemoteClientListener)
			{
				remotePluginFacade.addListener((RemoteClientDartPlugin.RemoteClientListener) btnReceiveClientId);
			}
		}

		pnlRemoteComponentsGrid.add(btnReceiveClientId);
		if (txtOurClientId == null)
		{
			txtOurClientId = new JTextField();
			txtOurClientId.setName("txtOurClientId");
			txtOurClientId.setFont(new Font("Consolas", Font.PLAIN, 12));
			txtOurClientId.setEditable(false);
			txtOurClientId.setColumns(10);
		}

		pnlRemoteComponentsGrid.add(txtOurClientId);
		this.lblRemoteClientId = new JLabel(BUNDLE.getString("EBikeSupportTab.lblRemoteSessionId.text"));
		this.lblRemoteClientId.setName("lblRemoteSessionId");
		pnlRemoteComponentsGrid.add(this.lblRemoteClientId);
		if (txtRemoteClientId == null)
		{
			txtRemoteClientId = new JTextField();
			((AbstractDocument) txtRemoteClientId.getDocument()).setDocumentFilter(new UppercaseDocumentFilter());
			// Pressing Enter in the field starts the session directly.
			txtRemoteClientId.addActionListener(e -> startRemoteSession());
			txtRemoteClientId.setName("fmtTxtRemoteSessionId");
			txtRemoteClientId.setFont(new Font("Consolas", Font.PLAIN, 12));
			txtRemoteClientId.setEditable(true);
			txtRemoteClientId.setColumns(10);
			txtRemoteClientId.setEnabled(false);
		}

		pnlRemoteComponentsGrid.add(txtRemoteClientId);

		if (btnRemoteSessionStart == null)
		{
			btnRemoteSessionStart = new BtnStartRemoteSession(this);
			// This cast is not checked first, so BtnStartRemoteSession must implement
			// RemoteClientListener or a ClassCastException is thrown here.
			remotePluginFacade.addListener((RemoteClientDartPlugin.RemoteClientListener) btnRemoteSessionStart);
		}

		pnlRemoteComponentsGrid.add(btnRemoteSessionStart);
		this.pnlRemote.add(pnlRemoteComponentsGrid);
		this.pnlSupport.add(this.pnlRemote, panelRemoteConstraints);
	}

	/**
	 * Sets a 5 px left border and left alignment on a panel that still has its FlowLayout. It
	 * returns west-anchored constraints with a 5 px bottom gap, and callers add gridx, gridy and
	 * fill.
	 */
	private GridBagConstraints configurePanelLayout(JPanel panelToConfig)
	{
		panelToConfig.setBorder(new EmptyBorder(0, 5, 0, 0));
		FlowLayout flowLayout = (FlowLayout) panelToConfig.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);

		GridBagConstraints panelConstraints = new GridBagConstraints();
		panelConstraints.anchor = GridBagConstraints.WEST;
		panelConstraints.insets = new Insets(0, 0, 5, 0);
		return panelConstraints;
	}

	/**
	 * Shared constraints for the top-level sections: full width in column 0 with 5 px bottom and
	 * right gaps; each caller sets its own gridy.
	 */
	private GridBagConstraints configurePanelConstraints()
	{
		GridBagConstraints panelOpenManualConstraints = new GridBagConstraints();
		panelOpenManualConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelOpenManualConstraints.insets = new Insets(0, 0, 5, 5);
		panelOpenManualConstraints.gridx = 0;
		return panelOpenManualConstraints;
	}

	/**
	 * Adds bold to the label's existing style bits, so an italic font becomes bold italic, and
	 * returns west-anchored, horizontally filling constraints.
	 */
	private GridBagConstraints configureTechSupportPanelTitle(final JLabel titleLabel)
	{
		titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | Font.BOLD));
		titleLabel.setBorder(new EmptyBorder(5, 5, 5, 0));
		GridBagConstraints panelOemTitleConstraints = new GridBagConstraints();
		panelOemTitleConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelOemTitleConstraints.anchor = GridBagConstraints.WEST;
		return panelOemTitleConstraints;
	}

	/**
	 * Returns the shared static field, so every instance hands out the same component.
	 */
	JTextField getTxtRemoteClientId()
	{
		return txtRemoteClientId;
	}

	JTextField getTxtOurClientId()
	{
		return txtOurClientId;
	}

	/**
	 * The event argument is only logged. Any exception from openUserManual is caught and logged
	 * under a missing-configuration message, so the click never propagates an error.
	 */
	private void onOpenManual(final ActionEvent arg)
	{
		LOGGER.info("support action: button 'user manual' clicked with args {}, but were ignored", arg);

		try
		{
			openUserManual();
		}
		catch (Exception e)
		{
			LOGGER.error("Configuration file is missing", e);
		}

	}

	/**
	 * Clears the status line with a single space, then connects with the trimmed id. Only an
	 * IOException is turned into the localized not-found status error; other exceptions propagate
	 * to the caller.
	 */
	void startRemoteSession()
	{
		eBikeApplication.showStatusInfo(" ");
		try
		{
			remotePluginFacade.connectToClient(txtRemoteClientId.getText().trim());
		}
		catch (IOException e)
		{
			LOGGER.error("error in startRemoteSession()", e);
			eBikeApplication.showStatusError(BUNDLE.getString("EBikeSupportTab.errorClientIdNotFound"));
		}
	}

	/**
	 * Non-static inner class that works on the static remote-id field and start button, not on the
	 * document passed in.
	 */
	class UppercaseDocumentFilter extends DocumentFilter
	{
		@Override public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
		{
			// Sizes are computed before the edit is applied: replacing 2 selected characters of a
			// 7-character id with "ABC" gives 7 - 2 + 3 = 8.
			int oldIdSize = txtRemoteClientId.getText().length();
			int newIdSize = oldIdSize - length + text.length();
			// Validate clientId length and enable the button to start a remote session via the EDT queue
			EventQueue.invokeLater(() -> btnRemoteSessionStart.setEnabled(validateClientIdLength(text, newIdSize, oldIdSize)));

			// Text that is not alphanumeric, or that would push the id past 8 characters, is
			// dropped silently; accepted text is stored uppercased, so "ab12" becomes "AB12".
			if (text.matches("[A-Za-z0-9]*") && newIdSize <= REMOTE_CLIENT_ID_SIZE_VALID)
			{
				fb.replace(offset, length, text.toUpperCase(), attrs);
			}
		}

		@Override public void remove(FilterBypass fb, int offset, int length) throws BadLocationException
		{
			fb.remove(offset, length);
			// The button state is recomputed from the text that remains after the deletion.
			btnRemoteSessionStart.setEnabled(txtRemoteClientId.getText().length() == REMOTE_CLIENT_ID_SIZE_VALID);
		}

		/**
		 * For accepted input, returns true exactly when the new length is 8: 6 existing characters
		 * plus "AB" gives true. For rejected input the text stays unchanged, so the old length
		 * decides: typing "!" into an 8-character id keeps the button enabled.
		 */
		private boolean validateClientIdLength(String text, int newIdSize, int oldIdSize)
		{
			if (text != null && REMOTE_ID_PATTERN.matcher(text).matches() && newIdSize <= REMOTE_CLIENT_ID_SIZE_VALID)
			{
				return newIdSize == REMOTE_CLIENT_ID_SIZE_VALID;
			}
			// Input is invalid - so we take existing value
			return oldIdSize == REMOTE_CLIENT_ID_SIZE_VALID;
		}
	}

	/**
	 * OEM users see only the service hotline; every other level sees only the technical-support
	 * links.
	 */
	private void setSupportInformationForUserLevel(final UserLevel level)
	{
		if (level == UserLevel.OEM)
		{
			panelTechInfo.setVisible(false); // OEM: NOT see technical support information
			lblTechSupport.setVisible(true); // OEM: see service hotline
		}
		else
		{
			panelTechInfo.setVisible(true); // IBD: see technical support information
			lblTechSupport.setVisible(false); // IBD: NOT see service hotline
		}
	}

	/**
	 * The section is shown only when the level is known, remote is enabled and USE_REMOTE_DONGLE
	 * is not "true" in any letter case; a missing property parses as false and leaves the section
	 * shown. The remote-id controls appear only for OEM, while the own-id controls follow the
	 * section.
	 */
	private void setRemotePanelVisible(final UserLevel level)
	{


		boolean visible = level != UserLevel.UNKNOWN && RemotePluginFacade.getInstance().isRemoteEnabled() && !Boolean.parseBoolean(
				RemotePluginFacade.getInstance().getProperties().getProperty("USE_REMOTE_DONGLE"));

		pnlRemote.setVisible(visible);
		lblRemoteClientId.setVisible(level == UserLevel.OEM);
		txtRemoteClientId.setVisible(level == UserLevel.OEM);
		btnRemoteSessionStart.setVisible(level == UserLevel.OEM);
	}

	/**
	 * A null or blank token id leaves the label unchanged, so any id shown before stays in place.
	 */
	private void setDongleUid()
	{
		String dongleId = TokenPluginProxy.getInstance().getId();

		if (StringUtils.isNotBlank(dongleId))
		{
			LOGGER.debug("Write dongle ID '{}' in support tab", dongleId);
			lblDongleUID.setText(BUNDLE.getString("EBikeSupportTab.lblDongleUID.text") + " " + dongleId);
		}
	}

	/**
	 * Looks up the manual, named by createFileNameWithLanguage, in the external manuals directory.
	 * If the file is missing, an error dialog is shown; otherwise openManualByDesktop handles it.
	 */
	private void openUserManual()
	{
		LOGGER.info("openUserManual(): Opening PDF from resource directory.");
		String fileNameWithLanguage = createFileNameWithLanguage();

		File manualFile = new File(EXTERNAL_MANUAL_PATH + fileNameWithLanguage);

		if (manualFile.exists())
		{
			openManualByDesktop(manualFile);
		}
		else
		{
			TestableJOptionPane.showConfirmDialog(BUNDLE.getString("EBikeSupportTab.manual.not.found.text"),
					BUNDLE.getString("EBikeSupportTab.manual.not.found.title"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * With Desktop support the file opens in its default application, and if that fails the user
	 * is told and offered to save a copy. Without Desktop support the save dialog is offered
	 * straight away.
	 */
	private void openManualByDesktop(File file)
	{

		if (desktopSupported)
		{
			try
			{
				LOGGER.info("Opening user manual file {} by desktop ...", file.getAbsolutePath());
				Desktop.getDesktop().open(file);
			}
			catch (IOException ex)
			{
				LOGGER.error("Error opening user manual file by Desktop API", ex);
				TestableJOptionPane.showMessageDialog(BUNDLE.getString("EBikeSupportTab.NoDefaultApplication.optionPane.message"),
						BUNDLE.getString("EBikeSupportTab.NoDefaultApplication.optionPane.title"), JOptionPane.ERROR_MESSAGE);
				saveFileManually(file);
			}
		}
		else
		{
			saveFileManually(file);
		}
	}

	/**
	 * A German locale and an OEM user give "User Manual OEM deu.pdf"; every user not in the OEM
	 * level gets "IBD" in the name.
	 */
	private String createFileNameWithLanguage()
	{
		String language = I18NUtil.getLocale().getISO3Language();
		String userGroupName = "IBD";

		if (this.rightsManager.isUserInLevel(UserLevel.OEM))
		{
			userGroupName = "OEM";
		}

		String fileNameWithLanguage = FILENAME + " " + userGroupName + " " + language + ".pdf";
		LOGGER.info("Manual tmp file {}", fileNameWithLanguage);
		return fileNameWithLanguage;
	}

	/**
	 * The chooser proposes only the source file's name. The file is copied only when the user
	 * approves, and a copy failure is only logged.
	 */
	private void saveFileManually(File file)
	{
		JFileChooser fc = CustomFileChooser.getCustomFileChooser();
		fc.setSelectedFile(new File(file.getName()));
		int returnVal = fc.showSaveDialog(TestableJOptionPane.getDefaultParentFrame());

		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			File destFile = fc.getSelectedFile();

			try
			{
				FileUtils.copyFile(file, destFile);
			}
			catch (IOException e)
			{
				LOGGER.error("File copy error", e);
			}

		}
	}

	/**
	 * The chooser offers a zip filter, the archive name from the controller and the last folder
	 * saved in settings. On approval, the folder is stored before the archive is created, so the
	 * next save starts there even if creation fails. Any exception is caught and logged.
	 */
	private void saveLogFile()
	{
		try
		{
			JFileChooser fcSave = CustomFileChooser.getCustomFileChooser();
			FileFilter filter = new FileNameExtensionFilter("Log archive (.zip)", "zip");
			fcSave.setFileFilter(filter);
			fcSave.setSelectedFile(supportTabPanelController.getLogsArchiveName());
			fcSave.setCurrentDirectory(new File(getLogPath()));
			int returnVal = fcSave.showSaveDialog(TestableJOptionPane.getDefaultParentFrame());

			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				setLogPath(fcSave.getSelectedFile().getParent());
				LOGGER.info("saveLogFile(): Saving log file.");
				File selectedFile = fcSave.getSelectedFile();
				supportTabPanelController.createLogsArchive(selectedFile);
			}
			else
			{
				LOGGER.warn("Not saving the log file, the selected path {} is not approved.", returnVal);
			}
		}
		catch (Exception e)
		{
			LOGGER.error("Error saving logfile archive", e);
		}
	}

	/**
	 * Returns the last folder saved under "logFolder", or an empty string when the setting is
	 * absent or the settings cannot be loaded.
	 */
	private String getLogPath()
	{
		try
		{
			String logPath = SettingsProxy.getInstance().getGlobalSettings().getProperty("logFolder");
			return logPath != null ? logPath : "";
		}
		catch (ConfigurationNotFoundException ex)
		{
			LOGGER.error("Error getting last selected log folder from settings", ex.getCause());
			return "";
		}
	}

	/**
	 * Stores the folder for the next saveLogFile call; a missing configuration is only logged and
	 * nothing is stored.
	 */
	private void setLogPath(String path)
	{
		try
		{
			SettingsProxy.getInstance().getGlobalSettings().setProperty("logFolder", path);
		}
		catch (ConfigurationNotFoundException ex)
		{
			LOGGER.error("Error setting last selected log folder in settings", ex.getCause());
		}
	}

	/**
	 * Events with level UNKNOWN are ignored, so the panel keeps its previous state. For any other
	 * level, all visibility changes are queued as a single task.
	 */
	@Override public void onRightsChanged(final RightsChangedEvent event)
	{
		LOGGER.debug("Received rights changed event '{}'", event);

		if (event.getUserLevel() != UserLevel.UNKNOWN)
		{
			// The event may arrive on any thread, so the Swing changes are queued to the event
			// dispatch thread.
			EventQueue.invokeLater(() -> {

				LOGGER.debug("Process rights change event now from EDT");
				setSupportInformationForUserLevel(event.getUserLevel());
				setRemotePanelVisible(event.getUserLevel());
				setDongleUid();

				// user level == UNKNOWN: All labels for service hotline and technical support information must appear
				if (event.getUserLevel() == UserLevel.UNKNOWN)
				{
					this.lblTechSupportIBDTitle.setVisible(true);
					this.lblTechSupportOEMTitle.setVisible(true);
					this.panelTechInfo.setVisible(true);
					this.lblTechSupport.setVisible(true);
				}
				else
				{
					// For a known level, both section headers are hidden and the level's support
					// visibility is applied once more after the remote and dongle updates.
					this.lblTechSupportOEMTitle.setVisible(false);
					this.lblTechSupportIBDTitle.setVisible(false);
					setSupportInformationForUserLevel(event.getUserLevel());
				}
			});
		}
	}

}
