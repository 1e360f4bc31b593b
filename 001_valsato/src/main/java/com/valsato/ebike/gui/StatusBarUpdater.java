/*
 * Contract for putting info, error and warning text in a status bar; some variants also take a
 * timeout in milliseconds.
 */
package com.valsato.ebike.gui;

public interface StatusBarUpdater {

    public void showStatusInfo(String text);

    public void showStatusInfo(String text, int timeoutMs);

    public void showStatusError(String text);

    public void showStatusError(String text, int timeoutMs);

    public void showStatusWarning(String text, int timeoutMs);

}
