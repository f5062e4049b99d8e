package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyPanelListener {

    void onAdd(String alias);
    void onEdit();
    void onDelete();

}
