/*
 * Builds the Swing form for a CRM report: a scrollable two-column layout holding device data, an
 * error description, contact data, ten attachment slots, a customer-information checkbox and a
 * send button. Construction runs in a fixed order. initComponents creates and places the fixed
 * components. initPurchaseDate and initMail then add the date picker and the e-mail field into
 * grid cells left free for them. The constructor that takes a MovieCompressor also wraps each
 * attachment panel in a CrmAttachmentPanelController sharing that one compressor. The panel adds
 * no listeners itself; its getters hand the inputs, buttons and controllers to other code.
 */
package com.valsato.beds.gui.crm;

import com.valsato.beds.gui.customcomponents.api.TextField;
import com.valsato.beds.gui.customcomponents.impl.CustomComponentsFactory;
import com.valsato.beds.service.moviecompression.api.MovieCompressor;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.component.datepicker.DatePickerFactory;
import com.valsato.ebike.gui.testinterface.TestableJPanel;
import com.github.lgooddatepicker.components.DatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * Mainmask header for CRM
 */
class CrmMainMaskPanel extends TestableJPanel {
	
	/**
	 * One bundle shared by all instances; initComponents reads every label and button text from it
	 * by key.
	 */
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

	/**
	 * Fixed serialization id; the transient fields below are left out when the panel is
	 * serialized.
	 */
	private static final long serialVersionUID = 5116731373840021124L;

	/**
	 * Package-visible so code outside this class can use the same value that initMail passes as
	 * the first argument when creating the e-mail field.
	 */
	static final String TXT_CONTACT_MAIL = "txtContactMail";

	/**
	 * Created in initPurchaseDate rather than initComponents, so it is null until that method has
	 * run.
	 */
	private DatePicker txtPurchaseDate;
	
	/**
	 * Typed as the custom TextField interface; initMail casts it to JTextField wherever Swing
	 * sizing or layout is needed.
	 */
	private transient TextField txtContactMail;
	
	/**
	 * Filled only by initAttachments, in the order the attachment panels sit in pnlAttachmentList;
	 * it stays empty for the no-argument constructor.
	 */
	private final transient ArrayList<CrmAttachmentPanelController> attachmentControllerList = new ArrayList<CrmAttachmentPanelController>();
	
	/**
	 * Handed to every attachment controller; it stays null when the no-argument constructor is
	 * used.
	 */
	private transient MovieCompressor movieCompressor;
	
	/**
	 * Components created and laid out by initComponents; the getters below expose the interactive
	 * ones.
	 */
	private JButton btnManualConfiguration;
    private JButton btnSend;
    private JCheckBox chbCrossExchange;
    private JCheckBox chbInformedCustomer;
    private JComboBox<String> cmbCasenumber;
    private JComboBox<String> cmbCountry;
    private JComboBox<String> cmbProductfamily;
    private JLabel lblAttachments;
    private JLabel lblCasenumber;
    private JLabel lblContactMail;
    private JLabel lblContactName;
    private JLabel lblCountry;
    private JLabel lblCrossExchange;
    private JLabel lblCustomnumber;
    private JLabel lblErrorDescription;
    private JLabel lblPartNumber;
    private JLabel lblProductfamily;
    private JLabel lblPurchaseDate;
    private JLabel lblSerialNumber;
    private JPanel pnlAgreement;
    /**
     * Ten fixed attachment slots, placed one per row in pnlAttachmentList and later paired with
     * controllers by initAttachments.
     */
    private CrmAttachmentPanel pnlAttachment0;
    private CrmAttachmentPanel pnlAttachment1;
    private CrmAttachmentPanel pnlAttachment2;
    private CrmAttachmentPanel pnlAttachment3;
    private CrmAttachmentPanel pnlAttachment4;
    private CrmAttachmentPanel pnlAttachment5;
    private CrmAttachmentPanel pnlAttachment6;
    private CrmAttachmentPanel pnlAttachment7;
    private CrmAttachmentPanel pnlAttachment8;
    private CrmAttachmentPanel pnlAttachment9;
    /**
     * Container whose children initAttachments scans; only the CrmAttachmentPanel children are
     * added to it.
     */
    private JPanel pnlAttachmentList;
    private JPanel pnlAttachments;
    private JPanel pnlContact;
    private JPanel pnlContent;
    private JPanel pnlDevice;
    private JScrollPane pnlErrorDescription;
    private JPanel pnlInfo;
    private JPanel pnlLeft;
    private JPanel pnlRight;
    private JScrollPane pnlScroll;
    private JTextField txtContactName;
    private JTextField txtCustomnumber;
    private JTextArea txtErrorDescription;
    private JTextField txtPartNumber;
    private JTextField txtSerialNumber;
    
