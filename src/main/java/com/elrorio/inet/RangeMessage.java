/*
 * Acknowledgement message that carries an offset and a length alongside the id held by
 * AbstractEndpoint. It is delivered to an AckListener through onAck. toString prints offset and
 * length between labels computed at class load, then appends the base class's text.
 */
package com.elrorio.inet;

public class RangeMessage extends AbstractEndpoint<AckListener> {

    public final int offset;
    public final int length;

    private static final String[] labels = {fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};

    /**
     * masterId is passed to the superclass; offset and length are stored without any range check.
     */
    public RangeMessage(int masterId, int offset, int length) {
        super(masterId);
        this.offset = offset;
        this.length = length;
    }

    @Override
    public void handle(AckListener listener) {
        listener.onAck(this);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(labels[0]);
        builder.append(offset);
        builder.append(labels[2]);
        builder.append(length);
        builder.append(labels[1]);
        builder.append(super.toString());
        return builder.toString();
    }

    // Decoding helpers for the encoded string constants
    private static char[] toXorChars(String s) {
        // Returns the characters of s and XORs the first one with 0x24 only when the array is
        // shorter than two.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x24;
        }
        return chars;
    }

    /**
     * XORs each character in place with the key for its index mod 5 (94, 119, 33, 38, 36), so
     * index 4 uses 36, then interns the result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
