/*
 * Makes a plain panel behave like a clickable button that notifies its own list of
 * ActionListeners. Mouse button 1 and the key with char code 10 drive it. Pressing and releasing
 * switch the border between lowered and raised etched, or to no border when default border
 * painting is off. A click or a typed key fires every registered listener, and
 * onClickComponentWsdl fires them directly with no input event. Listeners receive null instead of
 * an ActionEvent, so they must not rely on the event argument.
 */
package com.valsato.beds.gui.customcomponents;

import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonPanel extends TestableJPanel {
    private static final long serialVersionUID = -4773552395319935810L;
    private static final Logger LOGGER = LoggerFactory.getLogger(ButtonPanel.class);

    /**
     * This value is compared with KeyEvent.getKeyChar, so it is matched as a character code rather
     * than a virtual key code.
     */
    private static final int KEYBOARD_BUTTON_TRIGGER_KEY = 10;
    /**
     * Equals MouseEvent.BUTTON1; every handler ignores the other mouse buttons.
     */
    private static final int MOUSE_BUTTON_TRIGGER_BUTTON = 1;
    private final transient Border raisedetched = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
    private final transient Border loweredetched = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
    private final transient Border noBorder = BorderFactory.createEmptyBorder();
    /**
     * Listeners are called in the order they were added. Adding the same listener twice makes it
     * fire twice, and removeActionListener drops only the first occurrence.
     */
    private final transient List<ActionListener> listeners = new LinkedList<>();

    /**
     * When false, both press and release set an empty border, so the panel shows no visual press
     * feedback.
     */
    private boolean paintDefaultBorder = true;


    /**
     * Creates new form ButtonPanel
     */
    public ButtonPanel() {
        initComponents();
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    private void press() {
        if (paintDefaultBorder) {
            setBorder(loweredetched);
        } else {
            setBorder(noBorder);
        }
    }

    private void release() {
        if (paintDefaultBorder) {
            setBorder(raisedetched);
        } else {
            setBorder(noBorder);
        }
    }

    /**
     * Listeners must not add or remove listeners from inside actionPerformed, because the loop
     * iterates the live LinkedList and its iterator would throw ConcurrentModificationException.
     */
    private void fireActionPerformed() {
        for (ActionListener l : listeners) {
            l.actionPerformed(null);
        }
    }

    /**
     * The new setting takes effect on the next press or release; the current border is left
     * unchanged here.
     */
    public void setPaintDefaultBorder(boolean paintDefaultBorder) {
        this.paintDefaultBorder = paintDefaultBorder;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                formMousePressed(evt);
            }
            @Override
            public void mouseReleased(MouseEvent evt) {
                formMouseReleased(evt);
            }
            @Override
            public void mouseClicked(MouseEvent evt) {
                formMouseClicked(evt);
            }
        });
        // Swing delivers key events to the panel only while it has keyboard focus.
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                formKeyTyped(evt);
            }
            @Override
            public void keyPressed(KeyEvent evt) {
                formKeyPressed(evt);
            }
            @Override
            public void keyReleased(KeyEvent evt) {
                formKeyReleased(evt);
            }
        });
        // Sets up an empty GroupLayout with a 400 by 300 preferred size that can grow without
        // limit; no child components are added here.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    private void formKeyPressed(KeyEvent evt) {
        if (evt.getKeyChar() == KEYBOARD_BUTTON_TRIGGER_KEY) {
            LOGGER.trace("Key pressed", evt);
            press();
        }
    }

    private void formKeyReleased(KeyEvent evt) {
        if (evt.getKeyChar() == KEYBOARD_BUTTON_TRIGGER_KEY) {
            LOGGER.trace("Key released", evt);
            release();
        }
    }

    /**
     * The action fires on keyTyped, while keyPressed and keyReleased only change the border.
     */
    private void formKeyTyped(KeyEvent evt) {
        if (evt.getKeyChar() == KEYBOARD_BUTTON_TRIGGER_KEY) {
            LOGGER.trace("Key typed", evt);
            fireActionPerformed();
        }
    }

    /**
     * Swing reports a click only when press and release happen without the mouse moving, so
     * dragging before releasing changes the border without firing.
     */
    private void formMouseClicked(MouseEvent evt) {
        if (evt.getButton() == MOUSE_BUTTON_TRIGGER_BUTTON) {
            fireActionPerformed();
        }
    }

    private void formMousePressed(MouseEvent evt) {
        if (evt.getButton() == MOUSE_BUTTON_TRIGGER_BUTTON) {
            LOGGER.trace("Mouse pressed", evt);
            press();
        }
    }

    private void formMouseReleased(MouseEvent evt) {
        if (evt.getButton() == MOUSE_BUTTON_TRIGGER_BUTTON) {
            LOGGER.trace("Mouse released", evt);
            release();
        }
    }

    /**
     * Lets code trigger the same listeners as a user click, without changing the border.
     */
    public void onClickComponentWsdl() {
        fireActionPerformed();
    }
}
