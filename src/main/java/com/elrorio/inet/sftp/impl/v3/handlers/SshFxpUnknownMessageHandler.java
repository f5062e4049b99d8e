/*
 * Connects messages of unrecognized type to v3 status replies. handle(ResultEvent) binds
 * SshFxpUnknown to this instance on the event's connection context and installs only the status
 * assembler. The inherited v1 handler calls the overridden sendStatusMessage, which replies with
 * code 8, the given id and two strings decoded once into a static array at class load.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.SshFxpUnknown;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpUnknownMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpUnknownMessageHandler {

    /**
     * Built at class load. messages[1] is the reply text and messages[0] the last argument.
     */
    private static final String[] messages = {
        decodeString(prepareKey("")),
        decodeString(prepareKey(""))
    };

    /**
     * Holds only the status assembler, since this class only sends status replies.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[] {
        new SshFxpStatusAssembler(),
    };


    public SshFxpUnknownMessageHandler(FileSystemProvider provider) {
        super(provider);
    }


    @Override
    public void handle(ResultEvent event) {
        // The binding uses SshFxpUnknown as the key, on the context taken from the event payload.
        ConnectionContext2 acn = event.getPayload();
        acn.bind(SshFxpUnknown.class, this);
        setAssemblers(acn, assemblers);
    }


    @Override
    protected void sendStatusMessage(ConnectionContext2 acn, long id) {
        // Always code 8. The id comes from the caller in the superclass.
        SshFxpStatus sntStatus = new SshFxpStatus(acn, id, 8, messages[1], messages[0]);
        sntStatus.send();
    }

    // Decodes an obfuscated string constant.
    private static char[] prepareKey(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            // A one-character input gets an extra XOR with the same key keyFor returns at index 4.
            // decodeString still applies keyFor(0) afterwards.
            cs[0] ^= '\027';
        }
        return cs;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        for (int j = chars.length; i < j; i++) {
            // Changes the given array in place; the interned String is built from the changed
            // array.
            chars[i] = (char) (chars[i] ^ keyFor(i));
        }
        return new String(chars).intern();
    }

    private static int keyFor(int i) {
        int key;
        // For example, index 3 gives case 3 and index 13 gives 13 % 5 = 3 too; five keys cover all
        // positions.
        switch (i % 5) {
        case 0:
            key = 'u';
            break;
        case 1:
            key = ':';
            break;
        case 2:
            key = '&';
            break;
        case 3:
            key = '\036';
            break;
        default:
            key = '\027';
            break;
        }
        return key;
    }

}
