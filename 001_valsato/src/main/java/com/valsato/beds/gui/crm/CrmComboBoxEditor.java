/*
 * A Swing text field that serves as a combo box's own editor. Its document caps input at maxChars
 * and filters special characters, and a CrmDocumentListener built with the main mask controller
 * and regEx is attached to it.
 */
package com.valsato.beds.gui.crm;

import com.valsato.beds.gui.customcomponents.DocumentSizeFilter;
import com.valsato.ebike.gui.SpecialCharacterFilter;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

class CrmComboBoxEditor extends JTextField implements ComboBoxEditor {
	public CrmComboBoxEditor(final int maxChars, String regEx,
                             final CrmMainMaskPanelController crmMainMaskPanelController) {
		super();
        initTextField(maxChars, regEx, crmMainMaskPanelController);
	}
	
    private void initTextField(int maxChars, String regEx, final CrmMainMaskPanelController crmMainMaskPanelController) {
        setName("txtComboBoxEditor");
        //add a SpecialCharacterFilter to the inner textfield of the combo box
        ((AbstractDocument) getDocument()).setDocumentFilter(new SpecialCharacterFilter(new DocumentSizeFilter(maxChars)));
        getDocument().addDocumentListener(new CrmDocumentListener(crmMainMaskPanelController, this, true, regEx));
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    }
	
	@Override
	public Component getEditorComponent() {
		return this;
	}

	@Override
	public void setItem(Object anObject) {
		// A null item is skipped, so the field keeps its previous text instead of being cleared.
		if (anObject != null) {
			setText(anObject.toString());
		}
	}

	@Override
	public Object getItem() {
		// Returns the raw text, so an edited value comes back as a String whatever type the
		// combo's items are.
		return getText();
	}

}
