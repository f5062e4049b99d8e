/*
 * Endpoint message with a type code that signals end of input to a MessageListener when handled;
 * its text form is a decoded prefix plus the superclass text.
 */
package com.elrorio.inet;

public class ControlMessage extends AbstractEndpoint<MessageListener> {

    private static final String prefix = fromXorChars(toXorChars(""));

    public ControlMessage(int type) {
        super(type);
    }

    @Override
    public void handle(MessageListener messageListener) {
        // Visitor step: the message picks the listener callback itself, so callers need no type
        // checks.
        messageListener.onEndOfInput(this);
    }

    @Override
    public String toString() {
        return prefix + super.toString();
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character value is XORed with '*' first.
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ '*');
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String fromXorChars(char[] chars) {
        // Keys cycle through five values by index mod 5; index 4 takes the default key 42.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
