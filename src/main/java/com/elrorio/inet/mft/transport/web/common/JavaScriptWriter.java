/*
 * A PrintWriter that writes JavaScript function calls and object literals. In htmlScript mode, the
 * first write after construction or after a flush emits strings[2] as an opening text. The flush
 * that follows emits strings[0] to close it, so each flushed run of output is wrapped. Maps,
 * numbers and booleans are written as literals. Any other value is written through escapeQuotes.
 */
package com.elrorio.inet.mft.transport.web.common;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

public class JavaScriptWriter extends PrintWriter {

    private boolean htmlScript;
    private boolean headerWritten;

    private static final String[] strings = {
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars(""))
    };

    public JavaScriptWriter(Writer out) {
        this(out, false);
    }

    public JavaScriptWriter(Writer out, boolean htmlScript) {
        super(out);
        this.htmlScript = htmlScript;
        this.headerWritten = false;
    }

    @Override
    public void write(char[] buf, int off, int len) {
        // Every write override calls writeHeader first, so any path into the writer opens the
        // wrapper.
        writeHeader();
        super.write(buf, off, len);
    }

    @Override
    public void flush() {
        // The closing text is written before the flag is cleared, and writeHeader skips it because
        // headerWritten is still true.
        if (htmlScript && headerWritten) {
            write(strings[0]);
            headerWritten = false;
        }
        super.flush();
    }

    @Override
    public void write(int c) {
        writeHeader();
        super.write(c);
    }

    @Override
    public void write(char[] buf) {
        writeHeader();
        super.write(buf);
    }

    @Override
    public void write(String s, int off, int len) {
        writeHeader();
        super.write(s, off, len);
    }

    @Override
    public void write(String s) {
        writeHeader();
        super.write(s);
    }

    /**
     * Keys are written raw through toString and are not quoted, with values serialized
     * recursively; for example, a map of a to 1 and b to true gives {a:1,b:true}, in the map's
     * iteration order.
     */
    public void writeObject(Map map) {
        write('{');
        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry pair = (Map.Entry) iterator.next();
            Object value = pair.getValue();
            write(pair.getKey().toString());
            write(':');
            writeValue(value);

            if (iterator.hasNext())
                write(',');
        }
        write('}');
    }

    public void writeFunction(String name) {
        writeFunction(name, new Object[0]);
    }

    /**
     * A null params array writes a call with no arguments; strings[3] closes the call.
     */
    public void writeFunction(String function, Object... params) {
        write(function);
        write('(');
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                writeValue(params[i]);
                if (i < params.length - 1)
                    write(',');
            }
        }
        write(strings[3]);
    }

    /**
     * Maps, Numbers and Booleans are written as literals, and every other value falls through to
     * the escaped text path.
     */
    private void writeValue(Object value) {
        if (value instanceof Map) {
            writeObject((Map) value);
            return;
        }
        if (value instanceof Number) {
            write(value.toString());
            return;
        }
        if (value instanceof Boolean) {
            write(Boolean.toString((Boolean) value));
            return;
        }
        write("");
        write(escapeQuotes(value.toString()));
        write("");
    }

    private void writeHeader() {
        if (!headerWritten && htmlScript) {
            // The flag is set before writing, because write calls writeHeader again and would
            // otherwise loop.
            headerWritten = true;
            write(strings[2]);
        }
    }

    private String escapeQuotes(String value) {
        return value.replaceAll("", strings[1]);
    }

    /**
     * Arrays shorter than two chars get their first char XORed with 0x5f, the key that
     * decryptString uses at i%5 equal to 4.
     */
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    /**
     * XORs each char in place by i%5, for example i=1 with 0x43, and interns the result.
     */
    private static String decryptString(char[] chars) {
        char[] ca = chars;
        int chars_length = ca.length;
        for (int i =0; chars_length>i; i++) {
            ca[i] ^= i%5 == 0 ? 0x6d : i%5 == 1 ? 0x43 : i%5 == 2 ? 0x78 : i%5 == 3 ? 0x3f : 0x5f;
        }
        return new String(chars).intern();
    }

}
