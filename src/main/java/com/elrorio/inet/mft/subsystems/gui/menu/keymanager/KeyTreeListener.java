/*
 * Callbacks with a KeyStoreHandler: one for a click, and one for a selection that carries an
 * untyped item.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyTreeListener {

    void onClick(KeyStoreHandler handler);

    void onSelect(KeyStoreHandler handler, Object item);
}
