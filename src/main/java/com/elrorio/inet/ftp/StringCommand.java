/*
 * FTP command that carries one string argument, which is validated and fixed at construction. Its
 * name and the text placed before the argument come from a two-entry table filled in a static
 * initializer. getParametersString joins that prefix with the argument, and visitors reach the
 * command through accept.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringCommand
extends FtpCommand {

    public static final String FIRST_VALUE = "";
    public static final String SECOND_VALUE = "";
    public static final String THIRD_VALUE = "";
    public static final String FOURTH_VALUE = "";
    private final String value;
    /**
     * Index 0 holds the command name and index 1 the text placed in front of the argument.
     */
    private static final String[] strings;

    public StringCommand(ConnectionContext2 connection, String value) {
        super(connection);
        // The argument goes through Assert.isValidString before it is stored; the field is final,
        // so the value never changes afterwards.
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
      return strings[0];
    }

    @Override
    public String getParametersString() {
      // The entry at index 1 is followed directly by the stored value, with nothing inserted
      // between them.
      return strings[1] + value;
    }

    /**
     * Double dispatch to a StringCommandVisitor; any other handler type fails the cast with
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler visitor) {
        ( (StringCommandVisitor) visitor).visit(this);
    }

    static {
        // Both entries are filled during class initialization, before any instance can call
        // getName or getParametersString.
        String[] decoded = new String[2];
        decoded[0] = decodeString(toCharsXor(""));
        decoded[1] = decodeString(toCharsXor(""));
        strings = decoded;
    }

    /**
     * The first character gets an extra XOR only when the input is shorter than two characters.
     */
    private static char[] toCharsXor(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = ((char)(chars[0] ^ 0x39));
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-value key chosen by index modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] chars)
    {
        int[] bs = new int[5];
        bs[0] = 109;
        bs[1] = 68;
        bs[2] = 120;
        bs[3] = 31;
        bs[4] = 57;
        int i = chars.length;
        for (int j = 0; i > j; j++) {
            chars[j] = ((char)(chars[j] ^ bs[(j % bs.length)]));
        }
        String str = new String(chars);
        str = str.intern();
        return str;
    }
}
