package com.valsato.beds.gui.panels.bct.measurefinished.warranty;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.flash.FlashProcess;
import com.valsato.ebike.gui.EBikeApplicationPanel;
import com.valsato.ebike.gui.testinterface.TestableJDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog for the warranty information window. The dialog contains a scrollable
 * text pane to display a formatted HTML text.
 *
 * The caption of the window can be changed using {@link #setCaptionText}, the
 * text inside the window can be set using {@link #setDialogContent}.
 *
 */
public class WarrantyInfoPanel extends TestableJDialog {

    /**
     * The logger is keyed to FlashProcess, so this dialog's messages appear under that class's
     * logger name and level settings.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(FlashProcess.class);

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private JLabel lblCaption;
    private JPanel pnlBlueBorder;
    private JScrollPane pnlScroll;
    private JPanel pnlWhiteBorder;
    private JTextPane txtContent;

    /**
     * Creates new form WarrantyInfoPanel
     */
    public WarrantyInfoPanel() {
        // The dialog has no owner and no explicit placement.
        initComponents();
    }

    /**
     * The parent is cast to JFrame, so a Frame that is not a JFrame throws ClassCastException
     * here. Null passes the cast, and setLocationRelativeTo(null) then centres the dialog on the
     * screen.
     */
    public WarrantyInfoPanel(Frame parent) {
        super((JFrame) parent);
        initComponents();
        setLocationRelativeTo(parent);
    }

    /**
     * Sets the caption of the dialog. Note that the method does not
     * change the window's title that is displayed in the title bar. To set the
     * window's title the method {@link #setTitle} can be used.
     */
    public void setCaptionText(String caption) {
        LOGGER.debug("Setting caption: '{}'", caption);
        lblCaption.setText(caption);
    }

    /**
     * Sets the dialogs text. The method expects HTML as input text and CSS to
     * define the style used to format the text displayed in the dialog.
     *
     * Note that the new text is added to an initially empty document
     * ({@link HTMLEditorKit#read} is called with logical position start
     * position '0'), HTML text is not added at the current cursor position.
     */
    public void setDialogContent(String html, StyleSheet css) {
        // Both inputs are required: html must not be null, empty or whitespace only, and css must
        // not be null. Otherwise only a warning is logged and the pane keeps whatever it showed
        // before.
        if (!StringUtils.isBlank(html) && css != null) {
            LOGGER.debug("Set HTML content in text pane: '{}'", html);
            Reader stringReader = new StringReader(html);

            // The style sheet must be set before createDefaultDocument, because the new document
            // takes its styles from the kit at creation. By default Swing shares this sheet among
            // all HTMLEditorKit instances, so it also becomes the default for kits used later.
            HTMLEditorKit htmlKit = new HTMLEditorKit();
            htmlKit.setStyleSheet(css);

            HTMLDocument htmlDoc = (HTMLDocument) htmlKit.createDefaultDocument();

            try {
                // The document is new and empty, so offset 0 is its only valid insert position. On
                // failure the method returns before touching the pane, and the previous content
                // stays visible.
                htmlKit.read(stringReader, htmlDoc, 0);
            } catch (IOException | BadLocationException ex) {
                LOGGER.warn("Processing HTML / CSS failed");
                return;
            }

            // The order matters: setEditorKit replaces the pane's document with a fresh default
            // one, so the read document has to be installed after it.
            txtContent.setEditorKit(htmlKit);
            txtContent.setDocument(htmlDoc);
        } else {
            LOGGER.warn("To be set HTML content or CSS is null");
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    pnlBlueBorder = new JPanel();
    pnlWhiteBorder = new JPanel();
    lblCaption = new JLabel();
    pnlScroll = new JScrollPane();
    txtContent = new JTextPane();

    /* Fill in strings for internationalization. */
    setTitle(BUNDLE.getString("warrantyInfoPanel.title"));
    // This must run before pnlScroll.setMaximumSize(getMinimumSize()) below, which copies this 774
    // x 600 value.
    setMinimumSize(new Dimension(774, 600));
    setName("Form"); // NOI18N

    GridBagLayout layout = new GridBagLayout();
    // A single cell with weight 1.0 lets the outer panel take all space the dialog gains when
    // resized.
    layout.columnWidths = new int[] {1};
    layout.rowHeights = new int[] {1};
    layout.columnWeights = new double[] {1.0};
    layout.rowWeights = new double[] {1.0};
    getContentPane().setLayout(layout);

    // This 10 px empty margin shows the content pane background around the white panel.
    pnlBlueBorder.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    pnlBlueBorder.setName("pnlBlueBorder"); // NOI18N

    GridBagLayout pnlBlueBorderLayout = new GridBagLayout();
    pnlBlueBorderLayout.columnWidths = new int[] {0};
    pnlBlueBorderLayout.rowHeights = new int[] {0};
    pnlBlueBorderLayout.columnWeights = new double[] {1.0};
    pnlBlueBorderLayout.rowWeights = new double[] {1.0};
    pnlBlueBorder.setLayout(pnlBlueBorderLayout);

    pnlWhiteBorder.setBackground(new Color(255, 255, 255));
    // The 20 px border uses the panel's own white, so it acts as padding rather than a visible
    // frame.
    pnlWhiteBorder.setBorder(BorderFactory.createLineBorder(new Color(255, 255, 255), 20));
    pnlWhiteBorder.setName("pnlWhiteBorder"); // NOI18N

    GridBagLayout pnlWhiteBorderLayout = new GridBagLayout();
    pnlWhiteBorderLayout.columnWidths = new int[] {0};
    pnlWhiteBorderLayout.rowHeights = new int[] {0};
    pnlWhiteBorderLayout.columnWeights = new double[] {0.0};
    // Row 0 holds the caption and row 1 the scroll pane; only row 1 receives extra height.
    pnlWhiteBorderLayout.rowWeights = new double[] {0.0, 1.0};
    pnlWhiteBorder.setLayout(pnlWhiteBorderLayout);

    lblCaption.setBackground(new Color(255, 255, 255));
    lblCaption.setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, 15f));
    lblCaption.setForeground(Color.black);
    // getResource returns null if the image is not on the classpath, and ImageIcon then fails, so
    // the dialog cannot be built without this file.
    lblCaption.setIcon(new ImageIcon(getClass().getResource("/com/valsato/beds/gui/panels/bct/measurefinished/warranty/infoBlueIcon_white.png"))); // NOI18N
    // This is placeholder text until setCaptionText is called.
    lblCaption.setText("jLabel1");
    lblCaption.setIconTextGap(15);
    lblCaption.setName("lblCaption"); // NOI18N
    // Without opaque the label would not paint its white background.
    lblCaption.setOpaque(true);
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(0, 0, 10, 0);
    pnlWhiteBorder.add(lblCaption, gridBagConstraints);

    pnlScroll.setBorder(javax.swing.BorderFactory.createLineBorder(new Color(255, 255, 255), 10));
    // No horizontal scrolling, so the HTML wraps to the pane width and only scrolls vertically.
    pnlScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    pnlScroll.setMaximumSize(getMinimumSize());
    pnlScroll.setName("pnlScroll"); // NOI18N

    txtContent.setEditable(false);
    txtContent.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    txtContent.setContentType("text/html"); // NOI18N
    txtContent.setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, 15f));
    txtContent.setText("");
    // A white caret, a null highlighter and no focus mean the read-only text shows neither a caret
    // nor a selection highlight.
    txtContent.setCaretColor(new Color(255, 255, 255));
    txtContent.setFocusable(false);
    txtContent.setHighlighter(null);
    txtContent.setName("txtContent"); // NOI18N
    txtContent.setRequestFocusEnabled(false);
    txtContent.setVerifyInputWhenFocusTarget(false);
    pnlScroll.setViewportView(txtContent);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    // The scroll pane's minimum width and height each grow by 77 px.
    gridBagConstraints.ipadx = 77;
    gridBagConstraints.ipady = 77;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    pnlWhiteBorder.add(pnlScroll, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    pnlBlueBorder.add(pnlWhiteBorder, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    getContentPane().add(pnlBlueBorder, gridBagConstraints);

  }// </editor-fold>//GEN-END:initComponents
}
