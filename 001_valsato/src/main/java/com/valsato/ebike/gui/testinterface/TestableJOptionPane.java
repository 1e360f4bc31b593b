package com.valsato.ebike.gui.testinterface;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Option pane of the program's GUI. It keeps the frame that parent-less dialogs are centred on
 * (the splash screen first, then the application frame), and offers the parent-less forms of the
 * static dialogs, which delegate to {@link JOptionPane} with that frame.
 */
public class TestableJOptionPane extends JOptionPane {

    private static final long serialVersionUID = 1L;

    private static volatile JFrame defaultParentFrame;

    public TestableJOptionPane() {
        super();
    }

    public TestableJOptionPane(final Object message) {
        super(message);
    }

    public TestableJOptionPane(final Object message, final int messageType) {
        super(message, messageType);
    }

    public TestableJOptionPane(final Object message, final int messageType, final int optionType,
                               final Icon icon, final Object[] options, final Object initialValue) {
        super(message, messageType, optionType, icon, options, initialValue);
    }

    public static JFrame getDefaultParentFrame() {
        return defaultParentFrame;
    }

    public static void setDefaultParentFrame(final JFrame frame) {
        defaultParentFrame = frame;
    }

    public static void showMessageDialog(final Object message, final String title, final int messageType) {
        JOptionPane.showMessageDialog(defaultParentFrame, message, title, messageType);
    }

    public static void showMessageDialog(final Object message, final String title, final int messageType,
                                         final Icon icon) {
        JOptionPane.showMessageDialog(defaultParentFrame, message, title, messageType, icon);
    }

    public static int showConfirmDialog(final Object message, final String title, final int optionType) {
        return JOptionPane.showConfirmDialog(defaultParentFrame, message, title, optionType);
    }

    public static int showConfirmDialog(final Object message, final String title, final int optionType,
                                        final int messageType) {
        return JOptionPane.showConfirmDialog(defaultParentFrame, message, title, optionType, messageType);
    }

    public static int showOptionDialog(final Object message, final String title, final int optionType,
                                       final int messageType, final Icon icon, final Object[] options,
                                       final Object initialValue) {
        return JOptionPane.showOptionDialog(defaultParentFrame, message, title, optionType, messageType, icon,
                options, initialValue);
    }
}
