/*
 * Lookup request keyed by a drop-zone name that a DropZoneLookupRequestHandler answers by storing
 * a DropZoneDescriptor. The name is fixed at construction and must pass Assert.isValidString,
 * while the descriptor stays null until setDescriptor is called with a non-null value. Unhandled
 * requests throw RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DropZoneLookupRequest implements Request<DropZoneLookupRequestHandler> {
    
    private final String name;
    private DropZoneDescriptor descriptor;

    public DropZoneLookupRequest(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public boolean accept(DropZoneLookupRequestHandler handler, EventContext context) throws Request.RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public DropZoneDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(DropZoneDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }
}
