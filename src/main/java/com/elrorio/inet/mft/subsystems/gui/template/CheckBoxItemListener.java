/*
 * Enables the TemplateView's combo when the item becomes selected and disables it when deselected,
 * since only ItemEvent.SELECTED yields true.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CheckBoxItemListener implements ItemListener {

    final TemplateView dialog;

    CheckBoxItemListener(TemplateView dialog) {
        this.dialog = dialog;
    }

    public void itemStateChanged(ItemEvent event) {
        dialog.setComboEnabled(event.getStateChange() == ItemEvent.SELECTED);
    }
}
