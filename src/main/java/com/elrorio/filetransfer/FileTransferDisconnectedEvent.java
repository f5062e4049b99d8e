package com.elrorio.filetransfer;

/**
 * This event indicates that a session has been closed.
 */
public class FileTransferDisconnectedEvent extends FileTransferEvent {

    /**
     * The hostname to which this session was connected.
     */
    private String hostname;

    private static final String prefix = decodeString(toXorChars(""));

    /**
     * Constructor.
     *
     * @param source   the ojbect which owns the session.
     * @param hostname the hostname to which the connection was made.
     */
    public FileTransferDisconnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    /**
     * Gets the hostname to which this session was connected.
     *
     * @return the hostname to which this session was connected.
     */
    public String getHostname() {
        return hostname;
    }

    @Override
    public void accept(FileTransferListener listener) {
        if (listener != null) {
            listener.disconnected(this);
        }
    }

    @Override
    public String toString() {
        return prefix + hostname;
    }

    private static char[] toXorChars(String xorString) {
        char[] stringChars = xorString.toCharArray();
        stringChars[0] = stringChars.length < 2 ? (char) (stringChars[0] ^ 0x79) : stringChars[0];
        return stringChars;
    }

    private static String decodeString(char[] xorChars) {
        for (int A = 0, Z = xorChars.length; A < Z; A++)
            xorChars[A] ^= A % 5 == 0 ? 116 :
                    A % 5 == 1 ? 79 :
                            A % 5 == 2 ? 19 :
                                    A % 5 == 3 ? 87 :
                                            121;
        return new String(xorChars).intern();
    }
}
