/*
 * FTP command whose text argument is checked with Assert.isValidString at construction. Its
 * parameter string is a decoded constant followed by the text, and accept dispatches it to a
 * ValidatedTextCommandVisitor through visit. Both constants are decoded once when the class loads.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValidatedTextCommand extends FtpCommand {

    private final String text;
    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))};

    public ValidatedTextCommand(ConnectionContext2 context, String text) {
        super(context);
        // The superclass constructor has already run when this check executes, so a rejected text
        // fails only after super(context).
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
        // The prefix comes first, then the validated text.
        return strings[0] + text;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ValidatedTextCommandVisitor) handler).visit(this);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A single-character input has its character XORed with the mask; longer inputs are left
        // alone.
        if (chars.length < 2) {
            chars[0] ^= (char)0x4a;
        }
        return chars;
    }

    // Decodes the XOR-masked string constants.
    private static String decodeString(char[] chars) {
        int len = chars.length;char[] chars_ = chars;
        for (int ix = 0;len > ix;++ix) {
            // The key is picked by index modulo 5; indexes 1 and 2 both use 39.
            chars_[ix] = (char)(chars_[ix] ^ (ix % 5 == 0?78:
                                              ix % 5 == 1?39:
                                              ix % 5 == 2?39:
                                              ix % 5 == 3?107:74));
        }
        return new String(chars_).intern();
    }
}
