package com.valsato.beds.gui.frame.splashscreen;

import com.valsato.ebike.utils.ConfigUtil;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * Undecorated frame shown while the program starts: the splash image, the program version and a
 * running progress bar. The size comes from the image, SplashScreenLauncher centers it.
 */
public class SplashScreenFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    public SplashScreenFrame() {
        setName("frmSplashScreen");
        setUndecorated(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel content = new JPanel(new BorderLayout());
        content.setBackground(Color.WHITE);
        content.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        content.add(new JLabel(new ImageIcon(SplashScreenFrame.class.getResource("splashscreen.png"))), BorderLayout.CENTER);

        JLabel lblVersion = new JLabel(ConfigUtil.getDisplayVersion(), SwingConstants.RIGHT);
        lblVersion.setName("lblSplashVersion");
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        JPanel south = new JPanel(new BorderLayout());
        south.setOpaque(false);
        south.add(lblVersion, BorderLayout.NORTH);
        south.add(progressBar, BorderLayout.SOUTH);
        content.add(south, BorderLayout.SOUTH);

        setContentPane(content);
        pack();
    }
}
