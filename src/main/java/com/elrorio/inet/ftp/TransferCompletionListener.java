package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpReply;
import com.elrorio.inet.ftp.a.Transfer;
import com.elrorio.inet.ftp.a.TransferListener;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.util.Assert;

/**
 * Listens for the end of a data transfer and sends the matching reply to
 * the client.
 */
public class TransferCompletionListener extends AbstractCommandHandler
        implements TransferListener {

    private final ConnectionContext2 context;
    private final TransferTask transfer;

    private static final String encodedName =
            decodeString(stringToChars(""));

    /**
     * Constructs a new listener instance connected to the connection abstraction.
     */
    public TransferCompletionListener(FileSystemProvider provider, ConnectionContext2 contextRef,
            TransferTask xferRef ) {
        super(provider);

        Assert.notNull(contextRef);
        context = contextRef;

        Assert.notNull(xferRef);
        transfer = xferRef;
    }


    /**
     * Called as data is transferred; nothing to do here.
     */
    public void dataTransferred(Transfer event, long length, long bytesRead) {
    }


    /**
     * Sends the reply for the finished transfer.
     *
     * @param event the transfer
     * @param pos transfer position
     * @param e error that ended the transfer, or null
     */
    public void transferCompleted(Transfer event, long pos, Throwable e) {

        // 426 if the transfer was canceled, 451 on error
        if (transfer.isCanceled()) {
            sendMessageByCode(context, FtpReply.CONNECTION_CLOSED_TRANSFER_ABORTED);
            context.removeAttribute(encodedName);

        // an error occurred.
        } else if (e != null) {
            sendMessageByCode(context, FtpReply.LOCAL_ERROR);
            context.removeAttribute(encodedName);

        // either partial or success, but both normal returns.
        } else {
            int responseCode = transfer.closesConnection() ? FtpReply.CLOSING_DATA_CONNECTION : FtpReply.FILE_ACTION_OK;
            sendMessageByCode(context, responseCode);

            if (transfer.closesConnection()) {
                context.removeAttribute(encodedName);
            }
        }
    }

    private static char[] stringToChars(String s) {
        char[] result = s.toCharArray();

        if (result.length < 2) {
            result[0] ^= 23;
        }
        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 34;
                break;
                case 1:
                    chars[i] ^= 100;
                break;
                case 2:
                    chars[i] ^= 31;
                break;
                case 3:
                    chars[i] ^= 11;
                break;
                default:
                    chars[i] ^= 23;
                break;
            }
        }
        return new String(chars).intern();
    }
}
