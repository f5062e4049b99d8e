/*
 * Writes levelled text lines to a PrintStream. It drops any message at OFF and any message whose
 * level ranks below the logger's threshold. Each Logger writes through a Handler that it shares
 * with every other logger on the same stream. The handler counts its users and closes the stream
 * when the count reaches zero; the handler for System.out is shared without counting and is never
 * closed. A logged line holds an optional timestamp, an optional level name and then the message,
 * with a space after each optional piece.
 */
package com.elrorio.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Logger {

    //~ Instance fields ----------------------------------------------------------------------------

    private final Handler handler;
    /**
     * Threshold compared against each message's level; both writers assert it is not null, and
     * setLevel can replace it at any time.
     */
    private Level level;

    /**
     * Both flags default to on and are read by log on every call, so changing one affects the next
     * line written.
     */
    private boolean showLevel = true;
    private boolean showTimestamp = true;

    //~ Static fields/initializers -----------------------------------------------------------------

    private static final String [] texts = {
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
    };

    //~ Constructors -------------------------------------------------------------------------------

    /**
     * Creates a new Logger object.
     */
    public Logger(Level level, PrintStream stream) {
        Assert.notNull(level);
        Assert.notNull(stream);

        this.level = level;
        // Obtaining the handler counts this logger as one more user of the stream, so a stream
        // other than System.out is closed only after as many close calls as loggers were built on
        // it.
        handler = Handler.getInstanceFor(stream);
    }

    /**
     * Creates a new Logger object.
     */
    public Logger(PrintStream stream) {
        // Starts at OFF, the highest value, so every FINE, INFO or ERROR message is dropped until
        // setLevel lowers the threshold.
        this(Level.OFF, stream);
    }

    //~ Methods ------------------------------------------------------------------------------------

    public synchronized void close() {
        // Releases this logger's share of the handler; other loggers on the same stream keep
        // writing until their own close calls bring the count to zero.
        handler.close();
    }

    public synchronized boolean isClosed() {
        // Reports the shared handler's state, so for System.out this is never true.
        return handler.isClosed();
    }

    public synchronized Level getLevel() {
        return level;
    }

    public synchronized void setLevel(Level level) {
        Assert.notNull(level);
        this.level = level;
    }

    public synchronized void log(Level level, String message) {
        //check for valid level
        Assert.notNull(level);

        //check if logger is not closed
        if (isClosed()) {
            return;
        }

        //do not log messages with level OFF
        if (level.equals(Level.OFF)) {
            // Level defines no equals, so this is an identity check that matches only the OFF
            // constant.
            return;
        }

        //do not log messages has level lower than own level
        if (this.level.compareTo(level) > 0) {
            // compareTo orders by value: with an INFO (2) threshold, a FINE (1) message gives 1
            // and is dropped, while ERROR (3) gives -1 and an equal level gives 0, and both of
            // those pass.
            return;
        }

        //create line to log
        String line = "";

        //add timestamp
        if (showTimestamp) {
            Date date = new Date(System.currentTimeMillis());
            // The pattern comes from texts[0], and a new format object is built on every call
            // rather than kept in a field.
            DateFormat format = new SimpleDateFormat(texts[0]);
            line += format.format(date) + " ";
        }

        //add level
        if (showLevel) {
            // Level.toString returns its name, so the name is what appears in the line.
            line += level + " ";
        }

        //add message
        line += message;

        //print to the stream
        handler.print(line);
    }

    public synchronized void fine(String message) {
        log(Level.FINE, message);
    }

    public synchronized void info(String message) {
        log(Level.INFO, message);
    }

    public synchronized void error(String message) {
        log(Level.ERROR, message);
    }

    public synchronized void error(String message, Throwable throwable) {
        //puts stack trace to a string
        StringWriter writer = new StringWriter();
        // Precondition: throwable is not null, since it is used here before any check.
        throwable.printStackTrace(new PrintWriter(writer));

        //combine message and throwable's stack trace
        message = (message != null) ? message : ((throwable.getMessage() != null) ? throwable.getMessage()
                : "");
        // The text falls back from the given message to the throwable's own message to an empty
        // string, and the trace follows after one space.
        message += " " + writer.toString();

        //log combined error
        error(message);
    }

    public synchronized void error(Throwable throwable) {
        // A throwable without a message passes null here, which the overload above turns into an
        // empty string, leaving a space followed by the trace.
        error(throwable.getMessage(), throwable);
    }

    public PrintStream getStream() {
        // Not synchronized; the stream returned may already be closed if every logger on it has
        // closed.
        return handler.getStream();
    }

    @Override
    public synchronized String toString() {
        // Puts the threshold's name between two constant pieces from texts.
        return texts[1] + level + texts[2];
    }

    public boolean isShowLevel() {
        return showLevel;
    }

    public boolean isShowTimestamp() {
        return showTimestamp;
    }

    public void setShowLevel(boolean showLevel) {
        this.showLevel = showLevel;
    }

    public void setShowTimestamp(boolean showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    // first step of decoding an obfuscated string constant
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xc;
        }
        return chars;
    }

    // xors every character with a key repeating every five characters
    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    //~ Inner Classes ------------------------------------------------------------------------------

    private static class Handler {
        //~ Static fields/initializers ---------------------------------------------------------------

        private static final Handler SYSTEM_OUT = new Handler(System.out);
        /**
         * Maps each stream other than System.out to its handler; PrintStream keeps Object's equals
         * and hashCode, so lookups are by stream identity, and no entry is ever removed.
         */
        private static final Map HANDLERS = new HashMap();

        //~ Instance fields --------------------------------------------------------------------------

        private final PrintStream stream;

        /**
         * Number of loggers using this handler: it starts at 1 for the creating logger, rises in
         * addRef and falls in close, and zero means closed.
         */
        private int refCount;

        //~ Methods ----------------------------------------------------------------------------------

        public static synchronized Handler getInstanceFor(PrintStream stream) {
            Assert.notNull(stream);

            // System.out gets one shared handler whose count never changes, so it stays open
            // however many loggers use or close it.
            if (stream == System.out) {
                return SYSTEM_OUT;
            }

            // Static synchronization makes lookup and insert one step, so two loggers asking for
            // the same new stream cannot create two handlers.
            if (HANDLERS.containsKey(stream)) { // get and add ref
                Handler handler = (Handler) HANDLERS.get(stream);
                handler.addRef();
                return handler;
            } else { // create new
                Handler handler = new Handler(stream);
                HANDLERS.put(stream, handler);
                return handler;
            }
        }

        /**
         * Creates a new Handler object.
         */
        private Handler(PrintStream stream) {
            this.stream = stream;
            this.refCount = 1; // there would be at least one ref
        }

        private synchronized void addRef() {
            refCount++;
        }

        private synchronized void releaseRef() {
            refCount--;
        }

        public synchronized void print(String line) {
            // A closed handler discards lines instead of writing to its closed stream.
            if (isClosed()) {
                return;
            }
            stream.println(line);
        }

        public synchronized void close() {
            // do not close System.out
            if (this == SYSTEM_OUT) {
                // Returning before releaseRef keeps the System.out count at 1, so isClosed stays
                // false for it.
                return;
            }

            releaseRef();

            // With three loggers on a stream, the third close brings the count from 1 to 0 and
            // closes the stream; the first two only decrement.
            if (refCount == 0) { //close stream if all refs are released
                stream.close();
            }
        }

        public synchronized boolean isClosed() {
            return refCount == 0;
        }

        public PrintStream getStream() {
            return stream;
        }
    }

    //~ Inner Classes ------------------------------------------------------------------------------

    public static final class Level implements Comparable {
        //~ Static fields/initializers ---------------------------------------------------------------

        public static final Level FINE = new Level(decryptString(toXorChars("")), 1);
        public static final Level INFO = new Level(decryptString(toXorChars("")), 2);
        public static final Level ERROR = new Level(decryptString(toXorChars("")), 3);
        public static final Level OFF = new Level(decryptString(toXorChars("")), 4);

        //~ Instance fields --------------------------------------------------------------------------

        private String name;

        /**
         * Rank used by compareTo and hashCode: FINE 1, INFO 2, ERROR 3, OFF 4, so a higher value
         * passes more thresholds.
         */
        private int value;

        //~ Constructors -----------------------------------------------------------------------------

        /**
         * Creates a new Level object.
         */
        protected Level(String name, int value) {
            Assert.notNull(name);

            this.name = name;
            this.value = value;
        }

        //~ Methods ----------------------------------------------------------------------------------

        public String getName() {
            return name;
        }

        public int intValue() {
            return value;
        }

        @Override
        public int hashCode() {
            // Each constant has a distinct value, so this agrees with the identity equals
            // inherited from Object.
            return value;
        }

        @Override
        public String toString() {
            return name;
        }

        /* (non-Javadoc)
         * @see java.lang.Comparable#compareTo(java.lang.Object)
         */
        public int compareTo(Object o) {
            // A non-Level argument throws ClassCastException here, and null throws
            // NullPointerException when its value is read.
            Level level = (Level) o;

            if (this.value > level.value) {
                return 1;
            }

            if (this.value < level.value) {
                return -1;
            }

            return 0;
        }

        // first step of decoding an obfuscated string constant
        private static char[] toXorChars(String text) {
            char[] chars = text.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x47;
            }
            return chars;
        }

        // xors every character with a key repeating every five characters
        private static String decryptString(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 15;
                        break;
                    case 1:
                        key = 126;
                        break;
                    case 2:
                        key = 117;
                        break;
                    case 3:
                        key = 85;
                        break;
                    default:
                        key = 71;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }
}
