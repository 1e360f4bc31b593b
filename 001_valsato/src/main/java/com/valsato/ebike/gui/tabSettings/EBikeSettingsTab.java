/*
 * Builds a scrollable Swing settings panel whose stacked sections edit the update server URL,
 * proxy mode and credentials, display units, the map repository folder, several log and report
 * folders, and per-user data. The constructor reads starting values from the global settings and
 * ProxyManager through createGui and then init. Changes are written back through SettingsProxy,
 * ProxyManager or the map repository handler when the user confirms them. Proxy edits flow through
 * document and action listeners into a SettingsTabBtnState, which can call setBtnSaveEnabledState
 * to gate the save button. Rights and application-process events arrive on other paths and are
 * applied on the AWT event queue, changing which sections are visible and whether the map folder
 * button is enabled.
 */
package com.valsato.ebike.gui.tabSettings;

import static com.valsato.ebike.utils.functional.action.FunctionalAbstractAction.perform;

import com.valsato.beds.gui.configtab.bike.BikeConfigurationPanelController;
import com.valsato.beds.gui.panels.mapstab.MapRepositorySettingHandler;
import com.valsato.beds.gui.panels.settings.SettingsTabBtnState;
import com.valsato.beds.gui.panels.settings.event.ProxySettingsChangeEvent;
import com.valsato.beds.gui.panels.settings.event.UnitChangeEvent;
import com.valsato.beds.gui.panels.settingstab.EBikeConfigurationSettingsPanelController;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.service.tableEvaluator.impl.TableEvaluatorImpl.Unit;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.beds.settings.global.GlobalSettingsProxy;
import com.valsato.bosch.utils.PathLimitFormatter;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager.ApplicationProcess;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessStateChangedEvent;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessStateChangesListener;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.util.ProxyManager;
import com.valsato.ebike.custom.WrapLayout;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.tabSettings.filter.PasswordDocumentFilter;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.ebike.utils.ComponentNamingHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered with the rights manager and the application process manager only at the end of
 * construction, so its two listener callbacks never see components that are still null.
 */
public class EBikeSettingsTab extends JPanel implements RightsChangedEventListener, ApplicationProcessStateChangesListener {
	private static final Logger LOGGER = LoggerFactory.getLogger(EBikeSettingsTab.class);
	private static final long serialVersionUID = (long)1;
	
	/**
	 * Pattern handed to the password filter: one bracketed class listing every printable ASCII
	 * character from space to tilde, with + requiring at least one, so a matching text contains
	 * nothing outside that set.
	 */
	private static final String VALID_PROXY_PASSWORD_CHARACTERS = 
			"[! \"#$%&\\\\'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\]\\[^_`abcdefghijklmnopqrstuvwxyz{|}~]+";
	/**
	 * Source of every visible text in the tab; each label, border title and dialog message is
	 * looked up by key when its component is built or its dialog is shown.
	 */
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
	/**
	 * Global-settings key for the manufacture log folder; read to fill its text field and
	 * rewritten when the user picks another folder.
	 */
	private static final String MANUFACTURE_LOG_PROPERTY_NAME = "manufacture_log_directory";
	/**
	 * Global-settings key for the remote session log folder, handled like the manufacture log key
	 * but with a move instead of a copy.
	 */
	private static final String REMOTESESSION_LOG_PROPERTY_NAME = "remote_log_directory";
	/**
	 * Only a file with this name is moved when the remote log folder changes; any other files in
	 * the old folder stay where they are.
	 */
	private static final String REMOTESESSION_LOG_FILENAME = "remote-diagnostic.log";
	
    /**
     * Fallback map repository folder: a data subfolder under the directory named by an environment
     * variable, computed once at class load and written only when the stored path cannot be read.
     */
    private static final String DEFAULT_MAPS_REPOSITORY_PATH = System.getenv("DART2_HOME") + File.separator + "data";
    /**
     * Starting text of the new-URL field; updateWorkingServerUrl puts it back after each saved
     * change, so the field again holds only the scheme.
     */
    private static final String PRE_URL_HTTPS = "https://";

    /**
     * Static, so each createGui run reassigns the one class-wide pair of URL fields; after
     * construction only updateWorkingServerUrl changes the read-only current-URL field.
     */
    private static JTextField txtFieldCurrentUrl;
	private static JTextField txtUpdateUrl;
	private JLabel lblCurrentUrl;
	private JLabel lblUpdateUrl;
	private JButton btnApply;
	/**
	 * Panel containing all Settings for the Bosch server
	 */
	private JPanel pnlServerSettings;
	/** Eslos URL from global settings. Used to check if a new URL was inserted or not */
	private String eslosUrl;
	/**
	 * Panel containing all Settings for the Proxi server
	 */
	private JPanel pnlProxySettings;
    private JRadioButton rdbtnSystemProxySettings;
	private JRadioButton rdbtnManualProxySettings;
	private JPanel pnlManualProxy;
	private JRadioButton rdbtnNoProxy;
	private JLabel lblProxyAddress;
	private JTextField txtProxyAddress;
	private JLabel lblProxyPort;
	private JTextField txtProxyPort;
	private JLabel lblProxyUserName;
	private JTextField txtProxyUserName;
	private JLabel lblProxyUserPwd;
	private JPasswordField txtProxyUserPwd;
	/**
	 * Created disabled; apart from that initial call, only setBtnSaveEnabledState changes its
	 * enabled state.
	 */
	private JButton btnSave;
	private JPanel pnlUnitsettings;
	
	private JComboBox<String> cmbHeight;
	private JComboBox<String> cmbCircumference;
	private JComboBox<String> cmbTemperature;
	private JComboBox<String> cmbDistance;
	private JLabel lblDistance;
	private JPanel pnlDistance;
	private JLabel lblTemperature;
	private JPanel pnlTemperature;
	private JLabel lblHeight;
	private JPanel pnlHeight;
	private JLabel lblCircumference;
	private JPanel panel_Circumference;
	private JPanel panel_Speed;
	private JLabel lblSpeed;
	private JComboBox<String> cmbSpeed;
	private JPanel pnlMapRepository;
	private JTextField txtRepositoryPath;
	private JButton btnSelectRepository;
	private JLabel lblRepositoryLocation;
	private JPanel pnlSettings;
    /**
     * Wraps the bike configuration controller and supplies the flash assistant panel that
     * createGui places at row 4 and setUpdateSettings shows or hides.
     */
    private EBikeConfigurationSettingsPanelController eBikeConfigurationPanelController;
    private JPanel pnlManufactureLogLocation;
    private JPanel pnlRemoteLogLocation;
    private JPanel pnlBctReportLocation;
    private JLabel lblManufactureLogLocation;
    private JLabel lblRemoteLogLocation;
    private JTextField txtManufactureLogLocation;
    private JTextField txtRemoteLogLocation;
    private JButton btnManufactureLogLocation;
    private JButton btnRemoteLogLocation;
    private JButton btnBctReportLocation;
    private JLabel lblBctLocation;
    private JTextField txtBctLocation;

    /**
     * Transient, so Java serialization of the panel skips these collaborator references.
     */
    private transient EBikeApplication eBikeApplication;
    private transient RightsManager rightsManager;
    private transient BikeConfigurationPanelController bikeConfigurationPanelController;
    /**
     * Constructed with this tab, which gives it the callback target for setBtnSaveEnabledState; it
     * receives proxy mode changes and snapshots of the proxy field values.
     */
    private final SettingsTabBtnState settingsTabBtnState;
    /**
     * Reads and writes the local maps repository path; a ConfigurationNotFoundException from its
     * getter is treated by initializeMapsRepositorySetting as an unset path.
     */
    private final MapRepositorySettingHandler settingHandler;
	
	/**
	 * Order matters here: eslosUrl is read first because createGui copies it into the current-URL
	 * field, init needs the proxy fields createGui builds, and the listeners register last. When
	 * the settings file is missing, eslosUrl stays null, so the first Apply never matches it and
	 * always probes the server.
	 */
	public EBikeSettingsTab(EBikeApplication eBikeApp, RightsManager rightsMan, BikeConfigurationPanelController bikeConfigurationPanelController) {
	    this.eBikeApplication = eBikeApp;
	    this.rightsManager = rightsMan;
	    this.bikeConfigurationPanelController = bikeConfigurationPanelController;
        settingsTabBtnState = new SettingsTabBtnState(this);
        settingHandler = new MapRepositorySettingHandler();
        try {
            this.eslosUrl = SettingsProxy.getInstance().getGlobalSettings().getProperty("eslos_url");
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Error loading eslo URL", ex);
        }

        createGui();
        init();

        rightsManager.addListener(this);
        ApplicationProcessManager.getInstance().addListener(this);
	}

