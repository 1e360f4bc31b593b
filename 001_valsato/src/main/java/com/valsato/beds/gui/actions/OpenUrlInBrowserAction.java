/*
 * Swing action labelled "Open URL in Browser" that hands the URI given at construction to the
 * platform's default browser each time it is performed.
 */
package com.valsato.beds.gui.actions;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenUrlInBrowserAction extends AbstractAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(OpenUrlInBrowserAction.class);

    private final URI url;

    public OpenUrlInBrowserAction(final URI url) {
        super("Open URL in Browser");
        this.url = url;
    }

    private void openURL() {
        LOGGER.debug("Trying to open url '{}'", url);
        // When the desktop API is unavailable the action does nothing beyond the debug log.
        if (Desktop.isDesktopSupported()) {
            final Desktop desktop = Desktop.getDesktop();
            try {
                desktop.browse(url);
            } catch (IOException e) {
                LOGGER.error("Error opening URL", e);
            }

        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        openURL();
    }

}
