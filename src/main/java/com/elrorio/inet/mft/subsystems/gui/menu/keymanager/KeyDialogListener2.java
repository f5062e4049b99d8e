package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyDialogListener2 {

    void onPasswordEntered(String password);

    void onCancel();

    void onClose();
}
