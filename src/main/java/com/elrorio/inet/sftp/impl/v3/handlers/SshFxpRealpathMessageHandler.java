/*
 * Serves SFTP version 3 realpath requests by extending the v1 realpath handler and overriding only
 * connection setup and the error reply. handle binds SshFxpRealpath messages on the event's
 * connection to this handler and installs the realpath, name and v3 status assemblers. The error
 * reply takes both texts from statusTexts, built once at class load by passing each literal
 * through toXorChars and then decryptString.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpNameAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpRealpathAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRealpath;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpRealpathMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpRealpathMessageHandler {

    private static final SshFxpAssembler[] assemblers8;
    private static final String[] statusTexts;
    static {
        // Resolved paths go back through the name assembler. These assembler objects are static
        // and shared by every connection.
        assemblers8 = new SshFxpAssembler[] { new SshFxpRealpathAssembler(), new SshFxpNameAssembler(), new SshFxpStatusAssembler() };
        statusTexts = new String[] {
                decryptString(toXorChars("")),
                decryptString(toXorChars(""))
        };
    }

    public SshFxpRealpathMessageHandler(FileSystemProvider provider) {
        super(provider);
    }

    @Override
    public void handle(ResultEvent result_) {
        ConnectionContext2 connection = result_.getPayload();
        // Binds before setAssemblers, so realpath messages on this connection reach this handler.
        connection.bind(SshFxpRealpath.class, this);
        this.setAssemblers(connection, assemblers8);
    }

    @Override
    protected void sendErrorMessage(ConnectionContext2 connection_, long id_) {
        // Code 4 is SSH_FX_FAILURE, with entries 0 and 1 in table order.
        new SshFxpStatus(connection_, id_, 4, statusTexts[0], statusTexts[1]).send();
    }

    // Single-character strings get an extra XOR on their only char
    private static char[] toXorChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length >= 2) {
            return arr;
        }
        // For a one-char input the net change, together with decryptString's index-0 key 10, is
        // 109 ^ 10 = 103.
        arr[0] ^= 109;
        return arr;
    }

    // Decodes an obfuscated string with a rotating XOR key
    private static String decryptString(char[] str) {
        for(int i = 0,ll = str.length; i < ll; i++) {
            // Index 4 uses key 109, the same value toXorChars applies to single chars.
            str[i] ^= switch(i % 5) {
                case 0 -> (char) 10;
                case 1 -> (char) 48;
                case 2 -> (char) 56;
                case 3 -> (char) 34;
                default -> (char) 109;
            };
        }
        return new String(str).intern();
    }

}
