/*
 * Adapts the version 1 handle-message handler to SFTP version 3. handle binds this instance to
 * SshFxpHandle messages in the event's connection context and installs the handle and status
 * assemblers. sendStatusMessage replaces the parent's status reply with a v3 SshFxpStatus.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpHandleAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpHandle;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpHandleMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpHandleMessageHandler {
    /**
     * This static array is shared by all instances, so one assembler pair serves every connection.
     */
    private static final SshFxpAssembler[] assemblers = {new SshFxpHandleAssembler(), new SshFxpStatusAssembler()};
    /**
     * Unlike the other handlers here, index 0 is passed as the status message and index 1 as the
     * language tag.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

    public SshFxpHandleMessageHandler(FileSystemProvider provider) {
        super(provider);
    }

    @Override
    public void handle(ResultEvent event) {
        ConnectionContext2 ctx = event.getPayload();
        // The binding applies only to the context carried by this event.
        ctx.bind(SshFxpHandle.class, this);
        setAssemblers(ctx, assemblers);
    }

    @Override
    protected void sendStatusMessage(ConnectionContext2 context, long id) {
        // Code 8 is SSH_FX_OP_UNSUPPORTED, and the id ties the reply to the request.
        new SshFxpStatus(context, id, 8, STRINGS[0], STRINGS[1]).send();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x15;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Works in place on the given array. Each character is XORed with the key for its index
        // mod 5, so index 6 uses the case-1 key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal results share a single String instance.
        return new String(chars).intern();
    }
}
