/*
 * Base class for FTP requests. A subclass reports whether it is ready through isValid and carries
 * out its command through execute on a ClientProtocolInterpreter. The two protected helpers let
 * execute check its state before sending and reject an unwanted reply afterwards.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

abstract public class AbstractRequest {

    /**
     * Message handed to Assert.isValidState by assertIsValid.
     */
    private static final String invalidStateMessage = xorToString(xorToChars(""));


    /**
     * Checked by assertIsValid, which subclasses call at the start of execute.
     */
    abstract public boolean isValid();

    abstract public void execute(ClientProtocolInterpreter cpi) throws FtpException;

    /**
     * Throws an FtpException whose message is the reply line itself when the line starts with
     * either tested prefix; otherwise it returns normally. A null line fails with
     * NullPointerException.
     */
    protected void assertIsPositive(String line) throws FtpException {
        if (line.startsWith("") || line.startsWith("")) {
            throw new FtpException(line);
        }
    }

    protected void assertIsValid() {
        // The result of isValid is passed as the state flag, together with the fixed message.
        Assert.isValidState(isValid(), invalidStateMessage);
    }

    /**
     * Flips each char in place with keys 59, 47, 26, 69 and 26, chosen by index modulo 5, and
     * returns the interned string.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 59;
                    break;
                case 1:
                    chars[i] ^= 47;
                    break;
                case 2:
                    chars[i] ^= 26;
                    break;
                case 3:
                    chars[i] ^= 69;
                    break;
                default:
                    chars[i] ^= 26;
            }
        }
        return new String(chars).intern();
    }

    /**
     * A string shorter than two chars has its first char flipped with 26 first.
     */
    private static char[] xorToChars(String string) {
        char[] toEncrypt = string.toCharArray();
        if (toEncrypt.length < 2) {
            toEncrypt[0] ^= 26;
        }
        return toEncrypt;
    }
}
