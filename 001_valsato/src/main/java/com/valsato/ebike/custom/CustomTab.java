/*
 * Builds the component shown as a tab header: an icon label on top and a centered text label below
 * it, in a BorderLayout panel. Constructing one also switches the given tabbed pane to wrapping
 * tab rows.
 */
package com.valsato.ebike.custom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Creates the tab with the given text and image
 * 
 */
public class CustomTab extends JPanel {
    private static final long serialVersionUID = 1L;
    private final JTabbedPane pane;

    /**
     * Constructs the panel for the tab.
     *
     * @param pane tabbed pane associated with this tab
     * @param tabText text below the icon, can be a empty string
     * @param imageURL image
     */
    public CustomTab(final JTabbedPane pane, final String tabText, final URL imageURL) {
        super(new BorderLayout());
        
        // The pane is required because the constructor changes its layout policy.
        if (pane == null) {
            throw new NullPointerException("TabbedPane is null");
        }
        this.pane = pane;
        this.pane.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
        // Transparent, so the tab's own background shows through.
        setOpaque(false);

        JLabel label =
                new JLabel(tabText, SwingConstants.CENTER);
        label.setName("lblTabText");
        label.setForeground(Color.BLACK);
        // Five pixels of padding below the text.
        label.setBorder(new EmptyBorder(0, 0, 5, 0));
        add(label, BorderLayout.CENTER);

        ImageIcon icon = new ImageIcon(imageURL);
        JLabel lblIcon = new JLabel(icon);
        lblIcon.setName("lblIcon");
        add(lblIcon, BorderLayout.NORTH);
    }
}
