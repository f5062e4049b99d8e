/*
 * Adapts the version 1 fsetstat handler to SFTP version 3. handle registers this instance for
 * SshFxpFsetstat messages in the event's connection context and installs the fsetstat and status
 * assemblers. Three overridden hooks turn the parent's outcomes into v3 status replies: success,
 * permission denied and general failure. Each reply carries a different code but the same
 * language-tag string.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpFsetstatAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpFsetstat;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpFsetstatMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpFsetstatMessageHandler {

    /**
     * This static array is shared by every instance and every connection context.
     */
    private static final SshFxpAssembler[] assemblers = {new SshFxpFsetstatAssembler(), new SshFxpStatusAssembler()};
    /**
     * Index 0 is the tag in both error replies, index 1 is the failure message and index 2 is the
     * permission-denied message.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public SshFxpFsetstatMessageHandler(FileSystemProvider provider) {
        super(provider);
    }

    @Override
    public void handle(ResultEvent event) {
        ConnectionContext2 ctx = event.getPayload();
        ctx.bind(SshFxpFsetstat.class, this);
        setAssemblers(ctx, assemblers);
    }

    @Override
    protected void sendOKMessage(ConnectionContext2 context, long id) {
        // Code 0 is SSH_FX_OK, with a blank message and tag.
        new SshFxpStatus(context, id, 0, "", "").send();
    }

    @Override
    protected void sendPermissionDeniedMessage(ConnectionContext2 context, long id) {
        // Code 3 is SSH_FX_PERMISSION_DENIED.
        new SshFxpStatus(context, id, 3, STRINGS[2], STRINGS[0]).send();
    }

    @Override
    protected void sendErrorMessage(ConnectionContext2 context, long id, Throwable throwable) {
        // Code 4 is SSH_FX_FAILURE. The throwable is not passed on, so the client sees only the
        // fixed message and none of the exception's details.
        new SshFxpStatus(context, id, 4, STRINGS[1], STRINGS[0]).send();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x10;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // XORs each character in place, with the key chosen by its position mod 5. For example,
        // position 3 takes the case-3 key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
