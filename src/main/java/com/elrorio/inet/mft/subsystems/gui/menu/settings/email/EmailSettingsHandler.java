/*
 * Callbacks the settings panel invokes for add, edit and remove requests.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

public interface EmailSettingsHandler {

    void onAdd();

    void onEdit(String s, int i);

    void onRemove(String s);
}
