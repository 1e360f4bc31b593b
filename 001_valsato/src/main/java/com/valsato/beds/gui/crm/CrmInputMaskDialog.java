/*
 * Builds the modal Swing form for a report to customer service. The form collects device data
 * (country, customer number, case number, product family, purchase date, cross exchange), a
 * contact name and mail, up to ten attachment rows, an error description and a customer-informed
 * checkbox, with abort and send buttons. initComponents lays out a fixed grid of panels, and each
 * constructor must call it first. The constructors then place the factory-built purchase-date
 * picker and mail field into the two cells that grid leaves empty. The full constructor also pairs
 * a controller with each attachment panel and speeds up scrolling. No button or field behaviour is
 * wired here; package-private getters hand the live components to other code in the package.
 */
package com.valsato.beds.gui.crm;

import com.valsato.beds.gui.customcomponents.api.TextField;
import com.valsato.beds.gui.customcomponents.impl.CustomComponentsFactory;
import com.valsato.beds.service.moviecompression.api.MovieCompressor;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.EBikeApplicationPanel;
import com.valsato.ebike.gui.component.datepicker.DatePickerFactory;
import com.valsato.ebike.gui.testinterface.TestableJDialog;
import com.github.lgooddatepicker.components.DatePicker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

/*
 * Das Fenster um sich einen Report zu erstellen
 * 
 */
class CrmInputMaskDialog extends TestableJDialog
{
    /**
     * A single bundle is shared by every dialog instance and loaded once when the class
     * initialises. Every label, checkbox and button caption in initComponents is looked up here.
     * The combo box entries are not looked up here.
     */
    private static final Utf8ResourceBundleFormatted    BUNDLE               = ResourceBundleFactory.newDefaultResourceBundle();

    private static final long                           serialVersionUID     = 5116731373840021124L;
    /**
     * This is the component name given to the mail field in initMail. Unlike the other constants
     * it has package visibility, so code in the same package can refer to the same name.
     */
    static final String                                 TXT_CONTACT_MAIL     = "txtContactMail";
    /**
     * This is the unit increment in pixels applied to the attachment list's vertical scroll bar by
     * speedUpScrollPanel. Arrow clicks and wheel steps move the view by multiples of it rather
     * than the scroll bar's small default.
     */
    private final static int                            SCROLLBAR_SPEED      = 12;


    // Variablendeklaration
    private MovieCompressor                        movieCompressor;
    /**
     * initAttachments fills this list once, in the order the attachment panels sit in
     * pnlAttachmentList. Controller i therefore belongs to pnlAttachment i, for i from 0 to 9. It
     * stays empty when the no-argument constructor is used.
     */
    private final ArrayList<CrmAttachmentPanelController> attachmentControllerList = new ArrayList<>();

    /**
     * Neither button gets a listener in this class; getBtnAbort and getBtnSend expose them so the
     * actions can be attached from outside.
     */
    private JButton                                     btnAbort;
    private JButton                                     btnSend;

    /**
     * Sits in row 5 of pnlDevice, next to lblCrossExchange.
     */
    private JCheckBox                                   chbCrossExchange;
    /**
     * This is the only component inside pnlAgreement.
     */
    private JCheckBox                                   chbInformedCustomer;

    /**
     * Both combo models are filled in initComponents with hard-coded German literals rather than
     * bundle texts. The first entry of each list is the initial selection.
     */
    private JComboBox<String>                           cmbCountry;
    private JComboBox<String>                           cmbProductfamily;

    private JLabel                                      lblAttachments;
    private JLabel                                      lblCasenumber;
    private JLabel                                      lblContactMail;
    private JLabel                                      lblContactName;
    private JLabel                                      lblCountry;
    private JLabel                                      lblCrossExchange;
    private JLabel                                      lblCustomnumber;
    private JLabel                                      lblErrorDescription;
    private JLabel                                      lblProductfamily;
    private JLabel                                      lblPurchaseDate;
    private JLabel                                      lblTitle;

