/*
 * Request message carrying a path and a recursive flag. It is dispatched to a StringBooleanVisitor
 * together with the connection it came on. toString joins two label strings computed at class load
 * with the field values.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;
import com.elrorio.util.net.AsyncMessageConnection;

public class ListRequest extends AbstractMessageHandler2<StringBooleanVisitor> {

    public final String path;
    public final boolean recursive;

    private static final String[] labels = {fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};

    /**
     * A null path is rejected here, so every instance carries a path; recursive is unconstrained.
     */
    public ListRequest(String path, boolean recursive) {
        Parameters.assertNotNull(path);

        this.path = path;
        this.recursive = recursive;
    }

    /**
     * Double dispatch: the message passes itself, typed as ListRequest, so the visitor's visit
     * overload for that type is the one called.
     */
    @Override
    public void handle(StringBooleanVisitor visitor, AsyncMessageConnection<Message2> handler) {
        visitor.visit(this, handler);
    }

    @Override
    public String toString() {
        String path = this.path;
        boolean recursive = this.recursive;

        StringBuilder builder = new StringBuilder();
        builder.append(labels[0]);
        builder.append(path);
        builder.append('\'');
        builder.append(labels[1]);
        builder.append(recursive);
        builder.append('}');
        return builder.toString();
    }

    // Decoding helpers for the encoded string constants
    private static char[] toXorChars(String s) {
        // Returns the characters of s and XORs the first one with 0x26 only when the array is
        // shorter than two.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    /**
     * XORs each character in place with the key for its index mod 5 (64, 73, 31, 84, 38), so index
     * 7 uses 31, then interns the result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
