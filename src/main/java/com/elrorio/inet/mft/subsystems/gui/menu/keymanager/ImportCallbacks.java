/*
 * Receives a key removal panel when signing is requested and when signing is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface ImportCallbacks {

    void onSigningRequested(KeyRemovalPanel source);

    void onSigningCancelled(KeyRemovalPanel source);
}