    private JPanel                                      pnlAgreement;
    /**
     * There are exactly ten fixed attachment rows, stacked in pnlAttachmentList rows 0 to 9.
     * initAttachments finds them by scanning that container, not through these fields.
     */
    private CrmAttachmentPanel                          pnlAttachment0;
    private CrmAttachmentPanel                          pnlAttachment1;
    private CrmAttachmentPanel                          pnlAttachment2;
    private CrmAttachmentPanel                          pnlAttachment3;
    private CrmAttachmentPanel                          pnlAttachment4;
    private CrmAttachmentPanel                          pnlAttachment5;
    private CrmAttachmentPanel                          pnlAttachment6;
    private CrmAttachmentPanel                          pnlAttachment7;
    private CrmAttachmentPanel                          pnlAttachment8;
    private CrmAttachmentPanel                          pnlAttachment9;
    private JPanel                                      pnlAttachmentList;
    /**
     * This scroll pane wraps pnlAttachmentList and gets its faster scrolling from
     * speedUpScrollPanel.
     */
    private JScrollPane                                 pnlAttachmentScroll;
    private JPanel                                      pnlAttachments;
    private JPanel                                      pnlContact;
    private JPanel                                      pnlDevice;
    /**
     * Despite the pnl prefix, this is the scroll pane around txtErrorDescription.
     */
    private JScrollPane                                 pnlErrorDescription;
    private JPanel                                      pnlInfo;
    private JPanel                                      pnlMain;

    /**
     * Unlike the other fields, this one is created in initMail rather than initComponents. It is
     * null until that call has run, and it is typed as the custom TextField so the listener-aware
     * API stays available.
     */
    private TextField                                   txtContactMail;

    private JTextField                                  txtCasenumber;
    private JTextField                                  txtContactName;
    private JTextField                                  txtCustomnumber;

    /**
     * Created in initPurchaseDate, so it is still null while initComponents runs.
     */
    private DatePicker                                  txtPurchaseDate;

    private JTextArea                                   txtErrorDescription;


    /**
     * Creates new form CrmInputMaskDialog
     */
    public CrmInputMaskDialog()
    {
        // This path has no owner frame and no compressor. It skips initAttachments and
        // speedUpScrollPanel, so the ten attachment panels get no controller,
        // getAttachmentControllerList returns an empty list and the scroll step stays at its
        // default.
        super();
        initComponents();

        // Must follow initComponents, because it adds the picker to pnlDevice, which only exists
        // after that call.
        initPurchaseDate();
        // No listener is handed to the mail field on this path.
        initMail(null);

    }

    /**
     * Erstellt den Dialog inklusive der Controller fuer die Anhaenge
     * @param applicationFrame
     * @param bedsTextFieldListener
     * @param movieCompressor
     */
    CrmInputMaskDialog(final JFrame applicationFrame, final TextField.TextFieldListener bedsTextFieldListener, final MovieCompressor movieCompressor)
    {
        // The frame becomes the dialog's owner; with the DOCUMENT_MODAL type set in
        // initComponents, a visible dialog blocks input to the windows of that frame's document.
        super(applicationFrame);
        // Stored before initAttachments runs, because each attachment controller receives this
        // compressor in its constructor.
        this.movieCompressor = movieCompressor;

        // initComponents has to come first: the calls that follow add to pnlDevice and pnlContact,
        // scan pnlAttachmentList and configure pnlAttachmentScroll, which all start out null.
        initComponents();
        initPurchaseDate();
        initMail(bedsTextFieldListener);
        // Needs the ten attachment panels already added by initComponents; called earlier, it
        // would find an empty container.
        initAttachments();
        speedUpScrollPanel();
    }


    /**
     * Gibt dem Panel eine Unit Increment um das Scrollen im Panel zu beschleunigen
     */
    private void speedUpScrollPanel()
    {
        // Only the vertical bar is changed, because the horizontal bar of this scroll pane is
        // disabled in initComponents.
        pnlAttachmentScroll.getVerticalScrollBar().setUnitIncrement(SCROLLBAR_SPEED);
    }


    /**
     * BeDS-Komponente
     */
    private void initPurchaseDate()
    {
        // The picker comes from a factory, so initComponents leaves cell (1,4) of pnlDevice empty
        // next to lblPurchaseDate and this method fills it.
        txtPurchaseDate = DatePickerFactory.createDatePicker("txtPurchaseDate", "", true);
        // The constraints match the other value cells of pnlDevice: column 1, the purchase-date
        // row 4 and horizontal fill. This keeps the picker as wide as the combo boxes and text
        // fields above it.
        final GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        pnlDevice.add(txtPurchaseDate, gridBagConstraints);
    }

