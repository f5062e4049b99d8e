/*
 * Domain-bound event reporting a synchronization outcome through a success flag and an optional
 * error message, both fixed at construction. Because the constructor takes a Domain, getDomain's
 * cast holds. Handlers get the event through the nested Handler interface, and the help resource
 * name is decoded once at class load.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.Domain;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventHandler;

/**
 * Fired on a failover synchronization.  The status of the
 * synchronization and any error message are accessed through the
 * appropriate methods.
 */
public class FailoverSynchronizationEvent extends AbstractDomainEvent {
    private final boolean success;
    private final String errorMessage;

    private static final String helpResourceName = decodeKey(toKeyChars(""));

    public static Resources getHelp() {
        return new Resources(helpResourceName);
    }

    public FailoverSynchronizationEvent(Domain domain, boolean success, String errorMessage) {
        super(domain);
        this.success = success;
        // Not null-checked, unlike the string fields of the transfer events, so handlers must
        // allow a null message, such as when the sync succeeded.
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toKeyChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x7F;
        return chars;
    }

    private static String decodeKey(char[] key) {
        for (int i = 0, n = key.length; n > i; i++)
            key[i] ^=
                (i % 5 == 0 ? 1 :
                 (i % 5 == 1 ? 83 :
                  (i % 5 == 2 ? 96 : (i % 5 == 3 ? 87 : 127))));

        return new String(key).intern();
    }

    public interface Handler extends EventHandler {
        void handle(FailoverSynchronizationEvent event);
    }
}
