/*
 * Context action that, when fired, hands a ServicesUpdateTask the controller's domain name, its
 * stored descriptors, the descriptors freshly built from the panel and an empty configurations
 * array, and listens for the outcome. On completion the controller captures the applied
 * descriptors; a cancellation changes nothing.
 */
package com.elrorio.inet.mft.management.client.gui.domain.security;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceEventListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServicesUpdateTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/** Replaces the security services of a domain on the server with the ones the panel shows. */
final class ApplyServicesAction extends ContextAction implements ServiceEventListener {

    private final SecurityController controller;
    private final ServicesUpdateTask task;

    ApplyServicesAction(EventContext context, SecurityController controller) {
        super(context, ApplyServicesAction.class.getName(), ApplyServicesAction.class.getName());
        Assert.notNull(controller);
        this.controller = controller;
        // One task per action, created with Registry.getFrame() and reused for every click.
        this.task = ServicesUpdateTask.create(Registry.getFrame());
    }

    public void actionPerformed(ActionEvent e) {
        task.updateServices(this, controller.getName(), controller.getServiceDescriptors(),
                controller.createServiceDescriptors(), new Configuration[0], true);
    }

    public void onCompleted(ServicesUpdateTask task) {
        // Runs only after a successful update, so a failed or cancelled one keeps the previous
        // captured state.
        controller.captureDescriptors();
    }

    public void onCancelled(ServicesUpdateTask task) {
    }
}
