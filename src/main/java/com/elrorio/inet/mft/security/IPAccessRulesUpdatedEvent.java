/*
 * A domain event that carries the array of IP access rules after an update and delivers itself to
 * listeners that implement the nested Handler. getRules returns the same array reference the
 * constructor received, so changes made through it show to everyone holding the event. getHelp
 * wraps a bundle name, fixed when the class loads, in a new Resources object.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class IPAccessRulesUpdatedEvent extends AbstractDomainEvent {
    private final IPAccessRule[] rules;
    private static final String helpBundle = decode(toChars(""));

    public static Resources getHelp() {
        return new Resources(helpBundle);
    }

    public IPAccessRulesUpdatedEvent(EventContext eventContext, IPAccessRule[] rules) {
        super(eventContext);
        // Only null is rejected; an empty array is accepted as an update with no rules.
        Assert.notNull(rules);
        this.rules = rules;
    }

    public IPAccessRule[] getRules() {
        return rules;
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
            chars[0] ^= 0x53;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(IPAccessRulesUpdatedEvent event);
    }
}
