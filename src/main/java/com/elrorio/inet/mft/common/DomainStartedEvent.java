/*
 * Event built only from a Domain, so getDomain's cast cannot fail for it. It adds no fields.
 * accept sends the event to handlers through the nested Handler interface, and getHelp builds a
 * Resources from a name decoded once at class load by XORing a seed in toKeyChars and decodeKey.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.Domain;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventHandler;

/**
 * DomainStartedEvent is fired whenever a {@link Domain} instance is started.
 */
public final class DomainStartedEvent extends AbstractDomainEvent {
    private static final String helpResourceName = decodeKey(toKeyChars(""));

    public static Resources getHelp() {
        return new Resources(helpResourceName);
    }

    public DomainStartedEvent(Domain context) {
        super(context);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toKeyChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x11;
        return chars;
    }

    private static String decodeKey(char[] key) {
        // Each char is XORed with one of five values cycled by index mod 5, changing the array in
        // place before it is interned.
        for (int i = 0, n = key.length; n > i; i++)
            key[i] ^=
                (i % 5 == 0 ? 59 :
                 (i % 5 == 1 ? 30 :
                  (i % 5 == 2 ? 99 : (i % 5 == 3 ? 4 : 17))));

        return new String(key).intern();
    }

    public interface Handler extends EventHandler {
        void handle(DomainStartedEvent event);
    }
}
