/*
 * Gives the shell the key and alias of a command that takes an argument, and turns the text after
 * the key into a `ConnectCommand`. Both strings are built once in the static initializer and
 * shared by all instances.
 */
package com.elrorio.inet.mft.application.shell;

public class ConnectCommandFactory implements CommandHandler {
    private static final String[] strings;

    public String getKey() {
        return strings[0];
    }

    public String getAlias() {
        return strings[1];
    }

    /**
     * The argument text is passed on unchanged. Anything the command throws while parsing it is
     * turned into an error command by the parser.
     */
    public Command2 createCommand(String text) {
        return new ConnectCommand(text);
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '}';
        }

        return chars;
    }

    // XORs each character with a key chosen by its position
    private static String decodeString(char[] chars) {
        // The key repeats every five positions, so characters 0 and 5 use the same value. XOR-ing
        // twice with the same key gives back the input.
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            char c = chars[i];
            byte key;
            switch(i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 125;
            }

            chars[i] = (char)(c ^ key);
        }

        // Interning means equal results are the same object, so repeated lookups share one
        // instance.
        return (new String(chars)).intern();
    }

    static {
        strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
