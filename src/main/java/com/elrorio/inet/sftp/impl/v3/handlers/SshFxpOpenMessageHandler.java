/*
 * Serves SFTP version 3 open requests on top of the v1 open handler, replacing only connection
 * setup and the four failure replies. handle binds SshFxpOpen messages on the event's connection
 * to this handler and installs the open, handle and v3 status assemblers. Each failure hook builds
 * an SshFxpStatus from a fixed code and two statusTexts entries, and the table is built once at
 * class load through toXorChars and decryptString.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpHandleAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpOpenAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpOpen;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpOpenMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpOpenMessageHandler {

    private static final SshFxpAssembler[] assemblers4;
    private static final String[] statusTexts;
    static {
        // Static, so these three assembler objects are shared across all instances and
        // connections.
        assemblers4 = new SshFxpAssembler[] { new SshFxpOpenAssembler(), new SshFxpHandleAssembler(), new SshFxpStatusAssembler() };
        statusTexts = new String[] {
                decryptString(toXorChars("")),
                decryptString(toXorChars("")),
                decryptString(toXorChars("")),
                decryptString(toXorChars("")),
                decryptString(toXorChars(""))
        };
    }

    public SshFxpOpenMessageHandler(FileSystemProvider provider) {
        super(provider);
    }

    @Override
    public void handle(ResultEvent result_) {
        ConnectionContext2 connection = result_.getPayload();
        // Binding goes first so that SshFxpOpen messages on this connection reach this handler;
        // setAssemblers then attaches the assemblers from the static array.
        connection.bind(SshFxpOpen.class, this);
        this.setAssemblers(connection, assemblers4);
    }

    @Override
    protected void sendInvalidPathMessage(ConnectionContext2 connection_, long id_) {
        // Code 2 is SSH_FX_NO_SUCH_FILE in SFTP version 3. Entry 0 is the last argument in all
        // four failure replies, so editing it changes every one of them.
        new SshFxpStatus(connection_, id_, 2, statusTexts[3], statusTexts[0]).send();
    }

    @Override
    protected void sendDlpRuleMatchedMessage(ConnectionContext2 connection_, long id) {
        // Uses the same code 3 as sendPermissionDeniedMessage and differs from it only in its
        // first text argument, entry 4 instead of entry 2.
        new SshFxpStatus(connection_, id, 3, statusTexts[4], statusTexts[0]).send();
    }

    @Override
    protected void sendPermissionDeniedMessage(ConnectionContext2 connection_, long id) {
        new SshFxpStatus(connection_, id, 3, statusTexts[2], statusTexts[0]).send();
    }

    @Override
    protected void sendErrorMessage(ConnectionContext2 connection_, long id, Throwable t) {
        // Code 4 is SSH_FX_FAILURE; the reply is built from the code and statusTexts alone.
        new SshFxpStatus(connection_, id, 4, statusTexts[1], statusTexts[0]).send();
    }

    // Single-character strings get an extra XOR on their only char
    private static char[] toXorChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length >= 2) {
            return arr;
        }
        // For a one-char input this XOR combines with decryptString's index-0 key 127, giving a
        // net change of 67 ^ 127 = 60.
        arr[0] ^= 67;
        return arr;
    }

    // Decodes an obfuscated string with a rotating XOR key
    private static String decryptString(char[] str) {
        for(int i = 0,ll = str.length; i < ll; i++) {
            str[i] ^= switch(i % 5) {
                case 0 -> (char) 127;
                case 1 -> (char) 67;
                case 2 -> (char) 50;
                case 3 -> (char) 92;
                default -> (char) 67;
            };
        }
        // intern returns the pooled instance, so equal texts share a single String object.
        return new String(str).intern();
    }

}
