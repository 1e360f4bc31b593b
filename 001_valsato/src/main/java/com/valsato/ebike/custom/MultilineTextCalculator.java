/*
 * Counts how many lines a text wraps into at a given width, and the resulting pixel height. The
 * results are kept in fields and read through the getters after doCalculation; before the first
 * call both are 0.
 */
package com.valsato.ebike.custom;

import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

public class MultilineTextCalculator {
	private int lineCount = 0;
	private int height = 0;

	public void doCalculation(String text, FontMetrics fontMetrics, float width) {
		if (text == null) {
			throw new IllegalArgumentException("text should not be null");
		}
		if (fontMetrics == null) {
			throw new IllegalArgumentException("fontMetrics should not be null");
		}
		if (width <= 0f) {
			throw new IllegalArgumentException("width should be greater than 0");
		}
		// AttributedString.addAttribute rejects an empty string with IllegalArgumentException, so
		// the text must be non-empty.
		AttributedString as = new AttributedString(text);
		as.addAttribute(TextAttribute.FONT, fontMetrics.getFont());
		FontRenderContext frc = fontMetrics.getFontRenderContext();
		AttributedCharacterIterator aci = as.getIterator();
		LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(aci, frc);
		
		lineBreakMeasurer.setPosition(aci.getBeginIndex());
		
		lineCount = 0;
		// Each nextLayout call consumes one wrapped line that fits within width.
		while (lineBreakMeasurer.getPosition() < aci.getEndIndex()) {
			lineBreakMeasurer.nextLayout(width);
			lineCount++;
		}

		// For example, a font height of 16 and 3 lines give 48.
		this.height = fontMetrics.getHeight() * lineCount;
	}

	public int getHeight() {
		return height;
	}

	public int getLineCount() {
		return lineCount;
	}
}
