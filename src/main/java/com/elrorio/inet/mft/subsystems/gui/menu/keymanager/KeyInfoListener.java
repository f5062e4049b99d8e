package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

interface KeyInfoListener {

    void onChange(KeyInfoDialog source);

}
