/*
 * An FtpCommand that takes no argument. Its name is a fixed label, its parameter string is empty,
 * and dispatch goes to a NoArgCommand2Listener.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

public final class NoArgCommand2 extends FtpCommand {

    /**
     * Decoded once, when the class is loaded, and shared by every instance.
     */
    private static final String label = decodeString(decodeChars(""));    
    
    public NoArgCommand2(final ConnectionContext2 ctx) {
        super(ctx);
    }

    @Override
    public String getName() {
        return label;
    }

    @Override
    public String getParametersString() {
        return ""; //$NON-NLS-1$
    }

    /**
     * The handler must be a NoArgCommand2Listener; any other handler type causes
     * ClassCastException.
     */
    @Override
    protected void accept(final EventHandler handler) {
        ((NoArgCommand2Listener)handler).onNoArgCommand2(this);
    }
    
    /**
     * Changes only a one-character input, XORing its first character; longer input is returned as
     * it is.
     */
    private static char[] decodeChars(String val) {
        final char[] chars = val.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 108;
            return chars;
        }
        return chars;
    }
    
    /**
     * XORs each character with one of five keys chosen by index modulo 5.
     */
    private static String decodeString(final char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            final char ch = chars[i];
            final int j = i % 5;
            int enc = -1;
            switch (j) {
                case 0:
                    enc = 4;
                    break;
                case 1:
                    enc = 13;
                    break;
                case 2:
                    enc = 47;
                    break;
                case 3:
                    enc = 90;
                    break;
                default:
                    enc = 108;
                    break;
            }
            chars[i] = (char)(ch ^ enc);
        }
        return new String(chars).intern();
    }}
