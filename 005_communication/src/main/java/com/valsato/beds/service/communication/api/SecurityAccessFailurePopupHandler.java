/*
 * Declares a callback that shows a security-access failure dialog, given whether a retry is
 * possible and the component as either a ComponentType or an EcuType.
 */
package com.valsato.beds.service.communication.api;

import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;

public interface SecurityAccessFailurePopupHandler {
    void displaySecurityAccessFailedDialog(boolean retryPossible, ComponentType component);

    void displaySecurityAccessFailedDialog(boolean retryPossible, Constants.EcuType ecuType);
}