    /**
     * Builds the form with no MovieCompressor and no mail listener. initAttachments is not called,
     * so the attachment panels get no controllers and getAttachmentControllerList returns an empty
     * list.
     */
    public CrmMainMaskPanel() {
		initComponents();
		initPurchaseDate();
		initMail(null);
	}

	/**
	 * Full constructor. The listener goes to the e-mail field, and the compressor is shared by all
	 * attachment controllers.
	 */
	CrmMainMaskPanel(TextField.TextFieldListener bedsTextFieldListener, MovieCompressor movieCompressor) {
		// Stored first because initAttachments, the last step here, passes this field into each
		// controller it creates.
		this.movieCompressor = movieCompressor;
		
    	// Must run before the other init methods: they read txtCustomnumber's sizes and add into
    	// pnlDevice and pnlContact, and before this call those fields are null.
    	initComponents();
		initPurchaseDate();
		initMail(bedsTextFieldListener);
		initAttachments();    		
	}
    
    /**
     * Puts the purchase-date picker into pnlDevice at column 1, row 7, beside lblPurchaseDate,
     * which initComponents placed at column 0 of the same row.
     */
    private void initPurchaseDate() {
    	txtPurchaseDate = DatePickerFactory.createDatePicker("txtPurchaseDate", "", true);
    	// Copies all three sizes from txtCustomnumber so the picker lines up with the text fields
    	// in column 1. The preferred size is the one that field reports now, which depends on its
    	// initial text set in initComponents.
    	txtPurchaseDate.setPreferredSize(txtCustomnumber.getPreferredSize());
        txtPurchaseDate.setMinimumSize(txtCustomnumber.getMinimumSize());
        txtPurchaseDate.setMaximumSize(txtCustomnumber.getMaximumSize());
        // Same fill and 3-pixel vertical insets that initComponents uses for the other input
        // cells, so the row heights match.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlDevice.add(txtPurchaseDate, gridBagConstraints);
	}
    
    /**
     * Creates the e-mail field and places it in pnlContact at column 1, row 1, next to
     * lblContactMail. The listener may be null, as the no-argument constructor passes.
     */
    private void initMail(TextField.TextFieldListener bedsTextFieldListener) {
    	// The casts below need the factory's result to be a JTextField; if it were not, they would
    	// throw ClassCastException during construction.
    	txtContactMail = CustomComponentsFactory.createTextFieldEMail(TXT_CONTACT_MAIL, bedsTextFieldListener, false, false);
    	((JTextField)txtContactMail).setPreferredSize(txtCustomnumber.getPreferredSize());
    	((JTextField)txtContactMail).setMinimumSize(txtCustomnumber.getMinimumSize());
    	((JTextField)txtContactMail).setMaximumSize(txtCustomnumber.getMaximumSize());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        // This cell is left empty by initComponents, so nothing else occupies row 1 of the contact
        // grid.
        pnlContact.add((JTextField)txtContactMail, gridBagConstraints);        
	}
    
    /**
     * Pairs each attachment panel with its own controller. Each controller gets the panel and the
     * shared compressor, and the panel gets the controller back through setController. The
     * controllers are collected in list order.
     */
    private void initAttachments() {
		// Container.getComponents returns the children in the order they were added,
		// pnlAttachment0 through pnlAttachment9, so list index i matches pnlAttachmentN with N
		// equal to i.
		Component[] components = pnlAttachmentList.getComponents();
		for (Component component : components) {
			// The type check skips any child that is not an attachment panel; with the current
			// layout all ten children pass.
			if (component instanceof CrmAttachmentPanel) {
				CrmAttachmentPanelController crmAttachmentPanelController =
						new CrmAttachmentPanelController((CrmAttachmentPanel)component, movieCompressor);
				((CrmAttachmentPanel)component).setController(crmAttachmentPanelController);
				// Calling this method again would add a second controller per panel, because the
				// list is never cleared.
				attachmentControllerList.add(crmAttachmentPanelController);
			}
		}
    }

