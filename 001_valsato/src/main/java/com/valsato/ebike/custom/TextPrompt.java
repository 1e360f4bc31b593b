package com.valsato.ebike.custom;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A hint shown inside an empty text component (e.g. the expected input format). It is a label laid
 * over the component; {@link Show} says when it appears while the component is empty.
 */
public class TextPrompt extends JLabel implements FocusListener, DocumentListener {

    private static final long serialVersionUID = 1L;

    public enum Show {
        ALWAYS, FOCUS_GAINED, FOCUS_LOST
    }

    private final JTextComponent component;
    private final Show show;

    public TextPrompt(String text, JTextComponent component, Show show) {
        super(text);
        this.component = component;
        this.show = show;
        setFont(component.getFont());
        setForeground(component.getForeground());
        setBorder(new EmptyBorder(component.getInsets()));
        component.addFocusListener(this);
        component.getDocument().addDocumentListener(this);
        component.setLayout(new BorderLayout());
        component.add(this);
        checkForPrompt();
    }

    /**
     * @param style a {@link java.awt.Font} style, e.g. Font.ITALIC
     */
    public void changeStyle(int style) {
        setFont(getFont().deriveFont(style));
    }

    private void checkForPrompt() {
        if (component.getDocument().getLength() > 0) {
            setVisible(false);
            return;
        }
        boolean focused = component.hasFocus();
        setVisible(show == Show.ALWAYS || (show == Show.FOCUS_GAINED) == focused);
    }

    @Override
    public void focusGained(FocusEvent e) {
        checkForPrompt();
    }

    @Override
    public void focusLost(FocusEvent e) {
        checkForPrompt();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        checkForPrompt();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        checkForPrompt();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // attribute changes do not change the text
    }
}
