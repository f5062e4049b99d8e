/*
 * Swing action that reports its KeySelectionPanel to a SettingsListener when fired; resources and
 * actionName are handed to ApplicationAction.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ApplicationAction;

import java.awt.event.ActionEvent;

class ListenerAction extends ApplicationAction {
    //~ Instance fields ************************************************************************************************

    final SettingsListener listener;
    final KeySelectionPanel keySelectionPanel;

    //~ Constructors ***************************************************************************************************
    ListenerAction(KeySelectionPanel keySelectionPanel, Resources resources, String actionName, SettingsListener listener) {
        super(resources, actionName);
        this.keySelectionPanel = keySelectionPanel;
        this.listener = listener;
    }

    /**
     * The event is ignored; only the panel fixed at construction is passed on.
     */
    public void actionPerformed(ActionEvent event) {
        listener.onSettingsChanged(keySelectionPanel);
    }
}
