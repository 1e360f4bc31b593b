/*
 * Every constant is built with Color(int, int, int), so each colour is fully opaque with
 * components from 0 to 255. The private constructor leaves the class usable only through its
 * static fields.
 */
package com.valsato.beds.gui.color;

import java.awt.Color;

/**
 * This holds a Collection predefined {@link Color}s for different purposes.
 * 
 * 
 */
public final class GuiColors {

    private GuiColors() {
    }
    
    public static final Color LIGHT_BLUISH = new Color(151, 169, 185);
    public static final Color DARK_BLUISH = new Color(38, 71, 124);
    public static final Color DARK_BLACK_BLUISH = new Color(29, 40, 50);
    public static final Color BLUE = new Color(55, 113, 167);
    public static final Color BLUE_URL = new Color(51, 51, 255);
    public static final Color LIGHT_BLUE = new Color(41, 185, 216);
    public static final Color RED = new Color(186, 17, 25);
    public static final Color GREEN = new Color(31, 242, 16);
    public static final Color LIGHT_GRAY = new Color(181, 195, 205);
    public static final Color BLACK_GRAY = new Color(81, 95, 105);
    public static final Color WHITE_GRAY = new Color(171, 170, 171);
    public static final Color DARK_RED = new Color(136, 1, 1);
    public static final Color LIGHT_GREEN = new Color(34, 243, 15);
    public static final Color DARK_GREEN = new Color(68, 68, 0);
    /**
     * The validity colours reuse java.awt.Color constants. TEXT_INVALID and FRAME_INVALID are the
     * same object, Color.RED, which differs from this class's RED (186, 17, 25).
     */
    public static final Color TEXT_INVALID = Color.RED;
    public static final Color TEXT_VALID = Color.BLACK;
    public static final Color FRAME_INVALID = Color.RED;

}
