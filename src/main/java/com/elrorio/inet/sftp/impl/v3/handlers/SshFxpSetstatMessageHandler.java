/*
 * Answers setstat requests, parsed by the logic inherited from the v1 handler, with SshFxpStatus
 * replies. handle(ResultEvent) binds SshFxpSetstat to this instance on the event's connection
 * context and installs the setstat and status assemblers there. Once the superclass has decided
 * the outcome, one of four send overrides runs. Each sends a status with the request id and a
 * code. The failure replies use strings decoded once into a static array when the class loads.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpSetstatAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpSetstat;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpSetstatMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpSetstatMessageHandler {

    /**
     * Built at class load. messages[0] is the last argument of all three failure replies, and
     * messages[3], [2] and [1] are the texts for codes 2, 3 and 4 in that order.
     */
    private static final String[] messages = {
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey(""))
    };

    /**
     * Static and shared: the setstat request assembler, then the assembler for the status replies.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[] {
        new SshFxpSetstatAssembler(),
        new SshFxpStatusAssembler(),
    };


    /**
     * Delegates the provider to the superclass; no instance fields are added here.
     */
    public SshFxpSetstatMessageHandler(FileSystemProvider provider) {
        super(provider);
    }


    @Override
    public void handle(ResultEvent event) {
        // Binding and assembler setup both target the context carried in the event payload.
        ConnectionContext2 acn = event.getPayload();
        acn.bind(SshFxpSetstat.class, this);
        setAssemblers(acn, assemblers);
    }


    @Override
    protected void sendOKMessage(ConnectionContext2 acn, long id) {
        // The success status uses code 0 and literal empty strings, independent of messages.
        SshFxpStatus sshFxpStatus = new SshFxpStatus(acn, id, 0, "", "");
        sshFxpStatus.send();
    }

    @Override
    protected void sendInvalidPathMessage(ConnectionContext2 acn, long id) {
        // Code 2 with messages[3] as its text.
        SshFxpStatus sshFxpStatus = new SshFxpStatus(acn, id, 2, messages[3], messages[0]);
        sshFxpStatus.send();
    }

    @Override
    protected void sendPermissionDeniedMessage(ConnectionContext2 acn, long id) {
        // Code 3 with messages[2] as its text.
        SshFxpStatus sshFxpStatus = new SshFxpStatus(acn, id, 3, messages[2], messages[0]);
        sshFxpStatus.send();
    }

    @Override
    protected void sendErrorMessage(ConnectionContext2 acn, long id, Throwable throwable) {
        // The throwable argument does not reach the reply; it is always code 4 with messages[1].
        SshFxpStatus sshFxpStatus = new SshFxpStatus(acn, id, 4, messages[1], messages[0]);
        sshFxpStatus.send();
    }

    // Decodes an obfuscated string constant.
    private static char[] prepareKey(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            // For a one-character input, this XOR with '@' is added on top of decodeString's
            // keyFor(0) XOR, because '@' is also keyFor's default key.
            cs[0] ^= '@';
        }
        return cs;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        for (int j = chars.length; i < j; i++) {
            // Each element is replaced in place by itself XOR the key for its position.
            chars[i] = (char) (chars[i] ^ keyFor(i));
        }
        return new String(chars).intern();
    }

    private static int keyFor(int i) {
        int key;
        // For example, index 5 gives 5 % 5 = 0 and reuses the case 0 key; any index maps to one of
        // the five keys.
        switch (i % 5) {
        case 0:
            key = '_';
            break;
        case 1:
            key = '\003';
            break;
        case 2:
            key = '%';
            break;
        case 3:
            key = ',';
            break;
        default:
            key = '@';
            break;
        }
        return key;
    }

}
