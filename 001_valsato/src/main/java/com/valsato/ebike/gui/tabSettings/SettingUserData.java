/*
 * Lets the user edit company and customer contact data and a logo image, keeping them in the
 * global settings and in PNG files in the data folder. Each text edit, and each value change
 * reported by the e-mail field, calls fireSettingsChangedEvent, which compares the current values
 * with the stored properties and sends one changed or unchanged flag through the reused event to
 * the shared SettingsTabBtnState; buttonStateChanged then enables Save from that state. Selecting
 * a logo scales it into a temporary PNG and records its source path as "last_loaded_logo". Save
 * stores the trimmed texts and copies the temporary PNG over the customer logo. Clearing deletes
 * both logo files.
 */
package com.valsato.ebike.gui.tabSettings;

import com.valsato.beds.gui.customcomponents.api.TextField;
import com.valsato.beds.gui.customcomponents.impl.CustomComponentsFactory;
import com.valsato.beds.gui.panels.settings.SettingsTabBtnState;
import com.valsato.beds.gui.panels.settings.event.UserSettingsBtnStateChangeEvent;
import com.valsato.beds.gui.utilities.BtnStateListener;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.sanselan.ImageReadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingUserData extends JPanel implements BtnStateListener<SettingsTabBtnState>
{
    /**
     * Each key below names the global-settings property that holds one field; Save writes it and
     * fireSettingsChangedEvent reads it back for comparison.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SettingUserData.class);
    public static final String USERDATE_COMPANYNAME = "settings_userdata_companyName";
    public static final String USERDATE_CUSTOMERNUMBER = "settings_userdata_customerNumber";
    public static final String USERDATE_CUSTOMERADDRESS = "settings_userdata_customerAddress";
    public static final String USERDATE_CUSTOMERPHONENUMBER = "settings_userdata_customerPhoneNumber";
    public static final String USERDATE_CUSTOMEREMAIL = "settings_userdata_customerEMail";
    public static final String USERDATE_CUSTOMERWEBSITE = "settings_userdata_customerWebsite";

    /**
     * Both files sit in the data folder. The customer file is the saved logo shown at startup. The
     * temp file holds the most recently selected, already scaled image until Save copies it over
     * the customer file.
     */
    private static final String LOGO_CUSTOMER_FILENAME = "Logo_Customer.png";
    private static final String LOGO_TEMP_FILENAME = "Logo_Temp.png";
    /**
     * Side length in pixels to which the wastebasket icon is scaled before it is put on the clear
     * button.
     */
    private static final int ICON_WASTEBASKET_SIZE = 18;


    private static final long serialVersionUID = -4620425717857474904L;
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();


    /**
     * These fields are static, so every instance shares them: constructing a second panel rebinds
     * them, and the first panel's listeners and Save handler then read the newer panel's fields.
     */
    private static JTextField txtCompanyName;
    private static JTextField txtCustomerNumber;
    private static JTextField txtCustomerPhoneNumber;
    private static TextField txtCustomerEMail;
    private static JTextField txtCustomerWebsite;
    private static JTextField txtCustomerAddress;

    /**
     * Trimmed e-mail text taken from onValueChanged; Save stores this value and
     * fireSettingsChangedEvent compares it, instead of reading the field. It stays null until the
     * first value callback, and StringUtils.equals treats null against null as equal.
     */
    private String customerEmailText;
    /**
     * Last validation result reported by the e-mail field; it is false until the first validation
     * callback. Save stores the data either way and only adds a warning when this is false.
     */
    private boolean customerEmailValid;

    private final JPanel panel_Image;
    private final JLabel lblLogo;
    private final JButton btnSave;
    private final JButton btnSelect;
    private final JButton btnClearLogo;
    /**
     * One event object, bound to this panel as its listener, is reused for every change
     * notification; only its changed flag is updated each time.
     */
    private final UserSettingsBtnStateChangeEvent event;
    private ImageIcon wasteBasketIcon;
    /**
     * Shared tab state that receives every changed or unchanged notification built in
     * fireSettingsChangedEvent.
     */
    private final SettingsTabBtnState settingsTabBtnState;

    /**
     * Builds the grid, attaches the listeners, loads the saved logo and the stored texts, then
     * runs one final change check. The listeners are attached before the stored texts are set, so
     * each setText below triggers a check while later fields are still empty; the last call
     * settles the state once all values are loaded.
     */
    public SettingUserData(final SettingsTabBtnState btnState)
    {
        settingsTabBtnState = btnState;
        event = new UserSettingsBtnStateChangeEvent();
        event.setListener(this);
        setBorder(new TitledBorder(null, BUNDLE.getString("EBikeSettingsTab.customData.title"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagLayout gridBagLayout = new GridBagLayout();
        // Eight rows of 30 pixels each. Column 2, which holds the text fields, is the only column
        // with a nonzero weight, so it takes any extra width when the panel grows.
        gridBagLayout.rowHeights = new int[] { 30, 30, 30, 30, 30, 30, 30, 30 };
        gridBagLayout.columnWidths = new int[] { 30, 30, 265, 210, 30, 0, 30 };
        gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, };
        gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
        setLayout(gridBagLayout);

        JLabel lblCompanyName = new JLabel(BUNDLE.getString("EBikeSettingsTab.customData.lblCompanyName"));
        lblCompanyName.setName("lblCompanyName");
        GridBagConstraints gbc_lblCompanyName = new GridBagConstraints();
        gbc_lblCompanyName.anchor = GridBagConstraints.EAST;
        gbc_lblCompanyName.gridx = 1;
        gbc_lblCompanyName.gridy = 0;
        add(lblCompanyName, gbc_lblCompanyName);

        txtCompanyName = new JTextField();
        txtCompanyName.setName("txtCompanyName");
        // Each plain text field gets its own document listener instance, so typing, deleting or
        // replacing text reruns the change check.
        txtCompanyName.getDocument().addDocumentListener(new SettingUserDataTextFieldListener());
        GridBagConstraints gbc_txtCompanyName = new GridBagConstraints();
        gbc_txtCompanyName.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtCompanyName.gridx = 2;
        gbc_txtCompanyName.gridy = 0;
        add(txtCompanyName, gbc_txtCompanyName);
        txtCompanyName.setColumns(10);

        JLabel lblCustomerNumber = new JLabel(BUNDLE.getString("EBikeSettingsTab.customData.lblCustomerNumber"));
        lblCustomerNumber.setName("lblCustomerNumber");
        GridBagConstraints gbc_lblCustomerNumber = new GridBagConstraints();
        gbc_lblCustomerNumber.anchor = GridBagConstraints.EAST;
        gbc_lblCustomerNumber.gridx = 1;
        gbc_lblCustomerNumber.gridy = 1;
        add(lblCustomerNumber, gbc_lblCustomerNumber);

        txtCustomerNumber = new JTextField();
        txtCustomerNumber.setName("txtCustomerNumber");
        txtCustomerNumber.getDocument().addDocumentListener(new SettingUserDataTextFieldListener());
        GridBagConstraints gbc_txtCustomerNumber = new GridBagConstraints();
        gbc_txtCustomerNumber.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtCustomerNumber.gridx = 2;
        gbc_txtCustomerNumber.gridy = 1;
        add(txtCustomerNumber, gbc_txtCustomerNumber);
        txtCustomerNumber.setColumns(10);

        JLabel lblCustomerAdress = new JLabel(BUNDLE.getString("EBikeSettingsTab.customData.lblCustomerAddress"));
        lblCustomerAdress.setName("lblCustomerAdress");
        GridBagConstraints gbc_lblCustomerAdress = new GridBagConstraints();
        gbc_lblCustomerAdress.anchor = GridBagConstraints.EAST;
        gbc_lblCustomerAdress.gridx = 1;
        gbc_lblCustomerAdress.gridy = 2;
        add(lblCustomerAdress, gbc_lblCustomerAdress);

        txtCustomerAddress = new JTextField();
        txtCustomerAddress.setName("txtCustomerAddress");
        txtCustomerAddress.getDocument().addDocumentListener(new SettingUserDataTextFieldListener());
        GridBagConstraints gbc_txtCustomerAdress = new GridBagConstraints();
        gbc_txtCustomerAdress.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtCustomerAdress.gridx = 2;
        gbc_txtCustomerAdress.gridy = 2;
        add(txtCustomerAddress, gbc_txtCustomerAdress);
        txtCustomerAddress.setColumns(10);

        JLabel lblCustomerPhoneNumber = new JLabel(BUNDLE.getString("EBikeSettingsTab.customData.lblCustomerPhoneNumber"));
        lblCustomerPhoneNumber.setName("lblCustomerPhoneNumber");
        GridBagConstraints gbc_lblCustomerPhoneNumber = new GridBagConstraints();
        gbc_lblCustomerPhoneNumber.anchor = GridBagConstraints.EAST;
        gbc_lblCustomerPhoneNumber.gridx = 1;
        gbc_lblCustomerPhoneNumber.gridy = 3;
        add(lblCustomerPhoneNumber, gbc_lblCustomerPhoneNumber);

        txtCustomerPhoneNumber = new JTextField();
        txtCustomerPhoneNumber.setName("txtCustomerPhoneNumber");
        txtCustomerPhoneNumber.getDocument().addDocumentListener(new SettingUserDataTextFieldListener());
        GridBagConstraints gbc_txtCustomerPhoneNumber = new GridBagConstraints();
        gbc_txtCustomerPhoneNumber.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtCustomerPhoneNumber.gridx = 2;
        gbc_txtCustomerPhoneNumber.gridy = 3;
        add(txtCustomerPhoneNumber, gbc_txtCustomerPhoneNumber);
        txtCustomerPhoneNumber.setColumns(10);

        JLabel lblCustomerEMail = new JLabel(BUNDLE.getString("EBikeSettingsTab.customData.lblCustomerMail"));
        lblCustomerEMail.setName("lblCustomerEMail");
        GridBagConstraints gbc_lblCustomerEMail = new GridBagConstraints();
        gbc_lblCustomerEMail.anchor = GridBagConstraints.EAST;
        gbc_lblCustomerEMail.gridx = 1;
        gbc_lblCustomerEMail.gridy = 4;
        add(lblCustomerEMail, gbc_lblCustomerEMail);

        // The custom e-mail field reports validity and value through separate callbacks, so this
        // listener keeps both in fields that Save and the change check use later.
        final TextField.TextFieldListener emailListener = new TextField.TextFieldListener()
        {
            @Override
            public void onValidationStateChanged( final String componentName, final boolean isValid, final String value )
            {
                customerEmailValid = isValid;
            }

            @Override
            public void onValueChanged( final String componentName, final String newText )
            {
                // Trimming here matches the trimming applied to the other fields, so only leading
                // or trailing spaces never count as a change.
                customerEmailText = newText.trim();
                fireSettingsChangedEvent();
            }

        };
        txtCustomerEMail = CustomComponentsFactory.createTextFieldEMail("txtCustomerEMail", emailListener, true, true);

        GridBagConstraints gbc_txtCustomerEMail = new GridBagConstraints();
        gbc_txtCustomerEMail.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtCustomerEMail.gridx = 2;
        gbc_txtCustomerEMail.gridy = 4;
        // The factory returns the TextField type, which is cast to JTextField so it can be added
        // to the grid like the other fields; the cast works only if the implementation is a
        // JTextField.
        add((JTextField) txtCustomerEMail, gbc_txtCustomerEMail);

        JLabel lblCustomerWebsite = new JLabel(BUNDLE.getString("EBikeSettingsTab.customData.lblCustomerWebsite"));
        lblCustomerWebsite.setName("lblCustomerWebsite");
        GridBagConstraints gbc_lblCustomerWebsite = new GridBagConstraints();
        gbc_lblCustomerWebsite.anchor = GridBagConstraints.EAST;
        gbc_lblCustomerWebsite.gridx = 1;
        gbc_lblCustomerWebsite.gridy = 5;
        add(lblCustomerWebsite, gbc_lblCustomerWebsite);

        txtCustomerWebsite = new JTextField();
        txtCustomerWebsite.setName("txtCustomerWebsite");
        txtCustomerWebsite.getDocument().addDocumentListener(new SettingUserDataTextFieldListener());
        GridBagConstraints gbc_txtCustomerWebsite = new GridBagConstraints();
        gbc_txtCustomerWebsite.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtCustomerWebsite.gridx = 2;
        gbc_txtCustomerWebsite.gridy = 5;
        add(txtCustomerWebsite, gbc_txtCustomerWebsite);
        txtCustomerWebsite.setColumns(10);

        panel_Image = new JPanel();
        panel_Image.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        panel_Image.setName("pnlImage");

        // load saved customer-logo from data-folder
        String sResPath = SettingsProxy.getInstance().getDataPath();
        String resLogo = sResPath + File.separator + LOGO_CUSTOMER_FILENAME;
        ImageIcon pic = new ImageIcon((new File(resLogo).exists()) ? resLogo : null);
        panel_Image.setLayout(new GridLayout(0, 1, 0, 0));
        lblLogo = new JLabel(pic);
        lblLogo.setName("lblLogo");
        lblLogo.setBackground(Color.CYAN);
        lblLogo.setLayout(new BorderLayout(10, 10));
        panel_Image.add(lblLogo);
        // The frame is fixed at 144x144, and resizeImageAndSave scales a chosen image to the label
        // inside it, so selected logos end up at most this size less the border.
        panel_Image.setMaximumSize(new Dimension(144, 144)); // image size: 144x144
        panel_Image.setMinimumSize(new Dimension(144, 144));
        panel_Image.setPreferredSize(new Dimension(144, 144));
        GridBagConstraints gbc_editorPane = new GridBagConstraints();
        gbc_editorPane.insets = new Insets(6, 6, 6, 5);
        gbc_editorPane.fill = GridBagConstraints.HORIZONTAL;
        // The logo frame spans rows 0 to 4 in column 3, beside the text fields, while the select
        // button sits under it in row 5.
        gbc_editorPane.gridheight = 5;
        gbc_editorPane.gridx = 3;
        gbc_editorPane.gridy = 0;
        add(panel_Image, gbc_editorPane);

        // Button - User data - select logo image
        btnSelect = new JButton(BUNDLE.getString("EBikeSettingsTab.customData.btnSelect"));
        btnSelect.setName("btnSelectImage");
        btnSelect.addActionListener( actionEvent -> selectImage() );

        // Button clear-image
        wasteBasketIcon = new ImageIcon(getClass().getResource("wastebasket.png")); // Icon of wastebasket
        Image img = wasteBasketIcon.getImage();
        Image newimg = img.getScaledInstance(ICON_WASTEBASKET_SIZE, ICON_WASTEBASKET_SIZE, Image.SCALE_SMOOTH);
        wasteBasketIcon = new ImageIcon(newimg);
        btnClearLogo = new JButton(wasteBasketIcon);
        btnClearLogo.setMargin(new Insets(0, 0, 0, 0));
        btnClearLogo.setName("btnClearLogo");
        btnClearLogo.setToolTipText(BUNDLE.getString("EBikeSettingsTab.customData.clearImage"));
        btnClearLogo.addActionListener( actionEvent -> clearImage() );
        // ImageIcon.toString returns its description, which is the file path when the saved logo
        // existed, so the clear button starts enabled only when a customer logo file was found.
        btnClearLogo.setEnabled(StringUtils.equals(lblLogo.getIcon().toString(), resLogo));

        // Button - User data - save all user data
        btnSave = new JButton(BUNDLE.getString("EBikeSettingsTab.userData.btnSpeichern.text"));
        btnSave.setName("btnSave");
        // Save starts disabled; only buttonStateChanged turns it on, according to the tab state.
        btnSave.setEnabled(false);
        btnSave.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed( final ActionEvent arg0 )
            {
                // store all strings
                try
                {
                    // Texts are trimmed before storing, the same way fireSettingsChangedEvent
                    // trims them, so right after a successful Save the text comparisons find no
                    // difference.
                    SettingsProxy.getInstance().getGlobalSettings().setProperty(USERDATE_COMPANYNAME, txtCompanyName.getText().trim());
                    SettingsProxy.getInstance().getGlobalSettings().setProperty(USERDATE_CUSTOMERNUMBER, txtCustomerNumber.getText().trim());
                    SettingsProxy.getInstance().getGlobalSettings().setProperty(USERDATE_CUSTOMERADDRESS, txtCustomerAddress.getText().trim());
                    SettingsProxy.getInstance().getGlobalSettings().setProperty(USERDATE_CUSTOMERPHONENUMBER, txtCustomerPhoneNumber.getText().trim());
                    // The e-mail value comes from customerEmailText, already trimmed in
                    // onValueChanged, not from the field's raw text.
                    SettingsProxy.getInstance().getGlobalSettings().setProperty(USERDATE_CUSTOMEREMAIL, customerEmailText);
                    SettingsProxy.getInstance().getGlobalSettings().setProperty(USERDATE_CUSTOMERWEBSITE, txtCustomerWebsite.getText().trim());
                }
                catch (ConfigurationNotFoundException e)
                {
                    // A missing configuration is only logged; the handler still goes on to copy
                    // the logo and run the change check.
                    LOGGER.error("Error setting config properties", e);
                }

                // create logo permanently
                String sResPath = SettingsProxy.getInstance().getDataPath();
                String resLogoTemp = sResPath + File.separator + LOGO_TEMP_FILENAME;
                String resLogoCustomer = sResPath + File.separator + LOGO_CUSTOMER_FILENAME;

                // Copies the temp logo over the customer logo byte by byte. If no logo was
                // selected and no temp file exists, opening the input throws
                // FileNotFoundException, so the copy and the marker update below are both skipped
                // and only a log entry is written.
                try(
                    InputStream input = new FileInputStream(resLogoTemp);
                    OutputStream output = new FileOutputStream(resLogoCustomer))
                {
                    byte[] buf = new byte[1024];
                    int bytesRead;

                    // read returns -1 at the end of the stream, which ends the loop; each pass
                    // writes only the bytesRead bytes actually filled.
                    while ((bytesRead = input.read(buf)) > 0)
                    {
                        output.write(buf, 0, bytesRead);
                    }

                    // set the last_loaded_image as the last_saved_image
                    if (SettingsProxy.getInstance().getGlobalSettings().getProperty("last_loaded_logo") != null)
                    {
                        SettingsProxy.getInstance().getGlobalSettings().setProperty("last_saved_logo",
                                SettingsProxy.getInstance().getGlobalSettings().getProperty("last_loaded_logo"));
                    }
                }
                catch (ConfigurationNotFoundException configException)
                {
                    LOGGER.error("ConfigurationNotFound: " + configException);
                }
                catch (FileNotFoundException e1)
                {
                    LOGGER.error("FileNotFound: " + e1);
                }
                catch (IOException e1)
                {
                    LOGGER.error("IOException: " + e1);
                }

                // Runs the check again on the stored values, so the tab state gets the result that
                // matches what was just saved.
                fireSettingsChangedEvent();

                if(!customerEmailValid)
                {
                    // The data is already stored at this point; invokeLater shows the invalid
                    // e-mail warning after this handler returns.
                    EventQueue.invokeLater( () -> TestableJOptionPane.showMessageDialog( 
                        BUNDLE.getString("EMailFormatIsInvalidPleaseCheck"), 
                        BUNDLE.getString("Bosch.diagnostic.tool"), 
                        JOptionPane.WARNING_MESSAGE ));
                }
            }
        });

        GridBagConstraints gbc_btnSave = new GridBagConstraints();
        gbc_btnSave.anchor = GridBagConstraints.WEST;
        gbc_btnSave.gridx = 2;
        gbc_btnSave.gridy = 6;
        add(btnSave, gbc_btnSave);

        GridBagConstraints gbc_btnSelect = new GridBagConstraints();
        gbc_btnSelect.insets = new Insets(0, 6, 5, 5);
        gbc_btnSelect.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnSelect.gridx = 3;
        gbc_btnSelect.gridy = 5;
        add(btnSelect, gbc_btnSelect);

        GridBagConstraints gbc_btnClearLogo = new GridBagConstraints();
        gbc_btnClearLogo.insets = new Insets(0, 6, 5, 5);
        gbc_btnClearLogo.fill = GridBagConstraints.EAST;
        gbc_btnClearLogo.gridx = 4;
        gbc_btnClearLogo.gridy = 5;
        add(btnClearLogo, gbc_btnClearLogo);

        // Load values from global settings
        try
        {
            // Each setText fires the document listeners attached above, so a change check runs
            // after every field is loaded.
            String sResTxt = SettingsProxy.getInstance().getGlobalSettings().getProperty(USERDATE_COMPANYNAME);
            txtCompanyName.setText(sResTxt);

            sResTxt = SettingsProxy.getInstance().getGlobalSettings().getProperty(USERDATE_CUSTOMERNUMBER);
            txtCustomerNumber.setText(sResTxt);

            sResTxt = SettingsProxy.getInstance().getGlobalSettings().getProperty(USERDATE_CUSTOMERADDRESS);
            txtCustomerAddress.setText(sResTxt);

            sResTxt = SettingsProxy.getInstance().getGlobalSettings().getProperty(USERDATE_CUSTOMERPHONENUMBER);
            txtCustomerPhoneNumber.setText(sResTxt);

            sResTxt = SettingsProxy.getInstance().getGlobalSettings().getProperty(USERDATE_CUSTOMEREMAIL);
            txtCustomerEMail.setText(sResTxt);

            sResTxt = SettingsProxy.getInstance().getGlobalSettings().getProperty(USERDATE_CUSTOMERWEBSITE);
            txtCustomerWebsite.setText(sResTxt);
        }
        catch (ConfigurationNotFoundException e)
        {
            LOGGER.error("Unable to read configuration", e);
        }

        // Final check with all fields loaded, so the tab state starts with the result for the
        // complete set of values.
        fireSettingsChangedEvent();
    }

    /**
     * Asks for an image file, scales it into the temp logo, shows it and reruns the change check.
     * Cancelling the dialog changes nothing.
     */
    private void selectImage()
    {
        JFileChooser fileChooser;
        try
        {
            // Opens in the last chosen logo's location. If the property is absent, JFileChooser
            // receives null and starts in the user's default directory.
            fileChooser = new JFileChooser(SettingsProxy.getInstance().getGlobalSettings().getProperty("last_loaded_logo"));
        }
        catch (ConfigurationNotFoundException e)
        {
            LOGGER.error("Error in selectImage: " + e);
            fileChooser = new JFileChooser();
        }
        // Removing the current, default filter leaves only the image-extension filter;
        // FileNameExtensionFilter matches extensions case-insensitively.
        fileChooser.removeChoosableFileFilter(fileChooser.getFileFilter());
        fileChooser.setFileFilter(new FileNameExtensionFilter("jpg, jpeg, bmp, tif, png", "JPG", "JPEG", "BMP", "TIF", "PNG"));
        String sResPath = SettingsProxy.getInstance().getDataPath();

        // show dialog
        int status = fileChooser.showOpenDialog(TestableJOptionPane.getDefaultParentFrame());
        if (status == JFileChooser.APPROVE_OPTION)
        {
            // remember image path
            String selectedFilename = fileChooser.getSelectedFile().getAbsoluteFile().getPath();

            try
            {
                // The path is stored before the image is read, so it stays recorded even if
                // loading fails, and a later change check compares it with "last_saved_logo".
                SettingsProxy.getInstance().getGlobalSettings().setProperty("last_loaded_logo", selectedFilename);
            }
            catch (ConfigurationNotFoundException e)
            {
                LOGGER.error("Failed to set last loaded logo property:", e);
            }

            // copy and resize image to data folder
            try
            {
                loadResizeAndSaveSelectedImage(sResPath, selectedFilename);
            }
            catch ( ImageReadException | IOException e )
            {
                LOGGER.error("Failed to resize and save selected logo", e);
                TestableJOptionPane.showMessageDialog(BUNDLE.getString("SettingUserData.selectImage.error.optionPane.message"),
                        BUNDLE.getString("SettingUserData.selectImage.error.optionPane.title"), JOptionPane.ERROR_MESSAGE);
                // On failure the label keeps its previous icon and no change check runs.
                return;
            }

            // set paths to image
            String resLogo = sResPath + File.separator + LOGO_TEMP_FILENAME;

            // ImageIcon loads through the AWT toolkit, which caches images by file name. Flushing
            // the first image drops the cached copy, so the second ImageIcon reads the temp file
            // just rewritten instead of an earlier image with the same name.
            ImageIcon pic = new ImageIcon(resLogo);
            pic.getImage().flush();
            pic = new ImageIcon(resLogo);
            lblLogo.setIcon(pic);
            // A newly shown logo can always be cleared, whatever state the button had before.
            btnClearLogo.setEnabled(true);
            fireSettingsChangedEvent();
        }
    }

    /**
     * Removes the shown logo, disables the clear button, deletes the logo files and blanks the
     * saved-logo marker. It does not run the change check itself.
     */
    private void clearImage()
    {
        lblLogo.setIcon(null);
        lblLogo.revalidate();
        btnClearLogo.setEnabled(false);

        try
        {
            String dataPath = SettingsProxy.getInstance().getDataPath();
            // forceDelete throws when the file is missing, so the customer logo is deleted only
            // when it exists.
            File customerLogo = new File(dataPath + File.separator + LOGO_CUSTOMER_FILENAME);
            if (customerLogo.exists())
            {
                FileUtils.forceDelete(customerLogo);
            }
            // The temp logo is deleted without an existence check, unlike the customer logo above.
            FileUtils.forceDelete(new File(dataPath + File.separator + LOGO_TEMP_FILENAME));

            // Only the saved marker is blanked and "last_loaded_logo" keeps its path, so the next
            // change check compares that path with an empty string.
            SettingsProxy.getInstance().getGlobalSettings().setProperty("last_saved_logo", "");
        }
        catch ( final IOException ex )
        {
            LOGGER.error("Failed to delete logo files in data directory", ex);
        }
        catch ( final ConfigurationNotFoundException ex )
        {
            LOGGER.error("Failed to reset last saved logo property", ex);
        }
    }

    /**
     * Picks the decoder by file extension, ignoring case: for "Photo.JPG" the extension "JPG"
     * equals "jpg", so JpegReader is used; every other extension goes through ImageIO. Either way
     * the decoded image is passed to resizeImageAndSave.
     */
    private void loadResizeAndSaveSelectedImage( final String resPath, final String filename ) throws ImageReadException, IOException
    {
        String ext = FilenameUtils.getExtension(filename);
        if (ext.compareToIgnoreCase("jpeg") == 0 || ext.compareToIgnoreCase("jpg") == 0)
        {
            File file = new File(filename);
            BufferedImage outImg = JpegReader.readImage(file);

            resizeImageAndSave(resPath, outImg);
        }
        else
        {
            File file = new File(filename);
            // ImageIO.read returns null when no registered reader accepts the file, and that is
            // turned into an IOException so selectImage shows its error dialog.
            BufferedImage img = ImageIO.read(file);
            if (img == null)
            {
                throw new IOException("No image reader for file: " + filename);
            }

            resizeImageAndSave(resPath, img);
        }
    }

    /**
     * Listener callback: Save is enabled exactly when the given state reports that user settings
     * may be saved.
     */
    @Override
    public void buttonStateChanged( final SettingsTabBtnState state )
    {
        btnSave.setEnabled(state.isUserSettingsSaveEnabled());
    }

    // ########################################### Helper classes ##################################################
    class SettingUserDataTextFieldListener implements DocumentListener
    {
        /**
         * All three document notifications, including attribute-only changes, lead to the same
         * full change check.
         */
        private void textChange()
        {
            fireSettingsChangedEvent();
        }

        @Override
        public void changedUpdate( final DocumentEvent e )
        {
            textChange();
        }

        @Override
        public void insertUpdate( final DocumentEvent e )
        {
            textChange();
        }

        @Override
        public void removeUpdate( final DocumentEvent e )
        {
            textChange();
        }
    }

    // ########################################## Help functions ###################################################
    private void fireSettingsChangedEvent()
    {
        try
        {
            // check if a user data field has changed
            final boolean nameChanged = !StringUtils.equals(txtCompanyName.getText().trim(),
                    SettingsProxy.getInstance().getGlobalSettings().getProperty(USERDATE_COMPANYNAME));
            final boolean custNumberChanged = !StringUtils.equals(txtCustomerNumber.getText().trim(),
                    SettingsProxy.getInstance().getGlobalSettings().getProperty(USERDATE_CUSTOMERNUMBER));
            final boolean adrChanged = !StringUtils.equals(txtCustomerAddress.getText().trim(),
                    SettingsProxy.getInstance().getGlobalSettings().getProperty(USERDATE_CUSTOMERADDRESS));
            final boolean phoneNumberChanged = !StringUtils.equals(txtCustomerPhoneNumber.getText().trim(),
                    SettingsProxy.getInstance().getGlobalSettings().getProperty(USERDATE_CUSTOMERPHONENUMBER));
            final boolean emailChanged = !StringUtils.equals(customerEmailText,
                    SettingsProxy.getInstance().getGlobalSettings().getProperty(USERDATE_CUSTOMEREMAIL));
            final boolean websiteChanged = !StringUtils.equals(txtCustomerWebsite.getText().trim(),
                    SettingsProxy.getInstance().getGlobalSettings().getProperty(USERDATE_CUSTOMERWEBSITE));
            final boolean picChanged = !StringUtils.equals(SettingsProxy.getInstance().getGlobalSettings().getProperty("last_loaded_logo"),
                    SettingsProxy.getInstance().getGlobalSettings().getProperty("last_saved_logo"));

            // Enable button accordingly
            final boolean settingsHaveChanged = picChanged || nameChanged || custNumberChanged || adrChanged || phoneNumberChanged || emailChanged
                    || websiteChanged;
            // setSettingsHaveChanged updates the reused event, and its return value is handed to
            // the tab state.
            settingsTabBtnState.onUserSettingsBtnStateChanged(event.setSettingsHaveChanged(settingsHaveChanged));
        }
        catch (ConfigurationNotFoundException e1)
        {
            // When the configuration is missing, nothing is sent, so the Save button keeps its
            // previous state.
            LOGGER.error("ConfigurationNotFound: " + e1);
        }
    }

    /**
     * Scales the image to fit the logo label while keeping its aspect ratio, then writes it as the
     * temp PNG in resPath. The label must already be laid out, because a zero width or height
     * gives zero target sizes, and creating the BufferedImage then throws
     * IllegalArgumentException.
     */
    private void resizeImageAndSave( final String resPath, final BufferedImage outImg ) throws IOException
    {
        // resize image to fit into logo pane.
        final int imgOrigWidth = outImg.getWidth(null);
        final int imgOrigHeight = outImg.getHeight(null);
        int imgNewWidth = lblLogo.getWidth();
        int imgNewHeight = lblLogo.getHeight();

        // set image size, so the width/height ratio is kept
        double imgScaleWidth = (double) imgNewWidth / imgOrigWidth;
        double imgScaleHeight = (double) imgNewHeight / imgOrigHeight;
        if (imgScaleWidth > imgScaleHeight)
        {
            imgNewWidth = (int) (imgOrigWidth * imgScaleHeight);
            imgNewHeight = (int) (imgOrigHeight * imgScaleHeight);
        }
        else
        {
            imgNewWidth = (int) (imgOrigWidth * imgScaleWidth);
            imgNewHeight = (int) (imgOrigHeight * imgScaleWidth);
        }

        // resize loaded image to temporary, resized logo
        Image scaledImage = outImg.getScaledInstance(imgNewWidth, imgNewHeight, Image.SCALE_SMOOTH);
        // TYPE_INT_ARGB keeps the alpha channel of transparent sources, and the PNG written below
        // stores it.
        BufferedImage outImgScaled = new BufferedImage(imgNewWidth, imgNewHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics g = outImgScaled.getGraphics();
        g.drawImage(scaledImage, 0, 0, null);
        g.dispose();
        String tempLogo = LOGO_TEMP_FILENAME;

        String sResource_Testbild = resPath + File.separator + LOGO_TEMP_FILENAME;
        File fTempLogo = new File(sResource_Testbild);

        // make sure to create all missing directories
        fTempLogo.getParentFile().mkdirs();
        ImageIO.write(outImgScaled, "png", fTempLogo);
    }
}
