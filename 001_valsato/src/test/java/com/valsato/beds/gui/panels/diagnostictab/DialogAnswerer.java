package com.valsato.beds.gui.panels.diagnostictab;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Answers the modal dialogs of the tab so that tests do not hang: a file chooser saves to {@link #saveTo}, an option
 * pane takes its first option (Yes / OK / Deactivate, ticking its confirmation box first), any other dialog gets the
 * button that {@link #press} selects. The messages of the option panes are kept in {@link #messages}.
 */
final class DialogAnswerer extends Thread {

    final List<String> messages = new CopyOnWriteArrayList<>();
    volatile File saveTo;
    volatile Predicate<AbstractButton> press = b -> false;

    static DialogAnswerer start(String name) {
        DialogAnswerer answerer = new DialogAnswerer();
        answerer.setName(name);
        answerer.setDaemon(true);
        answerer.start();
        return answerer;
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(100);
                EventQueue.invokeAndWait(() -> {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing()) {
                            answer((JDialog) window);
                        }
                    }
                });
            } catch (Exception ex) {
                return;
            }
        }
    }

    private void answer(JDialog dialog) {
        JFileChooser chooser = find(dialog, JFileChooser.class);
        JOptionPane pane = find(dialog, JOptionPane.class);
        if (chooser != null) {
            chooser.setSelectedFile(saveTo);
            chooser.approveSelection();
        } else if (pane != null) {
            messages.add(String.valueOf(pane.getMessage() instanceof Object[] ? ((Object[]) pane.getMessage())[0] : pane.getMessage()));
            JCheckBox box = find(pane, JCheckBox.class);
            if (box != null) {
                box.doClick();
            }
            Object[] options = pane.getOptions();
            if (options != null && options[0] instanceof AbstractButton) {
                ((AbstractButton) options[0]).doClick();
            } else {
                pane.setValue(options != null ? options[0] : Integer.valueOf(JOptionPane.YES_OPTION));
            }
        } else {
            click(dialog);
        }
    }

    private void click(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && press.test((AbstractButton) component)) {
                ((AbstractButton) component).doClick();
            } else if (component instanceof Container) {
                click((Container) component);
            }
        }
    }

    static <T> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Component named(Container container, String name) {
        for (Component component : container.getComponents()) {
            if (name.equals(component.getName())) {
                return component;
            }
            if (component instanceof Container) {
                Component found = named((Container) component, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
