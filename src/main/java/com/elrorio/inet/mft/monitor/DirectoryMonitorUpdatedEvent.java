/*
 * Represents a "directory monitor updated" event: the monitor and event context go to the
 * AbstractDirectoryMonitorEvent base, and accept hands the event to a handler by calling back into
 * it. getHelp wraps a help text that is built once, at class load, by passing a literal through
 * prepare and then decode. Any handler this event is dispatched to must implement the nested
 * Handler interface.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DirectoryMonitorUpdatedEvent extends AbstractDirectoryMonitorEvent {

    /**
     * Built once when the class initializes; prepare runs before decode, so decode's
     * position-based XOR acts on prepare's output.
     */
    private static final String helpText = decode(prepare(""));

    /**
     * Each call creates a new Resources around the same shared string.
     */
    public static Resources getHelp() {
        return new Resources(helpText);
    }

    public DirectoryMonitorUpdatedEvent(EventContext context, DirectoryMonitor monitor) {
        super(context, monitor);
    }

    /**
     * Double dispatch: the cast requires the handler to implement Handler, otherwise a
     * ClassCastException is thrown.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    // Converts an encoded literal to chars; single-char literals get an extra XOR.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    // XORs each char with a rotating 5-value key.
    private static String decode(char[] chars) {
        // The key is chosen by index modulo 5, so it repeats every five chars; for example, index
        // 7 gives 7 % 5 = 2 and uses key 31.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(DirectoryMonitorUpdatedEvent directoryMonitorUpdatedEvent);
    }
}
