/*
 * When the watched component gains focus, passes the event to the TemplateView's onFocusLost;
 * losing focus is not handled.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ActionButtonFocusListener extends FocusAdapter {

    final TemplateView dialog;

    ActionButtonFocusListener(TemplateView dialog) {
        this.dialog = dialog;
    }

    @Override
    public void focusGained(FocusEvent event) {
        dialog.onFocusLost(event);
    }
}
