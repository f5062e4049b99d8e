/*
 * Answers the shell key and alias from a static two-entry table decoded when the class loads, and
 * turns argument text into a NamedCommand.
 */
package com.elrorio.inet.mft.application.shell;

public class DomainStatisticsCommandFactory implements CommandHandler {
    private static final String[] strings;

    public String getKey() {
        // The key is entry 1 and the alias is entry 0, the order the static block fills them in.
        return strings[1];
    }

    public String getAlias() {
        return strings[0];
    }

    public Command2 createCommand(String text) {
        return new NamedCommand(text);
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        // A one-character text has its only char XORed with '@', and longer texts pass through
        // unchanged.
        if (chars.length < 2) {
            chars[0] ^= '@';
        }

        return chars;
    }

    // XORs each character with a key chosen by its position
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            char c = chars[i];
            byte key;
            // The key cycles with period five, so indexes 0, 5 and 10 all use the same key.
            switch(i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 64;
            }

            chars[i] = (char)(c ^ key);
        }

        // Interning makes equal decoded strings share one instance.
        return (new String(chars)).intern();
    }

    static {
        // Runs once, before any getKey or getAlias call can read the table.
        strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
