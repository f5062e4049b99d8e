package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyChoiceListener {
    void onKeyChosen(KeyPrintSource source);
}
