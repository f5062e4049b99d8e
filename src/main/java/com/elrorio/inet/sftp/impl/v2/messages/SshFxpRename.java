/*
 * Holds one SSH_FXP_RENAME request: the request id, the connection it came from, and the old and
 * new paths as raw bytes. Decoding through the assembler uses the main constructor. The
 * convenience constructor takes Strings, fetches the id for the connection, and turns the paths
 * into bytes. Dispatch uses double dispatch: accept casts the event handler to the nested Handler
 * interface and passes the message back to it.
 */
package com.elrorio.inet.sftp.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Value object for the SSH_FXP_RENAME message type.
 */
public class SshFxpRename extends SshFxp {

    // ===================================
    // SshFxpRename Handler interface definition
    // ===================================

    public interface Handler extends EventHandler {
        /**
         * A handler registered for SshFxpRename must implement this interface, because accept
         * casts to it.
         */
        void handle(SshFxpRename value);
    }


    // ===================
    // SshFxpRename Members
    // ===================

    private final byte[] oldpath;
    /**
     * Both paths are kept as the bytes read from the wire and turned into Strings only when the
     * String accessors are called, using StringTools and strings[0].
     */
    private final byte[] newpath;


    // ================
    // String constants
    // ================

    private final static String[] strings = {
        decode(encode("")),                                                        //0
        decode(encode("")),                                                        //1
        decode(encode("")),                                                        //2
        decode(encode("")),                                                        //3
        decode(encode("")),                                                        //4
    };


    // ========================
    // SshFxpRename constructor
    // ========================

    public SshFxpRename(ConnectionContext2 connection, long id, byte[] oldpath, byte[] newpath) {
        // The superclass keeps the connection and the id. The two path arrays are checked with
        // Assert.notNull before they are stored.
        super(connection, id);

        Assert.notNull(oldpath);
        this.oldpath = oldpath;

        Assert.notNull(newpath);
        this.newpath = newpath;
    }


    // ========================================
    // SshFxpRename local convenience constructors
    // ========================================

    public SshFxpRename(ConnectionContext2 connection, String oldpath, String newpath) {
        // The id comes from getId(connection) rather than from the caller. Both paths are
        // converted with StringTools.encode, using the same strings[0] argument that the decode
        // accessors use.
        this(connection, getId(connection), StringTools.encode(oldpath, strings[0]), StringTools.encode(newpath, strings[0]));
    }


    // ========================================
    // SshFxpRename Accessors
    // ========================================

    public byte[] getOldpath() {
        // The stored array itself is returned, so a caller that changes it changes this message.
        return oldpath;
    }

    public String getOldpathString() {
        // Decodes on every call, and the result is not cached.
        return StringTools.decode(oldpath, strings[0]);
    }

    public byte[] getNewpath() {
        return newpath;
    }

    public String getNewpathString() {
        return StringTools.decode(newpath, strings[0]);
    }


    // ========================
    // SshFxpRename SshPayload implementation
    // ========================

    @Override
    public String getName() {
        // The name is taken from slot 1 of the strings table.
        return strings[1];
    }

    /**
     * Builds the text as the entries at slots 4, 3 and 2 placed in front of the id, the old path
     * and the new path, in that order.
     */
    @Override
    public String getParametersString() {
        return strings[4] + id +
                strings[3] + getOldpathString() +
                strings[2] + getNewpathString();
    }

    /**
     * Throws ClassCastException if eventHandler does not implement SshFxpRename.Handler.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    // ========================================
    // SshFxpRename deobfuscation and obfuscation
    // routines for the strings array
    // ========================================

    private static char[] encode(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x51;
        return chars;
    }

    /**
     * Each character is XORed in place with a key that cycles every five positions by index. The
     * result is then interned, so equal strings share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x4F;
                    break;
                case 1:
                    chars[i] ^= 0x4E;
                    break;
                case 2:
                    chars[i] ^= 0x09;
                    break;
                case 3:
                    chars[i] ^= 0x4F;
                    break;
                default:
                    chars[i] ^= 0x51;
            }
        }
        return new String(chars).intern();
    }
}
