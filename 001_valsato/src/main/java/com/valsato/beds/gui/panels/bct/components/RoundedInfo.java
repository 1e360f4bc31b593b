/*
 * Rounded info box: a transparent panel that paints its background colour as a rounded rectangle.
 * It holds one bold label with an info icon, which a GridBagLayout stretches across the panel.
 * Callers can change the text, swap the icon, adjust the corner arc, or style the label directly
 * through getLabel.
 */
package com.valsato.beds.gui.panels.bct.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;

public class RoundedInfo extends JPanel {
    private static final int DEFAULT_RADIUS = 16;
    /**
     * Used as both the arc width and the arc height in paintComponent. setRadius changes it
     * without repainting, so a new value shows on the next repaint.
     */
    private int radius = DEFAULT_RADIUS;
    private JLabel lblInfo;

    public RoundedInfo() {
        initComponents();

        // Because the panel is non-opaque, the inherited painting does not fill the full
        // rectangle, so the corners outside the rounded shape stay transparent.
        setOpaque(false);
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);

        final int width = getWidth();
        final int height = getHeight();
        final Graphics2D graphics = (Graphics2D) g;
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(getBackground());
        // With the default radius of 16, each corner is cut by an arc 16 pixels wide and 16 pixels
        // high.
        graphics.fillRoundRect(0, 0, width, height, radius, radius);
        graphics.setStroke(new BasicStroke());
    }

    public void setText(final String text) {
        lblInfo.setText(text);
    }

    public void setIcon(final String resource) {
        // A null or empty path leaves the current icon in place; any other path must name an
        // existing classpath resource.
        if (StringUtils.isNotEmpty(resource)) {
            lblInfo.setIcon(new ImageIcon(getClass().getResource(resource)));
        }
    }

    public void setRadius(final int radius) {
        this.radius = radius;
    }

    public JLabel getLabel() {
        return lblInfo;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings({ "PMD.MethodArgumentCouldBeFinal", "PMD.LocalVariableCouldBeFinal", "PMD.AvoidInstantiatingObjectsInLoops" })
    private void initComponents() {

        lblInfo = new JLabel();

        setBackground(new Color(181, 195, 205));
        setMinimumSize(new Dimension(400, 40));
        setName("lblInfotxt");
        setPreferredSize(new Dimension(400, 40));
        setLayout(new GridBagLayout());

        lblInfo.setFont(lblInfo.getFont().deriveFont(lblInfo.getFont().getStyle() | java.awt.Font.BOLD));
        lblInfo.setIcon(new ImageIcon(getClass().getResource("/com/valsato/beds/gui/panels/bct/ic_info_33.png"))); // NOI18N
        lblInfo.setText("Infotext here");
        lblInfo.setName("lblInfo"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(lblInfo, gridBagConstraints);
    }

}
