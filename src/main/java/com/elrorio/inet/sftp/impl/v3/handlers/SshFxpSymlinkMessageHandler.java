/*
 * Answers every symlink message bound to it with a status of code 8 and never touches the file
 * system provider itself. handle(ResultEvent) binds SshFxpSymlink to this instance on the event's
 * connection context and installs the symlink and status assemblers. handle(SshFxpSymlink) calls
 * sendStatusMessage with the message's context and id, then marks the message handled. The reply
 * strings are decoded once into a static array when the class loads.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.handlers.AbstractSshFxpHandler;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpSymlinkAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpSymlink;
import com.elrorio.inet.vfs.FileSystemProvider;

public class SshFxpSymlinkMessageHandler extends AbstractSshFxpHandler implements SshFxpSymlink.Handler {

    /**
     * Decoded at class load. The reply uses messages[1] as its text and messages[0] as the last
     * argument.
     */
    private static final String[] messages = {
        decodeString(prepareKey("")),
        decodeString(prepareKey(""))
    };

    /**
     * The symlink assembler serves the incoming request, and the status assembler serves the
     * reply.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[] {
        new SshFxpSymlinkAssembler(),
        new SshFxpStatusAssembler()
    };


    public SshFxpSymlinkMessageHandler(FileSystemProvider provider) {
        super(provider);
    }


    /**
     * Binding and assembler setup both apply to the payload's connection context.
     */
    public void handle(ResultEvent event) {
        ConnectionContext2 acn = event.getPayload();
        acn.bind(SshFxpSymlink.class, this);
        setAssemblers(acn, assemblers);
    }


    /**
     * Each symlink message produces exactly one code-8 reply, whatever it asks for.
     */
    public void handle(SshFxpSymlink symlink) {
        sendStatusMessage(symlink.getConnectionContext(), symlink.getId());
        symlink.setHandled();
    }


    protected void sendStatusMessage(ConnectionContext2 acn, long id) {
        // The code is fixed at 8, and the strings come only from the static array.
        SshFxpStatus sntStatus = new SshFxpStatus(acn, id, 8, messages[1], messages[0]);
        sntStatus.send();
    }

    // Decodes an obfuscated string constant.
    private static char[] prepareKey(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            // Only a one-character input reaches this XOR with 's', which matches keyFor's index-4
            // key, so that character is XORed twice in all.
            cs[0] ^= 's';
        }
        return cs;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        for (int j = chars.length; i < j; i++) {
            // XORs each array element in place with its position's key.
            chars[i] = (char) (chars[i] ^ keyFor(i));
        }
        return new String(chars).intern();
    }

    private static int keyFor(int i) {
        int key;
        // For example, index 10 gives 10 % 5 = 0, so the case 0 key repeats every fifth position.
        switch (i % 5) {
        case 0:
            key = '\035';
            break;
        case 1:
            key = '\t';
            break;
        case 2:
            key = '\033';
            break;
        case 3:
            key = 'c';
            break;
        default:
            key = 's';
            break;
        }
        return key;
    }

}
