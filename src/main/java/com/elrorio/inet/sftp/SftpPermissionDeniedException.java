package com.elrorio.inet.sftp;

/**
 * <code>SftpPermissionDeniedException</code> is thrown to indicate that SFTP client
 * has no permissions to access server's resource.
 */
public class SftpPermissionDeniedException extends SftpException {

    private String resource;
    private static final String messagePrefix = decodeString(toScrambledChars(""));

    /**
     * Creates exception for resource with specified pathname
     *
     * @param resource resource pathname
     */
    public SftpPermissionDeniedException(String resource) {
        super(messagePrefix + resource);
        this.resource = resource;
    }

    /**
     * Returns pathname of the resource that has restricted access
     *
     * @return resource pathname
     */
    public String getResource() {
        return resource;
    }

    private static char[] toScrambledChars(String message) {
        char[] chars = message.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '=';
        }
        return chars;
    }

    private static String decodeString(char[] message) {
        for (int i = 0, length = message.length; i < length; i++) {
            message[i] ^= (new int[] {49, 47, 3, 55, 61})[i % 5];
        }

        return new String(message).intern();
    }

}
