/*
 * Holds an email service configuration and its properties for a MailboxRequestHandler. The request
 * is built empty, and accept passes it to handleMailbox and returns true. update stores both
 * values in one call; until then, getConfiguration and getProperties return null. An unhandled
 * request throws RequestNotHandledException, and toString prints both fields after fixed prefixes
 * built at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Properties;

public class EmailConfigRequest implements Request<MailboxRequestHandler>
{
    /**
     * Both fields stay null until update is called and are only ever set together by it.
     */
    private EmailServiceConfiguration configuration;
    private Properties properties;

    public boolean accept(MailboxRequestHandler handler, EventContext context)
    {
        // Returns true once handleMailbox returns.
        handler.handleMailbox(this,context);
        return true;
    }

    public void onNotHandled() throws RequestException
    {
        throw new RequestNotHandledException(this);
    }

    public EmailServiceConfiguration getConfiguration()
    {
        return configuration;
    }

    public Properties getProperties()
    {
        return properties;
    }

    /**
     * Sets both fields in one call, asserting each one non-null just before it is stored; the
     * references are kept as given, so later changes to the Properties object show through
     * getProperties.
     */
    public void update(EmailServiceConfiguration configuration, Properties properties)
    {
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Output order is strings[0], the configuration, strings[1], the properties, then a
        // closing brace.
        sb.append(strings[0]).append( configuration );
        sb.append(strings[1]).append( properties );
        sb.append( '}' );
        return sb.toString();
    }

/**
 * Two entries, built once at class load through toChars and decode.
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
            chars[0] ^= 0x48;
        }
        return chars;
    }

    
    /**
     * XORs each character with a key chosen by its index modulo 5; index 1 selects key 127 and
     * index 6 does too.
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
                    key = 24;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 72;
                    break;
            }

            target[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

}
