/*
 * Adapts an ActionFunction into a Swing AbstractAction whose actionPerformed passes each event
 * straight to the function. The private constructor leaves the static factory as the only way to
 * use it.
 */
package com.valsato.ebike.utils.functional.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@Deprecated
public class  FunctionalAbstractAction{

    private FunctionalAbstractAction(){
    }

    public static AbstractAction perform(ActionFunction function){
        return new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                function.actionPerformed(e);
            }
        };
    }
}
