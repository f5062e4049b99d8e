package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class WebConfigurationRequest2 implements Request<WebConfigurationRequestHandler> {
    
    private final WebConfiguration configuration;
    private final TaggedProperties[] partners;
    private final byte[] data;

    public WebConfigurationRequest2(WebConfiguration configuration, TaggedProperties[] partners, byte[] data) {
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(partners);
        this.partners = partners;
        Assert.notNull(data);
        this.data = data;
    }

    public boolean accept(WebConfigurationRequestHandler handler, EventContext context) throws Request.RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public TaggedProperties[] getPartners() {
        return partners;
    }

    public byte[] getData() {
        return data;
    }
}
