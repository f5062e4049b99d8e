package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.packets.SshFxpStatus;

/**
 * <code>SftpExceptionFactory</code> creates <code>SftpException</code> instances appropriate
 * to the context of errors reported by SFTP server, i.e. depending on the resource being
 * accessed.
 */
public class SftpExceptionFactory {

    private SftpExceptionFactory() {
    }

    /**
     * Messages for SFTP status codes
     */
    private static final String[] messages = {
        decodeMessage(toScrambledChars("")),
        decodeMessage(toScrambledChars(""))
       ,
        decodeMessage(toScrambledChars("")),
        decodeMessage(toScrambledChars("")),
        decodeMessage(toScrambledChars("")),
        decodeMessage(toScrambledChars("")),
        decodeMessage(toScrambledChars("")),
    };

    /**
     * Creates an exception instance based on the status of the failed request
     * and the specified path.
     *
     * @param exception failed request
     * @param path path exception is related to
     * @return created exception
     */
    public static SftpException getException(RequestException exception, String path) {
        switch (((SshFxpStatus) exception.getResponse()).getCode()) {
            case 1:
                return new SftpException(messages[3], exception);
            case 2:
                return new SftpFileNotFoundException(path);
            case 3:
                return new SftpPermissionDeniedException(path);
            case 4:
                return new SftpException(messages[1], exception);
            case 5:
                return new SftpException(messages[5], exception);
            case 7:
                return new SftpException(messages[2], exception);
            case 8:
                return new SftpException(messages[4], exception);
        }
        return (exception.getMessage() != null) ?
            new SftpException(exception.getMessage(), exception) :
            new SftpException(messages[1], exception);
    }

    /**
     * Creates an exception instance based on the response.
     *
     * @param response server response
     * @param message user message
     * @return exception instance
     */
    public static SftpException getException(SshFxpStatus response, String message) {
        switch (response.getCode()) {
            case 1:
                return new SftpException(messages[3]);
            case 2:
                return (message != null) ?
                    new SftpFileNotFoundException(message) :
                    new SftpFileNotFoundException(messages[6]);
            case 3:
                return (message != null) ?
                    new SftpPermissionDeniedException(message) :
                    new SftpPermissionDeniedException(messages[0]);
            case 4:
                return new SftpException(messages[1]);
            case 5:
                return new SftpException(messages[5]);
            case 7:
                return new SftpException(messages[2]);
            case 8:
                return new SftpException(messages[4]);
        }
        return (message != null) ?
            new SftpException(message) :
            new SftpException(messages[1]);
    }

    private static char[] toScrambledChars(String message) {
        char[] chars = message.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 's';
        }
        return chars;
    }

    private static String decodeMessage(char[] message) {
        for (int i = 0, length = message.length; i < length; i++) {
            message[i] ^= (new int[]{52, 97, 98, 15, 115})[i % 5];
        }

        return new String(message).intern();
    }

}
