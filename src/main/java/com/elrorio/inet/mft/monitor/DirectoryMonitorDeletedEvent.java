/*
 * Event raised when a directory monitor is deleted. It carries only the monitor, held by the base
 * class, and dispatches itself to handlers that implement the nested Handler interface. getHelp
 * builds a Resources object from a name constant computed once when the class loads.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DirectoryMonitorDeletedEvent extends AbstractDirectoryMonitorEvent {

    private static final String helpResourceName = xorToString(toXorChars(""));

    public static Resources getHelp() {
        // A new Resources object is created on every call from the same name.
        return new Resources(helpResourceName);
    }

    public DirectoryMonitorDeletedEvent(EventContext context, DirectoryMonitor directoryMonitor) {
        super(context, directoryMonitor);
    }

    /**
     * Double dispatch: the cast lets the handler receive the concrete event type, and a handler
     * that does not implement Handler makes the cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler)eventHandler).handle(this);
    }

    private static char[] toXorChars(String s) {
        char result[] = s.toCharArray();
        // Only a one-character array is changed, with 4, the value xorToString uses at positions
        // 4, 9 and so on.
        if (result.length < 2)
            result[0] ^= 4;
        return result;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char chars[]) {
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            int key;
            // Positions 1 and 2 share key 95; position 8 gives 8 % 5 = 3, so key 73.
            switch (i % 5) {
            case 0:
                key = 40;
                break;

            case 1:
                key = 95;
                break;

            case 2:
                key = 95;
                break;

            case 3:
                key = 73;
                break;

            default:
                key = 4;
                break;
            }
            int index = i;
            chars[index] = (char)(chars[index] ^ key);
        }

        return (new String(chars)).intern();
    }
    /**
     * Handlers implement this so that accept can pass them the event with its exact type.
     */
    public interface Handler extends EventHandler {

        public abstract void handle(DirectoryMonitorDeletedEvent directorymonitordeletedevent);
    }
}
