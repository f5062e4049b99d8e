/*
 * Context action that calls the controller's loadDescriptors when fired; the constructor asserts
 * the controller is not null.
 */
package com.elrorio.inet.mft.management.client.gui.domain.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/** Discards the edits of the security panel: shows the services as last applied. */
final class CancelAction extends ContextAction {

    private final SecurityController controller;

    CancelAction(EventContext context, SecurityController controller) {
        super(context, CancelAction.class.getName(), CancelAction.class.getName());
        Assert.notNull(controller);
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent e) {
        // Nothing is asked before reloading.
        controller.loadDescriptors();
    }
}
