/*
 * Static helpers for java.util.logging. One loads the global LogManager configuration from a data
 * source; the other sets a level on a logger and on its handlers. A failure while loading is
 * logged as a warning on the root logger instead of being thrown, and the stream is closed in the
 * finally block whether or not loading succeeded.
 */
package com.elrorio.util.log;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataSource;

import java.io.InputStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * LogManagerTools provide LogManager worker methods' collection.
 */
public class LogManagerTools {
    public static void initLogManager(final DataSource properties) {
        final LogManager manager = LogManager.getLogManager();

        InputStream in = null;
        try {
           in = properties.getInputStream();
           // readConfiguration replaces the whole current logging configuration, not just the
           // properties this source mentions.
           manager.readConfiguration(in);
        } catch (Exception e) {
            Logger.getLogger("").log(Level.WARNING, warningMessage, e);
        } finally {
            // If getInputStream threw, in is still null when this runs.
            IOTools.close(in);
        }
    }

    public static void setLevel(Logger logger, Level level) {
        int formatCount = LogManagerTools.formatCount;
        logger.setLevel(level);
        Handler[] handlers = logger.getHandlers();
        for (Handler next : handlers) {
            // Only handlers attached directly to this logger change. Parent handlers that also
            // receive its records keep their own levels.
            next.setLevel(level);
            if (formatCount != 0) break;
        }
    }
    /**
     * Private constructor, since the class holds only static members.
     */
    private LogManagerTools() {
    }
    
    public static int formatCount;
    private static final String warningMessage = decodeString(toXorChars(""));
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) chars[0] = (char) (chars[0] ^ '?');
        return chars;
    }

    private static String decodeString(char[] chars)  {
        final char[] buf = chars;
        final int len = buf.length;
        for (int i = 0; i < len; i++) {
            buf[i] ^= i % 5 == 0 ? 60:i %5 == 1 ? 54:i %5 == 2 ? 68:i %5 == 3 ? 36:63;
        }
        return new String(buf).intern();
    }
}
