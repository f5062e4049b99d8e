/*
 * Abstract base for resource panels: each instance registers itself with an event context as the
 * listener for edit, view and create panel requests, so a subclass receives all three request
 * types once the base constructor has run. It also offers a lookup of server key-pair aliases from
 * the registry, which falls back to an empty array when the lookup fails.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceCreatePanelListener;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceCreatePanelRequest;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceEditPanelListener;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceEditPanelRequest;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceViewPanelListener;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceViewPanelRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class ResourcePanelBase implements ResourceEditPanelListener, ResourceViewPanelListener,
        ResourceCreatePanelListener {
    public static int count;


    protected final EventContext context;
    public static int flag;

    /**
     * A null context is rejected before anything is bound; the three bindings pass this before any
     * subclass constructor body has run, so subclass fields are not yet set at that moment.
     */
    protected ResourcePanelBase(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        context.bind(ResourceEditPanelRequest.class, this);
        context.bind(ResourceViewPanelRequest.class, this);
        context.bind(ResourceCreatePanelRequest.class, this);
    }

    /**
     * Starts from a zero-length array and replaces it with the registry's server key-pair aliases;
     * any exception during the lookup keeps the empty default, so callers get no exception from
     * here.
     */
    protected String[] getKeyAliases() {
        String[] aliases = new String[0];
        try {
            aliases = Registry.getKeys().getServerKeyPairs().getAliases();
        } catch (Exception e) {
            // ignore
        }
        return aliases;
    }
}
