/*
 * Client for SFTP protocol version 2, built on SftpClient. The public constructor passes version 2
 * to the base class, then fills the packet reader and runs protocol setup. The protected
 * constructor leaves both of those steps to a subclass. The getFile variants wrap paths as
 * SftpFile2 objects bound to this client, and rename sends an SshFxpRename request that gets a
 * status reply.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.packets.SshFxpRename;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

public class SftpClient2 extends SftpClient {

    public static final int VERSION = 2;

    // Flag flipped together with AbstractEvent.flipped
    public static boolean toggleState;

    /**
     * Assertion message for getFile when the parent is not an SftpFile2; it is built once, at
     * class load.
     */
    private static final String sftpFileTypeMessage = decodeString(stringToChars(""));

    public SftpClient2(Connection connection, SftpConfiguration sftpConfiguration)
            throws IOException {
        super(VERSION, connection, sftpConfiguration);
        // setupReader runs before initProtocol, so the packet types it registers are in place when
        // initProtocol runs.
        setupReader();
        initProtocol();
    }

    /**
     * Subclass constructor: it skips setupReader and initProtocol so a subclass can pass its own
     * version and call them itself, as SftpClient3 does.
     */
    protected SftpClient2(int version, Connection connection, SftpConfiguration sftpConfiguration)
            throws IOException {
        super(version, connection, sftpConfiguration);
    }

    @Override
    public JFile getFile(String path) {
        Assert.notNull(path);
        return new SftpFile2(path, this);
    }

    @Override
    public JFile getFile(JFile jFile, String path) {
        Assert.notNull(jFile);
        Assert.notNull(path);
        Assert.isTrue(jFile instanceof SftpFile2, sftpFileTypeMessage);
        return new SftpFile2((SftpFile2)jFile, path, this);
    }

    @Override
    public JFile getFile(JFile jFile, String path, SftpFileAttributes sftpFileAttributes) {
        boolean temp = toggleState;
        Assert.notNull(jFile);
        Assert.notNull(path);
        Assert.isTrue(jFile instanceof SftpFile2, sftpFileTypeMessage);
        JFile ret =  new SftpFile2((SftpFile2)jFile, path, sftpFileAttributes, this);
        // If AbstractEvent.flipped is set, toggleState becomes the opposite of the value read on
        // entry, so a false read gives true.
        if(AbstractEvent.flipped) toggleState = temp ^ true;
        return ret;
    }

    public void rename(String oldPath, String newPath)
            throws SftpException {
        SshFxpRename sshFxpRename = new SshFxpRename(oldPath, newPath);
        sendStatusRequest(sshFxpRename);
    }

    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length < 2) chars[0] ^= 48;
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a repeating 5-char key
    private static String decodeString(char[] chars) {
        String key = "\u0013s^T0";
        // Each char is XORed with the key char at i mod 5, so index 7 uses key char 2.
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] = (char)(chars[i] ^ key.charAt(i % key.length()));
        }
        return new String(chars).intern();
    }

}
