/*
 * Callback through which a PublicKeyDialog reports that a key was added, removed or changed.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

interface KeyListListener {

    void onAdded(PublicKeyDialog source);

    void onRemoved(PublicKeyDialog source);

    void onChanged(PublicKeyDialog source);
}
