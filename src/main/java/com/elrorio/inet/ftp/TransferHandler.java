package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpReply;
import com.elrorio.inet.ftp.handler.Credentials2;
import com.elrorio.inet.ftp.handler.LongSessionAttributes;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.NamedVfsException;
import com.elrorio.inet.vfs.VfsOperationException2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.WrappedVfsException;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class responsible for handling file transfer events, i.e. the command
 * events that move actual file content over the data connection.
 */

public class TransferHandler extends AbstractCommandHandler
        implements DataEventHandler, DataEventHandler4, ListEventHandler,
        RetrieveVisitor, StoreListener, StatusEventHandler, ConnectionEventHandler {

    // The codecs necessary to handle incoming transfer related commands.
    protected final static Codec[] codecs;


    // constants
    private static final String encodedNames[] =

    { decodeString(stringToChars("")),
             decodeString(stringToChars("")),
             decodeString(stringToChars("")) };


    static {

        codecs = new Codec[] {

        new PathCommandCodec(), new LongCodec2(), new RetrieveCodec(), new StoreCodec(), new FolderStoreCodec(), };
    }


    /**
     * Creates a new instance of this handler.
     * 
     * @param provider file system provider
     */
    public TransferHandler(FileSystemProvider provider) {
        super(provider);
    }


    /**
     * Responds to a new connection being established to this server by
     * installing codecs and dispatching table entries for each command that
     * this object can handle.
     * 
     * @param event connection indicator containing the new context to use.
     */
    public void handle(ResultEvent event) {
        ConnectionContext2 context = event.getPayload();

        registerCodecs(context);
        bindHandlers(context);
    }


    /**
     * Once a connection has been established, this handler responds to client
     * requests to send a file to the server.
     * <p>
     * The uploaded data is written starting at the current length of the
     * target file.
     * 
     * @param event command to store data to a file.
     */
    public void onArgCommand(ArgCommand event) {
        ConnectionContext2 session = event.getJob();
        FileSession fileSession = getFileContext((EventContext) session);
        VirtualFile myFile = null;
        OutputStream fileOut = null;

        try {
            requireContext(fileSession);

            // Get file to write
            myFile = fileSystem.getEntry(fileSession, event.getValue());

            // Calculate its size.
            long size = myFile.getLength();

            // open our local file for writing
            fileOut = fileSystem.openOutputStreamFor(fileSession, myFile, size);

            // begin receiving.
            TransferTask xfer = postRequest(session, Credentials2.CLIENT_SERVER, myFile.getPath());

            // setup a listener class that will dismantle
            // the file upload when the transfer completes
            TransferResponseListener listener = new TransferResponseListener(
                fileSystem, fileSession, session, myFile, xfer, false);

            // Start the capture of the file.
            xfer.startSending(fileOut, listener);
        } catch (AccessDeniedException e) {

            // must be logged in
            sendMessageByCode(session, FtpReply.NOT_LOGGED_IN);
        } catch (DataConnectionException e) {
            IOTools.close(fileOut);

            // errant network connection
            sendMessageByCode(session, FtpReply.CANT_OPEN_DATA_CONNECTION);

            // abort the file upload
            fileSystem.recordUploadFailed(fileSession, myFile, 0);
        } catch (Throwable e) {
            IOTools.close(fileOut);

            // some failure occurred
            sendMessageByCode(session, FtpReply.FILE_UNAVAILABLE);
            runOperation(session);
        } finally {

            // reset any saved update offsets
            LongSessionAttributes.setLong(Long.valueOf(0), session);

            // handled
            event.setHandled();
        }
    }


    /**
     * Client has requested a 'restart' type setup.
     * The argument to the request is the offset to use for future transfers.
     * Reply back with a status that indicates we're ready for the actual file
     * transfer request.
     * 
     * @param cmd offset command from client.
     */
    public void handleListing(OffsetCommand2 cmd) {

        // obtain a handle to session data
        ConnectionContext2 session = cmd.getJob();

        try {

            // make sure client HAS control context
            checkContext(session);

            // Create the connection attribute to store the offset for
            // the next transfer
            LongSessionAttributes.setLong(Long.valueOf(cmd.getOffset()), session);

            // Send response - ready for the transfer.
            sendMessageByCode(session, FtpReply.FILE_ACTION_PENDING);
        } catch (AccessDeniedException e) {

            // must be logged in
            sendMessageByCode(session, FtpReply.NOT_LOGGED_IN);
        } finally {

            // note command handled.
            cmd.setHandled();
        }
    }


    /**
     * Once a connection has been established, this handler responds to client
     * requests to retrieve a specific object from the file system.
     * 
     * @param cmd command naming the file to retrieve.
     */
    public void visit(ValidatedTextCommand cmd) {
        ConnectionContext2 session = cmd.getJob();
        FileSession fileSession = getFileContext((EventContext) session);
        VirtualFile myFile = null;
        InputStream fileIn = null;

        try {
            requireContext(fileSession);

            // Location of file to get.
            String filespec = cmd.getText();
            myFile = fileSystem.getEntry(fileSession, filespec);

            // Start output from the saved offset
            long startTime = LongSessionAttributes.getLong(session);
            fileIn = fileSystem.openInputStreamFor(fileSession, myFile, startTime);

            // Post the transfer request.
            TransferTask xfer = postRequest(session, Credentials2.SERVER_CLIENT, myFile.getPath());
            FtpTransferListener listener = new FtpTransferListener(
                fileSystem, fileSession, session, myFile, xfer);

            // Begin the transfer on the data channel.
            xfer.startReceiving(fileIn, listener);
        } catch (AccessDeniedException e) {

            // must be logged in
            sendMessageByCode(session, FtpReply.NOT_LOGGED_IN);
        } catch (NamedVfsException e) {
            sendMessage(session, FtpReply.FILE_UNAVAILABLE, encodedNames[1]);
            runOperation(session);
        } catch (VfsOperationException2 e) {
            sendMessage(session, FtpReply.FILE_UNAVAILABLE, encodedNames[0]);
            runOperation(session);
        } catch (WrappedVfsException e) {
            sendMessage(session, FtpReply.FILE_UNAVAILABLE, encodedNames[2]);
            runOperation(session);
        } catch (DataConnectionException e) {
            IOTools.close(fileIn);

            // errant network connection
            sendMessageByCode(session, FtpReply.CANT_OPEN_DATA_CONNECTION);

            // abort the file DOWNLOAD
            fileSystem.recordDownloadFailed(fileSession, myFile, 0);
        } catch (Throwable e) {
            IOTools.close(fileIn);

            // some failure occurred
            sendMessageByCode(session, FtpReply.FILE_UNAVAILABLE);
            runOperation(session);
        } finally {

            // reset any saved offsets
            LongSessionAttributes.setLong(Long.valueOf(0), session);
            cmd.setHandled();
        }
    }


    /**
     * Once a connection has been established, this handler responds to client
     * requests to store a file, starting at the saved offset.
     * 
     * @param cmd command naming the file to store.
     */
    public void onStoreEvent(StringCommand3 cmd) {
        ConnectionContext2 session = cmd.getJob();
        FileSession fileSession = getFileContext((EventContext) session);
        VirtualFile myFile = null;
        OutputStream fileOut = null;

        try {
            requireContext(fileSession);

            // Location of file to write.
            myFile = fileSystem.getEntry(fileSession, cmd.getArgument());

            // read the saved offset
            long startTime = LongSessionAttributes.getLong(session);

            // open the file for writing
            fileOut = fileSystem.openOutputStreamFor(fileSession, myFile, startTime);

            // begin receiving to local destination
            TransferTask xfer = postRequest(session, Credentials2.CLIENT_SERVER, myFile.getPath());

            // setup a listener class that will dismantle
            // the file upload when the transfer completes
            TransferResponseListener listener = new TransferResponseListener(
                fileSystem, fileSession, session, myFile, xfer, false);

            // Start the capture of the file.
            xfer.startSending(fileOut, listener);
        } catch (AccessDeniedException e) {

            // must be logged in
            sendMessageByCode(session, FtpReply.NOT_LOGGED_IN);
        } catch (DataConnectionException e) {
            IOTools.close(fileOut);

            // errant network connection
            sendMessageByCode(session, FtpReply.CANT_OPEN_DATA_CONNECTION);

            // abort the file upload
            fileSystem.recordUploadFailed(fileSession, myFile, 0);
        } catch (Throwable e) {
            IOTools.close(fileOut);

            // some failure occurred
            sendMessageByCode(session, FtpReply.FILE_UNAVAILABLE);
            runOperation(session);
        } finally {

            // reset any saved offsets
            LongSessionAttributes.setLong(Long.valueOf(0), session);
            cmd.setHandled();
        }
    }


    /**
     * Handles client requests to store a file inside the folder of the
     * current file session.
     * 
     * @param cmd command naming the file to store.
     */
    public void onEvent(TextCommand3 cmd) {
        ConnectionContext2 session = cmd.getJob();
        FileSession fileSession = getFileContext((EventContext) session);
        VirtualFile myFile = null;
        OutputStream fileOut = null;

        try {
            requireContext(fileSession);

            // get the folder of the session
            String folder = fileSession.fileSystem.getRoot().getPath();

            // the named file within that folder
            myFile = fileSystem.createTemporaryFile(fileSession, folder, cmd
                .getArgument());

            // open our local file for writing
            fileOut = fileSystem.openOutputStreamFor(fileSession, myFile, 0);

            // begin transfer to the given file
            TransferTask xfer = postRequest(session, Credentials2.CLIENT_SERVER, myFile.getPath());

            // setup a listener class that will dismantle the
            // file when the transfer completes.
            TransferResponseListener listener = new TransferResponseListener(
                fileSystem, fileSession, session, myFile, xfer, true);

            // start the capture of the file.
            xfer.startSending(fileOut, listener);
        } catch (AccessDeniedException e) {

            // must be logged in
            sendMessageByCode(session, FtpReply.NOT_LOGGED_IN);
        } catch (DataConnectionException e) {
            IOTools.close(fileOut);
            // errant network connection
            sendMessageByCode(session, FtpReply.CANT_OPEN_DATA_CONNECTION);

            // abort the file upload
            fileSystem.recordUploadFailed(fileSession, myFile, 0);
        } catch (Throwable e) {
            IOTools.close(fileOut);
            // some failure occurred
            sendMessageByCode(session, FtpReply.FILE_UNAVAILABLE);
            runOperation(session);
        } finally {

            // reset any saved offsets
            LongSessionAttributes.setLong(Long.valueOf(0), session);

            cmd.setHandled();
        }
    }


    /**
     * Resets any saved transfer offset.
     * 
     * @param cmd command from the client.
     */
    public void onEvent(NoArgCommand3 cmd) {
        ConnectionContext2 session = cmd.getJob();

        // reset any saved offsets
        LongSessionAttributes.setLong(Long.valueOf(0), session);
    }


    /**
     * Registers the relevant codecs needed by this handler.
     * 
     * @param ctx connection indicator
     */
    protected void registerCodecs(ConnectionContext2 ctx) {
        addResults(ctx, codecs);
    }


    /**
     * Establishes the commands to be handled by this object by adding them to
     * the given connection context.
     * 
     * @param ctx connection abstraction where the dispatcher instances exist.
     */
    protected void bindHandlers(ConnectionContext2 ctx) {
        ctx.bind(ArgCommand.class, this);
        ctx.bind(OffsetCommand2.class, this);
        ctx.bind(ValidatedTextCommand.class, this);
        ctx.bind(StringCommand3.class, this);
        ctx.bind(TextCommand3.class, this);
        ctx.bind(NoArgCommand3.class, this);
    }


    /*
    * Decoding of the obfuscated string constants
    */
    private static char[] stringToChars(String s) {
        char[] result = s.toCharArray();

        if (result.length < 2) {
            result[0] ^= 12;
        }
        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 23;
                break;
                case 1:
                    chars[i] ^= 59;
                break;
                case 2:
                    chars[i] ^= 84;
                break;
                case 3:
                    chars[i] ^= 24;
                break;
                default:
                    chars[i] ^= 12;
                break;
            }
        }
        return new String(chars).intern();
    }
}
