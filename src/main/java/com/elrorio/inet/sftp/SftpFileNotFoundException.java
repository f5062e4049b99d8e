package com.elrorio.inet.sftp;

/**
 * <code>SftpFileNotFoundException</code> is thrown to indicate that SFTP client
 * cannot locate specified resource on the server side.
 */
public class SftpFileNotFoundException extends SftpException {

    private String filename;

    private static final String[] messages = {
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars(""))
    };

    /**
     * Creates exception for resource with specified pathname
     *
     * @param filename detail filename
     */
    public SftpFileNotFoundException(String filename) {
        super(messages[1] + filename + messages[0]);
        this.filename = filename;
    }

    /**
     * Returns pathname that cannot be found
     *
     * @return not found filename
     */
    public String getFilename() {
        return filename;
    }

    private static char[] toScrambledChars(String message) {
        char[] chars = message.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= ']';
        }
        return chars;
    }

    private static String decodeString(char[] message) {
        for (int i = 0, length = message.length; i < length; i++) {
            message[i] ^= (new int[] {32, 49, 11, 94, 93})[i % 5];
        }

        return new String(message).intern();
    }

}
