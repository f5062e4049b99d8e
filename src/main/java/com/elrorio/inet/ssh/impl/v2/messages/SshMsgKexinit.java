/*
 * Holds the fields of a key-exchange init message: a 16-byte cookie, ten name lists kept as byte
 * arrays, a flag and a reserved number. One constructor stores byte lists as given. The other
 * converts String arrays through SshNameList.toByteArray, draws a fresh random cookie and
 * delegates to the first. The byte getters return the stored arrays, and the ...List getters
 * convert them back on each call. getName and getParametersString build text from a static table
 * filled at class load, and accept passes the message to a Handler by double dispatch.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.security.SecureRandom;

public final class SshMsgKexinit extends SshMsg
{

    /**
     * The String-array constructor fills this with COOKIE_LENGTH random bytes; the byte-array
     * constructor stores whatever array it gets and does not check its length.
     */
    private final byte[] cookie;
    /**
     * The ten name-list fields below are read back through SshNameList: toStringArray in the
     * ...List getters and toString in getParametersString.
     */
    private final byte[] kexAlgorithms;
    private final byte[] serverHostKeyAlgorithms;
    private final byte[] clientServerEncryptionAlgorithms;
    private final byte[] serverClientEncryptionAlgorithms;
    private final byte[] clientServerMacAlgorithms;
    private final byte[] serverClientMacAlgorithms;
    private final byte[] clientServerCompressionAlgorithms;
    private final byte[] serverClientCompressionAlgorithms;
    private final byte[] clientServerLanguages;
    private final byte[] serverClientLanguages;
    private final boolean firstKexPacketFollows;
    /**
     * Stored as given and printed by getParametersString; no range is enforced here.
     */
    private final long reserved;

    public static final int COOKIE_LENGTH = 16;

    /**
     * Makes a new SecureRandom on each call, so every message built from String arrays gets its
     * own cookie, even when two messages carry identical lists.
     */
    private static byte[] generateCookie()
    {
        byte[] cookie = new byte[COOKIE_LENGTH];
        SecureRandom random = new SecureRandom();
        random.nextBytes(cookie);
        return cookie;
    }

    /**
     * Each array goes through Assert.notNull one field at a time in declaration order, then is
     * stored by reference. A caller that later writes into an array it passed in also changes this
     * message. The boolean and long are stored without any check.
     */
    public SshMsgKexinit(ConnectionContext2 ctx,
                         byte[] cookie,
                         byte[] kexAlgorithms,
                         byte[] serverHostKeyAlgorithms,
                         byte[] clientServerEncryptionAlgorithms,
                         byte[] serverClientEncryptionAlgorithms,
                         byte[] clientServerMacAlgorithms,
                         byte[] serverClientMacAlgorithms,
                         byte[] clientServerCompressionAlgorithms,
                         byte[] serverClientCompressionAlgorithms,
                         byte[] clientServerLanguages,
                         byte[] serverClientLanguages,
                         boolean firstKexPacketFollows,
                         long reserved)
    {
        super(ctx);

        Assert.notNull(cookie);
        this.cookie = cookie;
        Assert.notNull(kexAlgorithms);
        this.kexAlgorithms = kexAlgorithms;
        Assert.notNull(serverHostKeyAlgorithms);
        this.serverHostKeyAlgorithms = serverHostKeyAlgorithms;
        Assert.notNull(clientServerEncryptionAlgorithms);
        this.clientServerEncryptionAlgorithms = clientServerEncryptionAlgorithms;
        Assert.notNull(serverClientEncryptionAlgorithms);
        this.serverClientEncryptionAlgorithms = serverClientEncryptionAlgorithms;
        Assert.notNull(clientServerMacAlgorithms);
        this.clientServerMacAlgorithms = clientServerMacAlgorithms;
        Assert.notNull(serverClientMacAlgorithms);
        this.serverClientMacAlgorithms = serverClientMacAlgorithms;
        Assert.notNull(clientServerCompressionAlgorithms);
        this.clientServerCompressionAlgorithms = clientServerCompressionAlgorithms;
        Assert.notNull(serverClientCompressionAlgorithms);
        this.serverClientCompressionAlgorithms = serverClientCompressionAlgorithms;
        Assert.notNull(clientServerLanguages);
        this.clientServerLanguages = clientServerLanguages;
        Assert.notNull(serverClientLanguages);
        this.serverClientLanguages = serverClientLanguages;
        this.firstKexPacketFollows = firstKexPacketFollows;
        this.reserved = reserved;
    }

    /**
     * Converts each String array with SshNameList.toByteArray in argument order and takes its
     * cookie from generateCookie. The converted results then pass through the same checks in the
     * byte-array constructor.
     */
    public SshMsgKexinit(ConnectionContext2 ctx,
                         String[] kexAlgorithms,
                         String[] serverHostKeyAlgorithms,
                         String[] clientServerEncryptionAlgorithms,
                         String[] serverClientEncryptionAlgorithms,
                         String[] clientServerMacAlgorithms,
                         String[] serverClientMacAlgorithms,
                         String[] clientServerCompressionAlgorithms,
                         String[] serverClientCompressionAlgorithms,
                         String[] clientServerLanguages,
                         String[] serverClientLanguages,
                         boolean firstKexPacketFollows,
                         long reserved)
    {
        this(ctx,
             generateCookie(),
             SshNameList.toByteArray(kexAlgorithms),
             SshNameList.toByteArray(serverHostKeyAlgorithms),
             SshNameList.toByteArray(clientServerEncryptionAlgorithms),
             SshNameList.toByteArray(serverClientEncryptionAlgorithms),
             SshNameList.toByteArray(clientServerMacAlgorithms),
             SshNameList.toByteArray(serverClientMacAlgorithms),
             SshNameList.toByteArray(clientServerCompressionAlgorithms),
             SshNameList.toByteArray(serverClientCompressionAlgorithms),
             SshNameList.toByteArray(clientServerLanguages),
             SshNameList.toByteArray(serverClientLanguages),
             firstKexPacketFollows,
             reserved);
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it alters the message; the
     * other byte getters below behave the same way.
     */
    public byte[] getCookie()
    {
        return cookie;
    }

    public byte[] getKexAlgorithms()
    {
        return kexAlgorithms;
    }

    /**
     * Converts on every call with SshNameList.toStringArray; nothing is cached, and the other
     * ...List getters work the same way.
     */
    public String[] getKexAlgorithmsList()
    {
        return SshNameList.toStringArray(kexAlgorithms);
    }

    public byte[] getServerHostKeyAlgorithms()
    {
        return serverHostKeyAlgorithms;
    }

    public String[] getServerHostKeyAlgorithmsList()
    {
        return SshNameList.toStringArray(serverHostKeyAlgorithms);
    }

    public byte[] getClientServerEncryptionAlgorithms()
    {
        return clientServerEncryptionAlgorithms;
    }

    public String[] getClientServerEncryptionAlgorithmsList()
    {
        return SshNameList.toStringArray(clientServerEncryptionAlgorithms);
    }

    public byte[] getServerClientEncryptionAlgorithms()
    {
        return serverClientEncryptionAlgorithms;
    }

    public String[] getServerClientEncryptionAlgorithmsList()
    {
        return SshNameList.toStringArray(serverClientEncryptionAlgorithms);
    }

    public byte[] getClientServerMacAlgorithms()
    {
        return clientServerMacAlgorithms;
    }

    public String[] getClientServerMacAlgorithmsList()
    {
        return SshNameList.toStringArray(clientServerMacAlgorithms);
    }

    public byte[] getServerClientMacAlgorithms()
    {
        return serverClientMacAlgorithms;
    }

    public String[] getServerClientMacAlgorithmsList()
    {
        return SshNameList.toStringArray(serverClientMacAlgorithms);
    }

    public byte[] getClientServerCompressionAlgorithms()
    {
        return clientServerCompressionAlgorithms;
    }

    public String[] getClientServerCompressionAlgorithmsList()
    {
        return SshNameList.toStringArray(clientServerCompressionAlgorithms);
    }

    public byte[] getServerClientCompressionAlgorithms()
    {
        return serverClientCompressionAlgorithms;
    }

    public String[] getServerClientCompressionAlgorithmsList()
    {
        return SshNameList.toStringArray(serverClientCompressionAlgorithms);
    }

    public byte[] getClientServerLanguages()
    {
        return clientServerLanguages;
    }

    public String[] getClientServerLanguagesList()
    {
        return SshNameList.toStringArray(clientServerLanguages);
    }

    public byte[] getServerClientLanguages()
    {
        return serverClientLanguages;
    }

    public String[] getServerClientLanguagesList()
    {
        return SshNameList.toStringArray(serverClientLanguages);
    }

    public boolean isFirstKexPacketFollows()
    {
        return firstKexPacketFollows;
    }

    public long getReserved()
    {
        return reserved;
    }

    // must be initialized before the strings below are decoded
    private final static int[] KEYBYTES = new int[] {124, 100, 94, 28, 42};

    /**
     * Filled once during class initialization, entry by entry, each passed through prepareChars
     * and then decodeString. getName uses entry 0 and getParametersString uses entries 1 to 13 in
     * a fixed, non-sequential order, so reordering the table changes both outputs.
     */
    private static final String[] strings = {
    decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    @Override
    public String getName()
    {
        return strings[0];
    }

    @Override
    public String getParametersString()
    {
        // Interleaves table entries with the id and each field in declaration order: entry 5 comes
        // before id, entry 6 before the key-exchange list, and so on down to entry 1 before
        // reserved. The boolean and long use Java's default conversion, e.g. true and 0.
        return strings[5] + id
            + strings[6] + SshNameList.toString(kexAlgorithms)
            + strings[13] + SshNameList.toString(serverHostKeyAlgorithms)
            + strings[2] + SshNameList.toString(clientServerEncryptionAlgorithms)
            + strings[8] + SshNameList.toString(serverClientEncryptionAlgorithms)
            + strings[9] + SshNameList.toString(clientServerMacAlgorithms)
            + strings[11] + SshNameList.toString(serverClientMacAlgorithms)
            + strings[7] + SshNameList.toString(clientServerCompressionAlgorithms)
            + strings[3] + SshNameList.toString(serverClientCompressionAlgorithms)
            + strings[12] + SshNameList.toString(clientServerLanguages)
            + strings[10] + SshNameList.toString(serverClientLanguages)
            + strings[4] + firstKexPacketFollows
            + strings[1] + reserved;
    }

    /**
     * The cast selects this class's Handler.handle overload; a handler that does not implement
     * SshMsgKexinit.Handler makes the cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((Handler)handler).handle(this);
    }

    /**
     * Any handler passed to accept must implement this, because accept casts the generic
     * EventHandler to it.
     */
    public static interface Handler extends EventHandler
    {

        /**
         * Handle the specified message.
         *
         * @param message message to be handled
         */
        void handle(SshMsgKexinit message);
    }
    /**
     * Copies the string into a new char array and XORs its first char with 42 only when the array
     * holds fewer than two chars; longer arrays come back unchanged for decodeString.
     */
    private static char[] prepareChars(final String string)
    {
        char[] charArray = string.toCharArray();

        if(charArray.length < 2)
        {
            charArray[0] ^= 42;
        }

        return charArray;
    }

    /**
     * XORs each char in place with KEYBYTES cycled by index modulo 5, so index 7 uses KEYBYTES[2],
     * then interns the result so that equal strings share one pooled instance.
     */
    private static String decodeString(char[] stringChars)
    {
        for(int idx = 0, l = stringChars.length; idx < l; ++idx)
        {
            stringChars[idx] ^= KEYBYTES[idx%5];
        }

        return new String(stringChars).intern();
    }

}
