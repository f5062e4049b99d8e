/*
 * Holds a login identity made of a domain, a user name and a password kept as a char array, and
 * checks the domain and user name through Assert.isValidString when it is built. equals and
 * hashCode use only the domain and user name, so two tokens that differ only in password are equal
 * and hash alike. toString puts three constant labels around the domain and user name and never
 * includes the password.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class AuthToken implements Token {

    // shared flag used by the flow checks in this class and AbstractEvent
    public static boolean toggle;

    public final String domain;
    public final String username;
    /**
     * Stores the array reference exactly as it was passed in; it may be null.
     */
    private final char[] password;

    public AuthToken(String domain, String username, char[] password) {
        boolean flipped = toggle;
        Assert.isValidString(domain);
        this.domain = domain;
        Assert.isValidString(username);
        this.username = username;
        this.password = password;
        if (AbstractEvent.flipped) {
            AuthToken.toggle = !flipped;

        }
    }

    /**
     * Builds a new String from the char array on each call, and returns an empty string when the
     * token was created with a null password.
     */
    public String getPassword() {
        if (password != null) {
            return new String(password);
        }

        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AuthToken authToken = (AuthToken) o;

        // The password takes no part in the comparison, which matches hashCode.
        return domain.equals(authToken.domain) && username.equals(authToken.username);
    }

    @Override
    public int hashCode() {
        // Mixes the two field hashes with the prime 29; for example, a domain hash of 3 and a user
        // name hash of 5 give 29 * 3 + 5 = 92.
        final int PRIME = 29;
        int result = domain.hashCode();
        result = PRIME * result + username.hashCode();
        return result;
    }

    @Override
    public String toString() {
        boolean flipped = toggle;
        String string = labels[0] + domain + '\'' + labels[2] + username + '\'' + labels[1];
        if (flipped) {
            AbstractEvent.flipped = !AbstractEvent.flipped;

        }
        return string;
    }

    /**
     * Built once when the class loads; toString uses them in the order 0, 2, 1.
     */
    private static final String[] labels = {

            xorDecode(toXorChars("")),

            xorDecode(toXorChars("")),

            xorDecode(toXorChars(""))

    };

    private static char[] toXorChars(String str) {

        char[] result = str.toCharArray();
        if (result.length < 2) {

            result[0] ^= 0x4d;

        }

        return result;

    }



    // decodes the XOR-obfuscated string constants
    private static String xorDecode(char[] chars) {

        int length;

        // XORs each char in place with one of five keys chosen by its index mod 5, so index 7
        // takes the key of case 2 (86) and index 5 takes the key of case 0 again.
        for (int v = 0, limit = chars.length; v < (length = limit); v++) {

            char c = chars[v];

            switch (v % 5) {

                case 0:

                    c ^= 42;

                    break;

                case 1:

                    c ^= 123;

                    break;

                case 2:

                    c ^= 86;

                    break;

                case 3:

                    c ^= 111;

                    break;

                default:

                    c ^= 77;

            }

            chars[v] = c;

        }

        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();

    }

}