	JTextField getTxtCustomnumber() {
		return txtCustomnumber;
	}

	JTextField getTxtContactName() {
		return txtContactName;
	}

	JComboBox<String> getCmbCountry() {
		return cmbCountry;
	}

	JComboBox<String> getCmbCasenumber() {
		return cmbCasenumber;
	}

	JComboBox<String> getCmbProductfamily() {
		return cmbProductfamily;
	}

	/**
	 * Public, unlike the other getters, which are package-private.
	 */
	public JTextField getTxtPartNumber() {
		return txtPartNumber;
	}

	public JTextField getTxtSerialNumber() {
		return txtSerialNumber;
	}

	JButton getBtnManualConfiguration() {
		return btnManualConfiguration;
	}

	/**
	 * Returns the picker made in initPurchaseDate; both constructors call that method, so this is
	 * not null after construction.
	 */
	DatePicker getTxtPurchaseDate() {
		return txtPurchaseDate;
	}

	JTextArea getTxtErrorDescription() {
		return txtErrorDescription;
	}

	JCheckBox getChbInformedCustomer() {
		return chbInformedCustomer;
	}

	JButton getBtnSend() {
		return btnSend;
	}

	/**
	 * Returns the custom TextField type, not JTextField; callers cast it themselves if they need
	 * Swing methods.
	 */
	TextField getTxtContactMail() {
		return txtContactMail;
	}
	
	JCheckBox getChbCrossExchange() {
		return chbCrossExchange;
	}

	/**
	 * Returns the live list, not a copy, so changes a caller makes are seen by this panel.
	 */
	ArrayList<CrmAttachmentPanelController> getAttachmentControllerList() {
		return attachmentControllerList;
	}
	
