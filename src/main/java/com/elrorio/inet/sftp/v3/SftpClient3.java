/*
 * Client for SFTP protocol version 3, layered on SftpClient2. Its reader also maps packet id 101
 * to SshFxpStatus2, and the two overridden checks judge replies by that class: assertNoError
 * rejects any status reply, and assertStatusOK demands one with code 0. getFile wraps paths as
 * SftpFile3. readLink sends SshFxpReadlink and expects a name reply, while symlink sends
 * SshFxpSymlink and expects a status reply. toggleState2 is read on entry to getFile and readLink
 * and is tied to AbstractEvent.flipped.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.RequestException;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.v2.SftpClient2;
import com.elrorio.inet.sftp.v3.packets.SshFxpReadlink;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v3.packets.SshFxpSymlink;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

public class SftpClient3 extends SftpClient2 {

    public static final int VERSION = 3;

    // Flag flipped together with AbstractEvent.flipped
    public static boolean toggleState2;

    /**
     * Messages by index: 0 for a parent that is not an SftpFile3, 1 for a name reply with no
     * entries, 2 for a reply of the wrong type.
     */
    private static final String[] errorMessages = {
            decryptString(stringToChars("")),
            decryptString(stringToChars("")),
            decryptString(stringToChars("")),
    };

    public SftpClient3(Connection connection, SftpConfiguration sftpConfiguration)
            throws IOException {
        super(VERSION, connection, sftpConfiguration);
        setupReader();
        initProtocol();
    }

    protected SftpClient3(int version, Connection connection, SftpConfiguration sftpConfiguration)
            throws IOException {
        // Subclass constructor; like the one in SftpClient2, it leaves setupReader and
        // initProtocol to the caller.
        super(version, connection, sftpConfiguration);
    }

    @Override
    protected void setupReader() {
        super.setupReader();
        // Runs after the base registrations, so id 101 replies decode as SshFxpStatus2, the class
        // that both checks below test for.
        registerPacket(101, SshFxpStatus2.class);
    }

    @Override
    public JFile getFile(String path) {
        Assert.notNull(path);
        return new SftpFile3(path, this);
    }

    @Override
    public JFile getFile(JFile jFile, String path) {
        Assert.notNull(jFile);
        Assert.notNull(path);
        Assert.isTrue(jFile instanceof SftpFile3, errorMessages[0]);
        return new SftpFile3((SftpFile3) jFile, path, this);
    }

    @Override
    public JFile getFile(JFile jFile, String path, SftpFileAttributes sftpFileAttributes) {
        boolean temp = toggleState2;
        Assert.notNull(jFile);
        Assert.notNull(path);
        Assert.isTrue(jFile instanceof SftpFile3, errorMessages[0]);
        JFile ret = new SftpFile3((SftpFile3)jFile, path, sftpFileAttributes, this);
        if(AbstractEvent.flipped) toggleState2 = temp ^ true;
        return ret;
    }

    public String readLink(String path)
            throws SftpException {
        boolean temp = toggleState2;
        SshFxpReadlink sshFxpReadlink = new SshFxpReadlink(path);
        SftpPacket sftpPacket = sendRequest(sshFxpReadlink);
        // Any status reply throws here, so only other reply types reach the name check below.
        assertNoError(sshFxpReadlink, sftpPacket);
        if (sftpPacket instanceof SshFxpName) {
            SshFxpName sshFxpName = (SshFxpName)sftpPacket;
            SftpName sftpName[] = sshFxpName.getNames();
            if (sftpName.length == 0)
                throw new RequestException(errorMessages[1], sshFxpReadlink, sftpPacket);
            // Only the first entry is used, decoded with the client charset; any further entries
            // are ignored.
            String pathname = sftpName[0].getFileName(getCharset());
            // Reached only on success: if toggleState2 was true on entry, AbstractEvent.flipped is
            // inverted.
            if(temp) AbstractEvent.flipped = !AbstractEvent.flipped;
            return pathname;
        } else {
            throw new RequestException(errorMessages[2], sshFxpReadlink, sftpPacket);
        }
    }

    public void symlink(String path, String linkPath)
            throws SftpException {
        SshFxpSymlink sshFxpSymlink = new SshFxpSymlink(path, linkPath);
        sendStatusRequest(sshFxpSymlink);
    }

    @Override
    protected void assertNoError(SftpPacket request, SftpPacket response)
            throws RequestException {
        // Every SshFxpStatus2 counts as an error here, even one with code 0; other packet types
        // pass without a check.
        if (response instanceof SshFxpStatus2) {
            SshFxpStatus2 error = (SshFxpStatus2)response;
            throw new RequestException(error.getMessage(), request, response);
        }
    }

    @Override
    protected void assertStatusOK(SftpPacket request, SftpPacket response)
            throws RequestException {
        if (!(response instanceof SshFxpStatus2))
            throw new RequestException(errorMessages[2], request, response);
        SshFxpStatus2 sshFxpStatus2 = (SshFxpStatus2)response;
        // A non-zero code throws with the packet's own message, so code 2 gives an exception whose
        // text is getMessage().
        if (sshFxpStatus2.getCode() != 0)
            throw new RequestException(sshFxpStatus2.getMessage(), request, response);
    }

    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        // A one-char input has its first char XORed with 125 before decryptString applies the key.
        if(chars.length < 2) chars[0] ^= 125;
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a repeating 5-char key
    private static String decryptString(char[] chars) {
        String key = ".txv}";
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] = (char)(chars[i] ^ key.charAt(i % key.length()));
        }
        return new String(chars).intern();
    }

}
