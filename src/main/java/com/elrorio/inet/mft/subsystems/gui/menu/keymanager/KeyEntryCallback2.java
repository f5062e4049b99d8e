/*
 * Receives the outcome of a key confirmation: accept or decline with the key name, or cancel with
 * no name.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;


public interface KeyEntryCallback2 {

    void accept(String name);

    void decline(String name);

    void cancel();

}
