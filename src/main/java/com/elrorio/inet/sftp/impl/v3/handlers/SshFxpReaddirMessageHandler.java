/*
 * Serves SFTP version 3 read-directory requests on top of the v1 readdir handler, replacing
 * connection setup and the end-of-file and error replies. handle binds SshFxpReaddir messages on
 * the event's connection to this handler and installs the readdir, name and v3 status assemblers.
 * The error reply draws on statusTexts, which is built once at class load by passing each literal
 * through toXorChars and then decryptString.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpNameAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpReaddirAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpReaddir;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpReaddirMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpReaddirMessageHandler {

    private static final SshFxpAssembler[] assemblers7;
    private static final String[] statusTexts;
    static {
        // Listing entries go back through the name assembler. The static array and its assembler
        // objects are shared by every connection.
        assemblers7 = new SshFxpAssembler[] { new SshFxpReaddirAssembler(), new SshFxpNameAssembler(), new SshFxpStatusAssembler() };
        statusTexts = new String[] {
                decryptString(toXorChars("")),
                decryptString(toXorChars(""))
        };
    }

    public SshFxpReaddirMessageHandler(FileSystemProvider provider) {
        super(provider);
    }

    @Override
    public void handle(ResultEvent result_) {
        ConnectionContext2 connection = result_.getPayload();
        // Routes SshFxpReaddir messages on this connection here, then attaches the shared
        // assemblers.
        connection.bind(SshFxpReaddir.class, this);
        this.setAssemblers(connection, assemblers7);
    }

    @Override
    protected void sendEOFMessage(ConnectionContext2 connection_, long id_) {
        // Code 1 is SSH_FX_EOF; both text arguments are literals, not statusTexts entries.
        new SshFxpStatus(connection_, id_, 1, "", "").send();
    }

    @Override
    protected void sendErrorMessage(ConnectionContext2 connection_, long id_) {
        // Code 4, SSH_FX_FAILURE. Entry 1 comes first and entry 0 second, so reordering the table
        // means swapping these indexes as well.
        new SshFxpStatus(connection_, id_, 4, statusTexts[1], statusTexts[0]).send();
    }

    // Single-character strings get an extra XOR on their only char
    private static char[] toXorChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length >= 2) {
            return arr;
        }
        // For a one-char input the net change, together with decryptString's index-0 key 59, is 19
        // ^ 59 = 40.
        arr[0] ^= 19;
        return arr;
    }

    // Decodes an obfuscated string with a rotating XOR key
    private static String decryptString(char[] str) {
        for(int i = 0,ll = str.length; i < ll; i++) {
            // Position picks the key modulo 5: index 8 gives 8 % 5 = 3, so key 88.
            str[i] ^= switch(i % 5) {
                case 0 -> (char) 59;
                case 1 -> (char) 69;
                case 2 -> (char) 22;
                case 3 -> (char) 88;
                default -> (char) 19;
            };
        }
        return new String(str).intern();
    }

}
