/*
 * Collects an array of ResourceDescriptor for a ResourceArrayRequestHandler. accept passes the
 * request to the handler, which may call setResources, and always returns true; onNotHandled
 * throws RequestNotHandledException. getResources hides the unset state behind an empty array,
 * while toString uses the raw field.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceArrayRequest
    implements Request<ResourceArrayRequestHandler>
{

    public boolean accept(ResourceArrayRequestHandler requestHandler,
                          EventContext eventContext)
        throws RequestException
    {
        requestHandler.handleResourceArrayRequest(this, eventContext);
        return true;
    }

    public void onNotHandled()
        throws RequestException
    {
        throw new RequestNotHandledException(this);
    }

    public ResourceDescriptor[] getResources()
    {
        // Returns a new zero-length array when nothing was set, so callers can loop without a null
        // check; otherwise it returns the stored array itself.
        return null != resources ? resources : new ResourceDescriptor[0];
    }

    public void setResources(ResourceDescriptor[] resources)
    {
        Assert.notNull(resources);
        this.resources = resources;
    }

    /**
     * Null until setResources is first called; getResources masks that case.
     */
    private ResourceDescriptor[] resources;

    public String toString()
    {
        // Passes the field without the empty-array fallback, so ArrayTools.toString receives null
        // before setResources is called.
        return strings + ArrayTools.toString(resources) + '}';
    }

    private static final String strings = decodeString(toKeyChars(""));

    // Single-character literals get an extra XOR before decoding.
    private static char[] toKeyChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length < 2)
            ac[0] = (char)(ac[0] ^ 95);
        return ac;
    }

    // Decodes an encoded literal with a five-byte repeating XOR key.
    private static String decodeString(char ac[]) {
        int i = ac.length;
        char ac1[] = ac;
        // In-place XOR per char with a key chosen by j % 5; index 9 gives remainder 4, which falls
        // to the default key 95.
        for(int j = 0; i > j; j++) {
            char ac2[] = ac1;
            int k = j;
            char c = ac2[k];
            int l;
            switch(j % 5) {
            default:
                l = 95;
                break;

            case 0: // '\0'
                l = 112;
                break;

            case 1: // '\001'
                l = 93;
                break;

            case 2: // '\002'
                l = 19;
                break;

            case 3: // '\003'
                l = 2;
                break;
            }
            ac2[k] = (char)(c ^ l);
        }

        // Interning makes equal decoded texts share one instance.
        return (new String(ac1)).intern();
    }
}
