/*
 * Holds a web configuration, its tagged property sets and a byte array for a
 * ListenerRequestHandler. The request is built empty, and accept calls handleListener and returns
 * true. update stores all three values in one call, and an unhandled request throws
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class WebConfigurationRequest implements Request<ListenerRequestHandler>
{
    private WebConfiguration configuration;
    private TaggedProperties[] properties;
    /**
     * Like the other two fields, it stays null until update runs.
     */
    private byte[] data;

    public boolean accept(ListenerRequestHandler handler, EventContext context)
            throws RequestException
    {
        handler.handleListener(this,context);
        return true;
    }

    public void onNotHandled() throws RequestException
    {
        throw new RequestNotHandledException(this);
    }

    public WebConfiguration getConfiguration()
    {
        return configuration;
    }

    public TaggedProperties[] getProperties()
    {
        return properties;
    }

    public byte[] getData()
    {
        return data;
    }

    /**
     * Asserts each argument non-null just before storing it; the arrays are kept as given, so
     * later writes by the caller show through the getters.
     */
    public void update(WebConfiguration configuration, TaggedProperties[] properties,
            byte[] data)
    {
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(properties);
        this.properties = properties;
        Assert.notNull(data);
        this.data = data;
    }
}
