package com.valsato.beds.gui.configtab.bike.container;

import com.valsato.beds.gui.configtab.bike.abs.BasVariantItem;
import com.valsato.ebike.gui.testinterface.TestableJComboBox;

import javax.swing.JToggleButton;

/**
 * Interface for the content selection panel.
 *
 */
public interface ContentSelectionPanel {

    /**
     * ComboBox to select the abs variant expected.
     *
     * @return TestableJComboBox&lt;BasVariantItem&gt;
     */
    TestableJComboBox<BasVariantItem> getCmbAbs();

    /**
     * ToggleButton to show/hide details panel.
     *
     * @return JToggleButton
     */
    JToggleButton getBtnShowDetails();

    /**
     * Set whole panel visible.
     *
     * @param enable
     */
    void setVisible(boolean enable);
}
