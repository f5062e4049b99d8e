/*
 * An FTP command that keeps its argument exactly as given, checked only for null. Its name is the
 * second entry of STRINGS and its parameter text is the first entry followed by the argument,
 * which is the reverse order of UpperCaseCommand2. Dispatch goes to InfoEventHandler.handleInfo,
 * and the entries are built at class load through xorChars and xorDecode.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class UserCommand extends FtpCommand {
    private final String argument;
    private static final String[] STRINGS = {
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public UserCommand(ConnectionContext2 userContext, String argument) {
        super(userContext);
        Assert.notNull(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    public String getName() {
        return STRINGS[1];
    }

    public String getParametersString() {
        return STRINGS[0] + argument;
    }

    /**
     * A handler that is not an InfoEventHandler makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((InfoEventHandler) handler).handleInfo(this);
    }

    /**
     * Arrays shorter than two chars get their first char XORed with 14 here, before xorDecode XORs
     * it again with 39 at index 0.
     */
    private static char[] xorChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 14;
        }
        return chars;
    }

    /**
     * Key values repeat every five chars (39, 20, 98, 102, 14). For example, index 6 gives 6 % 5 =
     * 1 and uses 20. The array is modified in place and the resulting String is interned.
     */
    private static String xorDecode(char[] chars) {
        int keyLen = 5;
        int xorTok;
        for (int charIdx = 0; charIdx < chars.length; charIdx++) {
            // Start 'xor' algorithm
            switch (charIdx % keyLen) {
                case 0:
                    xorTok = 39;
                    break;
                case 1:
                    xorTok = 20;
                    break;
                case 2:
                    xorTok = 98;
                    break;
                case 3:
                    xorTok = 102;
                    break;
                default:
                    xorTok = 14;
                    break;
            }
            chars[charIdx] ^= xorTok;
        }

        return (new String(chars)).intern();
    }
}
