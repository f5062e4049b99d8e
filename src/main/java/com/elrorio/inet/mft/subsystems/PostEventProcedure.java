/*
 * Wraps one Event as a unary procedure over domains: each evaluate call posts that same stored
 * event to whichever Domain it is given. The procedure can therefore be applied to many domains in
 * turn, and toString puts a fixed text fragment in front of the event.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Domain;
import com.elrorio.util.event.Event;
import com.elrorio.util.functor.UnaryProcedure;

public class PostEventProcedure extends UnaryProcedure<Domain> {
    private final Event event;
    private static final String strings = decodeString(decodeChars(""));

    public PostEventProcedure(Event event) {
        this.event = event;
    }

    @Override
    public void evaluate(Domain domain) {
        domain.post(event);
    }

    @Override
    public String toString() {
        return strings + event + '}';
    }

    // Decoding of the obfuscated string constant above.
    private static char[] decodeChars(String text) {
        char[] result = text.toCharArray();
        if (result.length < 2)
            result[0] ^= 86;
        return result;
    }

    private static String decodeString(char[] value) {
        int n = value.length;
        // Each character is XORed with a key picked by index modulo 5 from five values, so index 3
        // and index 8 both use 101.
        for (int i = 0; n > i; i++) {
            value[i] ^= i % 5 == 0 ? 51
                    : i % 5 == 1 ? 116
                    : i % 5 == 2 ? 77
                    : i % 5 == 3 ? 90
                    : 86;
        }
        return new String(value).intern();
    }
}
