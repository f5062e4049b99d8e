/*
 * Carries a WebConfiguration, an array of TaggedProperties and a byte array to a
 * WebConfigurationRequestHandler through handleConfigurationUpdate. It fails with
 * RequestNotHandledException when no handler takes it. The constructor rejects null for each of
 * the three before storing it.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class WebConfigurationUpdateRequest implements Request<WebConfigurationRequestHandler> {
    
    private final WebConfiguration configuration;
    /**
     * Both arrays are stored and returned by reference. Changes made by the creator after
     * construction, or through getEntries or getZipBytes, are seen by every later reader of this
     * request.
     */
    private final TaggedProperties[] entries;
    private final byte[] zipBytes;

    public WebConfigurationUpdateRequest(WebConfiguration configuration, TaggedProperties[] entries, byte[] zipBytes) {
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(entries);
        this.entries = entries;
        Assert.notNull(zipBytes);
        this.zipBytes = zipBytes;
    }

    public boolean accept(WebConfigurationRequestHandler handler, EventContext context) throws Request.RequestException {
        handler.handleConfigurationUpdate(this, context);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public TaggedProperties[] getEntries() {
        return entries;
    }

    public byte[] getZipBytes() {
        return zipBytes;
    }
}
