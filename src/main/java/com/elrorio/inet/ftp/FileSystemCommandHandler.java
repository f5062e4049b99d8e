/*
 * Serves file system commands for a connection. handle(ResultEvent) registers the static codec
 * list with the context and then binds each command event class to this instance. Each handler
 * resolves the connection's FileSession, requires it, acts through the FileSystemProvider and
 * answers with a reply code. Several handlers turn an alias command into another event and call
 * that event's handler directly. Renaming spans two commands that share the source file through a
 * context attribute.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpReply;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.HexFormat;
import com.elrorio.util.IOTools;

import java.io.InputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileSystemCommandHandler extends AbstractCommandHandler implements DataEventHandler, ChEventHandler, CommandVisitor, BareHandler, CommandHandler2, MakeDirectoryListener, DirectoryMessageHandler, TransferHandler2, ObjectCommandVisitor, ArgumentEventHandler, NameCommandHandler, DeleteFileListener, PiEventHandler, SessionEventHandler, TimedFileMessageHandler, ReplyHandler, DateCommandVisitor, StringArgumentHandler, RenameToListener, RangeRetrieveEventHandler {

    /**
     * Key under which handle(ArgCommand2) stores the rename source VirtualFile; onRenameTo reads
     * it and always removes it.
     */
    protected static final String renameFromAttribute = decodeString(decodeChars(""));
    /**
     * Codecs that dispatchCommands passes to addResults for every connection. Among them,
     * DeleteFileCodec yields ArgumentCommand3 and EncodingCodec yields RenameToCommand, both
     * handled below.
     */
    protected static final Codec[] commandHandlers = new Codec[]{new OffsetCodec(), new ControlCommandCodec(), new StrictSimpleCommandCodec(), new ChangeDirectoryCodec(), new MakeDirectoryCodec(), new PassiveCodec(), new TypeCodec(), new ProtocolCommandCodec(), new ArgumentCodec(), new ModeCommandCodec(), new DeleteFileCodec(), new StringArgCodec(), new SingleArgFormat(), new TimedFileMessageCodec(), new EncodingCodec(), new DateCommandCodec(), new RangeRetrieveCodec(), new MultiArgFormat(), new HostCodec()};
    /**
     * Table roles: entries 0 and 1 are SimpleDateFormat patterns for reporting modification times.
     * Entries 2 and 4 are MessageFormat patterns taking the date and the path. Entry 3 is the
     * message of the exception thrown when a directory already exists.
     */
    private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public FileSystemCommandHandler(FileSystemProvider fileSystemProvider) {
        super(fileSystemProvider);
    }

    /**
     * The payload is the new connection's context. Codecs are added first, then the event
     * bindings.
     */
    public void handle(ResultEvent resultEvent) {
        ConnectionContext2 context = resultEvent.getPayload();
        dispatchCommands(context);
        bindEvents(context);
    }

    /**
     * Once checkContext passes, the reply is always COMMAND_SUPERFLUOUS. Only access denial
     * changes the reply; other exceptions propagate, but setHandled still runs.
     */
    public void handleEvent(OffsetCommand event) {
        ConnectionContext2 context = event.getJob();
        try {
            checkContext(context);
            sendMessageByCode(context, FtpReply.COMMAND_SUPERFLUOUS);
        } catch (AccessDeniedException e) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Handled as a change to the parent directory: a new ArgumentCommand2 goes synchronously
     * through onEvent, which marks that event handled, and then this event is marked too.
     */
    public void visit(ModeCommand event) {
        ConnectionContext2 context = event.getJob();
        onEvent(new ArgumentCommand2(context, PathTools.parentDirName()));
        event.setHandled();
    }

    /**
     * Same parent-directory alias as ModeCommand.
     */
    public void visit(BareCommand event) {
        ConnectionContext2 context = event.getJob();
        onEvent(new ArgumentCommand2(context, PathTools.parentDirName()));
        event.setHandled();
    }

    /**
     * requireContext runs before waitForPending, so a missing session is rejected without waiting.
     * Pending work on the connection is awaited before the directory changes.
     * AccessDeniedException must be caught before Throwable, or the catch order would not compile.
     */
    public void onEvent(ArgumentCommand2 event) {
        ConnectionContext2 context = event.getJob();
        try {
            FileSession fileContext = getFileContext(context);
            requireContext(fileContext);
            waitForPending(context);
            fileSystem.changeDirectory(fileContext, event.getValue());
            sendMessageByCode(context, FtpReply.FILE_ACTION_OK);
        } catch (AccessDeniedException e) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable e) {
            sendMessageByCode(context, FtpReply.PERMISSION_DENIED);
        } finally {
            event.setHandled();
        }
    }

    /**
     * The entry is looked up before creation, and its path is what the PATH_CREATED reply reports
     * after normalizePath.
     */
    public void onMakeDirectory(MakeDirectoryCommand event) {
        ConnectionContext2 context = event.getJob();
        try {
            FileSession internalCtx = getFileContext(context);
            requireContext(internalCtx);
            VirtualFile newDirectory = fileSystem.getEntry(internalCtx, event.getPath());
            if (newDirectory.exists()) {
                // Throwing here sends an existing entry to the generic catch, so the client sees
                // PERMISSION_DENIED rather than a separate reply.
                throw new Exception(strings[3]);
            }
            fileSystem.makeDirectory(internalCtx, event.getPath());
            sendMessage(context, FtpReply.PATH_CREATED, normalizePath(newDirectory.getPath()));
        } catch (AccessDeniedException e) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable e) {
            sendMessageByCode(context, FtpReply.PERMISSION_DENIED);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Alias that makes a directory from the command text, using the same path and replies as
     * onMakeDirectory.
     */
    public void handleStringCommand(StringCommand2 event) {
        ConnectionContext2 context = event.getJob();
        onMakeDirectory(new MakeDirectoryCommand(context, event.getText()));
        event.setHandled();
    }

    /**
     * Alias for a directory change to the command's own argument.
     */
    public void onSingleArgCommand(SingleArgCommand event) {
        ConnectionContext2 context = event.getJob();
        onEvent(new ArgumentCommand2(context, event.getArgument()));
        event.setHandled();
    }

    /**
     * Replies PATH_CREATED with the normalized root path of the session's own file system, not the
     * provider field. Only access denial is caught; other exceptions propagate after setHandled.
     */
    public void onEvent(QuitCommand event) {
        ConnectionContext2 context = event.getJob();
        try {
            FileSession fileContext = getFileContext(context);
            requireContext(fileContext);
            VirtualFile root = fileContext.fileSystem.getRoot();
            sendMessage(context, FtpReply.PATH_CREATED, normalizePath(root.getPath()));
        } catch (AccessDeniedException e) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Alias that runs the QuitCommand handler on a fresh event for the same context.
     */
    public void visit(NoopCommand event) {
        ConnectionContext2 context = event.getJob();
        onEvent(new QuitCommand(context));
        event.setHandled();
    }

    /**
     * Removes the entry named by the event text through deleteEntry, with false as its last
     * argument. Success replies FILE_ACTION_OK; any other failure replies PERMISSION_DENIED.
     */
    public void handleEvent(ValidatedArgCommand event) {
        ConnectionContext2 context = event.getJob();
        try {
            FileSession internalCtx = getFileContext(context);
            requireContext(internalCtx);
            fileSystem.deleteEntry(internalCtx, event.getText(), false);
            sendMessageByCode(context, FtpReply.FILE_ACTION_OK);
        } catch (AccessDeniedException e) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable e) {
            sendMessageByCode(context, FtpReply.PERMISSION_DENIED);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Alias that wraps the command's value in a ValidatedArgCommand and handles it directly.
     */
    public void handle(NameCommand command) {
        ConnectionContext2 context = command.getJob();
        handleEvent(new ValidatedArgCommand(context, command.getValue()));
        command.setHandled();
    }

    /**
     * Deletes the named file through deleteFile, using the same reply mapping as the other file
     * actions.
     */
    public void onArgumentCommand(ArgumentCommand3 event) {
        ConnectionContext2 context = event.getJob();
        try {
            FileSession fileContext = getFileContext(context);
            requireContext(fileContext);
            fileSystem.deleteFile(fileContext, event.getArgument());
            sendMessageByCode(context, FtpReply.FILE_ACTION_OK);
        } catch (AccessDeniedException e) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable e) {
            sendMessageByCode(context, FtpReply.PERMISSION_DENIED);
        } finally {
            event.setHandled();
        }
    }

    /**
     * First half of a rename: the resolved source is stored on the context and the client gets
     * FILE_ACTION_PENDING. If the lookup fails, nothing is stored and the reply is
     * PERMISSION_DENIED.
     */
    public void handle(ArgCommand2 event) {
        ConnectionContext2 context = event.getJob();
        try {
            FileSession fileContext = getFileContext(context);
            requireContext(fileContext);
            VirtualFile sourceFs = fileSystem.getEntry(fileContext, event.getPath());
            context.setAttribute(renameFromAttribute, sourceFs);
            sendMessageByCode(context, FtpReply.FILE_ACTION_PENDING);
        } catch (AccessDeniedException e) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable e) {
            sendMessageByCode(context, FtpReply.PERMISSION_DENIED);
        } finally {
            event.setHandled();
        }
    }

    public void onRenameTo(RenameToCommand event) {
        ConnectionContext2 context = event.getJob();
        try {
            FileSession fileContext = getFileContext(context);
            requireContext(fileContext);
            VirtualFile source = (VirtualFile) context.getAttribute(renameFromAttribute);
            // No stored source means no rename source was accepted on this connection, so the
            // reply is BAD_COMMAND_SEQUENCE. The return still runs the finally block.
            if (source == null) {
                sendMessageByCode(context, FtpReply.BAD_COMMAND_SEQUENCE);
                return;
            }
            VirtualFile target = fileSystem.getEntry(fileContext, event.getPath());
            fileSystem.renameFileTo(fileContext, source.getPath(), target.getPath());
            sendMessageByCode(context, FtpReply.FILE_ACTION_OK);
        } catch (AccessDeniedException e) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable e) {
            // Here any failure reports FILE_NAME_NOT_ALLOWED rather than PERMISSION_DENIED.
            sendMessageByCode(context, FtpReply.FILE_NAME_NOT_ALLOWED);
        } finally {
            // Removing the attribute in finally means a stored source serves one rename attempt,
            // whether it succeeds or fails, so another attempt needs a new source command.
            context.removeAttribute(renameFromAttribute);
            event.setHandled();
        }
    }

    /**
     * With a date, the file's modification time is set and COMMAND_OK is sent. Without one, an
     * existing file's time is reported, and a missing file gets PERMISSION_DENIED.
     */
    public void handleTimedFileMessage(TimedFileMessage message) {
        ConnectionContext2 context = message.getJob();
        try {
            FileSession ctx = getFileContext(context);
            requireContext(ctx);
            VirtualFile file = fileSystem.getEntry(ctx, message.getValue());
            Date timestamp = message.getDate();
            if (timestamp != null) {
                fileSystem.setLastModified(ctx, file, timestamp.getTime());
                sendMessageByCode(context, FtpReply.COMMAND_OK);
            } else if (file.exists()) {
                long modifiedTime = file.getLastModified();
                // Whole-second times use pattern 0, others pattern 1. For example, 1700000000000 %
                // 1000 == 0 picks strings[0], while 1700000000123 picks strings[1].
                SimpleDateFormat dateFormat = modifiedTime % 1000 == 0 ? new SimpleDateFormat(strings[0]) : new SimpleDateFormat(strings[1]);
                sendMessage(context, FtpReply.FILE_STATUS, dateFormat.format(new Date(modifiedTime)));
            } else {
                sendMessageByCode(context, FtpReply.PERMISSION_DENIED);
            }
        } catch (AccessDeniedException e) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable e) {
            sendMessageByCode(context, FtpReply.PERMISSION_DENIED);
        } finally {
            message.setHandled();
        }
    }

    /**
     * Sets the modification time of an existing file and echoes it. If the file exists but the
     * date is null, getTime throws inside the try and the reply is PERMISSION_DENIED.
     */
    public void onEvent(ModificationTimeRequest event) {
        ConnectionContext2 context = event.getJob();
        try {
            FileSession internalCtx = getFileContext(context);
            requireContext(internalCtx);
            VirtualFile file = fileSystem.getEntry(internalCtx, event.getPath());
            Date timestamp = event.getDate();
            if (file.exists()) {
                fileSystem.setLastModified(internalCtx, file, timestamp.getTime());
                // Pattern 2 receives the event's formatted date as argument 0 and the file path as
                // argument 1.
                sendMessage(context, FtpReply.FILE_STATUS, new MessageFormat(strings[2]).format(new Object[]{event.getFormattedDate(), file.getPath()}));
            } else {
                sendMessageByCode(context, FtpReply.PERMISSION_DENIED);
            }
        } catch (AccessDeniedException e) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable e) {
                sendMessageByCode(context, FtpReply.PERMISSION_DENIED);
        } finally {
                event.setHandled();
        }
    }

    /**
     * Same flow as the ModificationTimeRequest handler, but it uses the event text as the path,
     * formatDate for the echo and pattern 4.
     */
    public void visit(DateCommand event) {
        ConnectionContext2 context = event.getJob();
        try {
            FileSession internalCtx = getFileContext(context);
            requireContext(internalCtx);
            VirtualFile file = fileSystem.getEntry(internalCtx, event.getText());
            Date timestamp = event.getDate();
            if (file.exists()) {
                fileSystem.setLastModified(internalCtx, file, timestamp.getTime());
                sendMessage(context, FtpReply.FILE_STATUS, new MessageFormat(strings[4]).format(new Object[]{event.formatDate(), file.getPath()}));
            } else {
                sendMessageByCode(context, FtpReply.PERMISSION_DENIED);
            }
        } catch (AccessDeniedException e) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable e) {
            sendMessageByCode(context, FtpReply.PERMISSION_DENIED);
        } finally {
            event.setHandled();
  }
  }

    /**
     * Replies FILE_STATUS with the file length in decimal. A missing file throws a bare Exception
     * so that it reaches the PERMISSION_DENIED reply.
     */
    public void handle(StringArgumentMessage event) {
        ConnectionContext2 context = event.getJob();
        try {
            FileSession internalCtx = getFileContext(context);
            requireContext(internalCtx);
            VirtualFile file = fileSystem.getEntry(internalCtx, event.getValue());
            if (!file.exists()) {
                throw new Exception();
            }
            sendMessage(context, FtpReply.FILE_STATUS, Long.toString(file.getLength()));
        } catch (AccessDeniedException e) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable e) {
            sendMessageByCode(context, FtpReply.PERMISSION_DENIED);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Replies with a checksum, in hex, of the file read from the offset. An absent offset means 0
     * and an absent length passes Long.MAX_VALUE as the limit. The inner finally closes the stream
     * before any failure reaches the FILE_UNAVAILABLE reply.
     */
    public void handle(RangeRequest event) {
        ConnectionContext2 context = event.getJob();
        try {
            FileSession internalCtx = getFileContext(context);
            requireContext(internalCtx);
            VirtualFile file = fileSystem.getEntry(internalCtx, event.getPath());
            Long start = event.getOffset();
            Long end = event.getLength();
            // The conditional unboxes start, so the null test must come first. For example, offset
            // 100 opens the stream at byte 100.
            InputStream input = file.openInputStream(start != null ? start : 0);
            try {
                sendMessage(context, FtpReply.FILE_ACTION_OK, Long.toHexString(StreamChecksums.computeChecksum(input, end != null ? end : Long.MAX_VALUE)));
            } finally {
                IOTools.close(input);
            }
        } catch (AccessDeniedException e) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable e) {
            sendMessageByCode(context, FtpReply.FILE_UNAVAILABLE);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Reads bytes from start, up to end or Long.MAX_VALUE when end is absent, and replies with
     * code 250 and the bytes through HexFormat. The stream is closed in the inner finally.
     */
    public void handleRetrieveHex(RangeRetrieveEvent event) {
        ConnectionContext2 context = event.getJob();
        try {
            FileSession internalCtx = getFileContext(context);
            requireContext(internalCtx);
            VirtualFile file = fileSystem.getEntry(internalCtx, event.getPath());
            Long start = event.getStart();
            Long end = event.getEnd();
            InputStream input = file.openInputStream(start != null ? start.longValue() : 0L);
            try {
                sendMessage(context, 250, HexFormat.formatData(StreamChecksums.readBytes(input, end != null ? end.longValue() : Long.MAX_VALUE), ""));
            } finally {
                IOTools.close(input);
            }
        } catch (AccessDeniedException e) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
        } catch (Throwable e) {
            sendMessageByCode(context, FtpReply.FILE_UNAVAILABLE);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Called by handle(ResultEvent) before bindEvents; subclasses can override it to register a
     * different codec set.
     */
    protected void dispatchCommands(ConnectionContext2 context) {
        addResults(context, commandHandlers);
    }

    /**
     * Each event class handled above is bound here to this instance, so this list and the handler
     * methods must change together.
     */
    protected void bindEvents(ConnectionContext2 context) {
        context.bind(OffsetCommand.class, this);
        context.bind(ModeCommand.class, this);
        context.bind(BareCommand.class, this);
        context.bind(ArgumentCommand2.class, this);
        context.bind(MakeDirectoryCommand.class, this);
        context.bind(SingleArgCommand.class, this);
        context.bind(StringCommand2.class, this);
        context.bind(QuitCommand.class, this);
        context.bind(NoopCommand.class, this);
        context.bind(ValidatedArgCommand.class, this);
        context.bind(NameCommand.class, this);
        context.bind(ArgumentCommand3.class, this);
        context.bind(ArgCommand2.class, this);
        context.bind(RenameToCommand.class, this);
        context.bind(TimedFileMessage.class, this);
        context.bind(ModificationTimeRequest.class, this);
        context.bind(DateCommand.class, this);
        context.bind(StringArgumentMessage.class, this);
        context.bind(RangeRequest.class, this);
        context.bind(RangeRetrieveEvent.class, this);
    }

    /**
     * An empty path becomes PathTools.separator(); any other path comes back with the same
     * characters.
     */
    protected String normalizePath(String str) {
        if (str.length() == 0) {
            str = PathTools.separator();
        }
        return "" + str + "";
    }

    /**
     * Only inputs shorter than two characters get an extra XOR on their first character.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 67;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed with a value chosen by its index modulo 5, so the pattern
        // repeats every five characters. The result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 36;
                    break;
                case 1:
                    chars[i] ^= 87;
                    break;
                case 2:
                    chars[i] ^= 70;
                    break;
                case 3:
                    chars[i] ^= 47;
                    break;
                default:
                    chars[i] ^= 67;
            }
        }
        return new String(chars).intern();
    }
}
