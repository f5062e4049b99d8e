/*
 * Carries a configuration, together with the event context it belongs to, to a
 * ConfigurationRequestHandler2. Both values are required and fixed at construction. accept returns
 * false after the handler runs. onNotHandled does nothing, so an unhandled request passes
 * silently, unlike most requests in this package, which throw. toString prints both fields between
 * two fixed prefixes built at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ConfigurationRequest implements Request<ConfigurationRequestHandler2>
{
    /**
     * This stored context is separate from the one passed to accept; getContext returns this
     * stored context, not the dispatch one.
     */
    private final EventContext context;
    private final Configuration configuration;

    public ConfigurationRequest(EventContext context, Configuration configuration)
    {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public boolean accept(ConfigurationRequestHandler2 handler, EventContext context)
            throws RequestException
    {
        // The parameter shadows the field, so the handler receives the dispatch context; it can
        // still reach the stored context through getContext.
        handler.handle(this,context);
        // Returns false even when handle completes normally.
        return false;
    }

    public void onNotHandled() throws RequestException
    {}

    public EventContext getContext()
    {
        return context;
    }

    public Configuration getConfiguration()
    {
        return configuration;
    }

    public String toString() {
        // Output order is strings[0], the stored context, strings[1], the configuration, then a
        // closing brace.
        return strings[0] + context + strings[1] + configuration + '}';
    }

/**
 * Built once at class load by passing each array through toChars and decode.
 */
private static final String[] strings
        = new String[]{decode(toChars("")), decode(toChars(""))};

/**
 * Returns the string's characters as a fresh array that decode rewrites in place.
 */
private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    
    /**
     * XORs each character with a key chosen by its index modulo 5; index 3 selects key 46 and
     * index 5 wraps back to key 114.
     */
    private static String decode(char[] chars)
    {
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = buffer;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 29;
                    break;
            }

            target[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

}
