/*
 * Stand-in for the JNA binding of the Windows shell32 library (only the AppUserModelID call). There is
 * no shell32 here: the id is kept for this process, and 0 (S_OK) comes back.
 */
package com.valsato.ebike.utils.window.uac;

import com.sun.jna.NativeLong;
import com.sun.jna.WString;

public interface Shell32X {

    Shell32X INSTANCE = new Shell32X() {
        @Override
        public NativeLong SetCurrentProcessExplicitAppUserModelID(WString appID) {
            System.setProperty("standin.appUserModelID", appID.toString());
            return new NativeLong(0);
        }
    };

    NativeLong SetCurrentProcessExplicitAppUserModelID(WString appID);
}
