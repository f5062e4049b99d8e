/*
 * Adapts the version 1 fstat handler to SFTP version 3. handle binds this instance to SshFxpFstat
 * messages in the event's connection context and installs three assemblers: fstat, attrs and
 * status. The attrs assembler is the one an attributes reply needs. sendErrorMessage overrides the
 * parent's error hook so that a failure goes out as a v3 status.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpAttrsAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpFstatAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpFstat;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpFstatMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpFstatMessageHandler {
    /**
     * The order is request, attributes, status. All three instances are static and shared across
     * contexts.
     */
    private static final SshFxpAssembler[] assemblers = {new SshFxpFstatAssembler(), new SshFxpAttrsAssembler(), new SshFxpStatusAssembler()};
    /**
     * sendErrorMessage uses index 1 as the message and index 0 as the language tag.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

    public SshFxpFstatMessageHandler(FileSystemProvider provider) {
        super(provider);
    }

    @Override
    public void handle(ResultEvent event) {
        // The context comes from the event payload, and everything below is registered on it
        // alone.
        ConnectionContext2 ctx = event.getPayload();
        ctx.bind(SshFxpFstat.class, this);
        setAssemblers(ctx, assemblers);
    }

    @Override
    protected void sendErrorMessage(ConnectionContext2 context, long id) {
        // Code 4 is SSH_FX_FAILURE. The request id is echoed so the client can pair the reply with
        // its request.
        new SshFxpStatus(context, id, 4, STRINGS[1], STRINGS[0]).send();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Each character is replaced in place by its XOR with a key chosen from five by index mod
        // 5. Index 9 gives 4, which is the default case.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the one shared instance for equal strings.
        return new String(chars).intern();
    }
}
