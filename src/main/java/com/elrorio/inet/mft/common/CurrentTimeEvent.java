/*
 * Time event that carries no data beyond what AbstractDomainEvent records: the construction time
 * and any attributes. It takes any EventContext, not only a Domain. accept casts each handler to
 * the nested Handler interface, and getHelp builds a Resources from a resource name decoded once
 * at class load.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class CurrentTimeEvent extends AbstractDomainEvent {
    private static final String helpResourceName = decodeKey(toKeyChars(""));

    public static Resources getHelp() {
        // Builds a new Resources object on every call. The name itself is decoded only once.
        return new Resources(helpResourceName);
    }

    public CurrentTimeEvent(EventContext context) {
        super(context);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toKeyChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x56;
        return chars;
    }

    private static String decodeKey(char[] key) {
        for (int i = 0, n = key.length; n > i; i++)
            key[i] ^=
                (i % 5 == 0 ? 89 :
                 (i % 5 == 1 ? 42 :
                  (i % 5 == 2 ? 115 : (i % 5 == 3 ? 103 : 86))));

        return new String(key).intern();
    }

    public interface Handler extends EventHandler {
        void handle(CurrentTimeEvent event);
    }
}
