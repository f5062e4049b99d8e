/*
 * An ApplicationAction built from the given resources and key; every activation calls requestNew
 * on the ContactListPanel it holds, ignoring the event.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ApplicationAction;

import java.awt.event.ActionEvent;

class ToolbarAction extends ApplicationAction {

    final ContactListPanel contactListPanel;

    ToolbarAction(ContactListPanel contactlistpanel, Resources resources, String s)
    {
        super(resources, s);
        contactListPanel = contactlistpanel;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        contactListPanel.requestNew();
    }
}
