/*
 * Text field that checks its content after every edit and when focus tries to leave, reporting the
 * results to one optional listener. An edit runs verifyTextInput, stores the result in textValid
 * and notifies the listener only when validity flips; the new text is reported on every change.
 * The InputVerifier shows a warning dialog when focus leaves with invalid text and then lets focus
 * go only if the text is valid or blank. The setters for rules re-run the check but update
 * textValid without notifying the listener.
 */
package com.valsato.beds.gui.customcomponents;

import com.valsato.beds.gui.configtab.bike.elements.AbstractConfigurationElementController;
import com.valsato.ebike.custom.TextPrompt;
import com.valsato.ebike.gui.SpecialCharacterFilter;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.Color;
import java.awt.Font;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

import org.apache.commons.lang3.StringUtils;

/**
 * Wird fuer Textfelder in der GUI verwendet
 * ermöglicht es, eine Listener auf Textfeldern in der Gui anzuhaengen
 * erlaubt ihn oder verbietet Eingaben.
 * 
 *
 */
public class CustomTextField extends JTextField {

	/**
	 * Last validity result; the listener hears about it only when it changes.
	 */
	private boolean textValid; // Prüfvariable
	private boolean emptyAllowed; // ob leer gelassen werden darf

	/**
	 * The default has no document filter behind it; only setMaxInputLength with a different value
	 * installs one.
	 */
	private int maxInputLength = 100; // Länge
	/**
	 * Any character matching this regex makes the text invalid.
	 */
	private String nonPrintablesRegex = "[^\\p{Print}]"; // nicht druckbare
															// Zeichen (z.B.
															// Tab..) weg
	private char[] invalidChars = { };
	private transient AbstractCustomComponentListener listener;

	// ermittelt, ob Textfeldinhalt sich geändert hat, und benachrichtigt
	// dann den Listener.
	private final transient DocumentListener documentListener = new DocumentListener() {
		@Override
		public void insertUpdate(DocumentEvent e) {
			onTextChange();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			onTextChange();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			// currently not used
		}
	};

	public CustomTextField() {
		init();
	}

	private void init() {
		getDocument().addDocumentListener(documentListener);
		setInputVerifier(new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				// Returns the stored flag, which document changes and the setters keep up to date.
				verifyTextInput(false);
				return textValid;
			}

			@Override
			public boolean shouldYieldFocus(JComponent input) {
				// Only this path passes true, so the warning dialog appears only when focus is
				// about to leave.
				verifyTextInput(true);
				return (textValid || StringUtils.isBlank(getText()));
			}
		});

	}

	public void setEmptyAllowed(boolean allowed) {
		emptyAllowed = allowed;
		textValid = verifyTextInput(false);
	}

	public void setEmptyText(String text) {
		TextPrompt prompt = new TextPrompt(text, this, TextPrompt.Show.FOCUS_LOST);
		prompt.setName("txtPrompt"); // NOI18N
		prompt.setForeground(Color.GRAY);
		prompt.changeStyle(Font.ITALIC);
	}

	public void setMaxInputLength(int length) {
		if (length != maxInputLength) {
			maxInputLength = length;
			((AbstractDocument) getDocument()).setDocumentFilter(new SpecialCharacterFilter(new DocumentSizeFilter(length)));
			textValid = verifyTextInput(false);
		}
	}

	public void setInvalidChars(char[] chars) {
		invalidChars = chars;
		textValid = verifyTextInput(false);
	}

	public void setNonPrintablesRegex(String nonPrintablesRegex) {
		// A null regex is ignored and the previous pattern stays in effect.
		if (nonPrintablesRegex != null) {
			this.nonPrintablesRegex = nonPrintablesRegex;
			textValid = verifyTextInput(false);
		}
	}

	public void setListener(AbstractCustomComponentListener listener) {
		this.listener = listener;
	}

	public boolean verifyTextInput(boolean showWarning) {
		String message = "";
		String text = getText();
		// Blank text that is not allowed is invalid but skips the checks below, so no warning is
		// shown for it.
		boolean valid = emptyAllowed || !StringUtils.isBlank(text); // nicht gefuellt?

		if (valid) {
			// Character rules are checked first; the length check runs only when the characters
			// pass.
			if (!checkInvalidChars(text)) {
				message += AbstractConfigurationElementController.BUNDLE.getString("EBikeConfigurationTab.CustomInputVerifier.INVALID_CHARACTERS");
				valid = false;
			} else if (text.length() > maxInputLength) {
				message += (AbstractConfigurationElementController.BUNDLE.getString("EBikeConfigurationTab.CustomInputVerifier.LIMITED_VALUE_BATTERY_LOCK_KEY"))
						+ maxInputLength + ". ";
				valid = false;
			}

			if (!valid && showWarning) {
				message += "\n" + AbstractConfigurationElementController.BUNDLE.getString("EBikeConfigurationTab.CustomInputVerifier.CHECK_VALUE");
				String title = AbstractConfigurationElementController.BUNDLE.getString("EBikeConfigurationTab.CustomInputVerifier.optionPane.title");
				TestableJOptionPane.showMessageDialog(message, title, JOptionPane.WARNING_MESSAGE);
				// Selects all the text so the user can type over the invalid value.
				selectAll();
			}
		}
		return valid;
	}

	boolean checkInvalidChars(String testString) {
		if (StringUtils.containsAny(testString, invalidChars)) {
			return false;
		} else {
			// Removing every match and comparing the result tests for any non-printable character.
			// Example: "ab\tc" loses the tab, no longer equals the input, and gives false.
			String noNonPrintable = testString.replaceAll(nonPrintablesRegex, "");
			return testString.equals(noNonPrintable);
		}
	}

	private void onTextChange() {
		// get new status
		boolean valid = verifyTextInput(false);

		// publish
		notifyListenerOnValidationChange(valid);
		if (listener != null) {
			listener.onValueChanged(getText());
		}

	}

	private void notifyListenerOnValidationChange(boolean valid) {
		if (textValid != valid) {
			textValid = valid;
			if (listener != null) {
				listener.onVerificationChanged(textValid);
			}
		}
	}

	@Override
	public void setText(String text) {
		// Replacing text fires a remove and then an insert, which would validate an intermediate
		// empty state. Detaching the listener lets onTextChange run exactly once on the final
		// text.
		getDocument().removeDocumentListener(documentListener);
		super.setText(text);
		onTextChange(); // another possibility to publish changes when text
						// is added programmatic
		getDocument().addDocumentListener(documentListener);
	}

}
