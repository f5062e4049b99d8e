/*
 * Reports that a log moved from an old path to a new path; both paths are required and stored as
 * given. Being final, the class cannot be subclassed to change how accept dispatches. Listeners
 * implement the nested Handler, and accept casts the generic handler to it before calling handle.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class LogRotatedEvent extends AbstractDomainEvent {

    private final String oldPath;
    private final String newPath;

    /**
     * Resolved once at class load. Each getHelp call returns a new Resources wrapping it.
     */
    private static final String logRotatedHelpResourceName = decodeRotatedText(toRotatedKeyChars(""));
    public static Resources getHelp() { return new Resources(logRotatedHelpResourceName); }

    /**
     * A null oldPath is rejected before newPath is examined.
     */
    public LogRotatedEvent(EventContext context, String oldPath, String newPath) {
        super(context);
        Assert.notNull(oldPath);
        this.oldPath = oldPath;
        Assert.notNull(newPath);
        this.newPath = newPath;
    }

    public String getOldPath(){ return oldPath; }
    public String getNewPath(){ return newPath; }

    /**
     * Passing a handler that does not implement this class's Handler throws ClassCastException.
     */
    protected void accept(EventHandler handler){ ((Handler)handler).handle(this); }

    public interface Handler extends EventHandler {
        void handle(LogRotatedEvent event);
    }

    private static char[] toRotatedKeyChars(String resourceName) {
        char[] chars = resourceName.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 74;
        }

        return chars;
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decodeRotatedText(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;

            switch (i % 5) {
                case 0: key = 'v'; break;
                case 1: key = 'n'; break;
                case 2: key = '{'; break;
                case 3: key = ' '; break;
                default: key = 74;
            }

            chars[i] ^= key;
        }

        // Interning returns the canonical instance, shared with any equal string literal.
        return new String(chars).intern();
    }
}
