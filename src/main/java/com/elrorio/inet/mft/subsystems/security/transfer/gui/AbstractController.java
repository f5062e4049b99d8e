/*
 * Serves as the base for GUI controllers that edit one service descriptor in a domain. start()
 * binds the view, finds the domain's descriptor of the subclass's class, fills the view and then
 * shows it with this controller as the change handler. Applying changes builds a new descriptor
 * from the view and submits a replace task, and the new descriptor is kept only if that succeeds.
 * stop() clears the view and descriptor, so start() must run again before further callbacks.
 */
package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.inet.mft.management.ReplaceServiceTask;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ChangeHandler;
import com.elrorio.inet.mft.subsystems.gui.RequestExecutor;
import com.elrorio.inet.mft.subsystems.gui.ViewHost;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class AbstractController<V extends ViewHost, D extends ServiceDescriptor> implements ChangeHandler<V> {

    protected final EventContext context;
    protected final String domainName;
    /**
     * This holds null when the domain has no descriptor of this type; after a successful apply it
     * holds the saved descriptor.
     */
    protected D descriptor;
    protected V view;

    protected AbstractController(EventContext context, String domainName) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void start(V host, DomainDescriptor descriptors) {
        Assert.notNull(host);
        view = host;
        descriptor = findServiceDescriptor(descriptors);
        if (descriptor == null) {
            initDefaultView();
            if (BannedFilesPanel.controlFlag) {
                initView();
            }
        } else {
            initView();
        }
        view.show(this);
    }

    public void stop() {
        view = null;
        descriptor = null;
    }

    public void onApplyChanges(V host) {
        // The descriptor is built from the host passed in, not from the stored view field.
        ServiceDescriptor newDescriptor = newDescriptor(host);
        try {
            // The old descriptor goes to the replace task as the one being swapped out, so the
            // field is updated only after the save returns; on failure it keeps its previous
            // value.
            saveDescriptor((D) newDescriptor);
            descriptor = (D) newDescriptor;
        } catch (Throwable th) {
            host.displayError(th);
        }
    }

    public void onDiscardChanges(V host) {
        // With no saved descriptor there is nothing to restore, so the view is reset to defaults.
        if (descriptor == null) {
            initDefaultView();
            if (!BannedFilesPanel.controlFlag) {
                return;
            }
        }
        initView();
    }

    protected D findServiceDescriptor(DomainDescriptor descriptors) {
        // The lookup uses the subclass's descriptor class, and the unchecked cast assumes the
        // result is a D.
        return (D) descriptors.findServiceDescriptor(getDescriptorClass());
    }

    protected abstract void initView();

    protected abstract void initDefaultView();

    protected abstract Class<? extends D> getDescriptorClass();

    protected abstract D newDescriptor(V v);

    private void saveDescriptor(D newDescriptor) throws Throwable {
        // This runs a ReplaceServiceTask for this domain, given the current and new descriptors,
        // through a RequestExecutor. The result of runAndGet is ignored, and any exception reaches
        // onApplyChanges, which shows it in the host.
        new RequestExecutor<>(context, new ReplaceServiceTask(context, domainName, descriptor, newDescriptor, true)).runAndGet();
    }
}
