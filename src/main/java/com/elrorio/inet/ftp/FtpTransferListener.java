/*
 * Reacts to the progress and end of a download on behalf of one FTP connection. While bytes flow,
 * dataTransferred asks the file system provider to enforce the session's download quota and turns
 * any failure into a TransferException. When the transfer ends, transferCompleted picks one of
 * three outcomes: canceled, failed or succeeded. For each outcome it sends the matching reply
 * code, may remove a connection attribute, and records the download or its failure with the
 * provider. The shared TransferTask is read only at completion.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpReply;
import com.elrorio.inet.ftp.a.Transfer;
import com.elrorio.inet.ftp.a.TransferException;
import com.elrorio.inet.ftp.a.TransferListener;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handle post-transfer processing such as transfer completion callbacks.
 */
public class FtpTransferListener extends AbstractCommandHandler implements TransferListener {

    /**
     * The session whose quota is checked during the transfer and against which the result is
     * recorded.
     */
    private final FileSession file;
    private final ConnectionContext2 connection;
    private final VirtualFile directory;
	/**
	 * isCanceled selects the abort path. closesConnection selects both the success reply code and
	 * whether the attribute is removed.
	 */
	private final TransferTask transferState;
    private final Logger logger;

    /**
     * Entry 0 is the warning log message. Entry 1 is the connection attribute key removed on
     * cancel, on error, and on success when the data connection closes. Entry 2 is the logger
     * name.
     */
    private static final String [] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };


	/**
	 * All five arguments are required; each is checked with Assert.notNull before it is stored.
	 */
	public FtpTransferListener(FileSystemProvider sfs, FileSession session,
                               ConnectionContext2 connection, VirtualFile directory,
                               TransferTask state) {
        super(sfs);
        Assert.notNull(session);
        this.file = session;
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(directory);
        this.directory = directory;
        Assert.notNull(state);
        this.transferState = state;
        this.logger = Logger.getLogger(strings[2]);
    }

    /**
     * The size argument is the value passed to the quota check. An exception of any type from that
     * check is replaced by a bare TransferException, discarding the original cause.
     */
    public void dataTransferred(Transfer transfer, long count, long size) throws TransferException {
        try {
            fileSystem.checkDownloadBytesQuota(file, size);
        } catch (Exception e) {
            throw new TransferException();
        }
    }

    public void transferCompleted(Transfer transfer, long size, Throwable t) {
        // Cancel is tested first, so a canceled transfer is reported as aborted even when t is
        // non-null.
        if (transferState.isCanceled()) {
            sendMessageByCode(connection, FtpReply.CONNECTION_CLOSED_TRANSFER_ABORTED);
            connection.removeAttribute(strings[1]);
            fileSystem.recordDownloadFailed(file, directory, size);

        } else if (t != null) {
			logger.log(Level.WARNING, strings[0], t);
            // A TransferException maps to EXCEEDED_STORAGE; any other throwable maps to
            // LOCAL_ERROR.
            sendMessageByCode(connection, (t instanceof TransferException) ? FtpReply.EXCEEDED_STORAGE : FtpReply.LOCAL_ERROR);
            connection.removeAttribute(strings[1]);
            fileSystem.recordDownloadFailed(file, directory, size);
		} else {
            // On success, CLOSING_DATA_CONNECTION is sent when the data connection closes and
            // FILE_ACTION_OK otherwise. The attribute is kept when the connection stays open.
            int correctCode = transferState.closesConnection() ? FtpReply.CLOSING_DATA_CONNECTION : FtpReply.FILE_ACTION_OK;
            sendMessageByCode(connection, correctCode);
            if (transferState.closesConnection()) {
                connection.removeAttribute(strings[1]);
            }
            fileSystem.recordDownload(file, directory, size);
        }
	}

    private static char[] decodeChars(String encoded) {
        char[] decoded = encoded.toCharArray();
        if (decoded.length < 2) {
            decoded[0] ^= 0x16;
        }
        return decoded;
    }

    private static String decodeString(char[] decoded) {
        for (int i = 0, j = decoded.length; i < j; i++) {
            char ch = decoded[i];
            switch (i % 5) {
                case 4:
                    ch ^= 0x16;
                    break;
                case 3:
                    ch ^= 0x5c;
                    break;
                case 2:
                    ch ^= 0x3e;
                    break;
                case 1:
                    ch ^= 0x6b;
                    break;
                case 0:
                    ch ^= 0x10;
                    break;
                default:
            }
            decoded[i] = ch;
        }
        return new String(decoded).intern();
    }

}
