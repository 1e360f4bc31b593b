package com.valsato.beds.gui.utilities;

import com.valsato.beds.service.flashcontainer.utils.BikeModelTranslationHelper;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a bike model of the container in the current language; the combo box keeps the
 * untranslated model name as its item.
 */
public class BikeModelCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        Object text = (value instanceof String) ? BikeModelTranslationHelper.createTranslatedBikeModel((String) value)
                : value;
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
