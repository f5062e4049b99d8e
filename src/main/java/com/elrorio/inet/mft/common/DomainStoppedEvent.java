/*
 * Counterpart to the started event: it is built only from a Domain, adds no fields, and sends
 * itself to handlers through the nested Handler interface. The help resource name is decoded once
 * at class load by toKeyChars and decodeKey, and getHelp wraps it in a new Resources on each call.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.Domain;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventHandler;

/**
 * DomainStoppedEvent is fired whenever a {@link Domain} instance is stopped.
 */
public final class DomainStoppedEvent extends AbstractDomainEvent {
    private static final String helpResourceName = decodeKey(toKeyChars(""));

    public static Resources getHelp() {
        return new Resources(helpResourceName);
    }

    public DomainStoppedEvent(Domain context) {
        super(context);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toKeyChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x36;
        return chars;
    }

    private static String decodeKey(char[] key) {
        // Uses its own five-value XOR cycle, chosen by index mod 5, and changes the array in
        // place.
        for (int i = 0, n = key.length; n > i; i++)
            key[i] ^=
                (i % 5 == 0 ? 35 :
                 (i % 5 == 1 ? 45 :
                  (i % 5 == 2 ? 108 : (i % 5 == 3 ? 126 : 54))));

        return new String(key).intern();
    }

    public interface Handler extends EventHandler {
        void handle(DomainStoppedEvent event);
    }
}
