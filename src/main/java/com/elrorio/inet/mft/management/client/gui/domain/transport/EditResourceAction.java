/*
 * Context action, keyed by its class name for both ContextAction names, that calls the WebDAV
 * panel's removeSelectedLanguage when fired, so what goes depends on the panel's selection. The
 * constructor asserts the panel is not null.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/** Removes the selected language of the WebDAV web pages (the counterpart of AddLocaleAction). */
final class EditResourceAction extends ContextAction {

    private final WebDavConfigurationPanel panel;

    EditResourceAction(EventContext context, WebDavConfigurationPanel panel) {
        super(context, EditResourceAction.class.getName(), EditResourceAction.class.getName());
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.removeSelectedLanguage();
    }
}
