/*
 * Builds the Swing panel for one tab: a blue title strip at the top and a center area whose
 * CardLayout shows one of three cards, which are the main input mask, a server-unavailable message
 * or a wrong-state message. The constructor gets a tab controller from the factory and passes this
 * panel to it. It then creates the mask controller and gives it to the tab controller before
 * building the GUI, because createGui needs the mask panel. From then on the controller drives the
 * panel through switchToCard and the two text setters, and the panel forwards tab activation and
 * deactivation back to it.
 */
package com.valsato.beds.gui.crm;

import com.valsato.beds.gui.color.GuiColors;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.EBikeApplicationPanel;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.StringUtils;

public class CrmMainTabPanel extends TestableJPanel {

    /**
     * Shared by all instances; the title text is looked up once per panel, in createGui.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private final CrmMainTabPanelController crmMainTabPanelController;

    /**
     * These four fields are assigned only while createGui runs, so switchToCard and the text
     * setters depend on the public constructor having finished.
     */
    private CardLayout centerPanelCardLayout;
    private JPanel pnlCenterCards;
    private JTextArea lblServerNotAvailable;
    private JTextArea lblBctHasWrongState;

    /**
     * Background of both message areas; it shows only while a message area is opaque.
     */
    private static final Color COLOR_LIGHT_GRAY = new Color(172, 186, 199);

    /**
     * Each constant's value is the name the card is registered under in the CardLayout, and
     * toString returns it. Adding and showing therefore use the same key, e.g. CARD_MAINMASK gives
     * "MainMask" in both places.
     */
    enum Cards {
        CARD_BCT_HAS_WRONG_STATE("BctHasWrongState"),
        CARD_MAINMASK("MainMask"),
        CARD_SERVER_UNAVAILABLE("ServerUnavailable");

        private final String value;

        Cards(String value) {
            this.value = value;
        }

        public String toString() {
            return this.value;
        }
    }

    /**
     * Builds no GUI and leaves the controller null, so only the factory constructor yields a
     * working panel.
     */
    @SuppressWarnings({"unused", "null"})
    private CrmMainTabPanel() {
        crmMainTabPanelController = null;
    }

    public CrmMainTabPanel(CrmInternalFactory crmFactory) {
        // Order matters: the tab controller is created with this panel, the mask controller is
        // created from the tab controller, and it is stored there before createGui asks it for its
        // panel.
        crmMainTabPanelController = crmFactory.createCrmMainTabPanelController(this);

        CrmMainMaskPanelController crmMainMaskPanelController = crmFactory.createCrmMainMaskPanelController(crmMainTabPanelController);
        crmMainTabPanelController.setCrmMainMaskPanelController(crmMainMaskPanelController);

        createGui(crmMainMaskPanelController);
    }


    private void createGui(CrmMainMaskPanelController crmMainMaskPanelController) {
        setName("pnlCrmMainTab");
        setLayout(new BorderLayout(5, 0));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel pnlTop = new JPanel();
        pnlTop.setName("pnlTop");
        add(pnlTop, BorderLayout.NORTH);
        pnlTop.setLayout(new BorderLayout(5, 5));

        JLabel lblTitle = new JLabel(BUNDLE.getString("EBikeMainTabbed.crmservice.text"));
        lblTitle.setName("lblTitle");
        lblTitle.setOpaque(true);
        lblTitle.setBackground(GuiColors.BLUE);
        lblTitle.setForeground(Color.WHITE);
        lblTitle.setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, 15F));
        lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lblTitle.setBorder(new EmptyBorder(10, 0, 10, 0));
        pnlTop.add(lblTitle, BorderLayout.CENTER);

        pnlCenterCards = new JPanel();
        pnlCenterCards.setName("pnlCenter");
        add(pnlCenterCards, BorderLayout.CENTER);

        // CardLayout first shows the card added first, here the main mask; the controller switches
        // cards when the tab is activated.
        centerPanelCardLayout = new CardLayout();
        pnlCenterCards.setLayout(centerPanelCardLayout);

        // The three names registered here must match Cards.toString, because switchToCard looks
        // cards up by that same string.
        pnlCenterCards.add(crmMainMaskPanelController.getCrmMainMaskPanel(), Cards.CARD_MAINMASK.toString());
        pnlCenterCards.add(createServerNotAvailablePanel(), Cards.CARD_SERVER_UNAVAILABLE.toString());
        pnlCenterCards.add(createBctHasWrongStatePanel(), Cards.CARD_BCT_HAS_WRONG_STATE.toString());
    }

    private JPanel createServerNotAvailablePanel() {
        JPanel pnlServerNotAvailable = createEmptyBorderLayoutPanel("pnlServerNotAvailable");

        lblServerNotAvailable = createMultilineLabel("lblServerNotAvailable");
        pnlServerNotAvailable.add(lblServerNotAvailable, BorderLayout.NORTH);

        return pnlServerNotAvailable;
    }

    private JPanel createBctHasWrongStatePanel() {
        JPanel pnlBctHasWrongState = createEmptyBorderLayoutPanel("pnlBctHasWrongState");

        lblBctHasWrongState = createMultilineLabel("lblBctHasWrongState");
        pnlBctHasWrongState.add(lblBctHasWrongState, BorderLayout.NORTH);

        return pnlBctHasWrongState;
    }

    private JPanel createEmptyBorderLayoutPanel(String name) {
        JPanel pnlEmpty = new JPanel(new BorderLayout(5, 5));
        pnlEmpty.setName(name);
        pnlEmpty.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
        return pnlEmpty;
    }

    /**
     * A non-editable, line-wrapping JTextArea used as a multi-line label. It copies the
     * look-and-feel label colour and uses the label font enlarged by two points, so a 12pt label
     * font gives 14pt.
     */
    private JTextArea createMultilineLabel(String name) {
        JTextArea lblMultiline = new JTextArea();
        lblMultiline.setText("");
        lblMultiline.setName(name);
        lblMultiline.setBackground(COLOR_LIGHT_GRAY);
        lblMultiline.setLineWrap(true);
        lblMultiline.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        lblMultiline.setEditable(false);
        lblMultiline.setForeground(UIManager.getColor("Label.foreground"));
        Font defaultLabelFont = UIManager.getFont("Label.font");
        lblMultiline.setFont(defaultLabelFont.deriveFont(defaultLabelFont.getSize() + 2f));
        return lblMultiline;
    }

    /**
     * Shows the card registered under the constant's string value.
     */
    void switchToCard(Cards card) {
        centerPanelCardLayout.show(pnlCenterCards, card.toString());
    }

    /**
     * Opacity follows the text: null or "" makes the area transparent, so the gray box vanishes;
     * resetGuiToStart passes "" and so shows an empty card.
     */
    void setServerNotAvailableText(String text) {
        lblServerNotAvailable.setOpaque(StringUtils.isNotEmpty(text));
        lblServerNotAvailable.setText(text);
    }

    /**
     * Same rule as setServerNotAvailableText: the gray background shows only when the text is
     * non-empty.
     */
    void setBctHasWrongStateText(String text) {
        lblBctHasWrongState.setOpaque(StringUtils.isNotEmpty(text));
        lblBctHasWrongState.setText(text);
    }

    /**
     * Both tab events are passed straight to the controller, which registers or removes its
     * listeners.
     */
    public void onTabGetActive() {
        crmMainTabPanelController.onTabGetActive();
    }

    public void onTabGetInactive() {
        crmMainTabPanelController.onTabGetInactive();
    }

}
