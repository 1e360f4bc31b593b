/*
 * Lambda-friendly body for a Swing action, taking the ActionEvent.
 */
package com.valsato.ebike.utils.functional.action;

import java.awt.event.ActionEvent;

@FunctionalInterface
public interface ActionFunction {

    void actionPerformed(ActionEvent evt);
}
