/*
 * Handler type to which PasswordValidationRequest casts each of its handlers.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.event.EventHandler;

public interface PasswordRequestListener extends EventHandler {

    void validatePassword(PasswordValidationRequest request);
}