    /**
     * BeDS-Komponente
     * @param bedsTextFieldListener
     */
    private void initMail(final TextField.TextFieldListener bedsTextFieldListener)
    {
        // The field is named TXT_CONTACT_MAIL and receives the caller's listener, which is null
        // for the no-argument constructor. It fills the empty cell (1,1) of pnlContact beside
        // lblContactMail.
        txtContactMail = CustomComponentsFactory.createTextFieldEMail(CrmInputMaskDialog.TXT_CONTACT_MAIL, bedsTextFieldListener, false, false);
        final GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        // The cast to JTextField relies on the factory returning a JTextField subclass. Any other
        // TextField implementation would fail here with a ClassCastException.
        pnlContact.add((JTextField) txtContactMail, gridBagConstraints);
    }

    /**
     * Erstellen der Controller der Attachment-Unterpanels
     */
    private void initAttachments()
    {
        // getComponents returns the children in the order initComponents added them,
        // pnlAttachment0 through pnlAttachment9. That is why the controller list index lines up
        // with the panel number. Children that are not CrmAttachmentPanel instances are skipped.
        for (final Component child : pnlAttachmentList.getComponents())
        {
            if (child instanceof CrmAttachmentPanel)
            {
                // Each controller gets its own panel and the one compressor shared by all ten.
                // setController then gives the panel a reference back, so panel and controller
                // point at each other.
                final CrmAttachmentPanelController attachmentPanelController
                = new CrmAttachmentPanelController((CrmAttachmentPanel) child, movieCompressor);
                ((CrmAttachmentPanel) child).setController(attachmentPanelController);

                // This method only appends to the list and is called once per dialog from the full
                // constructor, so the list holds one controller per panel.
                this.attachmentControllerList.add(attachmentPanelController);
            }

        }
    }


    /**
     * The package-private getters below return the live components, not their current values.
     * Callers read the input and register listeners directly on these objects.
     */
    JTextField getTxtCustomnumber()
    {
        return txtCustomnumber;
    }

    JTextField getTxtContactName()
    {
        return txtContactName;
    }

    JComboBox<String> getCmbCountry()
    {
        return cmbCountry;
    }

    JTextField getTxtCasenumber()
    {
        return txtCasenumber;
    }

    JComboBox<String> getCmbProductfamily()
    {
        return cmbProductfamily;
    }

    /**
     * Non-null after either constructor, because both call initPurchaseDate.
     */
    DatePicker getTxtPurchaseDate()
    {
        return txtPurchaseDate;
    }

    JTextArea getTxtErrorDescription()
    {
        return txtErrorDescription;
    }

    JCheckBox getChbInformedCustomer()
    {
        return chbInformedCustomer;
    }

    JButton getBtnSend()
    {
        return btnSend;
    }

    JButton getBtnAbort()
    {
        return btnAbort;
    }

    /**
     * Non-null after either constructor, because both call initMail.
     */
    TextField getTxtContactMail()
    {
        return txtContactMail;
    }

    JCheckBox getChbCrossExchange()
    {
        return chbCrossExchange;
    }

    /**
     * This returns the dialog's own list, not a copy, so any change a caller makes is seen by the
     * dialog as well.
     */
    ArrayList<CrmAttachmentPanelController> getAttachmentControllerList()
    {
        return attachmentControllerList;
    }

