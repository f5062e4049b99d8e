/*
 * Passes a drop zone's descriptor and a caller-supplied flag to handlers, along with the domain
 * name. The event stores only the descriptor reference, and the zone getters forward to it on
 * every call, so they return whatever the descriptor reports at that moment. accept hands this
 * instance to the typed Handler overload. The text used by getHelp and toString comes from a
 * static table that decode fills once at class initialization.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

@SuppressObfuscation
public class DropZoneUpdatedEvent extends DomainEventBase implements Event<DropZoneUpdatedEvent.Handler> {
    private final DropZoneDescriptor zoneDescriptor;
    /**
     * Caller-supplied flag, stored as given and reported by isNewZone and toString.
     */
    private final boolean newZone;

    public static Resources getHelp() {
        return new Resources(strings[0]);
    }

    /**
     * The domain name goes to the base class; only the descriptor gets a null check here, and the
     * boolean is stored as given.
     */
    public DropZoneUpdatedEvent(String domainName, DropZoneDescriptor zoneDescriptor, boolean newZone) {
        super(domainName);
        Assert.notNull(zoneDescriptor);
        this.zoneDescriptor = zoneDescriptor;
        this.newZone = newZone;
    }

    public DropZoneDescriptor getZoneDescriptor() {
        return zoneDescriptor;
    }

    public String getZoneName() {
        return zoneDescriptor.getZoneName();
    }

    public String getAccountName() {
        return zoneDescriptor.getAccountName();
    }

    public String getVirtualZoneDirectory() {
        return zoneDescriptor.getVirtualZoneDirectory();
    }

    public boolean isCreateDirectoryIfNotExists() {
        return zoneDescriptor.isCreateDirectoryIfNotExists();
    }

    public boolean isOverwriteFileIfExists() {
        return zoneDescriptor.isOverwriteFileIfExists();
    }

    public String getUrlBrandingName() {
        return zoneDescriptor.getUrlBrandingName();
    }

    public String getOwner() {
        return zoneDescriptor.getOwner();
    }

    public boolean isNewZone() {
        return newZone;
    }

    public void accept(DropZoneUpdatedEvent.Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    @Override
    public String toString() {
        // Builds the text from table entries 1 to 3 around the descriptor and the flag, and ends
        // with the base class's own toString output.
        return strings[1]
                + this.zoneDescriptor
                + strings[2]
                + this.newZone
                + strings[3]
                + super.toString();
    }

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    private static char[] toChars(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length < 2)
            chars[0] ^= '\u0047';
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(final char[] chars) {
        final int length = chars.length;
        int i = 0;
        char[] buffer = chars;
        final int end = length;
        // Each position i is XORed with one of five key characters chosen by i % 5; for example,
        // position 7 uses the same key as position 2.
        while (i < end) {
            char[] target = buffer;
            final int index = i;
            target[index] ^= (char) ((i % 5) != 0 ? (((i % 5) != 1) ? (((i % 5) != 2) ? (((i % 5) != 3) ? '\u0047' : 't') : 'm') : '2') : '\022');
            ++i;
        }
        return new String(buffer).intern();
    }

    public interface Handler extends Event.EventHandler {
        void handle(DropZoneUpdatedEvent event, EventContext context);
    }
}
