/*
 * Declares add and remove callbacks that each receive a TabbedButtonDialog.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyRingListener {

    void onAdd(TabbedButtonDialog dialog);

    void onRemove(TabbedButtonDialog dialog);

}
