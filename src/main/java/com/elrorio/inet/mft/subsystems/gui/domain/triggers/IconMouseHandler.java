/*
 * Mouse listener that hands the clicked label to the editor dialog's onLabelClicked.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JLabel;

class IconMouseHandler extends MouseAdapter {

    final TriggerEditorDialog dialog;

    IconMouseHandler(TriggerEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // The cast assumes this listener is attached only to JLabel components; any other source
        // throws ClassCastException.
        dialog.onLabelClicked((JLabel) event.getSource());
    }
}
