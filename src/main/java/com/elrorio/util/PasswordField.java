/*
 * Reads one line of input into a char array while a MaskingThread, started first and told to stop
 * once the line ends, runs on its own thread. The line ends at end of input, at a newline, or at a
 * carriage return followed by a newline or end of input, and the terminator is not kept.
 */
package com.elrorio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;

public class PasswordField {
    //~ Methods ----------------------------------------------------------------------------------------------------

    public static char[] getPassword(InputStream in, String prompt) throws IOException {
        MaskingThread et = new MaskingThread(prompt);
        Thread mask = new Thread(et);
        mask.start();

        char[] lineBuffer;
        char[] buf;

        buf = lineBuffer = new char[128];

        int room = buf.length;
        int offset = 0;
        int c;

        loop:
        while (true) {
            switch (c = in.read()) {
                case -1:
                case '\n':
                    break loop;

                case '\r':

                    int c2 = in.read();

                    if ((c2 == '\n') || (c2 == -1)) {
                        break loop;
                    }

                    // A carriage return followed by any other byte is not a line end: that byte is
                    // pushed back for the next read and the carriage return itself is stored. The
                    // wrapping replaces only the local reference.
                    if (!(in instanceof PushbackInputStream)) {
                        in = new PushbackInputStream(in);
                    }

                    ((PushbackInputStream) in).unread(c2);

                    break;

                default:
                    break;
            }

            // Growth by 128: after 128 characters room drops to -1, a 256-slot buffer is made,
            // room becomes 256-128-1 = 127 to count the character about to be stored, and the old
            // buffer is blanked.
            if (--room < 0) {
                buf = new char[offset + 128];
                room = buf.length - offset - 1;
                System.arraycopy(lineBuffer, 0, buf, 0, offset);
                Arrays.fill(lineBuffer, ' ');
                lineBuffer = buf;
            }

            // Each byte becomes one char directly, with no charset decoding.
            buf[offset++] = (char) c;
        }

        // stop masking
        et.stopMasking();

        // An empty line or immediate end of input gives null, not an empty array.
        if (offset == 0) {
            return null;
        }

        char[] ret = new char[offset];
        System.arraycopy(buf, 0, ret, 0, offset);
        Arrays.fill(buf, ' ');

        return ret;
    }
}
