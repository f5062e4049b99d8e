/*
 * A domain event recording that an IP address was blocked; it carries the address as text and
 * delivers itself to listeners that implement the nested Handler. The constructor rejects a null
 * address through Assert but does no format check, so any string is kept as given. getHelp wraps a
 * bundle name, fixed when the class loads, in a new Resources object.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class IPBlockedEvent extends AbstractDomainEvent {
    private final String ip;
    private static final String helpBundle = decode(toChars(""));

    public static Resources getHelp() {
        return new Resources(helpBundle);
    }

    public IPBlockedEvent(EventContext eventContext, String ip) {
        super(eventContext);
        Assert.notNull(ip);
        this.ip = ip;
    }

    /**
     * Returns the address exactly as passed to the constructor.
     */
    public String getIP() {
        return ip;
    }
    
    /**
     * Handlers of any other type fail the cast with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(IPBlockedEvent event);
    }
}
