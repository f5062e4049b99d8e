/*
 * Answers rename requests, parsed by the logic inherited from the v2 handler, with SshFxpStatus
 * replies. handle(ResultEvent) takes the connection context from the event payload, binds
 * SshFxpRename to this instance and installs the rename and status assemblers on that context. The
 * superclass decides which send method runs. Each override sends a status carrying the request id
 * and a numeric code. The three failure replies take their text from the static messages array,
 * which decodeString and prepareKey build once when the class loads.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v2.assemblers.SshFxpRenameAssembler;
import com.elrorio.inet.sftp.impl.v2.messages.SshFxpRename;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpRenameMessageHandler extends com.elrorio.inet.sftp.impl.v2.handlers.SshFxpRenameMessageHandler {

    /**
     * Filled during static initialization, before any instance exists. Every failure reply below
     * passes messages[1] as its last argument and one of messages[0], [2] or [3] before it.
     */
    private static final String[] messages = {
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey(""))
    };

    /**
     * One array shared by all instances and connections: an assembler for the incoming rename
     * request and one for the status replies sent back.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[] {
        new SshFxpRenameAssembler(),
        new SshFxpStatusAssembler(),
    };


    /**
     * Only hands the provider to the superclass; all state this class adds is static.
     */
    public SshFxpRenameMessageHandler(FileSystemProvider provider) {
        super(provider);
    }


    @Override
    public void handle(ResultEvent event) {
        ConnectionContext2 acn = event.getPayload();
        acn.bind(SshFxpRename.class, this);
        setAssemblers(acn, assemblers);
    }


    @Override
    protected void sendOKMessage(ConnectionContext2 acn, long id) {
        // Code 0 goes out with literal empty strings, so the success reply does not depend on the
        // messages array.
        SshFxpStatus sshFxpStatus = new SshFxpStatus(acn, id, 0, "", "");
        sshFxpStatus.send();
    }

    @Override
    protected void sendInvalidPathMessage(ConnectionContext2 acn, long id) {
        // Code 2 is used for the invalid-path case, with messages[0] as its text.
        SshFxpStatus sshFxpStatus = new SshFxpStatus(acn, id, 2, messages[0], messages[1]);
        sshFxpStatus.send();
    }

    @Override
    protected void sendPermissionDeniedMessage(ConnectionContext2 acn, long id) {
        // Code 3 is used for the permission-denied case, with messages[3] as its text.
        SshFxpStatus sshFxpStatus = new SshFxpStatus(acn, id, 3, messages[3], messages[1]);
        sshFxpStatus.send();
    }

    @Override
    protected void sendErrorMessage(ConnectionContext2 acn, long id, Throwable throwable) {
        // The throwable is not passed on; the reply is always code 4 with messages[2] and
        // messages[1].
        SshFxpStatus sshFxpStatus = new SshFxpStatus(acn, id, 4, messages[2], messages[1]);
        sshFxpStatus.send();
    }

    // Decodes an obfuscated string constant.
    private static char[] prepareKey(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            // A one-character input gets an extra XOR with the same character that keyFor returns
            // at index 4. decodeString then applies keyFor(0) as well, so that character ends up
            // XORed with both keys.
            cs[0] ^= 'J';
        }
        return cs;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        for (int j = chars.length; i < j; i++) {
            // The XOR is applied in place, so the caller's array changes. A second pass with the
            // same keys would restore the input.
            chars[i] = (char) (chars[i] ^ keyFor(i));
        }
        // Interning makes equal decoded results share one String instance.
        return new String(chars).intern();
    }

    private static int keyFor(int i) {
        int key;
        // The key cycles every five positions. For example, index 7 gives 7 % 5 = 2 and so the
        // same key as index 2.
        switch (i % 5) {
        case 0:
            key = ')';
            break;
        case 1:
            key = 'z';
            break;
        case 2:
            key = '{';
            break;
        case 3:
            key = '{';
            break;
        default:
            key = 'J';
            break;
        }
        return key;
    }

}
