/*
 * Builds a configuration element around a single CustomTextField, which carries the given tooltip.
 * The panel is named "pnl" plus the name, the field "txt" plus the name, and no unit is shown.
 */
package com.valsato.beds.gui.configtab.bike.elements;

import com.valsato.beds.gui.customcomponents.CustomTextField;

public class TextFieldElement extends AbstractConfigurationElement {
    public TextFieldElement(final String name, final String label, final String tooltip) {
        init(name, label, tooltip);
    }

    private void init(final String name, final String label, final String tooltip) {
        setName("pnl" + name);
        final CustomTextField txt = new CustomTextField();
        txt.setToolTipText(tooltip);
        setControlledComponent(txt, "txt" + name);
        setLabel(label);
        setUnit("");
    }
}
