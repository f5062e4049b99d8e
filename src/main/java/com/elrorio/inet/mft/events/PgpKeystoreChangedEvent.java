/*
 * Signals a PGP keystore change, carrying a keystore that must be non-null when the event is
 * built. accept passes this instance to the typed Handler overload. getPgpKeys returns the same
 * reference that was stored, so handlers see the keystore object itself rather than a snapshot.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class PgpKeystoreChangedEvent implements Event<PgpKeystoreChangedEvent.Handler> {
    private final PgpKeystore pgpKeys;

    public PgpKeystoreChangedEvent(PgpKeystore pgpKeys) {
        Assert.notNull(pgpKeys);
        this.pgpKeys = pgpKeys;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public PgpKeystore getPgpKeys() {
        return pgpKeys;
    }

    @Override
    public String toString() {
        return prefix
                + this.pgpKeys
                + '}';
    }

    /**
     * Holds the one piece of text toString needs besides the closing brace; it is decoded once
     * during class initialization.
     */
    private static final String prefix = decode(toChars(""));

    private static char[] toChars(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 'y';
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(final char[] chars) {
        final int length = chars.length;
        int i = 0;
        char[] buffer = chars;
        final int end = length;
        while (i < end) {
            char[] target = buffer;
            final int index = i;
            // The key wraps every five positions, so position 5 uses the key of position 0.
            target[index] ^= (char) ((i % 5) != 0 ? (((i % 5) != 1) ? (((i % 5) != 2) ? (((i % 5) != 3) ? 'y' : '\r') : '8') : 's') : '\"');
            ++i;
        }
        return new String(buffer).intern();
    }

    public interface Handler extends Event.EventHandler {
        void handle(PgpKeystoreChangedEvent event, EventContext context);
    }
}
