/*
 * Preset JLabel that shows an info icon on a light blue-grey background at a fixed 400×36 size,
 * with the text left for the caller to set.
 */
package com.valsato.beds.gui.panels.bct.components;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class LblInfo extends JLabel {

    public LblInfo() {
        initComponents();
    }

    @SuppressWarnings({ "PMD.MethodArgumentCouldBeFinal", "PMD.LocalVariableCouldBeFinal", "PMD.AvoidInstantiatingObjectsInLoops" })
    private void initComponents() {
        setBackground(new Color(181, 195, 205));
        setIcon(new ImageIcon(getClass().getResource("/com/valsato/beds/gui/panels/bct/ic_info_33.png"))); // NOI18N
        setBorder(BorderFactory.createCompoundBorder());
        setMaximumSize(new Dimension(400, 36));
        setMinimumSize(new Dimension(400, 36));
        setName("lblInfoLabel");
        // JLabel is not opaque by default, so without this the background colour set above would
        // not be painted.
        setOpaque(true);
        setPreferredSize(new Dimension(400, 36));
    }
}
