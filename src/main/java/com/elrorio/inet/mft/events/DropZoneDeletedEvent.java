/*
 * Carries the domain name and the name of a deleted drop zone from the code that raises the event
 * to any registered handler. A dispatcher calls accept, which passes this instance to the Handler
 * overload typed for this event, so handlers need no cast. The text for toString and getHelp comes
 * from a static table that decode fills once, when the class is initialized.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

@SuppressObfuscation
public class DropZoneDeletedEvent extends DomainEventBase implements Event<DropZoneDeletedEvent.Handler> {
    private final String zoneName;

    /**
     * Wraps the second table entry, while toString uses the first.
     */
    public static Resources getHelp() {
        return new Resources(strings[1]);
    }

    public DropZoneDeletedEvent(String domainName, String zoneName) {
        super(domainName);
        Assert.notNull(zoneName);
        this.zoneName = zoneName;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void accept(DropZoneDeletedEvent.Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    @Override
    public String toString() {
        // Appends a closing quote and a brace after the zone name, so the first table entry
        // supplies all the text that comes before it.
        return strings[0] + this.zoneName + '\'' + '}';
    }

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars(""))
    };

    private static char[] toChars(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length < 2)
            chars[0] ^= '\144';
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
            target[index] ^= (char) ((i % 5) != 0 ?
                    (((i % 5) != 1) ? (((i % 5) != 2) ? (((i % 5) != 3) ? '\144' : '\036') : 'E') : '\003') : 'o');
            ++i;
        }
        return new String(buffer).intern();
    }

    public interface Handler extends Event.EventHandler {
        void handle(DropZoneDeletedEvent event, EventContext context);
    }
}
