/*
 * An endpoint holding a packet id and a long offset, which handle passes to
 * ErrorEventHandler.onError.
 */
package com.elrorio.inet;

public class OffsetReply extends AbstractEndpoint<ErrorEventHandler> {

    public final long offset;

    /**
     * toString uses these in reverse index order: index 1 goes before the offset and index 0 after
     * it.
     */
    private static final String[] strings = {decode(prepare("")),
            decode(prepare(""))};

    public OffsetReply(int packetId, long offset) {
        super(packetId);
        this.offset = offset;
    }

    @Override
    public void handle(ErrorEventHandler v) {
        v.onError(this);
    }

    @Override
    public String toString() {
        // The inherited endpoint text comes last.
        return strings[1] + offset + strings[0] + super.toString();
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] prepare(String s) {
        // A one-char input has its char XORed with 0x7c; longer input is returned as its plain
        // char array.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7c;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // Index 4 falls to the default case and uses 124, the same value as the prepare key.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
