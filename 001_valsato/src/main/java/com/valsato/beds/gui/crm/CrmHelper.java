/*
 * Static Swing helpers for the CRM package: running code on the event dispatch thread, building
 * the upload result panel, hiding a dialog and telling whether a border is the invalid-marker
 * border.
 */
package com.valsato.beds.gui.crm;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CrmHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(CrmHelper.class);

    private CrmHelper() {
    }

    /**
     * Runs directly on the dispatch thread, because EventQueue.invokeAndWait throws an Error
     * there. Elsewhere it either queues the code and returns at once, or blocks until it has run.
     */
    static void delegateToEventQueue(Runnable runnable, boolean useInvokeLaterIfNotEventQueue) {
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else if (useInvokeLaterIfNotEventQueue) {
            EventQueue.invokeLater(runnable);
        } else {
            try {
                EventQueue.invokeAndWait(runnable);
            } catch (InvocationTargetException ex) {
                LOGGER.error("Something went wrong on EventQueue.invokeAndWait: {}", ex);
            } catch (InterruptedException ex) {
                LOGGER.error("Thread Interrupted: Something went wrong on EventQueue.invokeAndWait", ex);
                // Restores the interrupt flag so callers further up can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }

        }
    }

    /**
     * Lists uploaded files as successes first, then every other non-read-only attachment as a
     * failure. A file found in both lists is shown once, as a success; File.equals compares paths.
     */
    static CrmUploadResultPanel createUploadResultPanelWithAttachments(ArrayList<File> uploadedAttachments, ArrayList<File> allNotReadOnlyAttachments) {
        CrmUploadResultPanel panel = new CrmUploadResultPanel();
        uploadedAttachments.forEach(successFile -> {
            panel.addFileLabel(successFile.getName(), true);
        });
        allNotReadOnlyAttachments.forEach(failedFile -> {
            // filter duplicates
            if (!uploadedAttachments.contains(failedFile)) {
                panel.addFileLabel(failedFile.getName(), false);
            }
        });
        return panel;
    }

    static void closePopup(JDialog dialog) {
        if (dialog != null && dialog.isVisible()) {
            dialog.setVisible(false);
        }
    }

    /**
     * Returns false only when the border, or the outer part of a CompoundBorder, is a LineBorder
     * with BORDER_INVALID's RGB value. Null and other border types count as valid.
     */
    static boolean isBorderValid(Border border) {
        if (border == null) {
            return true;
        }
        if (border instanceof CompoundBorder) {
            CompoundBorder compoundBorder = (CompoundBorder) border;
            if (compoundBorder.getOutsideBorder() instanceof LineBorder) {
                border = compoundBorder.getOutsideBorder();
            }
        }
        if (border instanceof LineBorder) {
            return !(CrmMainMaskPanelController.BORDER_INVALID.getLineColor().getRGB() == ((LineBorder) border).getLineColor().getRGB());
        }
        return true;
    }

}
