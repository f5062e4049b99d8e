package com.elrorio.filetransfer;

/**
 * This event indicates that a session has been initiated.
 */
public class FileTransferConnectedEvent extends FileTransferEvent {

    /**
     * The hostname to which the session was initiated.
     */
    private String hostname;

    private static final String prefix = decodeString(toXorChars(""));

    /**
     * Constructor.
     *
     * @param source   the ojbect which owns the session.
     * @param hostname the hostname to which the connection was made.
     */
    public FileTransferConnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    /**
     * Gets the hostname to which the session was made.
     *
     * @return the hostname to which the session was made.
     */
    public String getHostname() {
        return hostname;
    }

    @Override
    public void accept(FileTransferListener listener) {
        if (listener != null) {
            listener.connected(this);
        }
    }

    @Override
    public String toString() {
        return prefix + hostname;
    }

    private static char[] toXorChars(String xorString) {
        char[] stringChars = xorString.toCharArray();
        stringChars[0] = stringChars.length < 2 ? (char) (stringChars[0] ^ 0x32) : stringChars[0];
        return stringChars;
    }

    private static String decodeString(char[] xorChars) {
        for (int A = 0, Z = xorChars.length; A < Z; A++)
            xorChars[A] ^= A % 5 == 0 ? 71 :
                    A % 5 == 1 ? 109 :
                            A % 5 == 2 ? 61 :
                                    A % 5 == 3 ? 65 :
                                            50;
        return new String(xorChars).intern();
    }
}
