/*
 * Declares the key strokes the application reacts to, and three methods that attach groups of them
 * to a Swing component. The Ctrl+Alt strokes need both modifiers held; F8, F3 and F1 are created
 * with a modifiers value of 0, meaning the bare key.
 */
package com.valsato.ebike.utils.keybinding;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public interface KeyBindingUtil {

    public static final KeyStroke MANUFACTURE_DATA_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK);

    public static final KeyStroke OEM_SUB_MODE_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK);

    public static final KeyStroke CONFIG_FLASH_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK);

    public static final KeyStroke TOGGLE_FLASH_ASSISTANT_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0);

    public static final KeyStroke DOWNLOAD_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);

    public static final KeyStroke READ_CONFIG_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);

    /**
     * Ctrl+Alt+A
     */
    public static final KeyStroke KEY_STROKE_COMBO = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK);

    /**
     * In KeyBindingUtilImpl this binds the F3, F1, F8, Ctrl+Alt+W and Ctrl+Alt+M strokes.
     */
    public void bindConfigKeyStrokesTo(JComponent component);

    /**
     * Binds Ctrl+Alt+L, which switches the OEM submode.
     */
    public void bindKeySubModeOemTo(JComponent component);

    /**
     * Binds KEY_STROKE_COMBO.
     */
    public void bindKeysForForceFlashingTo(JComponent component);

}
