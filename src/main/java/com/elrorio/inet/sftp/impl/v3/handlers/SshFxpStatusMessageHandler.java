/*
 * Answers any bound SshFxpStatus message by sending back another status with code 8 and the same
 * request id. handle(ResultEvent) binds SshFxpStatus to this instance on the event's connection
 * context and installs only the status assembler. handle(SshFxpStatus) then calls
 * sendStatusMessage and marks the received message handled. The two reply strings are decoded into
 * a static array once, at class load.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.handlers.AbstractSshFxpHandler;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpStatusMessageHandler extends AbstractSshFxpHandler implements SshFxpStatus.Handler {

    /**
     * Two entries, decoded at class load: messages[0] is the reply text and messages[1] the last
     * argument.
     */
    private static final String[] messages = {
        decodeString(prepareKey("")),
        decodeString(prepareKey(""))
    };

    /**
     * A single status assembler covers both the incoming status messages and the status replies.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[] {
        new SshFxpStatusAssembler(),
    };


    public SshFxpStatusMessageHandler(FileSystemProvider provider) {
        super(provider);
    }


    /**
     * Sets up the connection context from the event payload for status messages.
     */
    public void handle(ResultEvent event) {
        ConnectionContext2 acn = event.getPayload();
        acn.bind(SshFxpStatus.class, this);
        setAssemblers(acn, assemblers);
    }


    /**
     * Called for each bound status message. The reply reuses that message's own context and id.
     */
    public void handle(SshFxpStatus status) {
        sendStatusMessage(status.getConnectionContext(), status.getId());
        // The message is marked handled only after the reply has been sent.
        status.setHandled();
    }


    protected void sendStatusMessage(ConnectionContext2 acn, long id) {
        // Always code 8, whatever the incoming status contained.
        SshFxpStatus sntStatus = new SshFxpStatus(acn, id, 8, messages[0], messages[1]);
        sntStatus.send();
    }

    // Decodes an obfuscated string constant.
    private static char[] prepareKey(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            // A one-character input gets this XOR with 'p', the same key keyFor uses at index 4,
            // on top of decodeString's keyFor(0).
            cs[0] ^= 'p';
        }
        return cs;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        for (int j = chars.length; i < j; i++) {
            // Overwrites the given array in place, one XOR per index, then interns the result.
            chars[i] = (char) (chars[i] ^ keyFor(i));
        }
        return new String(chars).intern();
    }

    private static int keyFor(int i) {
        int key;
        // The keys cycle with period five. For example, index 6 gives 6 % 5 = 1.
        switch (i % 5) {
        case 0:
            key = '\033';
            break;
        case 1:
            key = '=';
            break;
        case 2:
            key = 'Y';
            break;
        case 3:
            key = '\027';
            break;
        default:
            key = 'p';
            break;
        }
        return key;
    }

}
