/*
 * Mouse listener that passes each click event, unchanged, to the list dialog's onMouseClicked,
 * which receives the event so it can inspect it.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ListClickListener extends MouseAdapter {

    final TriggerListDialog dialog;

    ListClickListener(TriggerListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        dialog.onMouseClicked(event);
    }
}