    /**
     * Creates every fixed component, then builds the tree: this panel holds pnlScroll, pnlScroll
     * shows pnlContent, and pnlContent holds pnlLeft, pnlRight and btnSend. Two cells are left
     * empty here for initPurchaseDate and initMail to fill.
     */
    private void initComponents() {
    	
    	pnlScroll = new JScrollPane();
        pnlContent = new JPanel();
        pnlLeft = new JPanel();
        pnlDevice = new JPanel();
        lblCountry = new JLabel();
        cmbCountry = new JComboBox<>();
        lblCustomnumber = new JLabel();
        txtCustomnumber = new JTextField();
        lblCasenumber = new JLabel();
        cmbCasenumber = new JComboBox<>();
        lblProductfamily = new JLabel();
        cmbProductfamily = new JComboBox<>();
        lblSerialNumber = new JLabel();
        txtSerialNumber = new JTextField();
        lblPartNumber = new JLabel();
        txtPartNumber = new JTextField();
        btnManualConfiguration = new JButton();
        lblPurchaseDate = new JLabel();
        lblCrossExchange = new JLabel();
        chbCrossExchange = new JCheckBox();
        pnlInfo = new JPanel();
        lblErrorDescription = new JLabel();
        pnlErrorDescription = new JScrollPane();
        txtErrorDescription = new JTextArea();
        pnlRight = new JPanel();
        pnlContact = new JPanel();
        lblContactName = new JLabel();
        txtContactName = new JTextField();
        lblContactMail = new JLabel();
        pnlAttachments = new JPanel();
        lblAttachments = new JLabel();
        pnlAttachmentList = new JPanel();
        pnlAttachment0 = new CrmAttachmentPanel();
        pnlAttachment1 = new CrmAttachmentPanel();
        pnlAttachment2 = new CrmAttachmentPanel();
        pnlAttachment3 = new CrmAttachmentPanel();
        pnlAttachment4 = new CrmAttachmentPanel();
        pnlAttachment5 = new CrmAttachmentPanel();
        pnlAttachment6 = new CrmAttachmentPanel();
        pnlAttachment7 = new CrmAttachmentPanel();
        pnlAttachment8 = new CrmAttachmentPanel();
        pnlAttachment9 = new CrmAttachmentPanel();
        pnlAgreement = new JPanel();
        chbInformedCustomer = new JCheckBox();
        btnSend = new JButton();

        // This colour also fills pnlLeft, pnlRight and the outer line of the section border, so
        // the gaps between sections all look alike.
        setBackground(new Color(151, 169, 185));
        // Keyboard focus traversal cycles within this panel instead of leaving it.
        setFocusCycleRoot(true);
        setMinimumSize(new Dimension(600, 720));
        setName("dlgCrmMain"); // NOI18N
        // A single 1x1 grid cell, so the scroll pane added last fills the whole panel.
        setLayout(new GridLayout(1, 1));

        // Reads this panel's background, so it must come after the setBackground call above.
        pnlScroll.setBackground(getBackground());
        pnlScroll.setBorder(null);
        pnlScroll.setName("pnlScroll"); // NOI18N

        pnlContent.setBackground(getBackground());
        pnlContent.setName("pnlContent"); // NOI18N

        // Two columns of equal weight split extra width evenly between the left and right halves.
        // Row 0 (494 px) holds both halves, row 1 is a 6-pixel gap with no component, and row 2,
        // the only row with weight, takes all extra height and holds the send button.
        GridBagLayout pnlContentLayout = new GridBagLayout();
        pnlContentLayout.columnWidths = new int[] {1, 1};
        pnlContentLayout.rowHeights = new int[] {494, 6, 0};
        pnlContentLayout.columnWeights = new double[] {1.0, 1.0};
        pnlContentLayout.rowWeights = new double[] {0.0, 0.0, 1.0};
        pnlContent.setLayout(pnlContentLayout);

        pnlLeft.setBackground(new Color(151, 169, 185));
        pnlLeft.setName("pnlLeft"); // NOI18N
        // An explicit preferred size; pnlRight later copies it so both columns size the same.
        pnlLeft.setPreferredSize(new Dimension(268, 154));
        pnlLeft.setLayout(new BoxLayout(pnlLeft, BoxLayout.Y_AXIS));

        // Slightly lighter than the surrounding 151/169/185, which sets each section off from the
        // gaps between them.
        pnlDevice.setBackground(new Color(172, 186, 199));
        // A 5-pixel line in the outer colour plus 5 pixels of empty padding gives 10 pixels on
        // each side. The other sections reuse this same border object by reading it from
        // pnlDevice.
        pnlDevice.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(new Color(151, 169, 185), 5),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        pnlDevice.setMinimumSize(new Dimension(270, 294));
        pnlDevice.setName("pnlDevice"); // NOI18N
        pnlDevice.setPreferredSize(new Dimension(270, 290));

        GridBagLayout pnlPartOneLayout = new GridBagLayout();
        pnlPartOneLayout.columnWidths = new int[] {200, 200};
        // Ten rows. Rows 0 to 8 hold one field each, and row 6 is 34 px instead of 30 to fit the
        // button. Row 9 holds nothing.
        pnlPartOneLayout.rowHeights = new int[] {30, 30, 30, 30, 30, 30, 34, 30, 30, 0};
        pnlPartOneLayout.columnWeights = new double[] {0.0, 1.0};
        // Only the empty last row has weight, so any extra height goes below the fields and they
        // stay packed at the top.
        pnlPartOneLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
        pnlDevice.setLayout(pnlPartOneLayout);

        // Labels sit in column 0 with 5-pixel vertical insets; the inputs in column 1 use 3
        // pixels.
        lblCountry.setText(BUNDLE.getString("Crm.Country")); // NOI18N
        lblCountry.setFocusable(false);
        lblCountry.setName("lblCountry"); // NOI18N
        // This one constraints object is replaced with a fresh one before each add, so settings
        // such as anchor or gridwidth never carry over from an earlier component.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        pnlDevice.add(lblCountry, gridBagConstraints);

        // A fixed list of country names; there is no selection call, so the first entry is
        // selected at start.
        cmbCountry.setModel(new DefaultComboBoxModel<>(new String[] { "Albanien", "Andorra", "Australien", "Belgien", "Bulgarien", "Dänemark", "Deutschland", "Estland", "Finnland", "Frankreich", "Griechenland", "Guernsey", "Irland", "Isle of Man", "Italien", "Japan", "Jersey", "Kanada", "Kroatien", "Lettland", "Liechtenstein", "Litauen", "Luxemburg", "Malta", "Mazedonien", "Monaco", "Montenegro", "Neuseeland", "Niederlande", "Norwegen", "Österreich", "Polen", "Portugal", "Rumänien", "San Marino", "Schweden", "Schweiz", "Serbien", "Slowakei", "Slowenien", "Spanien", "Türkei", "Tschechien", "Ungarn", "USA", "Vereinigtes Königreich", "Zypern", "Andere Europa" }));
        cmbCountry.setMaximumSize(new Dimension(32767, 20));
        cmbCountry.setName("cmbCountry"); // NOI18N
        // Sends focus from the country box straight to the customer-number field. This uses the
        // JComponent method that is deprecated in Swing.
        cmbCountry.setNextFocusableComponent(txtCustomnumber);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlDevice.add(cmbCountry, gridBagConstraints);

        lblCustomnumber.setText(BUNDLE.getString("EBikeSettingsTab.customData.lblCustomerNumber")); // NOI18N
        lblCustomnumber.setFocusable(false);
        lblCustomnumber.setName("lblCustomnumber"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        pnlDevice.add(lblCustomnumber, gridBagConstraints);

        // This initial text also sets the preferred width that initPurchaseDate and initMail copy
        // from this field.
        txtCustomnumber.setText("jTextField1"); // NOI18N
        txtCustomnumber.setMaximumSize(new Dimension(2147483647, 20));
        txtCustomnumber.setName("txtCustomnumber"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlDevice.add(txtCustomnumber, gridBagConstraints);

        lblCasenumber.setText(BUNDLE.getString("Crm.CaseNumber")); // NOI18N
        lblCasenumber.setFocusable(false);
        lblCasenumber.setName("lblCasenumber"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        pnlDevice.add(lblCasenumber, gridBagConstraints);

        // Editable with no model set, so the box starts with no entries and accepts typed values.
        cmbCasenumber.setEditable(true);
        cmbCasenumber.setMaximumSize(new Dimension(32767, 20));
        cmbCasenumber.setName("cmbCasenumber"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlDevice.add(cmbCasenumber, gridBagConstraints);

		lblProductfamily.setText(BUNDLE.getString("Crm.ProductFamily")); // NOI18N
        lblProductfamily.setFocusable(false);
        lblProductfamily.setName("lblProductfamily"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        pnlDevice.add(lblProductfamily, gridBagConstraints);

        cmbProductfamily.setModel(new DefaultComboBoxModel<>(new String[] { "Akku", "Drive Unit", "Bordcomputer", "Fernbedienung", "Charger", "ABS", "Design Cover", "CapacityTester", "Weitere Ersatzteile und Zubehör" }));
        cmbProductfamily.setMaximumSize(new Dimension(32767, 20));
        cmbProductfamily.setName("cmbProductfamily"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlDevice.add(cmbProductfamily, gridBagConstraints);

        lblSerialNumber.setText(BUNDLE.getString("EBikeHeader.bctSerialNo")); // NOI18N
        lblSerialNumber.setFocusable(false);
        lblSerialNumber.setName("lblSerialNumber"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        pnlDevice.add(lblSerialNumber, gridBagConstraints);

        txtSerialNumber.setText("jTextField1"); // NOI18N
        txtSerialNumber.setMaximumSize(new Dimension(2147483647, 20));
        txtSerialNumber.setName("txtSerialNumber"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlDevice.add(txtSerialNumber, gridBagConstraints);

        lblPartNumber.setText(BUNDLE.getString("FlashAssistant.ArticleNumber")); // NOI18N
        lblPartNumber.setFocusable(false);
        lblPartNumber.setName("lblPartNumber"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        pnlDevice.add(lblPartNumber, gridBagConstraints);

        txtPartNumber.setText("jTextField1"); // NOI18N
        txtPartNumber.setMaximumSize(new Dimension(2147483647, 20));
        txtPartNumber.setName("txtPartNumber"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlDevice.add(txtPartNumber, gridBagConstraints);

        // Only column 1 of row 6 is used; column 0 of that row stays empty.
        btnManualConfiguration.setText(BUNDLE.getString("Crm.Button.ManualConfiguration")); // NOI18N
        btnManualConfiguration.setName("btnManualConfiguration"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        // VERTICAL fill with WEST anchor keeps the button's natural width and puts it at the left
        // of the wide column.
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlDevice.add(btnManualConfiguration, gridBagConstraints);

        // Its partner cell, column 1 of row 7, is filled by initPurchaseDate.
        lblPurchaseDate.setText(BUNDLE.getString("PurchaseDate.Colon")); // NOI18N
        lblPurchaseDate.setFocusable(false);
        lblPurchaseDate.setName("lblPurchaseDate"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        pnlDevice.add(lblPurchaseDate, gridBagConstraints);

        lblCrossExchange.setText(BUNDLE.getString("Crm.CrossExchange")); // NOI18N
        lblCrossExchange.setFocusable(false);
        lblCrossExchange.setName("lblCrossExchange"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        pnlDevice.add(lblCrossExchange, gridBagConstraints);

        // The border and margin are cleared and the box is made transparent so it sits flush and
        // shows the section background.
        chbCrossExchange.setText(BUNDLE.getString("Crm.Performed")); // NOI18N
        chbCrossExchange.setBorder(null);
        chbCrossExchange.setMargin(new Insets(0, 0, 0, 0));
        chbCrossExchange.setName("chbCrossExchange"); // NOI18N
        chbCrossExchange.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlDevice.add(chbCrossExchange, gridBagConstraints);

        // pnlLeft is a vertical BoxLayout: pnlDevice on top, then pnlInfo.
        pnlLeft.add(pnlDevice);

        // Reads the background and border from pnlDevice, so pnlDevice must be set up first; the
        // same holds for the other sections below.
        pnlInfo.setBackground(pnlDevice.getBackground());
        pnlInfo.setBorder(pnlDevice.getBorder());
        pnlInfo.setMinimumSize(new Dimension(86, 200));
        pnlInfo.setName("pnlInfo"); // NOI18N
        pnlInfo.setPreferredSize(new Dimension(86, 200));

        // Row 0 holds the label across both columns. Row 1 holds the text area and has all the row
        // weight, so it takes any extra height.
        GridBagLayout pnlInfoLayout = new GridBagLayout();
        pnlInfoLayout.columnWidths = new int[] {200, 200};
        pnlInfoLayout.rowHeights = new int[] {30, 105};
        pnlInfoLayout.columnWeights = new double[] {0.0, 1.0};
        pnlInfoLayout.rowWeights = new double[] {0.0, 1.0};
        pnlInfo.setLayout(pnlInfoLayout);

        lblErrorDescription.setText(BUNDLE.getString("Crm.ErrorDescription")); // NOI18N
        lblErrorDescription.setName("lblErrorDescription"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        pnlInfo.add(lblErrorDescription, gridBagConstraints);

        // With no horizontal scroll bar and word wrapping on, long lines wrap at the viewport
        // width instead of widening the area.
        pnlErrorDescription.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        pnlErrorDescription.setName("pnlErrorDescription"); // NOI18N

        // One column and one row keep the text area's own preferred size tiny, so the grid cell,
        // not the text, decides the scroll pane's size.
        txtErrorDescription.setColumns(1);
        txtErrorDescription.setLineWrap(true);
        txtErrorDescription.setRows(1);
        txtErrorDescription.setWrapStyleWord(true);
        txtErrorDescription.setMargin(new Insets(0, 2, 0, 2));
        txtErrorDescription.setName("txtErrorDescription"); // NOI18N
        pnlErrorDescription.setViewportView(txtErrorDescription);

        // Spans both columns and fills the cell, so it uses the full width of pnlInfo.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        pnlInfo.add(pnlErrorDescription, gridBagConstraints);

        pnlLeft.add(pnlInfo);

        // The NORTHWEST anchor has no effect because fill is BOTH, so pnlLeft fills its cell.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        pnlContent.add(pnlLeft, gridBagConstraints);

        // pnlRight stacks pnlContact, pnlAttachments and pnlAgreement in a vertical BoxLayout.
        pnlRight.setBackground(new Color(151, 169, 185));
        // pnlLeft's children are already added, so its minimum and maximum sizes are computed from
        // them now. The values are stored as fixed sizes on pnlRight and do not update if pnlLeft
        // changes later.
        pnlRight.setMaximumSize(pnlLeft.getMaximumSize());
        pnlRight.setMinimumSize(pnlLeft.getMinimumSize());
        pnlRight.setName("pnlRight"); // NOI18N
        pnlRight.setPreferredSize(pnlLeft.getPreferredSize());
        pnlRight.setLayout(new BoxLayout(pnlRight, BoxLayout.Y_AXIS));

        pnlContact.setBackground(pnlDevice.getBackground());
        pnlContact.setBorder(pnlDevice.getBorder());
        pnlContact.setName("pnlContact"); // NOI18N
        // A fixed preferred height of 80 fits the two 30-pixel rows plus the 10-pixel border on
        // each side.
        pnlContact.setPreferredSize(new Dimension(147, 80));

        // Both rows have weight 1.0 and share any extra height equally. Column 1 of row 1 is left
        // for the e-mail field added by initMail.
        GridBagLayout pnlContactLayout = new GridBagLayout();
        pnlContactLayout.columnWidths = new int[] {200, 200};
        pnlContactLayout.rowHeights = new int[] {30, 30};
        pnlContactLayout.columnWeights = new double[] {0.0, 1.0};
        pnlContactLayout.rowWeights = new double[] {1.0, 1.0};
        pnlContact.setLayout(pnlContactLayout);

        lblContactName.setText(BUNDLE.getString("Crm.ContactName")); // NOI18N
        lblContactName.setName("lblContactName"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        pnlContact.add(lblContactName, gridBagConstraints);

        // Same initial placeholder text as the device text fields.
        txtContactName.setText("jTextField1"); // NOI18N
        txtContactName.setMaximumSize(new Dimension(2147483647, 20));
        txtContactName.setName("txtContactName"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlContact.add(txtContactName, gridBagConstraints);

        lblContactMail.setText(BUNDLE.getString("Crm.ContactMail")); // NOI18N
        lblContactMail.setName("lblContactMail"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        pnlContact.add(lblContactMail, gridBagConstraints);

        // Added first, so it sits at the top of pnlRight.
        pnlRight.add(pnlContact);

        // Sections below the device panel use its background and border, so all sections look
        // alike.
        pnlAttachments.setBackground(pnlDevice.getBackground());
        pnlAttachments.setBorder(pnlDevice.getBorder());
        pnlAttachments.setName("pnlAttachments"); // NOI18N
        pnlAttachments.setPreferredSize(new Dimension(320, 344));

        // A single column: row 0 holds the heading, and row 1 holds the attachment list and takes
        // all extra height.
        GridBagLayout pnlAttachmentsLayout = new GridBagLayout();
        pnlAttachmentsLayout.columnWidths = new int[] {1};
        pnlAttachmentsLayout.rowHeights = new int[] {30, 300};
        pnlAttachmentsLayout.columnWeights = new double[] {1.0};
        pnlAttachmentsLayout.rowWeights = new double[] {0.0, 1.0};
        pnlAttachments.setLayout(pnlAttachmentsLayout);

        lblAttachments.setText(BUNDLE.getString("Crm.Attachment")); // NOI18N
        lblAttachments.setName("lblAttachments"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        pnlAttachments.add(lblAttachments, gridBagConstraints);

        // The panel is made non-opaque just below, so this black background is not painted and the
        // section colour shows through.
        pnlAttachmentList.setBackground(new Color(0, 0, 0));
        pnlAttachmentList.setMinimumSize(new Dimension(300, 304));
        pnlAttachmentList.setName("pnlAttachmentList"); // NOI18N
        pnlAttachmentList.setOpaque(false);
        pnlAttachmentList.setPreferredSize(new Dimension(300, 304));

        // Ten rows of 30 pixels, one per attachment panel, each with weight 1.0 so extra height is
        // shared equally. The 304-pixel preferred height covers these 300 pixels plus 4.
        GridBagLayout pnlAttachmentListLayout = new GridBagLayout();
        pnlAttachmentListLayout.columnWidths = new int[] {1};
        pnlAttachmentListLayout.rowHeights = new int[] {30, 30, 30, 30, 30, 30, 30, 30, 30, 30};
        pnlAttachmentListLayout.columnWeights = new double[] {1.0};
        pnlAttachmentListLayout.rowWeights = new double[] {1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0};
        pnlAttachmentList.setLayout(pnlAttachmentListLayout);

        // The attachment panels are added in order 0 to 9 to rows 0 to 9; this order is the one
        // initAttachments sees.
        pnlAttachment0.setName("pnlAttachment0"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlAttachmentList.add(pnlAttachment0, gridBagConstraints);

        pnlAttachment1.setName("pnlAttachment1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlAttachmentList.add(pnlAttachment1, gridBagConstraints);

        pnlAttachment2.setName("pnlAttachment2"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlAttachmentList.add(pnlAttachment2, gridBagConstraints);

        pnlAttachment3.setName("pnlAttachment3"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlAttachmentList.add(pnlAttachment3, gridBagConstraints);

        pnlAttachment4.setName("pnlAttachment4"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlAttachmentList.add(pnlAttachment4, gridBagConstraints);

        pnlAttachment5.setName("pnlAttachment5"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlAttachmentList.add(pnlAttachment5, gridBagConstraints);

        pnlAttachment6.setName("pnlAttachment6"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlAttachmentList.add(pnlAttachment6, gridBagConstraints);

        pnlAttachment7.setName("pnlAttachment7"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlAttachmentList.add(pnlAttachment7, gridBagConstraints);

        pnlAttachment8.setName("pnlAttachment8"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlAttachmentList.add(pnlAttachment8, gridBagConstraints);

        pnlAttachment9.setName("pnlAttachment9"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        pnlAttachmentList.add(pnlAttachment9, gridBagConstraints);

        // Row 1 of pnlAttachments is the weighted row, so the list grows when the section does.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        pnlAttachments.add(pnlAttachmentList, gridBagConstraints);

        pnlRight.add(pnlAttachments);

        // A BorderLayout lets the checkbox in CENTER take the whole section, including room for
        // multi-line text.
        pnlAgreement.setBackground(pnlDevice.getBackground());
        pnlAgreement.setBorder(pnlDevice.getBorder());
        pnlAgreement.setMinimumSize(new Dimension(103, 60));
        pnlAgreement.setName("pnlAgreement"); // NOI18N
        pnlAgreement.setPreferredSize(new Dimension(103, 60));
        pnlAgreement.setLayout(new BorderLayout());

        // This call passes a second argument, true, unlike the other getString calls here.
        chbInformedCustomer.setText(BUNDLE.getString("Crm.CustomerIsInformed", true)); // NOI18N
        chbInformedCustomer.setBorder(null);
        chbInformedCustomer.setMargin(new Insets(10, 2, 10, 2));
        chbInformedCustomer.setName("chbInformedCustomer"); // NOI18N
        chbInformedCustomer.setOpaque(false);
        // Text and box are both aligned to the top so a wrapped text starts level with the box.
        chbInformedCustomer.setVerticalAlignment(SwingConstants.TOP);
        chbInformedCustomer.setVerticalTextPosition(SwingConstants.TOP);
        pnlAgreement.add(chbInformedCustomer, BorderLayout.CENTER);

        pnlRight.add(pnlAgreement);

        // The right half takes column 1 of row 0 beside pnlLeft; with fill BOTH, the NORTHEAST
        // anchor has no effect.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        pnlContent.add(pnlRight, gridBagConstraints);

        // Goes to row 2, below the 6-pixel gap row; that row gets all extra height from
        // pnlContent's layout.
        btnSend.setText(BUNDLE.getString("Crm.btn.SendReport")); // NOI18N
        btnSend.setName("btnSend"); // NOI18N
        btnSend.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(5, 10, 0, 10);
        // With no fill, NORTHEAST keeps the button at its natural size in the top right of its
        // cell; the side insets keep it 10 pixels from the edges.
        pnlContent.add(btnSend, gridBagConstraints);

        // The whole content panel scrolls, so when this panel is smaller than the content, scroll
        // bars appear instead of the sections shrinking.
        pnlScroll.setViewportView(pnlContent);

        // The last step: the single cell of the 1x1 GridLayout is filled with the scroll pane.
        add(pnlScroll);
    }
}
