/*
 * Typed message dispatched to a ResultMessageHandler: handle calls back handler.handle(this).
 * toString prefixes the superclass string with a fixed label computed once at class load.
 * toXorChars and fromXorChars build that label by XORing the literal's characters in place.
 */
package com.elrorio.inet;

public class ResultMessage extends AbstractEndpoint<ResultMessageHandler> {

    private static final String text = fromXorChars(toXorChars(""));

    /**
     * Constructs a new {@link ResultMessage} for the specified {@code type}
     *
     * @param type the type
     */
    public ResultMessage(int type) {
        super(type);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void handle(ResultMessageHandler handler) {
        handler.handle(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return text + super.toString();
    }

    /**
     * Only a one-character input is changed here. Combined with 0x0f at index 0 in fromXorChars,
     * the net change is 0x77 ^ 0x0f = 0x78.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x77;
        return chars;
    }

    /**
     * The constant is picked by index modulo 5: index 0 uses 0x0f and index 4 uses 0x77. Then the
     * pattern repeats, so index 5 uses 0x0f again.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x0f;
                    break;
                case 1:
                    chars[i] ^= 0x28;
                    break;
                case 2:
                    chars[i] ^= 0x6f;
                    break;
                case 3:
                    chars[i] ^= 0x42;
                    break;
                default:
                    chars[i] ^= 0x77;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