    /**
     * This method is called from within the constructor to initialize the form.  WARNING: Do NOT modify this code. The content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings({ "unchecked" })
    // <editor-fold defaultstate="collapsed" desc="Generated Code">   
    private void initComponents()
    {

        // Every component is instantiated before any is configured. Focus successors set further
        // down, such as cmbCountry pointing at txtCustomnumber, can then refer to components whose
        // setup comes later.
        this.pnlMain = new JPanel();
        this.lblTitle = new JLabel();
        this.pnlDevice = new JPanel();
        this.lblCountry = new JLabel();
        this.cmbCountry = new JComboBox<>();
        this.lblCustomnumber = new JLabel();
        this.txtCustomnumber = new JTextField();
        this.lblCasenumber = new JLabel();
        this.txtCasenumber = new JTextField();
        this.lblProductfamily = new JLabel();
        this.cmbProductfamily = new JComboBox<>();
        this.lblPurchaseDate = new JLabel();
        this.lblCrossExchange = new JLabel();
        this.chbCrossExchange = new JCheckBox();
        this.pnlContact = new JPanel();
        this.lblContactName = new JLabel();
        this.txtContactName = new JTextField();
        this.lblContactMail = new JLabel();
        this.pnlAttachments = new JPanel();
        this.lblAttachments = new JLabel();
        this.pnlAttachmentScroll = new JScrollPane();
        this.pnlAttachmentList = new JPanel();
        this.pnlAttachment0 = new CrmAttachmentPanel();
        this.pnlAttachment1 = new CrmAttachmentPanel();
        this.pnlAttachment2 = new CrmAttachmentPanel();
        this.pnlAttachment3 = new CrmAttachmentPanel();
        this.pnlAttachment4 = new CrmAttachmentPanel();
        this.pnlAttachment5 = new CrmAttachmentPanel();
        this.pnlAttachment6 = new CrmAttachmentPanel();
        this.pnlAttachment7 = new CrmAttachmentPanel();
        this.pnlAttachment8 = new CrmAttachmentPanel();
        this.pnlAttachment9 = new CrmAttachmentPanel();
        this.pnlInfo = new JPanel();
        this.lblErrorDescription = new JLabel();
        this.pnlErrorDescription = new JScrollPane();
        this.txtErrorDescription = new JTextArea();
        this.pnlAgreement = new JPanel();
        this.chbInformedCustomer = new JCheckBox();
        this.btnAbort = new JButton();
        this.btnSend = new JButton();

        // The title comes from a constant on CrmController rather than from BUNDLE.
        setTitle(CrmController.CRM_POPUP_TITLE);
        // This is the same color given to pnlMain below, so the frame around the form matches.
        setBackground(new Color(151, 169, 185));
        // The dialog itself takes no focus and is not a focus cycle root; pnlMain is made the
        // cycle root instead, so Tab wraps around inside the form panel.
        setFocusCycleRoot(false);
        setFocusable(false);
        setMinimumSize(new Dimension(600, 720));
        // setModal(true) would mean application-modal, but the very next call replaces that with
        // DOCUMENT_MODAL. Only windows sharing this dialog's root owner are blocked.
        setModal(true);
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        // Component names give each widget an identifier that does not depend on the translated
        // texts.
        setName("dlgCrmMain"); // NOI18N
        setResizable(false);
        // A single cell with weight 1 in both directions lets pnlMain take the whole content pane.
        final GridBagLayout layout = new GridBagLayout();
        layout.columnWidths = new int[] { 1 };
        layout.rowHeights = new int[] { 1 };
        layout.columnWeights = new double[] { 1.0 };
        layout.rowWeights = new double[] { 1.0 };
        getContentPane().setLayout(layout);

        this.pnlMain.setBackground(new Color(151, 169, 185));
        // The top border is 5 pixels and the other sides 10, so the title sits closer to the top
        // edge.
        this.pnlMain.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
        this.pnlMain.setFocusCycleRoot(true);
        this.pnlMain.setName("pnlMain"); // NOI18N
        final GridBagLayout pnlMainLayout = new GridBagLayout();
        // Columns 0 and 4 have zero width and act as margins; columns 1 to 3 are at least 150
        // pixels. Column 1 alone has weight, so extra width goes there and the buttons in columns
        // 2 and 3 stay aligned right.
        pnlMainLayout.columnWidths = new int[] { 0, 150, 150, 150, 0 };
        // Rows 1 to 7 hold the title, device, contact, attachments, info, agreement and buttons.
        // Their minimums add up to 50+150+50+165+160+30+15 = 620 pixels. Row 8 is the only row
        // with weight, so spare height of the 720-pixel minimum collects below the buttons and the
        // form stays at the top.
        pnlMainLayout.rowHeights = new int[] { 0, 50, 150, 50, 165, 160, 30, 15, 0 };

        pnlMainLayout.columnWeights = new double[] { 0.0, 1.0, 0.0, 0.0, 0.0 };
        pnlMainLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0 };
        this.pnlMain.setLayout(pnlMainLayout);

        // The font is derived from the application's default font, bold at 15 points, so the title
        // follows whatever that font is.
        this.lblTitle.setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, 15f));
        // The PNG must exist at this classpath path. Otherwise getResource returns null and the
        // ImageIcon constructor throws a NullPointerException while the dialog is being built.
        this.lblTitle.setIcon(new ImageIcon(getClass().getResource("/com/valsato/beds/gui/crm/IC_crm-digital-report.png"))); // NOI18N
        this.lblTitle.setText(BUNDLE.getString("Crm.ReportToCustomerService"));
        this.lblTitle.setIconTextGap(5);
        this.lblTitle.setName("lblTitle"); // NOI18N
        // The title spans columns 1 to 3, the full visible width.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.pnlMain.add(this.lblTitle, gridBagConstraints);

        this.pnlDevice.setBackground(new Color(172, 186, 199));
        this.pnlDevice.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));
        this.pnlDevice.setName("pnlDevice"); // NOI18N
        final GridBagLayout pnlPartOneLayout = new GridBagLayout();
        // pnlDevice has a fixed 200-pixel label column with no weight and a value column that
        // takes all extra width. It has six 25-pixel rows: country, customer number, case number,
        // product family, purchase date and cross exchange.
        pnlPartOneLayout.columnWidths = new int[] { 200, 200 };
        pnlPartOneLayout.rowHeights = new int[] { 25, 25, 25, 25, 25, 25 };
        pnlPartOneLayout.columnWeights = new double[] { 0.0, 1.0 };
        pnlPartOneLayout.rowWeights = new double[] { 1.0, 1.0, 1.0, 1.0, 1.0, 1.0 };
        this.pnlDevice.setLayout(pnlPartOneLayout);

        this.lblCountry.setText(BUNDLE.getString("Crm.Country"));
        this.lblCountry.setFocusable(false);
        this.lblCountry.setName("lblCountry"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.pnlDevice.add(this.lblCountry, gridBagConstraints);

        // DefaultComboBoxModel selects the first element of a non-empty array, so "Albanien" is
        // preselected. Country names are stored as these German strings.
        this.cmbCountry.setModel(new DefaultComboBoxModel<>(new String[] { "Albanien", "Andorra", "Australien", "Belgien", "Bulgarien", "Dänemark", "Deutschland", "Estland", "Finnland", "Frankreich", "Griechenland", "Guernsey", "Irland", "Isle of Man", "Italien", "Japan", "Jersey", "Kanada", "Kroatien", "Lettland", "Liechtenstein", "Litauen", "Luxemburg", "Malta", "Mazedonien", "Monaco", "Montenegro", "Neuseeland", "Niederlande", "Norwegen", "Österreich", "Polen", "Portugal", "Rumänien", "San Marino", "Schweden", "Schweiz", "Serbien", "Slowakei", "Slowenien", "Spanien", "Türkei", "Tschechien", "Ungarn", "USA", "Vereinigtes Königreich", "Zypern", "Andere Europa" }));
        this.cmbCountry.setName("cmbCountry"); // NOI18N
        // An explicit Tab successor: from the country box, focus moves to the customer number
        // field.
        this.cmbCountry.setNextFocusableComponent(this.txtCustomnumber);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.pnlDevice.add(this.cmbCountry, gridBagConstraints);

        this.lblCustomnumber.setText(BUNDLE.getString("EBikeSettingsTab.customData.lblCustomerNumber")); // NOI18N
        this.lblCustomnumber.setFocusable(false);
        this.lblCustomnumber.setName("lblCustomnumber"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.pnlDevice.add(this.lblCustomnumber, gridBagConstraints);

        // The field starts out showing the literal text jTextField1 until something else sets its
        // text.
        this.txtCustomnumber.setText("jTextField1"); // NOI18N
        this.txtCustomnumber.setName("txtCustomnumber"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.pnlDevice.add(this.txtCustomnumber, gridBagConstraints);

        this.lblCasenumber.setText(BUNDLE.getString("Crm.CaseNumber"));
        this.lblCasenumber.setFocusable(false);
        this.lblCasenumber.setName("lblCasenumber"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.pnlDevice.add(this.lblCasenumber, gridBagConstraints);

        // The case number starts prefilled with EB-, leaving the user to type the rest.
        this.txtCasenumber.setText("EB-");
        this.txtCasenumber.setName("txtCasenumber"); // NOI18N
        // Tab from the case number goes to the product family box.
        this.txtCasenumber.setNextFocusableComponent(this.cmbProductfamily);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.pnlDevice.add(this.txtCasenumber, gridBagConstraints);

        this.lblProductfamily.setText(BUNDLE.getString("Crm.ProductFamily")); // NOI18N
        this.lblProductfamily.setFocusable(false);
        this.lblProductfamily.setName("lblProductfamily"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.pnlDevice.add(this.lblProductfamily, gridBagConstraints);

        // "Akku" is the initial selection, for the same reason as in the country list.
        this.cmbProductfamily.setModel(new DefaultComboBoxModel<>(new String[] { "Akku", "Drive Unit", "Bordcomputer", "Fernbedienung", "Charger", "ABS", "Design Cover", "CapacityTester", "Weitere Ersatzteile und Zubehör" }));
        this.cmbProductfamily.setName("cmbProductfamily"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.pnlDevice.add(this.cmbProductfamily, gridBagConstraints);

        // No value component is added in row 4 here; initPurchaseDate puts the date picker in cell
        // (1,4) after this method returns.
        this.lblPurchaseDate.setText(BUNDLE.getString("PurchaseDate.Colon"));
        this.lblPurchaseDate.setFocusable(false);
        this.lblPurchaseDate.setName("lblPurchaseDate"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.pnlDevice.add(this.lblPurchaseDate, gridBagConstraints);

        this.lblCrossExchange.setText(BUNDLE.getString("Crm.CrossExchange"));
        this.lblCrossExchange.setFocusable(false);
        this.lblCrossExchange.setName("lblCrossExchange"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.pnlDevice.add(this.lblCrossExchange, gridBagConstraints);

        this.chbCrossExchange.setText(BUNDLE.getString("Crm.Performed"));
        this.chbCrossExchange.setName("chbCrossExchange"); // NOI18N
        // Tab from this checkbox jumps across panels to the contact name field.
        this.chbCrossExchange.setNextFocusableComponent(this.txtContactName);
        // Being non-opaque lets the pnlDevice background show through the checkbox, as with the
        // other checkboxes and buttons.
        this.chbCrossExchange.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.pnlDevice.add(this.chbCrossExchange, gridBagConstraints);

        // The device panel occupies pnlMain row 2 across columns 1 to 3.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        this.pnlMain.add(this.pnlDevice, gridBagConstraints);

        // Color and border are copied from pnlDevice, which already has its own set, so every
        // section looks alike. The same copying is used for the attachments, info and agreement
        // panels.
        this.pnlContact.setBackground(this.pnlDevice.getBackground());
        this.pnlContact.setBorder(this.pnlDevice.getBorder());
        this.pnlContact.setName("pnlContact"); // NOI18N
        // There are two 25-pixel rows: contact name, then mail. The mail value cell (1,1) is left
        // for initMail.
        final GridBagLayout pnlContactLayout = new GridBagLayout();
        pnlContactLayout.columnWidths = new int[] { 200, 200 };
        pnlContactLayout.rowHeights = new int[] { 25, 25 };
        pnlContactLayout.columnWeights = new double[] { 0.0, 1.0 };
        pnlContactLayout.rowWeights = new double[] { 1.0, 1.0 };
        this.pnlContact.setLayout(pnlContactLayout);

        this.lblContactName.setText(BUNDLE.getString("Crm.ContactName")); // NOI18N
        this.lblContactName.setName("lblContactName"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.pnlContact.add(this.lblContactName, gridBagConstraints);

        // Like the customer number, this field initially shows the literal text jTextField1.
        this.txtContactName.setText("jTextField1"); // NOI18N
        this.txtContactName.setName("txtContactName"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.pnlContact.add(this.txtContactName, gridBagConstraints);

        this.lblContactMail.setText(BUNDLE.getString("Crm.ContactMail")); // NOI18N
        this.lblContactMail.setName("lblContactMail"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.pnlContact.add(this.lblContactMail, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The 5-pixel top and bottom insets separate the contact section from the device and
        // attachment sections around it.
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        this.pnlMain.add(this.pnlContact, gridBagConstraints);

        this.pnlAttachments.setBackground(this.pnlDevice.getBackground());
        this.pnlAttachments.setBorder(this.pnlDevice.getBorder());
        this.pnlAttachments.setName("pnlAttachments"); // NOI18N
        final GridBagLayout pnlAttachmentsLayout = new GridBagLayout();
        pnlAttachmentsLayout.columnWidths = new int[] { 200, 200 };
        // Row 0 holds the label at 25 pixels. Row 1 holds the scroll pane with a 128-pixel minimum
        // and all the vertical weight.
        pnlAttachmentsLayout.rowHeights = new int[] { 25, 128 };
        pnlAttachmentsLayout.columnWeights = new double[] { 0.0, 1.0 };
        pnlAttachmentsLayout.rowWeights = new double[] { 0.0, 1.0 };
        this.pnlAttachments.setLayout(pnlAttachmentsLayout);

        this.lblAttachments.setText(BUNDLE.getString("Crm.Attachment")); // NOI18N
        this.lblAttachments.setName("lblAttachments"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.pnlAttachments.add(this.lblAttachments, gridBagConstraints);

        this.pnlAttachmentScroll.setBackground(new Color(255, 51, 51));
        // The horizontal bar is disabled, so only vertical scrolling is possible; the list's width
        // has to fit the viewport.
        this.pnlAttachmentScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        this.pnlAttachmentScroll.setName("pnlAttachmentScroll"); // NOI18N
        this.pnlAttachmentScroll.setPreferredSize(new Dimension(302, 250));

        this.pnlAttachmentList.setBackground(this.pnlAttachments.getBackground());
        this.pnlAttachmentList.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        this.pnlAttachmentList.setMinimumSize(new Dimension(300, 310));
        this.pnlAttachmentList.setName("pnlAttachmentList"); // NOI18N
        // Ten rows of 25 pixels give 10 × 25 = 250, matching this preferred height.
        this.pnlAttachmentList.setPreferredSize(new Dimension(300, 250));
        final GridBagLayout pnlAttachmentListLayout = new GridBagLayout();
        // There is one stretching column and ten equally weighted 25-pixel rows, one per
        // attachment panel.
        pnlAttachmentListLayout.columnWidths = new int[] { 1 };
        pnlAttachmentListLayout.rowHeights = new int[] { 25, 25, 25, 25, 25, 25, 25, 25, 25, 25 };
        pnlAttachmentListLayout.columnWeights = new double[] { 1.0 };
        pnlAttachmentListLayout.rowWeights = new double[] { 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0 };
        this.pnlAttachmentList.setLayout(pnlAttachmentListLayout);

        this.pnlAttachment0.setName("pnlAttachment0"); // NOI18N
        // Explicit Tab successors link only pnlAttachment0 to 1, 1 to 2 and 2 to 3. Panels 3 to 9
        // have no explicit successor and follow the default traversal order.
        this.pnlAttachment0.setNextFocusableComponent(this.pnlAttachment1);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The add order here, panel 0 to panel 9, is the child order initAttachments iterates.
        // Reordering these blocks would reorder the controller list.
        this.pnlAttachmentList.add(this.pnlAttachment0, gridBagConstraints);

        this.pnlAttachment1.setName("pnlAttachment1"); // NOI18N
        this.pnlAttachment1.setNextFocusableComponent(this.pnlAttachment2);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        this.pnlAttachmentList.add(this.pnlAttachment1, gridBagConstraints);

        this.pnlAttachment2.setName("pnlAttachment2"); // NOI18N
        this.pnlAttachment2.setNextFocusableComponent(this.pnlAttachment3);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        this.pnlAttachmentList.add(this.pnlAttachment2, gridBagConstraints);

        this.pnlAttachment3.setName("pnlAttachment3"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        this.pnlAttachmentList.add(this.pnlAttachment3, gridBagConstraints);

        this.pnlAttachment4.setName("pnlAttachment4"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        this.pnlAttachmentList.add(this.pnlAttachment4, gridBagConstraints);

        this.pnlAttachment5.setName("pnlAttachment5"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        this.pnlAttachmentList.add(this.pnlAttachment5, gridBagConstraints);

        this.pnlAttachment6.setName("pnlAttachment6"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        this.pnlAttachmentList.add(this.pnlAttachment6, gridBagConstraints);

        this.pnlAttachment7.setName("pnlAttachment7"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        this.pnlAttachmentList.add(this.pnlAttachment7, gridBagConstraints);

        this.pnlAttachment8.setName("pnlAttachment8"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        this.pnlAttachmentList.add(this.pnlAttachment8, gridBagConstraints);

        this.pnlAttachment9.setName("pnlAttachment9"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        this.pnlAttachmentList.add(this.pnlAttachment9, gridBagConstraints);

        // The list becomes the scroll pane's view, so the ten rows scroll as one block.
        this.pnlAttachmentScroll.setViewportView(this.pnlAttachmentList);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        this.pnlAttachments.add(this.pnlAttachmentScroll, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The 5-pixel bottom inset separates the attachments from the error description below.
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        this.pnlMain.add(this.pnlAttachments, gridBagConstraints);

        this.pnlInfo.setBackground(this.pnlDevice.getBackground());
        this.pnlInfo.setBorder(this.pnlDevice.getBorder());
        this.pnlInfo.setName("pnlInfo"); // NOI18N
        final GridBagLayout pnlInfoLayout = new GridBagLayout();
        pnlInfoLayout.columnWidths = new int[] { 200, 200 };
        // Row 0 holds the label. Row 1 holds the description's scroll pane, which takes all extra
        // height and is at least 30 pixels.
        pnlInfoLayout.rowHeights = new int[] { 25, 30 };
        pnlInfoLayout.columnWeights = new double[] { 0.0, 1.0 };
        pnlInfoLayout.rowWeights = new double[] { 0.0, 1.0 };
        this.pnlInfo.setLayout(pnlInfoLayout);

        this.lblErrorDescription.setText(BUNDLE.getString("Crm.ErrorDescription")); // NOI18N
        this.lblErrorDescription.setName("lblErrorDescription"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.pnlInfo.add(this.lblErrorDescription, gridBagConstraints);

        // The text wraps at word boundaries and the horizontal bar is off, so long input only
        // grows downward and scrolls vertically.
        this.pnlErrorDescription.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        this.pnlErrorDescription.setName("pnlErrorDescription"); // NOI18N
        // One column and one row keep the text area's own preferred size tiny, so the grid cell
        // sets its size rather than the text length.
        this.txtErrorDescription.setColumns(1);
        this.txtErrorDescription.setLineWrap(true);
        this.txtErrorDescription.setRows(1);
        this.txtErrorDescription.setWrapStyleWord(true);
        // A 2-pixel margin left and right keeps typed text off the scroll pane edge.
        this.txtErrorDescription.setMargin(new Insets(0, 2, 0, 2));
        this.txtErrorDescription.setName("txtErrorDescription"); // NOI18N
        this.pnlErrorDescription.setViewportView(this.txtErrorDescription);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        this.pnlInfo.add(this.pnlErrorDescription, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        this.pnlMain.add(this.pnlInfo, gridBagConstraints);

        this.pnlAgreement.setBackground(this.pnlDevice.getBackground());
        this.pnlAgreement.setBorder(this.pnlDevice.getBorder());
        this.pnlAgreement.setName("pnlAgreement"); // NOI18N
        final GridBagLayout pnlAgreementLayout = new GridBagLayout();
        // There is a single 400-pixel column with weight 1; no row heights are set, so the row
        // follows the checkbox height.
        pnlAgreementLayout.columnWidths = new int[] { 400 };
        pnlAgreementLayout.columnWeights = new double[] { 1.0 };
        pnlAgreementLayout.rowWeights = new double[] { 1.0 };
        this.pnlAgreement.setLayout(pnlAgreementLayout);

        this.chbInformedCustomer.setText(BUNDLE.getString("Crm.CustomerIsInformed", true)); // NOI18N
        // Without its own border, the checkbox gets its spacing only from pnlAgreement's empty
        // border.
        this.chbInformedCustomer.setBorder(null);
        this.chbInformedCustomer.setName("chbInformedCustomer"); // NOI18N
        this.chbInformedCustomer.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.pnlAgreement.add(this.chbInformedCustomer, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        this.pnlMain.add(this.pnlAgreement, gridBagConstraints);

        // The caption reuses the cancel text key of the report dialog's section in the bundle.
        this.btnAbort.setText(BUNDLE.getString("EBikeReportDialog.cancelButton.text")); // NOI18N
        this.btnAbort.setName("btnAbort"); // NOI18N
        this.btnAbort.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Abort has a 5-pixel right inset and Send a 5-pixel left inset, leaving a 10-pixel gap
        // between the two buttons in row 7.
        gridBagConstraints.insets = new Insets(5, 0, 0, 5);
        this.pnlMain.add(this.btnAbort, gridBagConstraints);

        this.btnSend.setText(BUNDLE.getString("Crm.btn.SendReport"));
        this.btnSend.setName("btnSend"); // NOI18N
        this.btnSend.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        this.pnlMain.add(this.btnSend, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // pnlMain is added to the content pane last, after all its sections have been assembled,
        // filling the single cell set up by the content pane's layout.
        getContentPane().add(this.pnlMain, gridBagConstraints);

    }// </editor-fold>                        
}
