/*
 * Serves SFTP version 3 remove requests through the v1 remove handler, overriding connection setup
 * and the success and three failure replies. handle binds SshFxpRemove messages on the event's
 * connection to this handler and installs just the remove and v3 status assemblers. Each reply is
 * an SshFxpStatus with a fixed code; the failure replies take their texts from statusTexts, built
 * once at class load through toXorChars and decryptString.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpRemoveAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRemove;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpRemoveMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpRemoveMessageHandler {

    private static final SshFxpAssembler[] assemblers9;
    private static final String[] statusTexts;
    static {
        // Holds only the request and status assemblers, since every outcome, success included, is
        // answered with a status. The array is static and shared by every connection.
        assemblers9 = new SshFxpAssembler[] { new SshFxpRemoveAssembler(), new SshFxpStatusAssembler() };
        statusTexts = new String[] {
                decryptString(toXorChars("")),
                decryptString(toXorChars("")),
                decryptString(toXorChars("")),
                decryptString(toXorChars(""))
        };
    }

    public SshFxpRemoveMessageHandler(FileSystemProvider provider) {
        super(provider);
    }

    @Override
    public void handle(ResultEvent result_) {
        ConnectionContext2 connection = result_.getPayload();
        // Routes SshFxpRemove messages on this connection here, then attaches the shared
        // assemblers.
        connection.bind(SshFxpRemove.class, this);
        this.setAssemblers(connection, assemblers9);
    }

    @Override
    protected void sendOKMessage(ConnectionContext2 connection_, long id_) {
        // Code 0 is SSH_FX_OK in SFTP version 3; its text arguments are literals, not table
        // entries.
        new SshFxpStatus(connection_, id_, 0, "", "").send();
    }

    @Override
    protected void sendInvalidPathMessage(ConnectionContext2 connection_, long id_) {
        // Code 2, SSH_FX_NO_SUCH_FILE. Entry 1 is the last argument in all three failure replies.
        new SshFxpStatus(connection_, id_, 2, statusTexts[3], statusTexts[1]).send();
    }

    @Override
    protected void sendPermissionDeniedMessage(ConnectionContext2 connection_, long id_) {
        // Code 3 is SSH_FX_PERMISSION_DENIED, with entry 2 as the first text argument.
        new SshFxpStatus(connection_, id_, 3, statusTexts[2], statusTexts[1]).send();
    }

    @Override
    protected void sendErrorMessage(ConnectionContext2 connection_, long id_, Throwable t) {
        // Code 4, SSH_FX_FAILURE, with entry 0 as the first text argument.
        new SshFxpStatus(connection_, id_, 4, statusTexts[0], statusTexts[1]).send();
    }

    // Single-character strings get an extra XOR on their only char
    private static char[] toXorChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length >= 2) {
            return arr;
        }
        // This key equals decryptString's index-0 key, 82, so a one-char input comes out
        // unchanged: 82 ^ 82 = 0.
        arr[0] ^= 82;
        return arr;
    }

    // Decodes an obfuscated string with a rotating XOR key
    private static String decryptString(char[] str) {
        for(int i = 0,ll = str.length; i < ll; i++) {
            str[i] ^= switch(i % 5) {
                // Indexes 0 and 4 share key 82, so within each group of five chars the first and
                // last positions use the same key.
                case 0 -> (char) 82;
                case 1 -> (char) 68;
                case 2 -> (char) 125;
                case 3 -> (char) 42;
                default -> (char) 82;
            };
        }
        return new String(str).intern();
    }

}
