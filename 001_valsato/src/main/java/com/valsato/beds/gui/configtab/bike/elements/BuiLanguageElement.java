/*
 * Builds a labelled combo box panel that lists the BUI languages from I18NUtil in a
 * DisabledComboBoxModel. The model gets a ten-entry flag array, six true followed by four false.
 * The panel is named "pnl" plus the name argument and the combo "cmb" plus it.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.customcomponents.DisabledComboBoxModel;
import com.valsato.beds.gui.customcomponents.DisabledItemsComboBox;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;

import java.util.List;

public class BuiLanguageElement extends AbstractConfigurationElement {

    public BuiLanguageElement(String name, String label, String tooltip) {
        init(name, label, tooltip);
    }

    private void init(String name, String label, String tooltip) {
        setName("pnl" + name);

        final DisabledItemsComboBox cmb = new DisabledItemsComboBox();
        cmb.setToolTipText(tooltip);
        setControlledComponent(cmb, "cmb" + name);

        final DisabledComboBoxModel model = new DisabledComboBoxModel((List) I18NUtil.getBuiLanguages(),
                new boolean[] { true, true, true, true, true, true, false, false, false, false });
        cmb.setModel(model);

        setLabel(label);
        setUnit("");
    }
}
