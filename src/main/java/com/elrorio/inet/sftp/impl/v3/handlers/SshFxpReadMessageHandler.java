/*
 * Serves SFTP version 3 read requests through the v1 read handler, overriding only connection
 * setup and the end-of-file and error replies. handle binds SshFxpRead messages on the event's
 * connection to this handler and installs the read, data and v3 status assemblers. The error reply
 * takes its two text arguments from statusTexts, built once at class load through toXorChars and
 * decryptString.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpDataAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpReadAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRead;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpReadMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpReadMessageHandler {

    private static final SshFxpAssembler[] assemblers6;
    private static final String[] statusTexts;
    static {
        // The data assembler sits between the request and status assemblers. All three objects are
        // static, so they are shared by every connection.
        assemblers6 = new SshFxpAssembler[] { new SshFxpReadAssembler(), new SshFxpDataAssembler(), new SshFxpStatusAssembler() };
        statusTexts = new String[] {
                decryptString(toXorChars("")),
                decryptString(toXorChars(""))
        };
    }

    public SshFxpReadMessageHandler(FileSystemProvider provider) {
        super(provider);
    }

    @Override
    public void handle(ResultEvent result_) {
        ConnectionContext2 connection = result_.getPayload();
        // Binds SshFxpRead on this connection to this handler before setAssemblers attaches the
        // shared assemblers.
        connection.bind(SshFxpRead.class, this);
        this.setAssemblers(connection, assemblers6);

    }

    @Override
    protected void sendEOFMessage(ConnectionContext2 connection_, long id_) {
        // Code 1 is SSH_FX_EOF in SFTP version 3. This reply takes its text arguments as literals,
        // not from statusTexts.
        new SshFxpStatus(connection_, id_, 1, "", "").send();
    }

    @Override
    protected void sendErrorMessage(ConnectionContext2 connection_, long id_) {
        // Code 4, SSH_FX_FAILURE, uses entry 0 and then entry 1, the reverse of the order the
        // readdir handler uses.
        new SshFxpStatus(connection_, id_, 4, statusTexts[0], statusTexts[1]).send();
    }

    // Single-character strings get an extra XOR on their only char
    private static char[] toXorChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length >= 2) {
            return arr;
        }
        // For a one-char input the net change, together with decryptString's index-0 key 117, is
        // 18 ^ 117 = 103.
        arr[0] ^= 18;
        return arr;
    }

    // Decodes an obfuscated string with a rotating XOR key
    private static String decryptString(char[] str) {
        for(int i = 0,ll = str.length; i < ll; i++) {
            str[i] ^= switch(i % 5) {
                case 0 -> (char) 117;
                case 1 -> (char) 4;
                case 2 -> (char) 51;
                case 3 -> (char) 44;
                default -> (char) 18;
            };
        }
        // intern returns the pooled String, so equal texts share one instance.
        return new String(str).intern();
    }

}
