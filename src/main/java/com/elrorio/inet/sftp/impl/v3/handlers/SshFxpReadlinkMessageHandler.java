/*
 * Answers SFTP version 3 readlink requests without reading any link: each SshFxpReadlink that
 * handle receives gets an SSH_FX_OP_UNSUPPORTED status and is then marked handled. Unlike the
 * other handlers here, it extends AbstractSshFxpHandler directly and implements
 * SshFxpReadlink.Handler. The ResultEvent overload binds SshFxpReadlink on the connection and
 * installs only the readlink and v3 status assemblers. Both status texts come from statusTexts,
 * built once at class load through toXorChars and decryptString.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.handlers.AbstractSshFxpHandler;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpReadlinkAssembler;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpReadlink;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpReadlinkMessageHandler extends AbstractSshFxpHandler implements SshFxpReadlink.Handler {

    private static final SshFxpAssembler[] assemblers;
    private static final String[] statusTexts;
    static {
        // No reply-data assembler is listed because the only reply this class sends is a status.
        // The array is static and shared by every connection.
        assemblers = new SshFxpAssembler[] { new SshFxpReadlinkAssembler(), new SshFxpStatusAssembler() };
        statusTexts = new String[] {
                decryptString(toXorChars("")),
                decryptString(toXorChars(""))
        };
    }

    public SshFxpReadlinkMessageHandler(FileSystemProvider fileSystemProvider) {
        super(fileSystemProvider);
    }

    public void handle(ResultEvent result_) {
        ConnectionContext2 connection = result_.getPayload();
        connection.bind(SshFxpReadlink.class, this);
        this.setAssemblers(connection, assemblers);
    }

    public void handle(SshFxpReadlink message_) {
        // The reply goes out on the message's own connection with the request id, and only then is
        // the message marked handled.
        this.sendStatusMessage(message_.getConnection(), message_.getId());
        message_.setHandled();
    }

    protected void sendStatusMessage(ConnectionContext2 connection_, long id_) {
        // Code 8, SSH_FX_OP_UNSUPPORTED, with entries 0 and 1 as the two text arguments.
        new SshFxpStatus(connection_, id_, 8, statusTexts[0], statusTexts[1]).send();
    }

    // Single-character strings get an extra XOR on their only char
    private static char[] toXorChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length >= 2) {
            return arr;
        }
        // For a one-char input the net change, together with decryptString's index-0 key 116, is
        // 95 ^ 116 = 43.
        arr[0] ^= 95;
        return arr;
    }

    // Decodes an obfuscated string with a rotating XOR key
    private static String decryptString(char[] str) {
        for(int i = 0,ll = str.length; i < ll; i++) {
            str[i] ^= switch(i % 5) {
                case 0 -> (char) 116;
                case 1 -> (char) 121;
                case 2 -> (char) 39;
                case 3 -> (char) 67;
                default -> (char) 95;
            };
        }
        // intern makes equal texts share one pooled String instance.
        return new String(str).intern();
    }

}
