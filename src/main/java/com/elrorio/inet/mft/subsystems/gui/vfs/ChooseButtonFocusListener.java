package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ChooseButtonFocusListener extends FocusAdapter {

    final VfsItemDialog dialog;

    ChooseButtonFocusListener(VfsItemDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void focusGained(FocusEvent event) {
        dialog.trackFocusOwner(event);
    }
}
