package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class SftpFile2 extends SftpFile {

    private static final String sftpFileTypeMessage = decodeString(toScrambledChars(""));

    public SftpFile2(String path, SftpClient2 client) {
        super(path, client);
    }

    public SftpFile2(SftpFile2 sftpFile, String dest, SftpClient2 client) {
        super(sftpFile, dest, client);
    }

    protected SftpFile2(SftpFile2 sftpFile, String dest, SftpFileAttributes attrs, SftpClient2 client) {
        super(sftpFile, dest, attrs, client);
    }

    @Override
    public void renameTo(JFile newFile) throws SftpException {
        boolean temp = SftpClient2.toggleState;
        Assert.notNull(newFile);
        Assert.isTrue(newFile instanceof SftpFile, sftpFileTypeMessage);
        String newPath = newFile.getPath();
        ((SftpClient2)client).rename(path, newPath);
        path = newPath;
        if(temp) AbstractEvent.flipped = !AbstractEvent.flipped;
    }

    private static char[] toScrambledChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length < 2) chars[0] ^= 108;
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a repeating 5-char key
    private static String decodeString(char[] chars) {
        String key = "\u0006tnkl";
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] = (char)(chars[i] ^ key.charAt(i % key.length()));
        }
        return new String(chars).intern();
    }
}
