/*
 * Typed message dispatched to a StatusMessageHandler: handle calls back handler.handle(this).
 * toString prefixes the superclass string with a fixed label computed once at class load.
 * toXorChars and fromXorChars build that label by XORing the literal's characters in place.
 */
package com.elrorio.inet;

public class StatusMessage extends AbstractEndpoint<StatusMessageHandler> {

    private static final String text = fromXorChars(toXorChars(""));

    /**
     * Constructs a new {@link StatusMessage} from the specified {@code type}
     *
     * @param type the type
     */
    public StatusMessage(int type) {
        super(type);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void handle(StatusMessageHandler handler) {
        handler.handle(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return text + super.toString();
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        // Only a one-character input is changed here. Combined with 0x58 at index 0 in
        // fromXorChars, the net change is 0x6f ^ 0x58 = 0x37.
        if (chars.length < 2) chars[0] ^= 0x6f;
        return chars;
    }

    /**
     * The constant is picked by index modulo 5: index 0 uses 0x58 and index 4 uses 0x6f. Then the
     * pattern repeats, so index 6 uses 0x51.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x58;
                    break;
                case 1:
                    chars[i] ^= 0x51;
                    break;
                case 2:
                    chars[i] ^= 0x66;
                    break;
                case 3:
                    chars[i] ^= 0x2d;
                    break;
                default:
                    chars[i] ^= 0x6f;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
