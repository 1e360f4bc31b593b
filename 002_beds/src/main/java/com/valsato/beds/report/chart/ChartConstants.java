/*
 * Holds shared colours and fonts for report charts as static constants in a class that cannot be
 * instantiated.
 */
package com.valsato.beds.report.chart;

import java.awt.Color;
import java.awt.Font;

public final class ChartConstants {

	/**
	 * java.awt.Color(int) reads the literal as packed 0xRRGGBB with full opacity, so leading zero
	 * bytes may be left out of the literal.
	 */
	public static final Color COLOR_BLUE_LIGHT = new Color(0x8ECF);
	public static final Color COLOR_BLUE = new Color(0x5691);
	public static final Color COLOR_GRAY_LIGHT = new Color(0xBFC0C2);
	public static final Color COLOR_GRAY = new Color(0xA2A5AD);
	public static final Color COLOR_GRAY_DARK = new Color(0x525F6B);
	public static final Color COLOR_TURQUOISE = new Color(0xA8B0);
	public static final Color COLOR_GREEN_LIGHT = new Color(0x78BE20);
	public static final Color COLOR_GREEN_DARK = new Color(0x6249);

	/**
	 * If this font family is not installed, AWT substitutes a default font. FONT_SANS_REG_26 uses
	 * the logical SansSerif family, which always maps to an installed font at size 26.
	 */
	public static final Font FONT_BOSCH_SANS_REG_26 = new Font("BoschSansGlobal-Regular", Font.PLAIN, 26);
	public static final Font FONT_SANS_REG_26 = new Font("SansSerif", Font.PLAIN, 26);
	
	private ChartConstants() {
	}
}
