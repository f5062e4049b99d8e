/*
 * Tells handlers that a log search in a domain has finished, carrying the search object and a
 * caller-supplied success flag. The constructor passes the domain name to the base class and
 * requires only the search to be non-null. accept gives this instance to the typed Handler
 * overload. getHelp and toString take their text from a static table that decode fills once when
 * the class initializes.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class LogSearchCompletedEvent extends DomainEventBase implements Event<LogSearchCompletedEvent.Handler> {
    private final LogSearch search;
    private final boolean success;

    public static Resources getHelp() {
        return new Resources(strings[3]);
    }

    public LogSearchCompletedEvent(String domainName, LogSearch search, boolean success) {
        super(domainName);
        Assert.notNull(search);
        this.search = search;
        this.success = success;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public LogSearch getSearch() {
        return search;
    }

    /**
     * Reads the name from the stored search on each call instead of keeping its own copy.
     */
    public String getSearchName() {
        return search.getName();
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        // Uses the table entries out of order, 0 then 2 then 1, so editing an entry changes the
        // label next to a different field than its index suggests; entry 3 is used only by
        // getHelp.
        return strings[0]
                + this.search
                + strings[2]
                + this.success
                + strings[1]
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
            chars[0] ^= '\164';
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
            target[index] ^= (char) ((i % 5) != 0 ? (((i % 5) != 1) ? (((i % 5) != 2) ? (((i % 5) != 3) ? 't' : '\r') : 'R') : 'B') : '/');
            ++i;
        }
        return new String(buffer).intern();
    }

    public interface Handler extends Event.EventHandler {
        void handle(LogSearchCompletedEvent event, EventContext context);
    }
}
