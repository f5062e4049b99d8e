/*
 * Runnable that makes one index call for a single virtual file at a given location through the
 * searching service's index. It logs the start at FINE and any failure at WARNING. Because every
 * Throwable is caught, run never throws to the thread or executor that runs it.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class IndexTask implements Runnable {

    /**
     * Both are asserted non-null in the constructor. They are the only inputs to the index call
     * and to the log messages.
     */
    private final Location location;
    private final VirtualFile entry;
    final SearchingService searchingService;

    public IndexTask(SearchingService searchingService, Location location, VirtualFile entry) {
        this.searchingService = searchingService;

        Assert.notNull(location);
        this.location = location;

        Assert.notNull(entry);
        this.entry = entry;
    }

    public void run() {
        logStart();

        try {
            searchingService.index.index(location, entry);
        } catch (Throwable t) {
            logFailure(t);
        }
    }

    private void logStart() {
        // The level check comes first, so String.format runs only when FINE messages would
        // actually be written.
        if (searchingService.logger.isLoggable(Level.FINE)) {
            String message = String.format(strings[0], entry.getPath(), location);
            searchingService.logger.log(Level.FINE, message);
        }
    }

    private void logFailure(Throwable t) {
        // The throwable is passed to the logger, so its stack trace is recorded together with the
        // entry path and location.
        if (searchingService.logger.isLoggable(Level.WARNING)) {
            String message = String.format(strings[1], entry.getPath(), location);
            searchingService.logger.log(Level.WARNING, message, t);
        }
    }

    private static char[] decodeChars(String strings) {
        char[] chars = strings.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3e;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, chars_length = chars.length; i < chars_length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x30;
                    break;
                case 1:
                    chars[i] ^= 0x10;
                    break;
                case 2:
                    chars[i] ^= 0x33;
                    break;
                case 3:
                    chars[i] ^= 0x27;
                    break;
                default:
                    chars[i] ^= 0x3e;
                    break;
            }
        }
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };
}