    /**
     * Sections are stacked in the single column of pnlSettings by gridy: 0 server, 1 proxy, 2
     * units, 3 maps, 4 flash assistant, 5 manufacture log, and later 8 user data, 9 report folder
     * and 10 remote log. The order in which add is called does not matter; gridy alone sets the
     * vertical position, and row numbers with no component take no height.
     */
    private void createGui() {
		setName("pnlSettingTab");
		setBounds(100, 100, 913, 787);
		setBorder(new EmptyBorder(5, 5, 5, 5));
		setOpaque(true);

		setLayout(new BorderLayout(0, 0));

        // Shared by the three proxy radio buttons so selecting one clears the others;
        // getSelectedProxyMode reads that single selection.
        ButtonGroup groupProxy = new ButtonGroup();
		{
			pnlSettings = new JPanel();
			pnlSettings.setName("pnlSettings");
			JScrollPane scrollPane = new JScrollPane(pnlSettings);
			scrollPane.setName("pnlSettingsScroll");
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			// Scrolls 20 pixels per arrow click or wheel unit on the vertical bar.
			scrollPane.getVerticalScrollBar().setUnitIncrement(20);
			add(scrollPane, BorderLayout.CENTER);
			ComponentNamingHelper.addNamesForInnerScrollBarsAndViewPort(scrollPane, "settingsTabScPane", "settingsSP");
			GridBagLayout gblPanel = new GridBagLayout();
			// A single column with weight 1.0, so each section stretches to the scroll pane's
			// width; the sections' rows have weight 0 and keep their preferred heights.
			gblPanel.columnWidths = new int[]{1, 0};
			gblPanel.rowHeights = new int[]{1, 0, 0, 0, 0, 0, 0, 0, 0};
			gblPanel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
			gblPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
			pnlSettings.setLayout(gblPanel);
		}
		{
			pnlServerSettings = new JPanel();
			pnlServerSettings.setName("pnlSettingsServer");
			GridBagConstraints gbc_panel_Settings = new GridBagConstraints();
			gbc_panel_Settings.fill = GridBagConstraints.BOTH;
			gbc_panel_Settings.insets = new Insets(0, 0, 5, 0);
			gbc_panel_Settings.gridx = 0;
			gbc_panel_Settings.gridy = 0;
			pnlSettings.add(pnlServerSettings, gbc_panel_Settings);
			pnlServerSettings.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), BUNDLE.getString("EBikeSettingsTab.BorderTitle.BoschServerSettings"), TitledBorder.LEADING, TitledBorder.TOP, null, Color.BLACK));
			GridBagLayout gblPanelSettings = new GridBagLayout();
			// Columns hold the labels, the stretching text field (weight 1.0), the Apply button
			// and a spacer; GridBagLayout treats these widths as minimums.
			gblPanelSettings.columnWidths = new int[]{150, 200, 0, 58, 0};
			gblPanelSettings.rowHeights = new int[]{23, 0, 0};
			gblPanelSettings.columnWeights = new double[]{0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
			gblPanelSettings.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			pnlServerSettings.setLayout(gblPanelSettings);
	
			lblCurrentUrl = new JLabel(BUNDLE.getString("EBikeSettingsTab.lblCurrentUrl.text"));
			lblCurrentUrl.setName("lblCurrentUrl");
			GridBagConstraints gbc_lblCurrentUrl = new GridBagConstraints();
			gbc_lblCurrentUrl.anchor = GridBagConstraints.EAST;
			gbc_lblCurrentUrl.insets = new Insets(0, 0, 5, 5);
			gbc_lblCurrentUrl.gridx = 0;
			gbc_lblCurrentUrl.gridy = 0;
			pnlServerSettings.add(lblCurrentUrl, gbc_lblCurrentUrl);
			
			// Read-only display of the stored URL; the 40 columns only set its preferred width.
			txtFieldCurrentUrl = new JTextField(40);
			txtFieldCurrentUrl.setName("txtCurrentUrl");
			txtFieldCurrentUrl.setEditable(false);
			txtFieldCurrentUrl.setText(eslosUrl);
			GridBagConstraints gbcTxtCurrentUrl = new GridBagConstraints();
			gbcTxtCurrentUrl.fill = GridBagConstraints.HORIZONTAL;
			gbcTxtCurrentUrl.insets = new Insets(0, 0, 5, 5);
			gbcTxtCurrentUrl.gridx = 1;
			gbcTxtCurrentUrl.gridy = 0;
			pnlServerSettings.add(txtFieldCurrentUrl, gbcTxtCurrentUrl);
			
			lblUpdateUrl = new JLabel(BUNDLE.getString("EBikeSettingsTab.lblUpdateUrl.text"));
			lblUpdateUrl.setName("lblUpdateUrl");
			GridBagConstraints gbcLblUpdateUrl = new GridBagConstraints();
			gbcLblUpdateUrl.anchor = GridBagConstraints.EAST;
			gbcLblUpdateUrl.insets = new Insets(0, 0, 0, 5);
			gbcLblUpdateUrl.gridx = 0;
			gbcLblUpdateUrl.gridy = 1;
			pnlServerSettings.add(lblUpdateUrl, gbcLblUpdateUrl);
			
			txtUpdateUrl = new JTextField(PRE_URL_HTTPS);
			txtUpdateUrl.setName("txtUpdateUrl");
			GridBagConstraints gbcTxtUpdateUrl = new GridBagConstraints();
			gbcTxtUpdateUrl.fill = GridBagConstraints.HORIZONTAL;
			gbcTxtUpdateUrl.insets = new Insets(0, 0, 0, 5);
			gbcTxtUpdateUrl.gridx = 1;
			gbcTxtUpdateUrl.gridy = 1;
			pnlServerSettings.add(txtUpdateUrl, gbcTxtUpdateUrl);
			// setColumns lowers the preferred width, while the HORIZONTAL fill still stretches the
			// field across column 1.
			txtUpdateUrl.setColumns(10);
            
            btnApply = new JButton(BUNDLE.getString("EBikeSettingsTab.btnApply.text"));
            btnApply.setName("btnApply");
            // Validates, optionally probes, asks for confirmation, and only then stores the typed
            // URL. A MalformedURLException from new URL falls to the outer catch, which shows the
            // invalid-URL dialog and returns focus to the field; a URISyntaxException shows the
            // no-connection dialog instead. Every early return leaves the stored URL and both
            // fields unchanged.
            btnApply.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    LOGGER.info("settings action: apply button clicked to change update URL");
                    try {
                        URI newUrl;
                        // Trimmed copy used only for the log and dialog when toURI fails; the
                        // parse below trims the field text again on its own.
                        String newUrlStr = txtUpdateUrl.getText().trim();
                        try {
                            // new URL rejects unknown schemes and malformed text, while toURI
                            // further rejects characters a URI may not hold, e.g. a space inside
                            // the path yields a URL but fails here.
                            newUrl = new URL(txtUpdateUrl.getText().trim()).toURI();
                        } catch (URISyntaxException ex) {
                            LOGGER.warn("URISyntaxException for new Eslos URL: {} , Eslos URL will not be updated", newUrlStr, ex);
                            showNoConnectionToUrlErrorMessage(newUrlStr);
                            return;
                        }
                        
                        //if URL has not changed, skip next step (URL connection check)
                        if (!StringUtils.equals(newUrl.toString(), eslosUrl)) {
                            //new URL has changed => check if URL leads to an Bosch update server
                            final int httpResponse = new UpdateServerConnection().isBoschUpdateServer(newUrl);
                            // 401 is the HTTP unauthorized status; it is reported as an
                            // authentication failure before the general success check would treat
                            // it as a missing connection.
                            if (httpResponse == 401) {
                                LOGGER.warn("Authentication error on update server '{}'", newUrl);
                                showUpdateServerAuthenticationErrorMessage();
                                return;
                            }
                            // Any value outside 200 to 299, e.g. 404 or 500, rejects the URL
                            // without saving.
                            if (!(httpResponse >= 200 && httpResponse < 300)) {
                                LOGGER.warn("No connection to new Eslos URL: {} , Eslos URL will not be updated", newUrl);
                                showNoConnectionToUrlErrorMessage(newUrl.toString());
                                return;
                            }
                        }
                        
                        // Reached for an unchanged URL and for a URL whose probe returned a 2xx
                        // status; only a Yes answer leads to updateWorkingServerUrl.
                        int returnedValue = TestableJOptionPane.showConfirmDialog(pnlServerSettings,
                                BUNDLE.getString("EBikeSettingsTab.updateUrl.optionPane.message"),
                                BUNDLE.getString("EBikeSettingsTab.updateUrl.optionPane.title"), JOptionPane.YES_NO_OPTION);

                        if (returnedValue == JOptionPane.YES_OPTION) {
                            LOGGER.info("Inserting new URL \"{}\" to update site list", txtUpdateUrl.getText());
                            updateWorkingServerUrl(newUrl.toString());
                            // Shown only after updateWorkingServerUrl returns; if it throws, this
                            // is skipped and the configuration catch below logs the error.
                            eBikeApplication.showStatusInfo(BUNDLE.getString("EBikeStatus.SERVER_URL_SET"));
                        }
                    } catch (MalformedURLException ex) {
                        LOGGER.warn("updateBoschServerURL(): Invalid URL provided by user.", ex);
                        String message = BUNDLE.getString("EBikeSettingsTab.invalidUrl.optionPane.message");
                        String title = BUNDLE.getString("EBikeSettingsTab.invalidUrl.optionPane.title");
                        TestableJOptionPane.showMessageDialog(pnlServerSettings, message, title,
                                JOptionPane.ERROR_MESSAGE);
                        txtUpdateUrl.requestFocusInWindow();
                    } catch (ConfigurationNotFoundException ex) {
                        LOGGER.error("Configuration file is missing", ex);
                    }

                }
            });
            GridBagConstraints gbcBtnApply = new GridBagConstraints();
            gbcBtnApply.insets = new Insets(0, 5, 5, 5);
            gbcBtnApply.anchor = GridBagConstraints.WEST;
            gbcBtnApply.gridx = 2;
            gbcBtnApply.gridy = 1;
            pnlServerSettings.add(btnApply, gbcBtnApply);
		}
		{
			pnlProxySettings = new JPanel();
			pnlProxySettings.setName("pnlSettingsProxy");
			GridBagConstraints gbc_panel_ProxySettings = new GridBagConstraints();
			gbc_panel_ProxySettings.fill = GridBagConstraints.BOTH;
			gbc_panel_ProxySettings.insets = new Insets(0, 0, 5, 0);
			gbc_panel_ProxySettings.gridx = 0;
			gbc_panel_ProxySettings.gridy = 1;
			pnlSettings.add(pnlProxySettings, gbc_panel_ProxySettings);
			pnlProxySettings.setBorder(new TitledBorder(null, BUNDLE.getString("EBikeSettingsTab.BorderTitle.ProxySettings"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panel_ProxySettings = new GridBagLayout();
			gbl_panel_ProxySettings.columnWidths = new int[]{200, 0};
			gbl_panel_ProxySettings.rowHeights = new int[]{23, 23, 23, 20, 0, 0};
			gbl_panel_ProxySettings.columnWeights = new double[]{1.0, Double.MIN_VALUE};
			gbl_panel_ProxySettings.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
			pnlProxySettings.setLayout(gbl_panel_ProxySettings);
			{
				rdbtnNoProxy = new JRadioButton(BUNDLE.getString("EBikeSettingsTab.rdbtnNoProxy.text"));
				rdbtnNoProxy.setName("btnNoProxy");
				// Action events come from user clicks and not from setSelected, so the initial
				// selection made in selectProxySettings never reaches fireProxyModeChanged. The
				// manual fields are disabled but not cleared, so switching back to manual shows
				// the earlier values.
				rdbtnNoProxy.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
					    LOGGER.info("settings action: radio button 'no proxy' clicked to change proxy settings");
					    
						txtProxyAddress.setEnabled(false);
						txtProxyPort.setEnabled(false);
						txtProxyUserName.setEnabled(false);
						txtProxyUserPwd.setEnabled(false);
	                    
	                    // enable save button
	                    fireProxyModeChanged();
					}
				});
				// Default selection until selectProxySettings applies the stored mode during init.
				rdbtnNoProxy.setSelected(true);
				GridBagConstraints gbcRdbtnNoProxy = new GridBagConstraints();
				gbcRdbtnNoProxy.anchor = GridBagConstraints.WEST;
				gbcRdbtnNoProxy.insets = new Insets(0, 10, 5, 0);
				gbcRdbtnNoProxy.gridx = 0;
				gbcRdbtnNoProxy.gridy = 0;
				pnlProxySettings.add(rdbtnNoProxy, gbcRdbtnNoProxy);
                groupProxy.add(rdbtnNoProxy);
			}
			{
				rdbtnSystemProxySettings = new JRadioButton(BUNDLE.getString("EBikeSettingsTab.rdbtnSystemProxySettingstext"));
				rdbtnSystemProxySettings.setName("btnSystemProxy");
				// Disables the manual fields exactly as the no-proxy handler does; only the mode
				// reported to SettingsTabBtnState differs.
				rdbtnSystemProxySettings.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
                        LOGGER.info("settings action: radio button 'system proxy' clicked to change proxy settings");
						
						txtProxyAddress.setEnabled(false);
						txtProxyPort.setEnabled(false);
						txtProxyUserName.setEnabled(false);
						txtProxyUserPwd.setEnabled(false);
	                    
                        // enable save button
	                    fireProxyModeChanged();
					}
				});
				GridBagConstraints gbc_rdbtnSystemProxySettings = new GridBagConstraints();
				gbc_rdbtnSystemProxySettings.anchor = GridBagConstraints.WEST;
				gbc_rdbtnSystemProxySettings.insets = new Insets(0, 10, 5, 0);
				gbc_rdbtnSystemProxySettings.gridx = 0;
				gbc_rdbtnSystemProxySettings.gridy = 1;
				pnlProxySettings.add(rdbtnSystemProxySettings, gbc_rdbtnSystemProxySettings);
                groupProxy.add(rdbtnSystemProxySettings);
			}
			{
				rdbtnManualProxySettings = new JRadioButton(BUNDLE.getString("EBikeSettingsTab.rdbtnManualProxySettings.text"));
				rdbtnManualProxySettings.setName("btnManualProxy");
				// The only handler that enables the four manual fields, matching the CUSTOM branch
				// of selectProxySettings.
				rdbtnManualProxySettings.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
					    LOGGER.info("settings action: radio button 'manual proxy' clicked to change proxy settings");
					    
						txtProxyAddress.setEnabled(true);
						txtProxyPort.setEnabled(true);
						txtProxyUserName.setEnabled(true);
						txtProxyUserPwd.setEnabled(true);
						
                        // enable save button
	                    fireProxyModeChanged();
					}
				});
				GridBagConstraints gbc_rdbtnManualProxySettings = new GridBagConstraints();
				gbc_rdbtnManualProxySettings.anchor = GridBagConstraints.WEST;
				gbc_rdbtnManualProxySettings.insets = new Insets(0, 10, 5, 0);
				gbc_rdbtnManualProxySettings.gridx = 0;
				gbc_rdbtnManualProxySettings.gridy = 2;
				pnlProxySettings.add(rdbtnManualProxySettings, gbc_rdbtnManualProxySettings);
                groupProxy.add(rdbtnManualProxySettings);
			}
			{
				pnlManualProxy = new JPanel();
				pnlManualProxy.setName("pnlManualProxy");
				GridBagConstraints gbc_panel_ManualProxy = new GridBagConstraints();
				gbc_panel_ManualProxy.insets = new Insets(0, 0, 5, 0);
				gbc_panel_ManualProxy.anchor = GridBagConstraints.WEST;
				gbc_panel_ManualProxy.gridx = 0;
				gbc_panel_ManualProxy.gridy = 3;
				pnlProxySettings.add(pnlManualProxy, gbc_panel_ManualProxy);
				GridBagLayout gblPanelManualProxy = new GridBagLayout();
				// Column 0 holds no component; its 45-pixel minimum width indents the labels in
				// columns 1 and 3 and the fields in columns 2 and 4 under the radio buttons.
				gblPanelManualProxy.columnWidths = new int[]{45, 45, 200, 63, 89, 0};
				gblPanelManualProxy.rowHeights = new int[]{20, 10, 20, 0};
				gblPanelManualProxy.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
				gblPanelManualProxy.rowWeights = new double[]{0.0, Double.MIN_VALUE};
				pnlManualProxy.setLayout(gblPanelManualProxy);
				{
					lblProxyAddress = new JLabel(BUNDLE.getString("EBikeSettingsTab.lblProxyAddress.text"));
					lblProxyAddress.setName("lblProxyAddress");
					GridBagConstraints gbc_lblProxyAddress = new GridBagConstraints();
					gbc_lblProxyAddress.anchor = GridBagConstraints.EAST;
					gbc_lblProxyAddress.insets = new Insets(0, 0, 0, 5);
					gbc_lblProxyAddress.gridx = 1;
					gbc_lblProxyAddress.gridy = 0;
					pnlManualProxy.add(lblProxyAddress, gbc_lblProxyAddress);
				}
				{
					txtProxyAddress = new JTextField();
					txtProxyAddress.setName("txtProxyAddress");
					// Each proxy text field gets its own TextFieldListener, so every edit in any
					// one of them sends a snapshot of all four current values to
					// SettingsTabBtnState.
					txtProxyAddress.getDocument().addDocumentListener(new TextFieldListener());
					GridBagConstraints gbcTxtfldProxyAddress = new GridBagConstraints();
					gbcTxtfldProxyAddress.fill = GridBagConstraints.HORIZONTAL;
					gbcTxtfldProxyAddress.anchor = GridBagConstraints.NORTH;
					gbcTxtfldProxyAddress.insets = new Insets(0, 0, 0, 5);
					gbcTxtfldProxyAddress.gridx = 2;
					gbcTxtfldProxyAddress.gridy = 0;
					pnlManualProxy.add(txtProxyAddress, gbcTxtfldProxyAddress);
					txtProxyAddress.setColumns(20);
				}
				{
					lblProxyPort = new JLabel(BUNDLE.getString("EBikeSettingsTab.lblProxyPort.text"));
					lblProxyPort.setName("lblProxyPort");
					GridBagConstraints gbcLblProxyPort = new GridBagConstraints();
					gbcLblProxyPort.anchor = GridBagConstraints.EAST;
					gbcLblProxyPort.insets = new Insets(0, 0, 0, 5);
					gbcLblProxyPort.gridx = 3;
					gbcLblProxyPort.gridy = 0;
					pnlManualProxy.add(lblProxyPort, gbcLblProxyPort);
				}
				{
					// The document filter restricts the port text to digits and the range 1 to
					// 65535; the document listener added after it reports each change.
					txtProxyPort = new JTextField();
					txtProxyPort.setName("txtProxyPort");
					((AbstractDocument)txtProxyPort.getDocument()).setDocumentFilter(new PortDocumentFilter());
					txtProxyPort.getDocument().addDocumentListener(new TextFieldListener());
					GridBagConstraints gbcTxtfldProxyPort = new GridBagConstraints();
					gbcTxtfldProxyPort.fill = GridBagConstraints.HORIZONTAL;
					gbcTxtfldProxyPort.anchor = GridBagConstraints.NORTH;
					gbcTxtfldProxyPort.gridx = 4;
					gbcTxtfldProxyPort.gridy = 0;
					pnlManualProxy.add(txtProxyPort, gbcTxtfldProxyPort);
					txtProxyPort.setColumns(5);
				}
				{
					lblProxyUserName = new JLabel(BUNDLE.getString("EBikeSettingsTab.lblProxyUserName.text"));
					lblProxyUserName.setName("lblProxyUserName");
					GridBagConstraints gbcLblProxyUserName = new GridBagConstraints();
					gbcLblProxyUserName.anchor = GridBagConstraints.EAST;
					gbcLblProxyUserName.insets = new Insets(0, 0, 0, 5);
					gbcLblProxyUserName.gridx = 1;
					gbcLblProxyUserName.gridy = 2;
					pnlManualProxy.add(lblProxyUserName, gbcLblProxyUserName);
				}
				{
					txtProxyUserName = new JTextField();
					txtProxyUserName.setName("txtProxyUserName");
					txtProxyUserName.getDocument().addDocumentListener(new TextFieldListener());
					GridBagConstraints gbc_txtfldProxyUserName = new GridBagConstraints();
					gbc_txtfldProxyUserName.fill = GridBagConstraints.HORIZONTAL;
					gbc_txtfldProxyUserName.anchor = GridBagConstraints.NORTH;
					gbc_txtfldProxyUserName.insets = new Insets(0, 0, 0, 5);
					gbc_txtfldProxyUserName.gridx = 2;
					gbc_txtfldProxyUserName.gridy = 2;
					pnlManualProxy.add(txtProxyUserName, gbc_txtfldProxyUserName);
					txtProxyUserName.setColumns(20);
				}
				{
					lblProxyUserPwd = new JLabel(BUNDLE.getString("EBikeSettingsTab.lblProxyUserPwd.text"));
					lblProxyUserPwd.setName("lblProxyUserPwd");
					GridBagConstraints gbc_lblProxyUserPwd = new GridBagConstraints();
					gbc_lblProxyUserPwd.anchor = GridBagConstraints.EAST;
					gbc_lblProxyUserPwd.insets = new Insets(0, 0, 0, 5);
					gbc_lblProxyUserPwd.gridx = 3;
					gbc_lblProxyUserPwd.gridy = 2;
					pnlManualProxy.add(lblProxyUserPwd, gbc_lblProxyUserPwd);
				}
				{
					// initPasswordFilter later replaces this document's filter; the document
					// listener added here stays attached to the same document.
					txtProxyUserPwd = new JPasswordField();
					txtProxyUserPwd.setName("txtProxyUserPwd");
					txtProxyUserPwd.getDocument().addDocumentListener(new TextFieldListener());
					GridBagConstraints gbc_txtfldProxyUserPwd = new GridBagConstraints();
					gbc_txtfldProxyUserPwd.fill = GridBagConstraints.HORIZONTAL;
					gbc_txtfldProxyUserPwd.anchor = GridBagConstraints.NORTH;
					gbc_txtfldProxyUserPwd.gridx = 4;
					gbc_txtfldProxyUserPwd.gridy = 2;
					pnlManualProxy.add(txtProxyUserPwd, gbc_txtfldProxyUserPwd);
					txtProxyUserPwd.setColumns(20);
				}
			}
			{
				btnSave = new JButton(BUNDLE.getString("EBikeSettingsTab.btnSave.text"));
				btnSave.setName("btnSaveProxy");
				btnSave.setEnabled(false);
				btnSave.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
					    LOGGER.info("settings action: save button clicked to save proxy settings");
						try {
							// When saveProxySettings throws, its remaining steps, including the
							// confirmation dialog and the status bar text, are skipped and the
							// error is only logged.
							saveProxySettings();
						} catch (ConfigurationNotFoundException e1) {
							LOGGER.error("Configuration file is missing", e1);
						}
					}
				});
				GridBagConstraints gbcBtnSave = new GridBagConstraints();
				gbcBtnSave.anchor = GridBagConstraints.WEST;
				gbcBtnSave.insets = new Insets(5, 30, 5, 5);
				gbcBtnSave.gridx = 0;
				gbcBtnSave.gridy = 4;
				pnlProxySettings.add(btnSave, gbcBtnSave);
			}
		}
		{
			pnlUnitsettings = new JPanel();
			pnlUnitsettings.setName("pnlSettingsUnit");
			GridBagConstraints gbcPanelUnitSettings = new GridBagConstraints();
			gbcPanelUnitSettings.fill = GridBagConstraints.BOTH;
			gbcPanelUnitSettings.insets = new Insets(0, 0, 5, 0);
			gbcPanelUnitSettings.gridx = 0;
			gbcPanelUnitSettings.gridy = 2;
			pnlSettings.add(pnlUnitsettings, gbcPanelUnitSettings);
			pnlUnitsettings.setBorder(new TitledBorder(null, BUNDLE.getString("EBikeSettingsTab.BorderTitle.UnitSettings"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			// The unit pickers are placed one after another in leading order by WrapLayout rather
			// than in a grid.
			pnlUnitsettings.setLayout(new WrapLayout(FlowLayout.LEADING));
			{
				pnlDistance = new JPanel();
				pnlDistance.setName("pnlDistance");
				pnlUnitsettings.add(pnlDistance);
				{
					lblDistance = new JLabel(BUNDLE.getString("EBikeSettingsTab.lblDistance.text"));
					lblDistance.setName("lblDistance");
					pnlDistance.add(lblDistance);
				}
				{
					cmbDistance = new JComboBox<>();
					cmbDistance.setName("btnDistanceCheck");
					// Index 0 is the metric unit and index 1 the imperial one; the stored setting
					// is this index, e.g. picking miles stores "1" under the key from
					// Unit.DISTANCE.
					cmbDistance.setModel(new DefaultComboBoxModel<>(new String[]{BUNDLE.getString("EBikeSettingsTab.Units.KILOMETER"), BUNDLE
							.getString("EBikeSettingsTab.Units.MILES")}));
					try {
						// The stored index is applied before the item listener exists, so
						// restoring it neither writes back nor publishes a unit event. A missing
						// settings file or a value getInteger cannot parse falls back to index 0.
						cmbDistance.setSelectedIndex(SettingsProxy.getInstance().getGlobalSettings().getInteger("unit_distance"));
					} catch (NumberFormatException | ConfigurationNotFoundException nfe) {
						LOGGER.warn("No unit conversion setting in config. Setting to default.", nfe);
						cmbDistance.setSelectedIndex(0);
					}
					cmbDistance.addItemListener(new ItemListener() {
						@Override
						public void itemStateChanged(ItemEvent e) {
							// A combo box fires DESELECTED for the old item and SELECTED for the
							// new one; acting only on SELECTED makes each change write and publish
							// once.
							if (e.getStateChange() == ItemEvent.SELECTED) {
								int selectedIndex = cmbDistance.getSelectedIndex();
								try {
									// When this write throws, the catch only logs and the
									// UnitChangeEvent below is still published; the speed,
									// temperature and circumference pickers behave the same way.
									SettingsProxy.getInstance().getGlobalSettings().setProperty(Unit.DISTANCE.getUnitName(), String.valueOf(selectedIndex));
								} catch (ConfigurationNotFoundException e1) {
									LOGGER.error("Cannot set distance unit property: Error -> " + e1.getMessage(), e1);
								}
								String selectedDistance = (String) cmbDistance.getSelectedItem();
								LOGGER.info("settings action: the distance unit changed to " + selectedDistance);
								
								// change the unit display in live data table
								publishEvent(new UnitChangeEvent(Unit.DISTANCE));
							}
						}
					});
					pnlDistance.add(cmbDistance);
				}
			}
			{
				panel_Speed = new JPanel();
				panel_Speed.setName("pnlSpeed");
				pnlUnitsettings.add(panel_Speed);
				{
					lblSpeed = new JLabel(BUNDLE.getString("EBikeSettingsTab.lblSpeed.text"));
					lblSpeed.setName("lblSpeed");
					panel_Speed.add(lblSpeed);
				}
				{
					cmbSpeed = new JComboBox<>();
					cmbSpeed.setName("btnSpeedCheck");
					cmbSpeed.setModel(new DefaultComboBoxModel<>(new String[]{BUNDLE.getString("EBikeSettingsTab.Units.KILOMETER_PER_HOUR"), BUNDLE
							.getString("EBikeSettingsTab.Units.MILES_PER_HOUR")}));
					try {
						// Same scheme as distance: index 0 for kilometres per hour, 1 for miles
						// per hour, restored before the listener is attached.
						cmbSpeed.setSelectedIndex(SettingsProxy.getInstance().getGlobalSettings().getInteger("unit_speed"));
					} catch (NumberFormatException | ConfigurationNotFoundException nfe) {
						LOGGER.warn("No unit conversion setting in config. Setting to default.", nfe);
						cmbSpeed.setSelectedIndex(0);
					}
					cmbSpeed.addItemListener(new ItemListener() {
						@Override
						public void itemStateChanged(ItemEvent e) {
							if (e.getStateChange() == ItemEvent.SELECTED) {
                                int selectedIndex = cmbSpeed.getSelectedIndex();
								try {
									SettingsProxy.getInstance().getGlobalSettings().setProperty(Unit.SPEED.getUnitName(), String.valueOf(selectedIndex));
								} catch (ConfigurationNotFoundException e1) {
									LOGGER.error("Cannot set speed unit property: Error -> " + e1.getMessage(), e1);
								}
								String selectedTemperature = (String) cmbSpeed.getSelectedItem();
								LOGGER.info("The speed unit changed to " + selectedTemperature);
								
								// change the unit display in live data table
								publishEvent(new UnitChangeEvent(Unit.SPEED));
							}
						}
					});
					panel_Speed.add(cmbSpeed);
				}
			}
			{
				pnlTemperature = new JPanel();
				pnlTemperature.setName("pnlTemperature");
				pnlUnitsettings.add(pnlTemperature);
				{
					lblTemperature = new JLabel(BUNDLE.getString("EBikeSettingsTab.lblTemperature.text"));
					lblTemperature.setName("lblTemperature");
					pnlTemperature.add(lblTemperature);
				}
				{
					cmbTemperature = new JComboBox<>();
					cmbTemperature.setName("btnTemperatureCheck");
					pnlTemperature.add(cmbTemperature);
					cmbTemperature.setModel(new DefaultComboBoxModel<>(new String[]{BUNDLE.getString("EBikeSettingsTab.Units.CELCIUS"), BUNDLE
							.getString("EBikeSettingsTab.Units.FAHRENHEIT")}));
					try {
						// Index 0 is Celsius and 1 Fahrenheit, restored before the listener is
						// attached.
						cmbTemperature.setSelectedIndex(SettingsProxy.getInstance().getGlobalSettings().getInteger("unit_temperature"));
					} catch (NumberFormatException | ConfigurationNotFoundException nfe) {
						LOGGER.warn("No unit conversion setting in config. Setting to default.", nfe);
						cmbTemperature.setSelectedIndex(0);
					}
					cmbTemperature.addItemListener(new ItemListener() {
						@Override
						public void itemStateChanged(ItemEvent e) {
							if (e.getStateChange() == ItemEvent.SELECTED) {
								int selectedIndex = cmbTemperature.getSelectedIndex();
								try {
									SettingsProxy.getInstance().getGlobalSettings().setProperty(Unit.TEMPERATURE.getUnitName(), String.valueOf(selectedIndex));
								} catch (ConfigurationNotFoundException e1) {
									LOGGER.error("Cannot set temperature unit property: Error -> " + e1.getMessage(), e1);
								}
								String selectedTemperature =(String) cmbTemperature.getSelectedItem(); 
								LOGGER.info("settings action: the temperature unit changed to " + selectedTemperature);
								
								//change the unit display in live data table
								publishEvent(new UnitChangeEvent(Unit.TEMPERATURE));
							}
						}
					});
				}
			}
			{
				pnlHeight = new JPanel();
				pnlHeight.setName("pnlHeight");
				pnlUnitsettings.add(pnlHeight);
				{
					lblHeight = new JLabel(BUNDLE.getString("EBikeSettingsTab.lblHeight.text"));
					lblHeight.setName("lblHeight");
					pnlHeight.add(lblHeight);
				}
				{
					cmbHeight = new JComboBox<>();
					cmbHeight.setName("btnHeightCheck");
					pnlHeight.add(cmbHeight);
					cmbHeight.setModel(new DefaultComboBoxModel<String>(new String[]{BUNDLE.getString("EBikeSettingsTab.Units.METER"), BUNDLE
							.getString("EBikeSettingsTab.Units.FEET")}));
					try {
						// Reads and writes the literal key unit_height; its listener stores the
						// index but, unlike the other unit pickers, publishes no UnitChangeEvent.
						cmbHeight.setSelectedIndex(SettingsProxy.getInstance().getGlobalSettings().getInteger("unit_height"));
					} catch (NumberFormatException | ConfigurationNotFoundException nfe) {
						LOGGER.warn("No unit conversion setting in config. Setting to default.", nfe);
						cmbHeight.setSelectedIndex(0);
					}
					cmbHeight.addItemListener(new ItemListener() {
						@Override
						public void itemStateChanged(ItemEvent e) {
							if (e.getStateChange() == ItemEvent.SELECTED) {
								int selectedIndex = cmbHeight.getSelectedIndex();
								try {
									SettingsProxy.getInstance().getGlobalSettings().setProperty("unit_height", String.valueOf(selectedIndex));
								} catch (ConfigurationNotFoundException e1) {
									LOGGER.error("Cannot set height unit property: Error -> " + e1.getMessage(), e1);
								}
								String selectedHeight =(String) cmbHeight.getSelectedItem(); 
								LOGGER.info("settings action: the height unit changed to " + selectedHeight);
							}
						}
					});
				}
			}
			{
				panel_Circumference = new JPanel();
				panel_Circumference.setName("pnlCircumference");
				pnlUnitsettings.add(panel_Circumference);
				{
					lblCircumference = new JLabel(BUNDLE.getString("EBikeSettingsTab.lblCircumference.text"));
					lblCircumference.setName("lblCircumference");
					panel_Circumference.add(lblCircumference);
				}
				{
					cmbCircumference = new JComboBox<>();
					cmbCircumference.setName("btnCircumferenceCheck");
					panel_Circumference.add(cmbCircumference);
					cmbCircumference.setModel(new DefaultComboBoxModel<String>(new String[]{BUNDLE
							.getString("EBikeSettingsTab.Units.MILLIMETER"), BUNDLE.getString("EBikeSettingsTab.Units.INCH")}));
					try {
						// Index 0 is millimetre and 1 inch, restored before the listener is
						// attached.
						cmbCircumference.setSelectedIndex(SettingsProxy.getInstance().getGlobalSettings().getInteger("unit_circumference"));
					} catch (NumberFormatException | ConfigurationNotFoundException nfe) {
						LOGGER.warn("No unit conversion setting in config. Setting to default.", nfe);
						cmbCircumference.setSelectedIndex(0);
					}
					cmbCircumference.addItemListener(new ItemListener() {
						@Override
						public void itemStateChanged(ItemEvent e) {
							if (e.getStateChange() == ItemEvent.SELECTED) {
                                int selectedIndex = cmbCircumference.getSelectedIndex();
								try {
									SettingsProxy.getInstance().getGlobalSettings().setProperty(Unit.CIRCUMFERENCE.getUnitName(), String.valueOf(selectedIndex));
								} catch (ConfigurationNotFoundException e1) {
									LOGGER.error("Cannot set circumference unit property: Error -> " + e1.getMessage(), e1);
								}

								String selectedCircumference = (String) cmbCircumference.getSelectedItem();
								LOGGER.info("settings action: the circumference unit changed to " + selectedCircumference);

                                //change the unit display in live data table
								publishEvent(new UnitChangeEvent(Unit.CIRCUMFERENCE));
								
								// Passes true when index 0 (millimetre) is selected and false for
								// index 1 (inch), after the settings write and the unit event.
								bikeConfigurationPanelController.setWheelSizeUnit(selectedIndex == 0);
							}
						}
					});
				}
			}
		}
		{
			pnlMapRepository = new JPanel();
			pnlMapRepository.setName("pnlMapRepository");
			GridBagConstraints gbcPanelMapRepository = new GridBagConstraints();
			gbcPanelMapRepository.fill = GridBagConstraints.BOTH;
			gbcPanelMapRepository.gridx = 0;
			gbcPanelMapRepository.gridy = 3;
			pnlSettings.add(pnlMapRepository, gbcPanelMapRepository);
			pnlMapRepository.setBorder(new TitledBorder(null, BUNDLE.getString("EBikeSettingsTab.BorderTitle.MapRepository"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
				
			GridBagLayout gbl_panel_MapRepository = new GridBagLayout();
			// Column 1 takes all extra width, so the path field stretches while the label and
			// button keep their size; the log and report sections reuse this four-column pattern.
			gbl_panel_MapRepository.columnWidths = new int[]{0, 200, 125, 0}; //txtRepositoryPath = 1, btnSelectRepository= 2 
			gbl_panel_MapRepository.rowHeights = new int[]{12, 0};
			gbl_panel_MapRepository.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
			gbl_panel_MapRepository.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			pnlMapRepository.setLayout(gbl_panel_MapRepository);
			{
				lblRepositoryLocation = new JLabel(BUNDLE.getString("EBikeSettingsTab.lblRepositoryLocation.text"));
				lblRepositoryLocation.setName("lblRepositoryLocation");
				GridBagConstraints gbcLblRepositoryLocation = new GridBagConstraints();
				gbcLblRepositoryLocation.insets = new Insets(0, 30, 5, 5);
				gbcLblRepositoryLocation.anchor = GridBagConstraints.EAST;
				gbcLblRepositoryLocation.gridx = 0;
				gbcLblRepositoryLocation.gridy = 0;
				pnlMapRepository.add(lblRepositoryLocation, gbcLblRepositoryLocation);
			}				
			{
				txtRepositoryPath = new JTextField();
				txtRepositoryPath.setName("txtRepositoryLocation");
				// Read-only, so the path changes only through the chooser button.
				txtRepositoryPath.setEditable(false);
				// Makes sure a path is stored, writing the default when the getter fails, before
				// refreshDisplayedMapsRepositoryPath reads it back into this field; in the reverse
				// order a first run would leave the field empty.
				initializeMapsRepositorySetting();
				refreshDisplayedMapsRepositoryPath();
	
				GridBagConstraints gbcTxtRepositoryPath = new GridBagConstraints();
				gbcTxtRepositoryPath.fill = GridBagConstraints.HORIZONTAL;
				gbcTxtRepositoryPath.insets = new Insets(0, 0, 5, 5);
				gbcTxtRepositoryPath.gridx = 1;
				gbcTxtRepositoryPath.gridy = 0;
				pnlMapRepository.add(txtRepositoryPath, gbcTxtRepositoryPath);
				txtRepositoryPath.setColumns(10);
			}
			{
				btnSelectRepository = new JButton(BUNDLE.getString("EBikeSettingsTab.btnSelectRepository.text"));
				btnSelectRepository.setName("btnSelectRepository");				
				// This button is also disabled and re-enabled by onApplicationProcessStateChanged
				// while a map download process is active.
				btnSelectRepository.addActionListener(e -> onConfigureMapRepositoryButtonPressed());

				GridBagConstraints gbc_btnSelectRepository = new GridBagConstraints();
				gbc_btnSelectRepository.anchor = GridBagConstraints.WEST;
				gbc_btnSelectRepository.insets = new Insets(0, 0, 5, 30);
				gbc_btnSelectRepository.gridx = 2;
				gbc_btnSelectRepository.gridy = 0;
				pnlMapRepository.add(btnSelectRepository, gbc_btnSelectRepository);
			}
		}
        // Built after the map section and placed at row 4; setUpdateSettings later shows its panel
        // only for OEM users.
        eBikeConfigurationPanelController = new EBikeConfigurationSettingsPanelController(bikeConfigurationPanelController);
        GridBagConstraints gbcPanelFlashAssistant = new GridBagConstraints();
        gbcPanelFlashAssistant.fill = GridBagConstraints.BOTH;
        gbcPanelFlashAssistant.gridx = 0;
        gbcPanelFlashAssistant.gridy = 4;
        pnlSettings.add(eBikeConfigurationPanelController.getFlashAssistantSettingsPanel(), gbcPanelFlashAssistant);
        
        // Manufacture log section at row 5, built with the same label, read-only path field and
        // chooser button pattern as the map section, and hidden by setUpdateSettings for every
        // level except OEM.
        pnlManufactureLogLocation = new JPanel();
        pnlManufactureLogLocation.setName("pnlManufactureLogLocation");
        GridBagConstraints gbcPanelMapRepository1 = new GridBagConstraints();
        gbcPanelMapRepository1.fill = GridBagConstraints.BOTH;
        gbcPanelMapRepository1.gridx = 0;
        gbcPanelMapRepository1.gridy = 5;
        pnlSettings.add(pnlManufactureLogLocation, gbcPanelMapRepository1);
        pnlManufactureLogLocation.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), BUNDLE.getString("EBikeSettingsTab.BorderTitle.ManufactureLog"), TitledBorder.LEADING,
                TitledBorder.TOP, null, Color.BLACK));
        
        GridBagLayout gblPanelMapRepository = new GridBagLayout();
        gblPanelMapRepository.columnWidths = new int[]{0, 200, 125, 0}; // txtRepositoryPath = 1, btnSelectRepository=
                                                                        // 2
        gblPanelMapRepository.rowHeights = new int[]{12, 0};
        gblPanelMapRepository.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
        gblPanelMapRepository.rowWeights = new double[]{0.0, Double.MIN_VALUE};
        pnlManufactureLogLocation.setLayout(gblPanelMapRepository);
        {
            // Reuses the repository location label text; the remote log and report sections do the
            // same.
            lblManufactureLogLocation =
                    new JLabel(BUNDLE.getString("EBikeSettingsTab.lblRepositoryLocation.text"));
            lblManufactureLogLocation.setName("lblManufactureLogLocation");
            GridBagConstraints gbcLblRepositoryLocation = new GridBagConstraints();
            gbcLblRepositoryLocation.insets = new Insets(0, 30, 5, 5);
            gbcLblRepositoryLocation.anchor = GridBagConstraints.EAST;
            gbcLblRepositoryLocation.gridx = 0;
            gbcLblRepositoryLocation.gridy = 0;
            pnlManufactureLogLocation.add(lblManufactureLogLocation, gbcLblRepositoryLocation);
        }
        {
            txtManufactureLogLocation = new JTextField();
            txtManufactureLogLocation.setName("txtManufactureLogLocation");
            txtManufactureLogLocation.setEditable(false);
            try {
                // Shows the stored folder as it is; a missing configuration only logs and leaves
                // the field empty.
                txtManufactureLogLocation.setText(SettingsProxy.getInstance().getGlobalSettings()
                        .getProperty(MANUFACTURE_LOG_PROPERTY_NAME));
            } catch (ConfigurationNotFoundException ex) {
                LOGGER.error("Error loading manufacture log directory", ex);
            }

            GridBagConstraints gbc_txtRepositoryPath = new GridBagConstraints();
            gbc_txtRepositoryPath.fill = GridBagConstraints.HORIZONTAL;
            gbc_txtRepositoryPath.insets = new Insets(0, 0, 5, 5);
            gbc_txtRepositoryPath.gridx = 1;
            gbc_txtRepositoryPath.gridy = 0;
            pnlManufactureLogLocation.add(txtManufactureLogLocation, gbc_txtRepositoryPath);
            txtManufactureLogLocation.setColumns(10);
        }
        {
            btnManufactureLogLocation =
                    new JButton(BUNDLE.getString("EBikeSettingsTab.btnSelectRepository.text"));
            btnManufactureLogLocation.setName("btnManufactureLogLocation");
            // Clicks run onSaveNewManufactureLocation through perform; that method opens the
            // chooser and then copies the log file.
            btnManufactureLogLocation.addActionListener(perform(this::onSaveNewManufactureLocation));

            GridBagConstraints gbc_btnSelectRepository = new GridBagConstraints();
            gbc_btnSelectRepository.anchor = GridBagConstraints.WEST;
            gbc_btnSelectRepository.insets = new Insets(0, 0, 5, 30);
            gbc_btnSelectRepository.gridx = 2;
            gbc_btnSelectRepository.gridy = 0;
            pnlManufactureLogLocation.add(btnManufactureLogLocation, gbc_btnSelectRepository);
        }

        // Added at row 10, which places it below rows 8 and 9, even though init adds those later.
        createRemoteLogLocationPanel();
    }

    /**
     * Runs after createGui because every step uses its components. selectProxySettings sets the
     * radio button and field enablement before the password filter is installed. fillProxySettings
     * comes last, so stored values pass through the port and password filters and fire the
     * TextFieldListeners while the radio state already matches the stored mode.
     */
    private void init() {
        buildSettingUserData();
        selectProxySettings();
        initPasswordFilter();
        fillProxySettings();
        buildBctDefaultPath();
    }

    /**
     * Delivers the unit change straight to the diagnostic tab by walking from the application to
     * its panel and tab controller; no other receiver gets it from here. It is called from the
     * combo listeners, so the application panel must exist by the time the user changes a unit.
     */
    private void publishEvent(UnitChangeEvent event) {
        eBikeApplication.getApplicationPanel().getMainTabbedController().getDiagnosticTab().onUnitChangeEvent(event);
    }

    /**
     * Shows an error message regarding a url not establishing a connection
     */
    private void showNoConnectionToUrlErrorMessage(final String newUrl) {
        // Combines the bundle message with the rejected URL through PathLimitFormatter and parents
        // the dialog to the server panel.
        TestableJOptionPane.showMessageDialog(pnlServerSettings, PathLimitFormatter
                .formatPathMessages(BUNDLE.getString("EslosURL.noConnection.message"), newUrl),
                BUNDLE.getString("EslosURL.noConnection.title"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows an error message regarding authentication problem on an update server.
     */
    private void showUpdateServerAuthenticationErrorMessage() {
        // Uses the dialog overload without a parent component, unlike the no-connection message.
        TestableJOptionPane.showMessageDialog(BUNDLE.getString("UpdateServer.authetification.failed"),
                BUNDLE.getString("Bosch.diagnostic.tool"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Same layout as the manufacture log section; placed at row 10, the last row, and shown or
     * hidden together with it by setUpdateSettings.
     */
    private void createRemoteLogLocationPanel() {
        pnlRemoteLogLocation = new JPanel();
        pnlRemoteLogLocation.setName("pnlRemoteLogLocation");
        GridBagConstraints gbcPanelRemoteLogLocation = new GridBagConstraints();
        gbcPanelRemoteLogLocation.fill = GridBagConstraints.BOTH;
        gbcPanelRemoteLogLocation.gridx = 0;
        gbcPanelRemoteLogLocation.gridy = 10;
        pnlSettings.add(pnlRemoteLogLocation, gbcPanelRemoteLogLocation);
        pnlRemoteLogLocation.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), BUNDLE.getString("EBikeSettingsTab.BorderTitle.RemoteSessionLog"), TitledBorder.LEADING,
                TitledBorder.TOP, null, Color.BLACK));
        
        GridBagLayout gblPanelRemoteLogLocation = new GridBagLayout();
        gblPanelRemoteLogLocation.columnWidths = new int[]{0, 200, 125, 0}; // txtRepositoryPath = 1, btnSelectRepository=
                                                                            // 2
        gblPanelRemoteLogLocation.rowHeights = new int[]{12, 0};
        gblPanelRemoteLogLocation.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
        gblPanelRemoteLogLocation.rowWeights = new double[]{0.0, Double.MIN_VALUE};
        pnlRemoteLogLocation.setLayout(gblPanelRemoteLogLocation);

        lblRemoteLogLocation =
                new JLabel(BUNDLE.getString("EBikeSettingsTab.lblRepositoryLocation.text"));
        lblRemoteLogLocation.setName("lblRemoteLogLocation");
        GridBagConstraints gbcLblRemoteLogLocation = new GridBagConstraints();
        gbcLblRemoteLogLocation.insets = new Insets(0, 30, 5, 5);
        gbcLblRemoteLogLocation.anchor = GridBagConstraints.EAST;
        gbcLblRemoteLogLocation.gridx = 0;
        gbcLblRemoteLogLocation.gridy = 0;
        pnlRemoteLogLocation.add(lblRemoteLogLocation, gbcLblRemoteLogLocation);
        {
            txtRemoteLogLocation = new JTextField();
            txtRemoteLogLocation.setName("txtRemoteLogLocation");
            txtRemoteLogLocation.setEditable(false);
            try {
                // Shows the remote_log_directory setting; a missing configuration only logs and
                // leaves the field empty.
                txtRemoteLogLocation.setText(SettingsProxy.getInstance().getGlobalSettings()
                        .getProperty(REMOTESESSION_LOG_PROPERTY_NAME));
            } catch (ConfigurationNotFoundException ex) {
                LOGGER.error("Error loading remote session log directory", ex);
            }

            GridBagConstraints gbcTxtRemoteLogPath = new GridBagConstraints();
            gbcTxtRemoteLogPath.fill = GridBagConstraints.HORIZONTAL;
            gbcTxtRemoteLogPath.insets = new Insets(0, 0, 5, 5);
            gbcTxtRemoteLogPath.gridx = 1;
            gbcTxtRemoteLogPath.gridy = 0;
            pnlRemoteLogLocation.add(txtRemoteLogLocation, gbcTxtRemoteLogPath);
            txtRemoteLogLocation.setColumns(10);
        }
        {
            btnRemoteLogLocation =
                    new JButton(BUNDLE.getString("EBikeSettingsTab.btnSelectRepository.text"));
            btnRemoteLogLocation.setName("btnRemoteLogLocation");
            // Clicks run saveRemoteLoggingLocation, which moves the existing log file instead of
            // copying it.
            btnRemoteLogLocation.addActionListener(perform(this::saveRemoteLoggingLocation));

            GridBagConstraints gbcBtnSelectRepository = new GridBagConstraints();
            gbcBtnSelectRepository.anchor = GridBagConstraints.WEST;
            gbcBtnSelectRepository.insets = new Insets(0, 0, 5, 30);
            gbcBtnSelectRepository.gridx = 2;
            gbcBtnSelectRepository.gridy = 0;
            pnlRemoteLogLocation.add(btnRemoteLogLocation, gbcBtnSelectRepository);
        }
    }

    /**
     * Mirrors the mode stored in ProxyManager onto the radio buttons and field enablement;
     * setSelected fires no action event, so no mode change is reported during startup. CUSTOM
     * enables the four manual fields, while DISABLE and SYSTEM disable them.
     */
    private void selectProxySettings() {
        switch (ProxyManager.getInstance().getMode()) {
        case CUSTOM:
            rdbtnManualProxySettings.setSelected(true);
            txtProxyAddress.setEnabled(true);
            txtProxyPort.setEnabled(true);
            txtProxyUserName.setEnabled(true);
            txtProxyUserPwd.setEnabled(true);
            break;
        case DISABLE:
            rdbtnNoProxy.setSelected(true);
            txtProxyAddress.setEnabled(false);
            txtProxyPort.setEnabled(false);
            txtProxyUserName.setEnabled(false);
            txtProxyUserPwd.setEnabled(false);
            break;
        case SYSTEM:
            rdbtnSystemProxySettings.setSelected(true);
            txtProxyAddress.setEnabled(false);
            txtProxyPort.setEnabled(false);
            txtProxyUserName.setEnabled(false);
            txtProxyUserPwd.setEnabled(false);
            break;
        }
    }

    /**
     * Replaces the password field's document filter with one built from the allowed-character
     * pattern. The listener registered on it beeps and shows an error dialog whenever the filter
     * invokes it, but only while manual proxy mode is selected; in the other modes it returns
     * silently.
     */
    private void initPasswordFilter() {
        PasswordDocumentFilter passwordFilter = new PasswordDocumentFilter(VALID_PROXY_PASSWORD_CHARACTERS);
        passwordFilter.setListener(() -> {
            if (!rdbtnManualProxySettings.isSelected()) {
                return;
            }
            Toolkit.getDefaultToolkit().beep();
            TestableJOptionPane.showMessageDialog(BUNDLE.getString("EBikeSettingsTab.passwordChanged.optionPane.message"),
                    BUNDLE.getString("EBikeSettingsTab.passwordChanged.optionPane.title"), JOptionPane.ERROR_MESSAGE);
        });
        ((AbstractDocument) txtProxyUserPwd.getDocument()).setDocumentFilter(passwordFilter);
    }

    /**
     * Copies each stored proxy value that is not null into its field; a null value leaves the
     * field as built, e.g. no stored port keeps the port field empty. Each setText passes through
     * that field's filter and fires its TextFieldListener.
     */
    private void fillProxySettings() {
        LOGGER.info("Read proxy config and set GUI elements");
        if (ProxyManager.getInstance().getHost() != null) {
            String host = ProxyManager.getInstance().getHost();
            txtProxyAddress.setText(host);
        }
        if (ProxyManager.getInstance().getPort() != null) {
            // The port becomes text by string concatenation and still has to pass
            // PortDocumentFilter, e.g. a stored 70000 parses above 65535 and is reverted to the
            // empty text the field had before.
            txtProxyPort.setText(ProxyManager.getInstance().getPort() + "");
        }
        if (ProxyManager.getInstance().getUsername() != null) {
            txtProxyUserName.setText(ProxyManager.getInstance().getUsername());
        }
        if (ProxyManager.getInstance().getPassword() != null) {
            txtProxyUserPwd.setText(ProxyManager.getInstance().getPassword());
        }
    }

    /**
     * The user data section shares this tab's SettingsTabBtnState and sits at row 8; it is built
     * in init, after createGui, and its row number alone places it above the report and remote log
     * sections.
     */
    private void buildSettingUserData() {
        SettingUserData pnlCustomData = new SettingUserData(settingsTabBtnState);
        pnlCustomData.setName("pnlUserDataSettings");
        GridBagConstraints gbc_panel_CustomData = new GridBagConstraints();
        gbc_panel_CustomData.anchor = GridBagConstraints.NORTH;
        gbc_panel_CustomData.fill = GridBagConstraints.HORIZONTAL;
        gbc_panel_CustomData.gridx = 0;
        gbc_panel_CustomData.gridy = 8;
        pnlSettings.add(pnlCustomData, gbc_panel_CustomData);
    }

    /**
     * Persists the URL first; if that write throws, eslosUrl and both fields keep their old
     * values. Updating eslosUrl makes a later Apply with the same text skip the server probe.
     */
    public void updateWorkingServerUrl(final String updateUrl) throws ConfigurationNotFoundException {
        SettingsProxy.getInstance().getGlobalSettings().setProperty("eslos_url", updateUrl);
        LOGGER.info("ESLos-URL updated in global settings to {}.", updateUrl);
        
        //Clean new URL from the current Eslos link and txt field.
        eslosUrl = updateUrl;
        txtFieldCurrentUrl.setText(updateUrl);
        txtUpdateUrl.setText(PRE_URL_HTTPS);
        LOGGER.info("ESLos-URL updated in the current URL field to {}.", updateUrl);
    }

    /**
     * Only OEM shows the flash assistant, manufacture log and remote log sections; every other
     * level passed here, including UNKNOWN on a direct call, hides all three.
     */
    public void setUpdateSettings(final UserLevel userLevel) {
        if (userLevel == UserLevel.OEM) {
            eBikeConfigurationPanelController.getFlashAssistantSettingsPanel().setVisible(true);
            pnlManufactureLogLocation.setVisible(true);
            pnlRemoteLogLocation.setVisible(true);
        } else {
            eBikeConfigurationPanelController.getFlashAssistantSettingsPanel().setVisible(false);
            pnlManufactureLogLocation.setVisible(false);
            pnlRemoteLogLocation.setVisible(false);
        }
    }
    
    /**
     * Writes mode, host, user name, password and port to ProxyManager in that order, trimming each
     * text value; the manual values are saved even when another mode is selected. An empty port
     * field stores null; otherwise the digit-only text is parsed, e.g. "8080" becomes 8080. After
     * the confirmation dialog, fireProxySettingsChanged reports the values just saved to
     * SettingsTabBtnState.
     */
    private void saveProxySettings() throws ConfigurationNotFoundException {
        LOGGER.info("Save the proxy settings into config properties.");
        
        // set proxy mode
        ProxyManager.getInstance().setMode(getSelectedProxyMode());
        
        // set proxy address
        ProxyManager.getInstance().setHost(txtProxyAddress.getText().trim());
        
        // set proxy username
        ProxyManager.getInstance().setUsername(txtProxyUserName.getText().trim());
        
        // set proxy password
        ProxyManager.getInstance().setPassword(String.valueOf(txtProxyUserPwd.getPassword()).trim());
        
        // set proxy port
        if (!txtProxyPort.getText().trim().isEmpty()) {
            // PortDocumentFilter admits only digits and at most five of them, so this parse cannot
            // meet letters or exceed the int range.
            ProxyManager.getInstance().setPort(Integer.valueOf(txtProxyPort.getText().trim()));
        } else {
            ProxyManager.getInstance().setPort(null);
        }
        
        // confirm to user that the settings have been saved
        TestableJOptionPane.showMessageDialog(BUNDLE.getString("EBikeSettingsTab.proxyChanged.optionPane.message"),
                BUNDLE.getString("EBikeSettingsTab.proxyChanged.optionPane.title"), JOptionPane.INFORMATION_MESSAGE);

        // disable save button
        fireProxySettingsChanged();
        
     // show save information in the status bar
        eBikeApplication.showStatusInfo(BUNDLE.getString("EBikeStatus.PROXY_SAVED"));

    }

    /**
     * Checks no proxy first, then system proxy; anything else, including the manual button, maps
     * to CUSTOM.
     */
    private ProxyManager.ProxyMode getSelectedProxyMode() {
        if (rdbtnNoProxy.isSelected()) {
            return ProxyManager.ProxyMode.DISABLE;
        }
        if (rdbtnSystemProxySettings.isSelected()) {
            return ProxyManager.ProxyMode.SYSTEM;
        }
        return ProxyManager.ProxyMode.CUSTOM;
    }
    
    /**
     * Sends a snapshot of the four trimmed field values, with the password converted from its char
     * array, to SettingsTabBtnState.
     */
    private void fireProxySettingsChanged() {
        settingsTabBtnState.onProxySettingsChanged(
                new ProxySettingsChangeEvent(
                        this, 
                        txtProxyAddress.getText().trim(), 
                        txtProxyPort.getText().trim(),
                        txtProxyUserName.getText().trim(), 
                        String.valueOf(txtProxyUserPwd.getPassword()).trim()));
    }

    /**
     * Called from each radio button handler; it reports only the newly selected mode and no field
     * values.
     */
    private void fireProxyModeChanged() {
        settingsTabBtnState.onProxyModeChanged(getSelectedProxyMode());
    }

    /**
     * Callback for SettingsTabBtnState, which gets this tab in the constructor; besides the
     * initial setEnabled(false), this is the only place the save button's state changes.
     */
    public void setBtnSaveEnabledState(boolean enabled) {
        btnSave.setEnabled(enabled);
    }
    
    /**
     * Public refresh hook that re-reads last_opened_folder into the report field, deferred to the
     * event queue by setTextBctReportLocation.
     */
    public void onBctPathLocationChanged() {
        setTextBctReportLocation();
    }

    /**
     * Builds the report location section at row 9; its field and its chooser both use the
     * last_opened_folder setting as the report folder.
     */
    private void buildBctDefaultPath() {
        pnlBctReportLocation = new JPanel();
        pnlBctReportLocation.setName("pnlbctReportLocation");
        GridBagConstraints gbcPanelBctRepo = new GridBagConstraints();
        gbcPanelBctRepo.fill = GridBagConstraints.BOTH;
        gbcPanelBctRepo.gridx = 0;
        gbcPanelBctRepo.gridy = 9;
        pnlSettings.add(pnlBctReportLocation, gbcPanelBctRepo);
        pnlBctReportLocation.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), BUNDLE.getString("EBikeSettingsTab.BorderTitle.BctDefaultPath"), TitledBorder.LEADING, TitledBorder.TOP,
                null, Color.BLACK));
        
        GridBagLayout gblPanelBctLoc = new GridBagLayout();
        gblPanelBctLoc.columnWidths = new int[]{0, 200, 125, 0}; // txtRepositoryPath = 1, btnSelectRepository= 2
        gblPanelBctLoc.rowHeights = new int[]{12, 0};
        gblPanelBctLoc.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
        gblPanelBctLoc.rowWeights = new double[]{0.0, Double.MIN_VALUE};
        pnlBctReportLocation.setLayout(gblPanelBctLoc);

        lblBctLocation =
                new JLabel(BUNDLE.getString("EBikeSettingsTab.lblRepositoryLocation.text"));
        lblBctLocation.setName("lblBctLocation");
        GridBagConstraints gbcLblBctLocation = new GridBagConstraints();
        gbcLblBctLocation.insets = new Insets(0, 30, 5, 5);
        gbcLblBctLocation.anchor = GridBagConstraints.EAST;
        gbcLblBctLocation.gridx = 0;
        gbcLblBctLocation.gridy = 0;
        pnlBctReportLocation.add(lblBctLocation, gbcLblBctLocation);
        {
            txtBctLocation = new JTextField();
            txtBctLocation.setName("txtBctLocation");
            txtBctLocation.setEditable(false);
            // txtBctLocation is assigned just above, so the deferred lambda finds the field; the
            // text appears only after the current event-queue task finishes.
            setTextBctReportLocation();

            GridBagConstraints gbc_txtRepositoryPath = new GridBagConstraints();
            gbc_txtRepositoryPath.fill = GridBagConstraints.HORIZONTAL;
            gbc_txtRepositoryPath.insets = new Insets(0, 0, 5, 5);
            gbc_txtRepositoryPath.gridx = 1;
            gbc_txtRepositoryPath.gridy = 0;
            pnlBctReportLocation.add(txtBctLocation, gbc_txtRepositoryPath);
            txtBctLocation.setColumns(10);
        }
        {
            btnBctReportLocation =
                    new JButton(BUNDLE.getString("EBikeSettingsTab.btnSelectRepository.text"));
            btnBctReportLocation.setName("btnBctLocation");
            // Starts in the last opened folder, creates the chosen folder and any missing parents,
            // stores it as the new last_opened_folder and refreshes the field. Cancelling changes
            // nothing, and a missing configuration only logs.
            btnBctReportLocation.addActionListener(e -> {
                try {
                    JFileChooser fc = new JFileChooser(SettingsProxy.getInstance()
                            .getGlobalSettings().getProperty("last_opened_folder"));
                    fc.setMultiSelectionEnabled(false);
                    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    int returnValue = fc.showOpenDialog(TestableJOptionPane.getDefaultParentFrame());
                    if (returnValue == JFileChooser.APPROVE_OPTION) {
                        new File(fc.getSelectedFile().getAbsolutePath()).mkdirs();
                        SettingsProxy.getInstance().getGlobalSettings().setProperty(
                                "last_opened_folder", fc.getSelectedFile().getAbsolutePath());
                        setTextBctReportLocation();
                    }
                } catch (ConfigurationNotFoundException e2) {
                    LOGGER.error("Configuration file is missing", e2);
                }
            });

            GridBagConstraints gbc_btnSelectRepository = new GridBagConstraints();
            gbc_btnSelectRepository.anchor = GridBagConstraints.WEST;
            gbc_btnSelectRepository.insets = new Insets(0, 0, 5, 30);
            gbc_btnSelectRepository.gridx = 2;
            gbc_btnSelectRepository.gridy = 0;
            pnlBctReportLocation.add(btnBctReportLocation, gbc_btnSelectRepository);
        }
    }

    /**
     * Always defers through invokeLater, so the field is written on the event dispatch thread and
     * the setting is read at that later moment, not at the time of the call.
     */
    private void setTextBctReportLocation() {
        SwingUtilities.invokeLater(() -> {
            try {
                txtBctLocation.setText(SettingsProxy.getInstance().getGlobalSettings()
                        .getProperty("last_opened_folder"));
            } catch (ConfigurationNotFoundException ex) {
                LOGGER.error("Error reading 'last_opened_folder' from settings", ex);
            }
        });
    }

    /**
     * Updates map repository location setting button according to process of map download.
     * Button state is updated asynchronous in AWT thread to avoid concurrent modification of state
     * in order to ensure state consistency if multiple process state changes are received.
     */
    @Override
    public void onApplicationProcessStateChanged(ApplicationProcessStateChangedEvent event) {
        LOGGER.debug("ApplicationProcessStateChangedEvent received: '{}'", event);
        // Computed on the caller's thread when the event arrives, so the queued task applies the
        // download state as of this event rather than as of when it runs.
        boolean isMapDownloadRunning = event.getApplicationProcessManager()
                .isProcessActive(ApplicationProcess.DOWNLOAD_MAP);
        // Every event posts a task to the event queue. isEnabled is read there, and the button
        // changes only when its state disagrees with whether a map download is active.
        EventQueue.invokeLater(() -> {
            LOGGER.trace("Process ApplicationProcessStateChangedEvent from AWT");
            // For example, with a download active and the button enabled, true equals true and the
            // button is disabled; after the download ends, false equals false and it is enabled
            // again.
            if (btnSelectRepository.isEnabled() == isMapDownloadRunning) {
                updateMapsRepositoryLocationConfigurationButtonEnableStateTo(!isMapDownloadRunning);
            }
        });
    }

    /**
     * The only place where the map folder button's enabled state is changed.
     */
    private void updateMapsRepositoryLocationConfigurationButtonEnableStateTo(boolean newEnableState) {
        LOGGER.debug("Maps repository location configuration button enabled state turned to '{}'", newEnableState);
        btnSelectRepository.setEnabled(newEnableState);

    }
    
    /**
     * Inner class so it can reach fireProxySettingsChanged; attached to all four proxy fields.
     * Inserts, removals and attribute changes all lead to the same report, so a setText replacing
     * "a" with "x" fires removeUpdate and then insertUpdate, sending two snapshots.
     */
    class TextFieldListener implements DocumentListener {
        
        /**
         * The event itself is not inspected; the snapshot is rebuilt from all four fields.
         */
        private void textChange(DocumentEvent e) {
            fireProxySettingsChanged();
        }
        
        @Override
        public void changedUpdate(DocumentEvent e) {
            textChange(e);
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            textChange(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            textChange(e);
        }
    }
    
    /**
     * Holds the port field to at most five digits and, when it is not empty, to the range 1 to
     * 65535.
     */
    class PortDocumentFilter extends DocumentFilter {
        @Override
        public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) 
                throws BadLocationException {
            // Captured before the edit so an out-of-range result can be rolled back to it.
            String oldValue = fb.getDocument().getText(0, fb.getDocument().getLength());
            // The length test computes the length after the edit: current length minus the
            // replaced span plus the new text must stay below 6, e.g. "8080" plus one typed digit
            // gives 4 - 0 + 1 = 5 and passes, while a sixth digit fails. An empty replacement
            // matches [0-9]*, so deletions always pass the pattern.
            if (text.matches("[0-9]*") && fb.getDocument().getLength() - length + text.length() < 6) {
                fb.replace(offset, length, text, attrs);
                String newText = fb.getDocument().getText(0, fb.getDocument().getLength());
                // an empty field is allowed and has no value to check
                if (!newText.isEmpty()) {
                    // At most five digits, so parseInt stays well inside the int range.
                    int newValue = Integer.parseInt(newText);
                    // For example, "6553" plus "6" yields 65536 and reverts to "6553"; typing "0"
                    // into an empty field yields 0 and reverts to empty.
                    if (newValue > 65535 || newValue < 1) {
                        txtProxyPort.setText(oldValue);
                    }
                }
            } else {
                // Non-digit text or a sixth character is rejected with a beep, and the document
                // stays unchanged.
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }

    /**
     * UNKNOWN levels are ignored entirely, leaving visibility as it was. Other levels are applied
     * on the event queue: the map repository section is shown only for IBD and the OEM sections
     * only for OEM, so no level sees both groups.
     */
    @Override
    public void onRightsChanged(RightsChangedEvent event) {
        LOGGER.debug("Received rights changed event '{}'", event);
        if (event.getUserLevel() != UserLevel.UNKNOWN) {
            EventQueue.invokeLater(() -> {
                LOGGER.debug("Process rights change event now from EDT");
                final boolean visible = event.getUserLevel() == UserLevel.IBD;
                pnlMapRepository.setVisible(visible);

                setUpdateSettings(event.getUserLevel());
            });
        }
    }

    /**
     * This method allow user to select an other folder for manufacture.log
     * file.
     * 
     * @param e
     *            Action event
     */
    private void onSaveNewManufactureLocation(ActionEvent e) {
        // Get the current path
        GlobalSettingsProxy globalSettings = null;
        // globalSettings stays null when the settings cannot be loaded, and the null check below
        // then skips the chooser entirely.
        try {
            globalSettings = SettingsProxy.getInstance().getGlobalSettings();

        } catch (ConfigurationNotFoundException e2) {
            LOGGER.error("Configuration file is missing", e2);
        }

        if (globalSettings != null) {
            final String orgPath = globalSettings.getProperty(MANUFACTURE_LOG_PROPERTY_NAME);
            LOGGER.info("Open filechooser for manufacture log at current path {}", orgPath);
            // Opens at the stored folder; cancelling or closing the chooser returns without any
            // change.
            JFileChooser fc = new JFileChooser(orgPath);
            fc.setMultiSelectionEnabled(false);
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            int returnValue = fc.showOpenDialog(TestableJOptionPane.getDefaultParentFrame());
            if (returnValue == JFileChooser.APPROVE_OPTION) {
                final String newPath = fc.getSelectedFile().getAbsolutePath();
                onManufactureLogLocationChanged(orgPath, newPath, globalSettings);
            }
        }
    }

    /**
     * Does nothing when the new path equals the old one ignoring case, e.g. /logs and /Logs.
     * Otherwise it creates the folder, stores it, shows the value read back from the settings and
     * then copies manufacture.log, leaving the original file in the old folder.
     */
    private void onManufactureLogLocationChanged(String orgPath, String newPath, GlobalSettingsProxy globalSettings) {
        if (!StringUtils.equalsIgnoreCase(orgPath, newPath)) {
            new File(newPath).mkdirs();
            globalSettings.setProperty(MANUFACTURE_LOG_PROPERTY_NAME, newPath);
            txtManufactureLogLocation.setText(globalSettings.getProperty(MANUFACTURE_LOG_PROPERTY_NAME));
            copyOriginalManufactureLogToNewLoaction(orgPath, newPath);
        }
    }

    /**
     * Same flow as the manufacture log change, but the whole body sits in one try, so a missing
     * configuration aborts before the chooser opens. After storing the new folder it moves
     * remote-diagnostic.log out of the old folder, replacing any file with that name in the new
     * one.
     */
    private void saveRemoteLoggingLocation(final ActionEvent e){

        try {
            final GlobalSettingsProxy globalSettings = SettingsProxy.getInstance().getGlobalSettings();
            if (globalSettings != null) {
                final String orgPath = globalSettings.getProperty(REMOTESESSION_LOG_PROPERTY_NAME);
                LOGGER.info("Open filechooser for remote session log at current path {}", orgPath);
                final JFileChooser fc = new JFileChooser(orgPath);
                fc.setMultiSelectionEnabled(false);
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                int returnValue = fc.showOpenDialog(TestableJOptionPane.getDefaultParentFrame());
                if (returnValue == JFileChooser.APPROVE_OPTION) {
                    final String newPath = fc.getSelectedFile().getAbsolutePath();
                    if (!StringUtils.equalsIgnoreCase(orgPath, newPath)) {
                        new File(newPath).mkdirs();
                        globalSettings.setProperty(REMOTESESSION_LOG_PROPERTY_NAME, newPath);
                        txtRemoteLogLocation.setText(globalSettings.getProperty(REMOTESESSION_LOG_PROPERTY_NAME));
                        final File orgFile = new File(orgPath + File.separator + REMOTESESSION_LOG_FILENAME);
                        moveFile(orgFile, orgPath, newPath);
                    }
                }
            }
        }catch(ConfigurationNotFoundException ex){
            LOGGER.error("Failed to change remote session log directory. Configuration file is missing",ex);
        }
    }

    /**
     * Does nothing when the old log does not exist or is a directory, e.g. when no log was ever
     * written there. A failed move is only logged, and the setting keeps pointing at the new
     * folder.
     */
    private void moveFile(File orgFile, String orgPath, String newPath) {
        if (orgFile.exists() && !orgFile.isDirectory()) {
            try {
                final String orgFilePath = orgPath + File.separator + REMOTESESSION_LOG_FILENAME;
                final String newFilePath = newPath + File.separator + REMOTESESSION_LOG_FILENAME;
                Files.move(Paths.get(orgFilePath), Paths.get(newFilePath), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                LOGGER.error("Error while copying remote session log to new location", ex);
            }
        }
    }

    /**
     * Opens the old manufacture.log first; if it is missing, the FileNotFoundException is logged
     * and the new file is never created, because try-with-resources opens its resources in order.
     * An existing manufacture.log in the new folder is overwritten from the start.
     */
    private void copyOriginalManufactureLogToNewLoaction(String orgPath, String newPath) {
        try (InputStream in = new FileInputStream(orgPath + File.separator + "manufacture" + ".log");
                OutputStream out = new FileOutputStream(newPath + File.separator + "manufacture" + ".log")){
            IOUtils.copy(in, out);
        } catch (IOException ex) {
            LOGGER.error("Error while copying manufacture log to new location", ex);
        }
    }

    /**
     * Entry point for the map folder button; every ConfigurationNotFoundException from the steps
     * below, including the one abortTaskIfDirectoryDoesNotExist throws for a missing folder, ends
     * here as a logged error.
     */
    private void onConfigureMapRepositoryButtonPressed() {
        LOGGER.info("settings action: btnSelectRepository clicked to open file chooser dialog");
        try {
            onConfigureMapRepositoryButtonPressedTry();
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Failed to write 'local_map_directory' property!", ex);
        }
    }

    /**
     * Cancelling the chooser does nothing; a chosen folder has to exist before the setting
     * changes.
     */
    private void onConfigureMapRepositoryButtonPressedTry() throws ConfigurationNotFoundException {
        JFileChooser fc = createFileChooserForConfigurationOfMapsRepositoryPath();

        int returnValue = fc.showOpenDialog(TestableJOptionPane.getDefaultParentFrame());
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            final String newPath = fc.getSelectedFile().getAbsolutePath();
            // Throws for a missing folder, which skips onMapsRepositorySettingChanged so the old
            // path stays stored.
            abortTaskIfDirectoryDoesNotExist(newPath);
            onMapsRepositorySettingChanged(newPath);
        }
    }

    /**
     * Shows a warning naming the path and then throws, using the configuration exception to stop
     * the caller's flow; no folder is created here.
     */
    private void abortTaskIfDirectoryDoesNotExist(String path) throws ConfigurationNotFoundException {
        File directory = new File(path);
        if (!directory.exists()) {
            TestableJOptionPane.showMessageDialog(
                    PathLimitFormatter.formatPathMessages(BUNDLE.getString("EBikeSettingsTab.configurationOfMapsRepository.fail.text"), path),
                    BUNDLE.getString("Bosch.diagnostic.tool"),
                    JOptionPane.WARNING_MESSAGE);
            throw new ConfigurationNotFoundException("Directory at '" + path + "' does not exist");
        }
    }

    /**
     * Stores the path, shows it as read back from the handler, then notifies the map tab
     * controller; a throw from the setter skips the last two steps.
     */
    private void onMapsRepositorySettingChanged(String newRepositoryPath) throws ConfigurationNotFoundException {
        settingHandler.setLocalMapsRepositoryPath(newRepositoryPath);
        refreshDisplayedMapsRepositoryPath();
        eBikeApplication.getApplicationPanel().getMainTabbedController().getMapTab().getMapTabController()
                .onLocalMapDirectoryConfigurationChanged();
    }

    /**
     * Falls back to the chooser's default start folder when the stored path cannot be read, so the
     * button still opens a chooser without a setting.
     */
    private JFileChooser createFileChooserForConfigurationOfMapsRepositoryPath() {
        JFileChooser fc;
        try {
            fc = new JFileChooser(settingHandler.getLocalMapsRepositoryPath());
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.warn("Open file chooser without preselection of current maps repository setting", ex);
            fc = new JFileChooser();
        }
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fc;
    }

    /**
     * Public so other code can re-sync the field; on failure the field keeps its previous text.
     */
    public void refreshDisplayedMapsRepositoryPath() {
        try {
            LOGGER.debug("Refresh displayed maps repository path");
            txtRepositoryPath.setText(settingHandler.getLocalMapsRepositoryPath());
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.warn("Displayed maps repository path could not be updated!", ex);
        }
    }

    /**
     * The getter's return value is discarded; only its exception matters, since that triggers
     * writing the default path.
     */
    private void initializeMapsRepositorySetting() {
        try {
            settingHandler.getLocalMapsRepositoryPath();
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.info("Local maps repository path is empty!", ex);
            setLocalMapsRepositoryPathToDefault();
        }
    }

    /**
     * A failed write only logs, and refreshDisplayedMapsRepositoryPath then leaves the path field
     * empty.
     */
    private void setLocalMapsRepositoryPathToDefault() {
        try {
            settingHandler.setLocalMapsRepositoryPath(DEFAULT_MAPS_REPOSITORY_PATH);
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.warn("Failed to initialize local maps repository path property!", ex);
        }
    }
}
