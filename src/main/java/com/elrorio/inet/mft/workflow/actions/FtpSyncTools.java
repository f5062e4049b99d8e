package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ConnectionSettings;
import com.elrorio.TransferManager;
import com.elrorio.inet.mft.TradingPartner;

import java.io.PrintStream;

public class FtpSyncTools {

    /** Constant <code>SYNC_TIMESTAMP</code> */
    public static final String SYNC_TIMESTAMP;
    /** Constant <code>SYNC_FILESIZE</code> */
    public static final String SYNC_FILESIZE;
    /** Constant <code>SYNC_CHECKSUM</code> */
    public static final String SYNC_CHECKSUM;

    /** Constant <code>AUTO</code> */
    public static final String AUTO;
    /** Constant <code>ASCII</code> */
    public static final String ASCII;
    /** Constant <code>BINARY</code> */
    public static final String BINARY;

    /** Constant <code>FTP_REGULAR</code> */
    public static final String FTP_REGULAR;
    /** Constant <code>SFTP_SSH</code> */
    public static final String SFTP_SSH;
    /** Constant <code>FTP_SSL</code> */
    public static final String FTP_SSL;
    /** Constant <code>FTP_IMPLICIT</code> */
    public static final String FTP_IMPLICIT;

    private static final String[] encodedStrings = {
              xorDecode(toXorChars(""))
            , xorDecode(toXorChars(""))
            , xorDecode(toXorChars(""))
        };

    static {
        FTP_IMPLICIT = xorDecode(toXorChars(""));

        AUTO = xorDecode(toXorChars(""));
        SFTP_SSH = xorDecode(toXorChars(""));

        SYNC_TIMESTAMP = xorDecode(toXorChars(""));
        SYNC_CHECKSUM = xorDecode(toXorChars(""));
        ASCII = xorDecode(toXorChars(""));
        SYNC_FILESIZE = xorDecode(toXorChars(""));
        FTP_SSL = xorDecode(toXorChars(""));
        FTP_REGULAR = xorDecode(toXorChars(""));
        BINARY = xorDecode(toXorChars(""));
    }

    /**
     * A utility method to set up the <code>TransferManager</code> with the specified
     * synchronization mode. Currently the recognized sync modes are: SYNC_TIMESTAMP,
     * SYNC_FILESIZE and SYNC_CHECKSUM
     *
     * @param transferManager a {@link com.elrorio.TransferManager} object.
     * @param syncMode a {@link java.lang.String} object.
     */
    public static void setSynchronizationMode(TransferManager transferManager, String syncMode) {
        if (SYNC_FILESIZE.equals(syncMode)) {
            transferManager.setLogLevel(1);
            return;
        }
        if (SYNC_TIMESTAMP.equals(syncMode)) {
            transferManager.setLogLevel(0);
            return;
        }
        if (SYNC_CHECKSUM.equals(syncMode)) {
            transferManager.setLogLevel(2);
        }

    }

    /**
     * A utility method to set up the <code>TransferManager</code> with the specified
     * transfer mode. Currently the recognized transfer modes are: AUTO, ASCII and BINARY
     *
     * @param transferManager a {@link com.elrorio.TransferManager} object.
     * @param transferMode a {@link java.lang.String} object.
     */
    public static void setTransferMode(TransferManager transferManager, String transferMode) {
        if (ASCII.equals(transferMode)) {
            transferManager.setTransferMode(1);
            return;
        }

        if (AUTO.equals(transferMode)) {
            transferManager.setTransferMode(0);
            return;
        }

        if (BINARY.equals(transferMode)) {
            transferManager.setTransferMode(2);
        }

    }

    /**
     * Sets the connection type in <code>settings</code> according
     * to the type in <code>type</code>.
     *
     * @param settings a {@link com.elrorio.ConnectionSettings} object.
     * @param type a {@link java.lang.String} object.
     */
    public static void setConnectionType(ConnectionSettings settings, String type) {
        if (FTP_REGULAR.equals(type)) {
            settings.setProtocol(0);
            return;
        }
        if (SFTP_SSH.equals(type)) {
            settings.setProtocol(3);
            return;
        }
        if (FTP_SSL.equals(type)) {
            settings.setProtocol(2);
            return;
        }
        if (FTP_IMPLICIT.equals(type)) {
            settings.setProtocol(1);
        }
    }

    /**
     * <p>setConnectionType.</p>
     *
     * @param settings a {@link com.elrorio.ConnectionSettings} object.
     * @param partner a {@link com.elrorio.inet.mft.TradingPartner} object.
     */
    public static void setConnectionType(ConnectionSettings settings, TradingPartner partner) {
        String protocol = partner.getProtocol();
        if (FTP_REGULAR.equals(protocol)) {
            settings.setProtocol(0);
            return;
        }
        if (encodedStrings[2].equals(protocol)) {
            settings.setProtocol(3);
            return;
        }
        if (encodedStrings[1].equals(protocol)) {
            settings.setProtocol(2);
            return;
        }
        if (encodedStrings[0].equals(protocol)) {
            settings.setProtocol(1);
        }
    }

    /**
     * A utility method that handles the common debugging info.
     *
     * @param transferManager a {@link com.elrorio.TransferManager} object.
     * @param debugStream a {@link java.io.PrintStream} object.
     */
    public static void setDebugStream(TransferManager transferManager, PrintStream debugStream) {
        if (debugStream != null) {
            transferManager.setLogging(true);
            transferManager.setLogStream(debugStream);
        }
    }

    private FtpSyncTools() {
    }


    // <<<<<< Private methods >>>>>>

    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '7';
        }
        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for (int x = 0, l = chars.length; x < l; x++) {
            final char key;
            switch (x % 5) {
                case 0: key = '\\'; break;
                case 1: key = 'D'; break;
                case 2: key = '/'; break;
                case 3: key = 31; break;
                default: key = '7';
            }
            chars[x] ^= key;
        }
        return new String(chars).intern();
    }

}
