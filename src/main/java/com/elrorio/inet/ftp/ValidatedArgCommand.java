package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * FTP command whose text argument is checked with Assert.isValidString at construction. Its
 * parameter string is a decoded constant followed by the text, and accept dispatches it to an
 * ArgumentEventHandler. The text is final and cannot change after construction.
 */
public final class ValidatedArgCommand extends FtpCommand {

    private final String text;
    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))};

    public ValidatedArgCommand(ConnectionContext2 context, String text) {
        super(context);
        // The check runs after super(context), so the superclass constructor has already run when
        // the text is rejected.
        Assert.isValidString(text);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // The text is appended after a constant prefix decoded at class load.
        return strings[0] + text;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ArgumentEventHandler) handler).handleEvent(this);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed with the mask at this point.
        if (chars.length < 2) {
            chars[0] ^= (char)0x12;
        }
        return chars;
    }

    // Decodes the XOR-masked string constants.
    private static String decodeString(char[] chars) {
        int len = chars.length;char[] chars_ = chars;
        for (int ix = 0;len > ix;++ix) {
            // Keys cycle by index modulo 5; index 3 uses 10.
            chars_[ix] = (char)(chars_[ix] ^ (ix % 5 == 0?93:
                                              ix % 5 == 1?27:
                                              ix % 5 == 2?54:
                                              ix % 5 == 3?10:18));
        }
        return new String(chars_).intern();
    }
}
