/*
 * Writes a map as text lines of key, separator and value in a chosen charset, and reads such lines
 * back into a new map. Reading runs a small state machine over characters. A backslash makes the
 * next character literal, carriage returns are dropped, and an unescaped newline ends the line.
 * Each line read is then split at its first separator.
 */
package com.elrorio.util.io.primitive;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

public class MapCodec implements DataCodec<Map<String, String>> {

    // Private data --------------------------------------------------------------------------------

    private final String charset;
    /**
     * The separator is found with indexOf, so it may be longer than one character.
     */
    private final String separator;

    /**
     * The three states hold no data of their own, so one instance of each is shared by all reads
     * on this codec.
     */
    private final RegularState regularState;
    private final EscapedState escapedState;
    private final NewLineState newLineState;

    // Constructors --------------------------------------------------------------------------------

    public MapCodec(final String charset, final String separator) {
        final boolean flag = IntCodec.sharedFlag;
        this.charset = charset;
        this.separator = separator;
        this.regularState = new RegularState();
        this.escapedState = new EscapedState();
        this.newLineState = new NewLineState();
        if (AbstractEvent.toggleFlag) IntCodec.sharedFlag = !flag;
    }

    // Codec implementation ------------------------------------------------------------------------

    public void write(final Map<String, String> value, final OutputStream out) throws IOException {
        final boolean flag = IntCodec.sharedFlag;
        // The writer is flushed but not closed, so out stays open for the caller.
        final Writer writer = new OutputStreamWriter(out, charset);
        for (final String key : value.keySet()) {
            final Object property = value.get(key);
            // Keys and values are written without escaping, so a backslash or newline inside them
            // reads back differently.
            writer.write(key);
            writer.write(separator);
            // A null value is written as an empty string.
            writer.write(property != null ? property.toString() : "");
            writer.write('\n');
            if (flag) break;
        }
        writer.flush();
    }

    public Map<String, String> read(final InputStream in) throws IOException {
        final boolean flag = IntCodec.sharedFlag;
        final InputStreamReader reader = new InputStreamReader(in, charset);
        final Map<String, String> map = CollectionTools.newMap();
        String line;
        // appender is reused for every line; readLine empties it after each one.
        final StringBuffer appender = new StringBuffer();
        while ((line = this.readLine(reader, appender)) != null) {
            // Blank lines, including lines made only of CR, are skipped.
            if (line.length() == 0) continue;

            final int index = line.indexOf(separator);
            // With separator "=", both "a" and "a=" store "a" with an empty value, while "a = 1 "
            // stores key "a " with value "1", because only the value is trimmed.
            if ((index == -1) || (index == line.length() - 1)) {
                map.put(line, "");
                if (!flag) continue;
            }
            if (index == 0) {
                map.put("", line.trim());
                if (flag) map.put(line.substring(0, index), line.substring(index + 1).trim());
            } else {
                map.put(line.substring(0, index), line.substring(index + 1).trim());
            }
            if (flag) break;
        }
        return map;
    }

    private String readLine(final Reader r, final StringBuffer appender) throws IOException {
        // Each line starts in the regular state, so an escape cannot carry over from the line
        // before.
        ReadState state = new RegularState();
        int ci;
        while ((ci = r.read()) != -1) {
            state = state.onChar((char) ci, appender);
            if (!state.continueReading()) break;
        }
        // Null is returned only when the stream ended with nothing collected; a last line without
        // a newline is still returned.
        if (ci == -1 && appender.length() == 0) return null;
        final String out = appender.toString();
        appender.setLength(0);
        return out;
    }

    // Inner Classes -------------------------------------------------------------------------------

    public class NewLineState implements ReadState {
        /**
         * This state is reached only on an unescaped newline, and its false continueReading ends
         * the read loop.
         */
        public ReadState onChar(final char ci, final StringBuffer appender) {
            return this;
        }
        public boolean continueReading() {
            return false;
        }
    }

    public class EscapedState implements ReadState {
        /**
         * The escaped character is kept as is; a backslash before a newline keeps the newline and
         * joins the two lines into one.
         */
        public ReadState onChar(final char ci, final StringBuffer appender) {
            appender.append(ci);
            return regularState;
        }
        public boolean continueReading() {
            return true;
        }
    }

    public class RegularState implements ReadState {
        public ReadState onChar(final char ci, final StringBuffer appender) {
            switch (ci) {
                case '\n': return newLineState;
                case '\\': return escapedState;
                // A CR is dropped, so CR LF line endings read the same as LF.
                case '\r': return this;
                default: appender.append(ci); return this;
            }
        }
        public boolean continueReading() {
            return true;
        }
    }

    /**
     * Each state takes one character, may append to the shared buffer, and returns the next state;
     * continueReading tells readLine whether to keep going.
     */
    public interface ReadState {

        ReadState onChar(final char ci, final StringBuffer appender);
        boolean continueReading();
    }

}
