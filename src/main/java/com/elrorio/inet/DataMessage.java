/*
 * Carries a packet id and a byte payload, and hands itself to a StatusEventHandler through handle.
 * The array is stored as given, not copied, so later changes by the caller show through.
 */
package com.elrorio.inet;

public class DataMessage extends AbstractEndpoint<StatusEventHandler> {

    public final byte[] data;

    private static final String label = decode(prepare(""));

    public DataMessage(int packetId, byte[] data) {
        super(packetId);
        this.data = data;
    }

    @Override
    public void handle(StatusEventHandler v) {
        // Double dispatch: the endpoint chooses which handler method runs, here onStatus.
        v.onStatus(this);
    }

    @Override
    public String toString() {
        // Prints only the payload length, never its bytes, and needs data to be non-null.
        return label + data.length + '}';
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x75;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // Position i uses the key for i % 5, so index 6 takes the case 1 key, 114.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
