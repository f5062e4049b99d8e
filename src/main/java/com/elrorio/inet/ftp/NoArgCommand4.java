/*
 * FTP command with a fixed name and an empty parameter string, dispatched to a ReplyEventHandler
 * through onReply. The name is decoded once at class load and shared by every instance.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

public final class NoArgCommand4 extends FtpCommand {

    /**
     * Decoded a single time during static initialisation, so getName does no work per call.
     */
    private static final String NAME = decodeString(toXorChars(""));

    public NoArgCommand4(ConnectionContext2 context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        // The command takes no arguments, so nothing follows the name.
        return "";
    }

    /**
     * The cast throws ClassCastException if the handler passed in is not a ReplyEventHandler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ReplyEventHandler) handler).onReply(this);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A single-character input has its character XORed with a mask before decoding; any other
        // length is left as it is.
        if (chars.length < 2) {
            chars[0] ^= (char)0x5;
        }
        return chars;
    }

    // Decodes the XOR-masked string constants.
    private static String decodeString(char[] chars) {
        int len = chars.length;char[] chars_ = chars;
        for (int ix = 0;len > ix;++ix) {
            // Each character is XORed with one of five keys chosen by its index modulo 5, so index
            // 5 reuses the key of index 0.
            chars_[ix] = (char)(chars_[ix] ^ (ix % 5 == 0?79:
                                              ix % 5 == 1?109:
                                              ix % 5 == 2?123:
                                              ix % 5 == 3?64:5));
        }
        return new String(chars_).intern();
    }
}
