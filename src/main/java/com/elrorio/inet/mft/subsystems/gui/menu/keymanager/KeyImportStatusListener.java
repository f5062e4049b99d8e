/*
 * Callbacks reporting a deleted alias, a cancel and a refresh.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyImportStatusListener {

    void onDeleted(String alias);

    void onCancel();

    void onRefresh();
}
