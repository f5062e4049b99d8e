/*
 * An FTP command whose single argument is stored upper-cased. Its name comes from the first entry
 * of STRINGS, and its parameter text is the second entry followed by that argument. Dispatch goes
 * to StatEventHandler.handleStat. Both entries are built once, when the class loads, by passing a
 * char array through xorChars and then xorDecode.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class UpperCaseCommand2 extends FtpCommand {
    public static final String DEFAULT_ARGUMENT = "";
    private final String argument;
    public static final String DEFAULT_PARAMETER = "";
    /**
     * Filled by static initialisation before any constructor runs, so getName and
     * getParametersString always read the final values.
     */
    private static final String[] STRINGS = {
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };
    public UpperCaseCommand2(ConnectionContext2 userContext, String argument) {
        super(userContext);
        Assert.isValidString(argument);
        // The argument is validated before conversion, and toUpperCase() here follows the JVM
        // default locale.
        this.argument = argument.toUpperCase();
    }

    public String getArgument() {
        return argument;
    }

    public String getName() {
        return STRINGS[0];
    }

    public String getParametersString() {
        return STRINGS[1] + argument;
    }

    protected void accept(EventHandler handler) {
        ((StatEventHandler)handler).handleStat(this);
    }

    /**
     * When the array holds fewer than two chars, its first char is XORed with 89 here and then
     * again with the index-0 key, 61, in xorDecode.
     */
    private static char[] xorChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 89;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with the key for its index modulo 5 (61, 6, 7, 40, 89). For
     * example, index 7 gives 7 % 5 = 2 and so uses key 7. The result is interned, so equal results
     * share one String instance.
     */
    private static String xorDecode(char[] chars) {
        int keyLen = 5;
        int xorTok;
        for (int charIdx = 0; charIdx < chars.length; charIdx++) {
            // Start 'xor' algorithm
            switch (charIdx % keyLen) {
                case 0:
                    xorTok = 61;
                    break;
                case 1:
                    xorTok = 6;
                    break;
                case 2:
                    xorTok = 7;
                    break;
                case 3:
                    xorTok = 40;
                    break;
                default:
                    xorTok = 89;
                    break;
            }
            chars[charIdx] ^= xorTok;
        }
        return (new String(chars)).intern();
    }
}
