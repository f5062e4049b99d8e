/*
 * Handles an SCP command line received on an SSH channel. execute parses it, wraps the channel in
 * an ScpConnection with the shared message codec, chooses an ScpTransfer subtype from the command
 * options and submits it inside an ExitStatusTask, so execute returns before any data moves. READ
 * maps to ScpFileUpload, ScpFilteredUpload or ScpRecursiveUpload; WRITE maps to ScpFileDownload or
 * ScpRecursiveDownload. Every operation gets its FileSession from the operation context registry.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.scp.CommandLine;
import com.elrorio.inet.scp.CommandOption;
import com.elrorio.inet.scp.ScpConnection;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.ssh.ChannelConnection2;
import com.elrorio.inet.ssh.impl.v2.services.CommandLineExecutor;
import com.elrorio.inet.ssh.impl.v2.services.channels.Channel;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.io.DataCodec;

import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScpCommandExecutor implements CommandLineExecutor {

    /**
     * Passed to the upload operations: the recursive upload receives both names, the single-file
     * and filtered uploads only writeCommandName.
     */
    private static final String readCommandName;
    private static final String writeCommandName;
    private static final int successStatus = 0;
    private static final int errorStatus = -1;

    private final CommandLine.Formatter formatter;
    private final DataCodec<Message> codec;
    private final FileSystemProvider fileSystem;
    private final ExecutorService executor;
    /**
     * Block size handed to every transfer operation; the constructor rejects any value not greater
     * than zero.
     */
    private final int bufferSize;
    private final Logger logger;

    private static final String[] strings;


    static {
        String[] decoded = new String[6];
        readCommandName = xorDecode(toXorChars(""));
        writeCommandName = xorDecode(toXorChars(""));
        decoded[0] = xorDecode(toXorChars(""));
        decoded[1] = xorDecode(toXorChars(""));
        decoded[2] = xorDecode(toXorChars(""));
        decoded[3] = xorDecode(toXorChars(""));
        decoded[4] = xorDecode(toXorChars(""));
        decoded[5] = xorDecode(toXorChars(""));
        strings = decoded;
    }

    public ScpCommandExecutor(
        CommandLine.Formatter formatter, DataCodec<Message> codec, FileSystemProvider fileSystem, ExecutorService executor, int bufferSize) {
        Assert.notNull(formatter);
        this.formatter = formatter;
        Assert.notNull(codec);
        this.codec = codec;
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
        Assert.notNull(executor);
        this.executor = executor;
        Assert.greater(bufferSize, 0L, strings[1]);
        this.bufferSize = bufferSize;
        this.logger = Logger.getLogger(strings[2]);
    }


    /**
     * Errors in parsing or operation setup are logged and rethrown as ExecutionException; errors
     * during the transfer itself occur later on the executor thread and surface only as a logged
     * warning and exit status -1.
     */
    public void execute(String commandLine, ConnectionContext2 context, Channel channel) throws CommandLineExecutor.ExecutionException {
        this.logCommand(commandLine);

        try {
            CommandLine line = this.parseLine(commandLine);
            ScpConnection connection = new ScpConnection(new ChannelConnection2(channel), this.codec);
            ScpTransfer operation = this.createOperation(line, connection, context);
            // From here the submitted task owns the channel and closes it when the transfer ends.
            this.executor.submit(new ExitStatusTask(this, operation, channel));

        } catch (Exception error) {
            this.logError(error);
            throw new com.elrorio.inet.ssh.impl.v2.services.CommandLineExecutor.ExecutionException(error);
        }
    }

    private CommandLine parseLine(String commandLine) throws Exception {
        return this.formatter.parse(commandLine);
    }

    private ScpTransfer createOperation(CommandLine line, ScpConnection connection, ConnectionContext2 context) throws Exception {

        if (CommandOption.READ.in(line)) {
            PathPattern pattern = PathPattern.fromPattern(line.path);
            if (!CommandOption.RECURSIVE.in(line) && pattern.matcher == null) {
                return this.createFileReadOperation(line, context, connection);
            } else {
                return this.createPatternReadOperation(line, pattern, context, connection);
            }
        } else if (CommandOption.WRITE.in(line)) {
            // The single-file download is chosen only when neither RECURSIVE nor TARGET_DIRECTORY
            // is set; either option selects ScpRecursiveDownload.
            return !CommandOption.RECURSIVE.in(line) && !CommandOption.TARGET_DIRECTORY.in(line) ? this.createFileWriteOperation(line, context, connection) : this.createRecursiveWriteOperation(line, context, connection);
        } else {
            // A line with neither READ nor WRITE is rejected here, and execute turns that into an
            // ExecutionException.
            throw new Exception(strings[0] + line);
        }
    }

    private ScpTransfer createPatternReadOperation(CommandLine line, PathPattern pattern, ConnectionContext2 context, ScpConnection connection) throws Exception {
        FileSession session = this.resolveContext(context);
        boolean preserveAttributes = CommandOption.PRESERVE_FILE_ATTRIBUTES.in(line);
        // With a matcher, the filtered upload works from the split directory pattern.path; without
        // one, the recursive upload starts from the unsplit line.path.
        return pattern.matcher != null ? new ScpFilteredUpload(connection, this.fileSystem, session, pattern.path, pattern.matcher, preserveAttributes, writeCommandName, this.bufferSize) : new ScpRecursiveUpload(connection, this.fileSystem, session, line.path, preserveAttributes, readCommandName, writeCommandName, this.bufferSize);
    }

    private ScpTransfer createFileReadOperation(CommandLine line, ConnectionContext2 context, ScpConnection connection) throws Exception {
        FileSession session = this.resolveContext(context);
        boolean preserveAttributes = CommandOption.PRESERVE_FILE_ATTRIBUTES.in(line);
        return new ScpFileUpload(connection, this.fileSystem, session, line.path, preserveAttributes, writeCommandName, this.bufferSize);
    }

    private ScpTransfer createRecursiveWriteOperation(CommandLine line, ConnectionContext2 context, ScpConnection connection)throws Exception {
        FileSession session = this.resolveContext(context);
        boolean preserveAttributes = CommandOption.PRESERVE_FILE_ATTRIBUTES.in(line);
        return new ScpRecursiveDownload(connection, this.fileSystem, session, line.path, preserveAttributes, this.bufferSize);
    }

    private ScpTransfer createFileWriteOperation(CommandLine line, ConnectionContext2 context, ScpConnection connection) throws Exception {
        FileSession session = this.resolveContext(context);
        boolean preserveAttributes = CommandOption.PRESERVE_FILE_ATTRIBUTES.in(line);
        return new ScpFileDownload(connection, this.fileSystem, session, line.path, preserveAttributes, this.bufferSize);
    }

    private FileSession resolveContext(ConnectionContext2 context) throws Exception {
        // The cast requires the registry entry for this context to be a FileSession; an entry of
        // another type raises ClassCastException, which execute reports like any setup failure.
        return (FileSession)ContextRegistry.OPERATION_CONTEXT.get(context);
    }


    private void logError(Throwable error) {
        if(this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING,strings[5], error);
        }

    }

    /**
     * Reached only through reportWarning, for errors thrown while a transfer runs or while its
     * exit status is sent.
     */
    private void logWarning(Throwable error) {
        if(this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING,strings[4], error);
        }

    }

    /**
     * The FINE check comes first so the message string is concatenated only when it will actually
     * be logged.
     */
    private void logCommand(String cmd) {
        if(this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE,strings[3] + cmd);
        }
    }

    // Lets ExitStatusTask report failures through the executor's logger.
    static void reportWarning(ScpCommandExecutor executor, Throwable error) {
        executor.logWarning(error);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 0x1d);
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-character key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;

        for(int index = 0; length > index; ++index) {
            chars[index] = (char)(chars[index] ^ "\u003c\u0025\u0014\u001b\u001d".charAt(index % 5));
        }

        return (new String(chars)).intern();
    }
}
