/*
 * Event raised when a monitored directory exceeds its quota. It carries only the monitor held by
 * the base class and reads the limit from it when asked. Dispatch goes through accept to the
 * nested Handler, and getHelp builds a Resources object from a name constant computed at class
 * load.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class DirectoryMonitorQuotaExceededEvent extends AbstractDirectoryMonitorEvent {

    private static final String helpResourceName = xorToString(toXorChars(""));

    public static Resources getHelp() {
        return new Resources(helpResourceName);
    }

    public DirectoryMonitorQuotaExceededEvent(EventContext context, DirectoryMonitor directoryMonitor) {
        super(context, directoryMonitor);
    }

    public long getQuota() {
        // Read from the monitor at call time, so a quota set after the event was built is the one
        // reported.
        DirectoryQuota quota = monitor.getQuota();
        // With no quota this yields 0, which cannot be told apart from a quota whose value is 0.
        return quota != null ? quota.getValue() : 0L;
    }

    /**
     * The cast hands this exact event to its handler; any other handler type throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler)eventHandler).handle(this);
    }

    private static char[] toXorChars(String s) {
        char result[] = s.toCharArray();
        // Only a one-character array is changed, with 0x22, which xorToString applies again at
        // positions 4, 9 and so on.
        if (result.length < 2)
            result[0] ^= 0x22;
        return result;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char chars[]) {
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            int key;
            // Position 13 gives 13 % 5 = 3, so key 79.
            switch (i % 5) {
            case 0:
                key = 105;
                break;

            case 1:
                key = 63;
                break;

            case 2:
                key = 76;
                break;

            case 3:
                key = 79;
                break;

            default:
                key = 34;
                break;
            }
            int index = i;
            chars[index] = (char)(chars[index] ^ key);
        }

        return (new String(chars)).intern();
    }
    public interface Handler extends EventHandler {

        public abstract void handle(DirectoryMonitorQuotaExceededEvent directorymonitorquotaexceededevent);
    }
}
