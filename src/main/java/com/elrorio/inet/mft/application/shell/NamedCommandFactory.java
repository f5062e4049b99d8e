/*
 * A command handler in ConsoleShell's table, whose key and title come from its own string table.
 * It wraps the argument text in a StartNamedDomainCommand, and onStartNamedDomain passes that text
 * to manager.startDomain.
 */
package com.elrorio.inet.mft.application.shell;

public class NamedCommandFactory implements CommandHandler {

    private static final String[] strings;

    static {
        String[] ss = new String[2];
        ss[0] = decodeString(toXorChars(""));
        ss[1] = decodeString(toXorChars(""));
        strings = ss;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5 and returns the interned string.
     */
    private static String decodeString(char[] s) {
        int i = 0;
        char c;
        char c1;
        for (; s.length > i; ++i) {
            c = s[i];
            switch (i % 5) {
                case 0:
                    c1 = 80;
                    break;
                case 1:
                    c1 = 72;
                    break;
                case 2:
                    c1 = 29;
                    break;
                case 3:
                    c1 = 22;
                    break;
                default:
                    c1 = 88;
                    break;
            }
            s[i] = (char) (c ^ c1);
        }
        return new String(s).intern();
    }

    public String getTitle() {
        return strings[1];
    }

    public String getKey() {
        return strings[0];
    }

    public ShellCommand createCommand(String arguments) {
        // The arguments are passed on unchanged, so any null or whitespace in them reaches
        // startDomain as it is.
        return new StartNamedDomainCommand(arguments);
    }
}
