/*
 * Builds the password authentication request on top of the base request, adding a required
 * password and an optional new password. The String constructor encodes each value with strings[2]
 * and keeps a null new password as null. Getters decode on demand. getParametersString extends the
 * base text without including either password's content.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * Password user authentication request, optionally carrying a new password.
 */
public final class SshMsgUserauthRequestPassword extends SshMsgUserauthRequest {

    /**
     * Must stay above METHOD, since METHOD's initialiser reads strings[2] and static fields
     * initialise in text order.
     */
    private static final String[] strings = new String[]{unmask(mask("")), unmask(mask("")),
            unmask(mask(""))};

    public static final String METHOD_STRING = unmask(mask(""));
    public static final byte[] METHOD = StringTools.encode(SshMsgUserauthRequestPassword.METHOD_STRING, strings[2]);

    /**
     * Required, checked for null in the constructor. newPassword may be null and is not checked.
     */
    private final byte[] password;
    private final byte[] newPassword;

    public SshMsgUserauthRequestPassword(ConnectionContext2 session, byte[] username, byte[] service, byte[] password, byte[] newPassword) {
        super(session, username, service, METHOD);

        Assert.notNull(password);
        this.password = password;
        this.newPassword = newPassword;
    }
    
    
    public SshMsgUserauthRequestPassword(ConnectionContext2 session, String username, String service, String password, String newPassword) {
        // Only newPassword is null-guarded before encoding. The other three Strings go to
        // StringTools.encode as given.
        this(session, StringTools.encode(username, strings[2]), StringTools.encode(service, strings[2]), StringTools.encode(password, strings[2]), 
                newPassword != null ? StringTools.encode(newPassword, strings[2]) : null);
    }

    public byte[] getPassword() {
        return password;
    }

    public String getPasswordString(){
        return StringTools.decode(password, strings[2]);
    }
    
    public byte[] getNewPassword() {
        return newPassword;
    }

    public String getNewPasswordString(){
        // Returns null when no new password was given, rather than decoding an empty array.
        return newPassword != null ? StringTools.decode(newPassword, strings[2]) : null;
    }
    
    @Override
    public String getParametersString() {
        // Appends table entry 0 always, and entry 1 only when a new password exists. The password
        // bytes themselves never reach this text.
        return super.getParametersString()+strings[0]+(newPassword != null ? strings[1] : "");
    }

    private static char[] mask(String string) {
        char[] values = string.toCharArray();
        if (values.length < 2) {
            values[0] ^= 0x48;
        }
        return values;
    }

    /**
     * XORs every char with a key picked by index modulo 5 from five values, then interns the
     * String.
     */
    private static String unmask(char[] values) {
        int i = 0;
        int length = values.length;
        while (i < length) {
            values[i] ^= ((i % 5 == 0) ? 0x17 : (i % 5 == 1) ? 0x09 : (i % 5 == 2) ? 0x4f : (i % 5 == 3) ? 0x26 : 0x48);
            i++;
        }
        return new String(values).intern();
    }
}
