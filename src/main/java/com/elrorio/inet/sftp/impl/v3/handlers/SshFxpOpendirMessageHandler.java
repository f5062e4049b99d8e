/*
 * Serves SFTP version 3 open-directory requests by extending the v1 opendir handler and overriding
 * only connection setup and its three failure replies. handle binds SshFxpOpendir messages on the
 * event's connection to this handler and attaches the opendir, handle and v3 status assemblers.
 * statusTexts is filled once at class load, each entry passing through toXorChars and then
 * decryptString.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpHandleAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpOpendirAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpOpendir;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpOpendirMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpOpendirMessageHandler {

    private static final SshFxpAssembler[] assemblers5;
    private static final String[] statusTexts;
    static {
        // One static array of assembler objects, shared by every instance and every connection it
        // is attached to.
        assemblers5 = new SshFxpAssembler[] { new SshFxpOpendirAssembler(), new SshFxpHandleAssembler(), new SshFxpStatusAssembler() };
        statusTexts = new String[] {
                decryptString(toXorChars("")),
                decryptString(toXorChars("")),
                decryptString(toXorChars("")),
                decryptString(toXorChars(""))
        };
    }

    public SshFxpOpendirMessageHandler(FileSystemProvider provider) {
        super(provider);
    }

    @Override
    public void handle(ResultEvent result_) {
        ConnectionContext2 connection = result_.getPayload();
        connection.bind(SshFxpOpendir.class, this);
        // Runs after bind, so the connection already routes SshFxpOpendir messages here when it
        // receives its assemblers.
        this.setAssemblers(connection, assemblers5);
    }

    @Override
    protected void sendInvalidPathMessage(ConnectionContext2 connection_, long id_) {
        // Code 2 (SSH_FX_NO_SUCH_FILE) with entries 3 and 1; entry 1 is the last argument in all
        // three replies.
        new SshFxpStatus(connection_, id_, 2, statusTexts[3], statusTexts[1]).send();
    }

    @Override
    protected void sendPermissionDeniedMessage(ConnectionContext2 connection_, long id_) {
        // Code 3 is SSH_FX_PERMISSION_DENIED in SFTP version 3.
        new SshFxpStatus(connection_, id_, 3, statusTexts[0], statusTexts[1]).send();
    }

    @Override
    protected void sendErrorMessage(ConnectionContext2 connection_, long id_, Throwable t) {
        // Code 4, SSH_FX_FAILURE, built from the code and statusTexts alone.
        new SshFxpStatus(connection_, id_, 4, statusTexts[2], statusTexts[1]).send();
    }

    // Single-character strings get an extra XOR on their only char
    private static char[] toXorChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length >= 2) {
            return arr;
        }
        // For a one-char input, this XOR together with decryptString's index-0 key 52 gives a net
        // change of 49 ^ 52 = 5.
        arr[0] ^= 49;
        return arr;
    }

    // Decodes an obfuscated string with a rotating XOR key
    private static String decryptString(char[] str) {
        for(int i = 0,ll = str.length; i < ll; i++) {
            str[i] ^= switch(i % 5) {
                // Index 0 uses key 52 and index 5 wraps back to it, since 5 % 5 = 0.
                case 0 -> (char) 52;
                case 1 -> (char) 14;
                case 2 -> (char) 65;
                case 3 -> (char) 80;
                default -> (char) 49;
            };
        }
        return new String(str).intern();
    }

}
