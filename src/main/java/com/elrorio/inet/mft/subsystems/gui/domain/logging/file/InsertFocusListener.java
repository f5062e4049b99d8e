/*
 * Focus listener that passes each focus-gained event, unchanged, to the panel's onFocusGained;
 * focus-lost uses FocusAdapter's empty default.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.file;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class InsertFocusListener extends FocusAdapter {

    final FileLogPanel dialog;

    InsertFocusListener(FileLogPanel dialog) {
        this.dialog = dialog;
    }

    @Override
    public void focusGained(FocusEvent event) {
        dialog.onFocusGained(event);
    }
}
