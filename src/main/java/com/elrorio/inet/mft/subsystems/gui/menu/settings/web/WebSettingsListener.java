/*
 * Declares four no-argument callbacks for add, selection change, remove and clear events.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

public interface WebSettingsListener {

    void onAdd();

    void onSelectionChange();

    void onRemove();

    void onClear();

}
