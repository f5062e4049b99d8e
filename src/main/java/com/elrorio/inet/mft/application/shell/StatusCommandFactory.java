/*
 * Gives the shell the key and alias of a command that takes no argument; each call to
 * `createCommand` returns a new `StatusCommand`. The strings are built once into a static array at
 * class load. The key is the second entry and the alias the first.
 */
package com.elrorio.inet.mft.application.shell;

public class StatusCommandFactory implements CommandHandler {
    private static final String[] strings;

    public String getKey() {
        return strings[1];
    }

    public String getAlias() {
        return strings[0];
    }

    /**
     * Any text after the key is ignored.
     */
    public Command2 createCommand(String text) {
        return new StatusCommand();
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 'd';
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
                    key = 95;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 100;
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
