/*
 * An endpoint carrying a packet id and a long offset, routed to ResultEventHandler.onResult by
 * handle.
 */
package com.elrorio.inet;

public class OffsetMessage extends AbstractEndpoint<ResultEventHandler> {

    public final long offset;

    /**
     * Two labels used by toString: index 0 goes before the offset, and index 1 goes between it and
     * the inherited text.
     */
    private static final String[] strings = {decode(prepare("")),
            decode(prepare(""))};

    public OffsetMessage(int packetId, long offset) {
        super(packetId);
        this.offset = offset;
    }

    @Override
    public void handle(ResultEventHandler v) {
        v.onResult(this);
    }

    @Override
    public String toString() {
        // super.toString appends the AbstractEndpoint description after the offset.
        return strings[0] + offset + strings[1] + super.toString();
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xe;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // The key is picked from i % 5, so index 8 falls to case 3 and uses 87.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded results one shared instance.
        return new String(chars).intern();
    }
}
