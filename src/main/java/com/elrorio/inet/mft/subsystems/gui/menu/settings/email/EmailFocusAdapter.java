/*
 * Forwards each focus-gained event to the owning EmailPropertiesPanel's onFocusLost method,
 * passing the event along unchanged.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class EmailFocusAdapter extends FocusAdapter {

    final EmailPropertiesPanel owner;

    EmailFocusAdapter(EmailPropertiesPanel emailPropertiesPanel) {
        owner = emailPropertiesPanel;
    }

    @Override
    public void focusGained(FocusEvent event) {
        owner.onFocusLost(event);
    }
}
