package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.io.File;

public interface WebSettingsDialogListener {

    void onDismiss();

    void loadLogo(File file);

    void onLogoChooserCancelled();
}
