package com.valsato.ebike.utils;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JViewport;

/**
 * Class for naming components without names.
 */
public final class ComponentNamingHelper {

    /**
     * Names are built as prefix + component name + suffix, e.g. prefix "pnl" and name "scpList"
     * give "pnlscpListInnerHBar".
     */
    private static final String SCROLL_BAR_H_SUFFIX = "InnerHBar";
    private static final String SCROLL_BAR_V_SUFFIX = "InnerVBar";
    private static final String VIEW_PORT_SUFFIX = "InnerViewPort";
    private static final String EDITOR_SUFFIX = "InnerEditor";

    private ComponentNamingHelper() {
    }

    /**
     * Adds names to the inner components of a JScrollPane (inner scroll bars and viewport).
     *
     * @param scrollPane
     *            The JscrollPane which inner components to name.
     * @param componentPrefix
     *            The prefixed name of the JScrollPane.
     * @param scrollPaneName
     *            The variable name of the JScrollPane in the java code.
     */
    public static void addNamesForInnerScrollBarsAndViewPort(final JScrollPane scrollPane, final String componentPrefix,
            final String scrollPaneName) {

        // The three inner names differ only by suffix, so they stay unique as long as the prefix
        // and name pair is unique.
        String prefixAndSpecifier = componentPrefix + scrollPaneName;
        JScrollBar innerHorizontalScrollBar = scrollPane.getHorizontalScrollBar();
        innerHorizontalScrollBar.setName(prefixAndSpecifier + SCROLL_BAR_H_SUFFIX);

        JScrollBar innerVerticalScrollBar = scrollPane.getVerticalScrollBar();
        innerVerticalScrollBar.setName(prefixAndSpecifier + SCROLL_BAR_V_SUFFIX);

        JViewport innerViewport = scrollPane.getViewport();
        innerViewport.setName(prefixAndSpecifier + VIEW_PORT_SUFFIX);
    }

    /**
     * Adds a name to the editor of a JSpinner.
     *
     * @param spinner
     *            The JSpinner which editor to name.
     * @param componentPrefix
     *            The prefixed name of the JSpinner.
     * @param spinnerName
     *            The variable name of the JSpinner in the java code.
     */
    public static void addNameForInnerEditor(final JSpinner spinner, final String componentPrefix, final String spinnerName) {
        // Only the editor current at this call is named; an editor installed later via setEditor
        // stays unnamed until this is called again.
        JComponent spnEditor = spinner.getEditor();
        spnEditor.setName(componentPrefix + spinnerName + EDITOR_SUFFIX);
    }
}
