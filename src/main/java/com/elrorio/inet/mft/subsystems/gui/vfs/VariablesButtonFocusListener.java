/*
 * When the watched component gains focus, passes the event to the VfsItemDialog's trackFocusOwner;
 * losing focus is not handled.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class VariablesButtonFocusListener extends FocusAdapter {

    final VfsItemDialog dialog;

    VariablesButtonFocusListener(VfsItemDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void focusGained(FocusEvent event) {
        dialog.trackFocusOwner(event);
    }
}
