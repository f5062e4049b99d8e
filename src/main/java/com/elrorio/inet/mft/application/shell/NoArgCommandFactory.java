/*
 * A command handler in ConsoleShell's table. It ignores its arguments and returns a
 * StartAllDomainsWithReportCommand, which onStartAllDomainsWithReport handles by starting every
 * domain the manager names.
 */
package com.elrorio.inet.mft.application.shell;

public class NoArgCommandFactory implements CommandHandler {

    /**
     * Filled by a field initializer that calls the static helpers below; static methods can run at
     * this point even though they appear later in the class.
     */
    private static final String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3c;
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
                    c1 = 113;
                    break;
                case 1:
                    c1 = 1;
                    break;
                case 2:
                    c1 = 81;
                    break;
                case 3:
                    c1 = 80;
                    break;
                default:
                    c1 = 60;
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
        return new StartAllDomainsWithReportCommand();
    }
}
