package com.valsato.ebike.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the program's modal dialogs from a background thread so tests do not hang: option panes
 * get the given answer (panes with options of their own: the option at that index; their titles are
 * recorded), file choosers approve the given file, other dialogs get the button given to {@link #press} clicked.
 */
public final class Dialogs implements AutoCloseable {

    public final List<String> titles = new CopyOnWriteArrayList<>();
    public final List<Object> messages = new CopyOnWriteArrayList<>();
    private final Thread thread;
    private volatile boolean running = true;
    private volatile int answer = JOptionPane.YES_OPTION;
    private volatile File file;
    private volatile String button;

    public Dialogs() {
        thread = new Thread(this::loop, "dialog-answerer");
        thread.setDaemon(true);
        thread.start();
    }

    public Dialogs answer(int option) {
        answer = option;
        return this;
    }

    public Dialogs saveAs(File target) {
        file = target;
        return this;
    }

    /** The name or text of the button to click in dialogs that are neither option panes nor file choosers (null: none). */
    public Dialogs press(String name) {
        button = name;
        return this;
    }

    private void loop() {
        while (running) {
            try {
                SwingUtilities.invokeAndWait(() -> {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing()) {
                            handle((JDialog) window);
                        }
                    }
                });
                Thread.sleep(100);
            } catch (Exception ex) {
                return;
            }
        }
    }

    private void handle(JDialog dialog) {
        JOptionPane pane = find(dialog, JOptionPane.class, null);
        if (pane != null) {
            titles.add(dialog.getTitle());
            messages.add(pane.getMessage());
            JCheckBox confirmation = find(pane, JCheckBox.class, null);
            if (confirmation != null && !confirmation.isSelected()) {
                confirmation.doClick();
            }
            pane.setValue(pane.getOptions() == null ? Integer.valueOf(answer) : pane.getOptions()[answer]);
            dialog.dispose();
            return;
        }
        JFileChooser chooser = find(dialog, JFileChooser.class, null);
        if (chooser != null && file != null) {
            titles.add(dialog.getTitle());
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        }
        AbstractButton named = button == null ? null : find(dialog, AbstractButton.class, button);
        if (named != null) {
            named.doClick();
        }
    }

    /** The first component of the type (with that name or button text, if not null) in the tree from c on. */
    public static <T> T find(Component c, Class<T> type, String name) {
        if (type.isInstance(c) && (name == null || name.equals(c.getName())
                || c instanceof AbstractButton && name.equals(((AbstractButton) c).getText()))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void close() {
        running = false;
    }
}
