package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

public interface LocaleDialogListener {

    void onLocaleAdded(LocaleDialog dialog);

    void onLocaleCancelled(LocaleDialog dialog);
}
