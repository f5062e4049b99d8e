/*
 * Callbacks a KeyPasswordDialog raises when it is shown, submitted or cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface ListenerCallbacksB {

    void onShow(KeyPasswordDialog source);

    void onSubmit(KeyPasswordDialog source);

    void onCancel(KeyPasswordDialog source);
}
