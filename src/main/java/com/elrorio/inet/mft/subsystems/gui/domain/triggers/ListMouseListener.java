/*
 * Mouse listener that passes each click event, unchanged, to the trigger dialog's onMouseClicked.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ListMouseListener extends MouseAdapter {

    final TriggerDialog dialog;

    ListMouseListener(TriggerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        dialog.onMouseClicked(event);
    }
}
