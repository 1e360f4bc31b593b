/*
 * Displays, in one titled column, where the current configuration data came from and the name of
 * the selected configuration. The data-source label starts with the localized "no bicycle
 * configuration" text, and the name label starts empty in black. Package-private setters let the
 * panel's owner change both texts and the name colour. The panel is created hidden, and nothing in
 * this class makes it visible.
 */
package com.valsato.beds.gui.configtab.bike;

import com.valsato.beds.gui.color.GuiColors;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * JPanel hosting labels that show the source of the configuration data and the name of the selected configuration.
 */
public class DataSourcePanel extends TestableJPanel {
    private static final long serialVersionUID = 6787069836904200394L;
    private static final transient Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private JLabel lblConfigDataSource;
    private JLabel lblConfigurationName;

    public DataSourcePanel(final ConfigurationManager configurationManager) {
        initComponents();
    }

    void setConfigurationSource(final String text) {
        lblConfigDataSource.setText(text);
    }

    void setConfigurationName(final String text) {
        lblConfigurationName.setText(text);
    }

    /**
     * Only the name label's colour can be changed. The data-source label keeps its dark bluish
     * colour.
     */
    void setConfigurationNameColor(final Color color) {
        lblConfigurationName.setForeground(color);
    }

    /**
     * Initializes the gui components for this panel using GridLayout
     */
    private void initComponents() {
        setName("pnlConfigDataSource");
        setToolTipText(BUNDLE.getString("EBikeConfigurationTab.panel_ConfigDataSource.toolTipText"));
        setBorder(new TitledBorder(null, BUNDLE.getString("EBikeConfigurationTab.panel_ConfigDataSource.text"), TitledBorder.LEADING, TitledBorder.TOP, null,
                null));
        // The panel starts hidden, so its owner has to show it explicitly.
        setVisible(false);
        setFocusable(true);
        // Zero rows with one column lets GridLayout add as many rows as needed, stacking the two
        // labels at equal height.
        setLayout(new GridLayout(0, 1));

        lblConfigDataSource = new JLabel(BUNDLE.getString("EBikeConfigurationTab.lblConfigurationDataSource.NO_BICYCLE_CONFIGURATION"));
        lblConfigDataSource.setName("lblConfigDataSource");
        lblConfigDataSource.setVerticalAlignment(SwingConstants.CENTER);
        lblConfigDataSource.setHorizontalAlignment(SwingConstants.CENTER);
        lblConfigDataSource.setForeground(GuiColors.DARK_BLUISH);
        add(lblConfigDataSource);

        lblConfigurationName = new JLabel();
        // Derives a font with the label's current style, which leaves the font unchanged in
        // effect.
        lblConfigurationName.setFont(lblConfigurationName.getFont().deriveFont(lblConfigurationName.getFont().getStyle()));
        lblConfigurationName.setForeground(Color.BLACK);
        lblConfigurationName.setName("lblConfigurationName");
        lblConfigurationName.setVerticalAlignment(SwingConstants.CENTER);
        lblConfigurationName.setHorizontalAlignment(SwingConstants.CENTER);
        add(lblConfigurationName);
    }
}
