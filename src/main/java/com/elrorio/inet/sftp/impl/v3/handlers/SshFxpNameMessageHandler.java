/*
 * Serves SFTP version 3 name requests by reusing the v1 name handler and replacing only how a
 * connection is set up and which status reply is sent. A ResultEvent carries the connection;
 * handle binds SshFxpName messages on it to this handler and installs the name and v3 status
 * assemblers. The statusTexts table is built once at class load by passing each literal through
 * toXorChars and then decryptString, and sendStatusMessage reads it for every reply.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpNameAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpName;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpNameMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpNameMessageHandler {

    private static final SshFxpAssembler[] assemblers3;
    private static final String[] statusTexts;
    static {
        // Created once in the static block, so the same assembler objects are shared by every
        // instance and every connection this handler is set on.
        assemblers3 = new SshFxpAssembler[] { new SshFxpNameAssembler(), new SshFxpStatusAssembler() };
        statusTexts = new String[] {
                decryptString(toXorChars("")),
                decryptString(toXorChars(""))
        };
    }

    public SshFxpNameMessageHandler(FileSystemProvider provider) {
        super(provider);
    }

    @Override
    public void handle(ResultEvent result_) {
        ConnectionContext2 connection = result_.getPayload();
        // Routes later SshFxpName messages on this connection to this handler before setAssemblers
        // gives it the name and v3 status assemblers.
        connection.bind(SshFxpName.class, this);
        this.setAssemblers(connection, assemblers3);
    }

    @Override
    protected void sendStatusMessage(ConnectionContext2 connection_, long id_) {
        // Code 8 is SSH_FX_OP_UNSUPPORTED in SFTP version 3; the two text arguments are
        // statusTexts entries 0 and 1, in that order.
        new SshFxpStatus(connection_, id_, 8, statusTexts[0], statusTexts[1]).send();
    }

    // Single-character strings get an extra XOR on their only char
    private static char[] toXorChars(String s) {
        // toCharArray hands back a new array, so the in-place XORs here and in decryptString never
        // touch the literal itself.
        char[] arr = s.toCharArray();
        if (arr.length >= 2) {
            return arr;
        }
        arr[0] ^= 43;
        return arr;
    }

    // Decodes an obfuscated string with a rotating XOR key
    private static String decryptString(char[] str) {
        for(int i = 0,ll = str.length; i < ll; i++) {
            // The key depends only on position modulo 5: index 7 gives 7 % 5 = 2, so key 2, while
            // indexes 1 and 4 share key 43.
            str[i] ^= switch(i % 5) {
                case 0 -> (char) 23;
                case 1 -> (char) 43;
                case 2 -> (char) 2;
                case 3 -> (char) 81;
                default -> (char) 43;
            };
        }
        return new String(str).intern();
    }

}
