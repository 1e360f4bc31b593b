/*
 * Validates one text component on each insert or removal in its document and styles it as valid or
 * invalid. It then asks the controller, if one is given, to re-check the send button. A combo box
 * editor is marked through the border of its parent combo box instead of its own.
 */
package com.valsato.beds.gui.crm;

import javax.swing.JComboBox;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.StringUtils;

class CrmDocumentListener implements DocumentListener {

    private final CrmMainMaskPanelController crmMainMaskPanelController;
    private final String regEx;
    private final JTextComponent textField;
    /**
     * Not final, because setEmptyAllowed can change it after the listener is attached.
     */
    private boolean emptyAllowed;

    public CrmDocumentListener(CrmMainMaskPanelController crmMainMaskPanelController, JTextComponent textField, boolean emptyAllowed, String regEx) {
        this.crmMainMaskPanelController = crmMainMaskPanelController;
        this.textField = textField;
        this.emptyAllowed = emptyAllowed;
        this.regEx = regEx;
    }

    public void setEmptyAllowed(boolean emptyAllowed) {
        this.emptyAllowed = emptyAllowed;
        // trigger validation on textField
        insertUpdate(null);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        validateText();
        // Without a controller, the listener only styles the field.
        if (crmMainMaskPanelController != null) {
            crmMainMaskPanelController.validateBtnSend();
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        // Deleting text can make a field valid or invalid, so it runs the same check as inserting.
        insertUpdate(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // do nothing, only for styled text documents
    }

    private void validateText() {
        if (textField == null) {
            return;
        }
        // Empty text is valid only when empty is allowed. Non-empty text must match the whole of
        // regEx when one is given, because String.matches needs a full match; without a regEx, any
        // non-empty text is valid, even spaces only. With "\\d+", "12a" fails and "12" passes.
        boolean isValid = false;
        boolean withRegexCheck = StringUtils.isNotBlank(regEx);
        String text = textField.getText();
        boolean textIsEmpty = StringUtils.isEmpty(text);
        if (emptyAllowed && textIsEmpty) {
            isValid = true;
        } else if (withRegexCheck && !textIsEmpty && text.matches(regEx)) {
            isValid = true;
        } else if (!withRegexCheck && !textIsEmpty) {
            isValid = true;
        }
        // A combo editor has only its parent's border set; its foreground is left unchanged.
        if (textField instanceof CrmComboBoxEditor) {
            setCrmComboBoxEditorState(isValid);
        } else {
            if (isValid) {
                textField.setBorder(UIManager.getBorder("TextField.border"));
                textField.setForeground(UIManager.getColor("TextField.foreground"));
            } else {
                textField.setBorder(CrmMainMaskPanelController.BORDER_INVALID);
                textField.setForeground(CrmMainMaskPanelController.FOREGROUND_INVALID);
            }
        }
    }

    private void setCrmComboBoxEditorState(boolean valid) {
        // The cast assumes the editor sits directly inside a JComboBox.
        JComboBox parent = (JComboBox) textField.getParent();
        if (valid) {
            parent.setBorder(UIManager.getBorder("Combobox.border"));
        } else {
            parent.setBorder(CrmMainMaskPanelController.BORDER_INVALID);
        }
    }

}
