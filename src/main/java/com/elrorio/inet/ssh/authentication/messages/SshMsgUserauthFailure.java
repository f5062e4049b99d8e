/*
 * Carries an authentication-failure reply: a list of method names and a partial-success flag.
 * readFrom reads the name list and then the boolean. writeTo calls the superclass writer and then
 * writes the same two fields in the same order through SshNameList and SshBoolean, so the two
 * methods mirror each other field for field.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message: SSH_MSG_USERAUTH_FAILURE
 *
 */
public final class SshMsgUserauthFailure extends Message {

    /**
     * Message type number handed to the superclass.
     */
    public static final int TYPE = 51;
    /**
     * The caller's array is stored as given, not copied, and getAuthenticationList returns that
     * same array, so changes made by either side show through.
     */
    private final String authenticationList[];
    private final boolean partialSuccessFlag;

    public static SshMsgUserauthFailure readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        // Field order matters: the name list comes first and the boolean last, matching writeTo.
        String authenticationList[] = SshNameList.readNamesFrom(in);
        boolean partialSuccessFlag = SshBoolean.readBooleanFrom(in);

        return new SshMsgUserauthFailure(authenticationList, partialSuccessFlag);
    }

    public SshMsgUserauthFailure(String authenticationList[], boolean partialSuccessFlag) {
        super(TYPE);

        // Only the list is checked for null. The primitive flag needs no check.
        Assert.notNull(authenticationList);
        
        this.authenticationList = authenticationList;
        this.partialSuccessFlag = partialSuccessFlag;
    }

    public String[] getAuthenticationList() {
        return authenticationList;
    }

    public boolean partialSuccess() {
        return partialSuccessFlag;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshNameList.writeNamesTo(authenticationList, out);
        SshBoolean.writeBooleanTo(partialSuccessFlag, out);
    }

    /**
     * Builds a description from a label, the names formatted by SshNameList, and the flag as true
     * or false. It takes no part in the wire form.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(strings[2]);
        buf.append(strings[0] + new SshNameList(authenticationList));
        buf.append(strings[1] + partialSuccessFlag);
        return buf.toString();
    }

    /**
     * Labels for toString, decoded once at class load through toXorChars and decodeXor.
     */
    private static final String[] strings;

    static {
        strings = (new String[] {
            decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars(""))
        });
    }

    /**
     * Only a one-character input is changed, by XOR with 88. Longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String input) {
        char chars[] = input.toCharArray();
        if (chars.length < 2)
            chars[0] = (char)(88 ^ chars[0]);
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, so index 3 uses 12 and
     * index 5 wraps to 110. The result is then interned.
     */
    private static String decodeXor(char input[]) {
        for (int i = 0; i < input.length; i++) {
            char _tmp = input[i];
            int h = 0;
            switch (i % 5) {
                case 0: // '\0'
                    h = 110;
                    break;

                case 1: // '\001'
                    h = 121;
                    break;

                case 2: // '\002'
                    h = 112;
                    break;

                case 3: // '\003'
                    h = 12;
                    break;

                case 4: // '\004'
                    h = 88;
                    break;
            }
            input[i] = (char)(_tmp ^ h);
        }

        return (new String(input)).intern();
    }
}
