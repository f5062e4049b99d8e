/*
 * Models an FTP command that carries two strings, both non-null and never changed.
 * getParametersString joins them between two fixed strings from a static array decoded at class
 * load, and accept dispatches the command to a ControlEventHandler2.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PairCommand extends FtpCommand {

    private final String first;

    private final String second;

    public PairCommand(ConnectionContext2 connectionContext, String first, String second) {
        super(connectionContext);
        Assert.notNull(first);
        this.first = first;
        Assert.notNull(second);
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    private static final String[] strings = {
        decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")) };

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // With first a and second b, the result is strings[0], a, strings[1] and b, in that order,
        // with no other separators.
        return strings[0] + first + strings[1] + second;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ControlEventHandler2) eventHandler).onPairCommand(this);
    }

    private static char[] stringToChars(String input) {
        char[] value = input.toCharArray();
        if (value.length < 2) {
            value[0] ^= 0x71;
        }
        return value;
    }

    private static java.lang.String decodeString(char[] value) {
        for (int i = 0, len = value.length; i < len; i++) {
            // The XOR constant repeats every five characters, so index 7 uses the same one as
            // index 2; interning makes equal results share one instance.
            value[i] ^= (i % 5 == 0) ? 38 : ((i % 5 == 1) ? 126 : ((i % 5 == 2) ? 61 : ((i % 5 == 3) ? 114 : 113)));
        }
        return new String(value).intern();
    }
}
