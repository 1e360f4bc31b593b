package com.valsato.bosch.utils;

/**
 * Puts a file path into a dialog message so that a long path does not stretch the dialog: the
 * path is broken into lines of at most {@value #MAX_LINE_LENGTH} characters.
 */
public final class PathLimitFormatter {

    static final int MAX_LINE_LENGTH = 60;

    private PathLimitFormatter() {
    }

    /**
     * @param message the message; its placeholder "{0}" is replaced by the path, without
     *                placeholder the path is appended on a new line
     * @param path    the path
     * @return the message with the path
     */
    public static String formatPathMessages(String message, String path) {
        String text = String.valueOf(path);
        StringBuilder wrapped = new StringBuilder();
        for (int i = 0; i < text.length(); i += MAX_LINE_LENGTH) {
            wrapped.append(i == 0 ? "" : "\n").append(text, i, Math.min(text.length(), i + MAX_LINE_LENGTH));
        }
        return message.contains("{0}") ? message.replace("{0}", wrapped) : message + "\n" + wrapped;
    }
}
