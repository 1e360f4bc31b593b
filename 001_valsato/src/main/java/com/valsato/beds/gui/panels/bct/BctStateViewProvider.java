package com.valsato.beds.gui.panels.bct;

import java.awt.CardLayout;
import java.awt.Container;

/**
 * A view that shows one card per BCT state. The tab controller navigates by card name; the start
 * panel controller uses the container as parent of its dialogs.
 */
public interface BctStateViewProvider {

    CardLayout getCardLayout();

    Container getContainer();

    /**
     * Shows the card added under the given name. An unknown name leaves the current card showing.
     */
    default void navigateTo(String card) {
        getCardLayout().show(getContainer(), card);
    }
}
