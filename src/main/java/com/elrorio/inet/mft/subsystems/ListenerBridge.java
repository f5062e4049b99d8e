/*
 * Adapts SettingsListener callbacks to a ConfigDialog: a settings change fires the dialog's
 * confirm, and completion fires its cancel.
 */
package com.elrorio.inet.mft.subsystems;

class ListenerBridge implements SettingsListener {

    final ConfigDialog owner;

    ListenerBridge(ConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onSettingsChanged(PathSettings settings) {
        owner.fireConfirm();
    }

    @Override
    public void onDone() {
        owner.fireCancel();
    }
}
