/*
 * Builds and applies one Swing key binding through a fluent chain. bindComponent creates the
 * builder; toStroke, withName, onStrokeExecute and onlyExecuteOnCondition fill its fields; and
 * bind writes the result into the component's InputMap and ActionMap. The condition is a plain
 * boolean captured when the chain is built. It therefore decides once whether the binding exists
 * at all, not whether each press runs.
 */
package com.valsato.ebike.utils.keybinding;

import com.valsato.ebike.utils.functional.action.ActionFunction;
import com.valsato.ebike.utils.functional.action.FunctionalAbstractAction;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allows to add a new {@link KeyStroke} onto a {@link JComponent}.
 *
 * Binds a set {@link KeyStroke} onto the specified {@link JComponent},
 * with the given name, while the condition for this keyStroke to be bound
 * is met.
 */
public class KeyEventBinder {

    private static Logger LOGGER = LoggerFactory.getLogger(KeyEventBinder.class);
    private final JComponent component;
    private KeyStroke stroke;
    private String strokeName;
    private ActionFunction action;
    /**
     * Defaults to true, so a chain that never calls onlyExecuteOnCondition binds as long as
     * component, stroke and action are set.
     */
    private boolean condition = true;

    private KeyEventBinder(final JComponent component){
        this.component = component;
    }

    static KeyEventBinder bindComponent(final JComponent component){
        return new KeyEventBinder(component);
    }

    KeyEventBinder toStroke(final KeyStroke stroke){
            this.stroke = stroke;
        return this;
    }

    KeyEventBinder withName(final String name){
        this.strokeName = name;
        return this;
    }

    KeyEventBinder onStrokeExecute(final ActionFunction action){
       this.action = action;
       return this;
     }

    KeyEventBinder onlyExecuteOnCondition(final boolean condition){
    	this.condition = condition;
    	return this;
    }

    void bind(){
    	// A false condition returns before the null checks, logging a warning and leaving the
    	// component unchanged.
    	if (!condition) {
    		LOGGER.warn("Condition to bind stroke: {} to  component:{} not met", stroke, component);
    		return;
    	}
    	
        if(this.component == null || this.stroke == null || this.action == null){
            LOGGER.error("Could not bind action to component{} for stroke {}", component, stroke);
            return;
        }

        // WHEN_IN_FOCUSED_WINDOW lets the stroke fire whenever the component's window has focus,
        // not only when this component does. Binding the same name again replaces the earlier
        // action.
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, strokeName);
        component.getActionMap().put(strokeName, FunctionalAbstractAction.perform(action));

        LOGGER.debug("Bound stroke{} to component{}", stroke, component.getName());

    }
}
