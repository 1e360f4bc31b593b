/*
 * Non-instantiable static helper that wraps a native Windows shell call to give the current
 * process an explicit AppUserModelID.
 */
package com.valsato.ebike.utils.window.uac;

import com.sun.jna.WString;

public class WindowsNativeUtil {

    private WindowsNativeUtil() {
        super();
    }

    /**
     * Use Shell32X method to set current process explicit AppUserModelID which
     * is passed to Windows to relate running processes with themselves.
     *
     * @param appID
     * @throws Exception if return value is other than 0
     */
    public static void setCurrentProcessExplicitAppUserModelID(String appID) throws Exception {
        // Any nonzero result from the native call is treated as failure and raised as a plain
        // Exception naming the ID.
        if (0L != Shell32X.INSTANCE.SetCurrentProcessExplicitAppUserModelID(new WString(appID)).longValue()) {
            throw new Exception("Unable to set current process explicit AppUserModelID to: " + appID);
        }
    }
}
