package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.scp.ScpConnection;
import com.elrorio.inet.scp.messages.FatalErrorMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.NamedVfsException;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.inet.vfs.VfsOperationException2;
import com.elrorio.inet.vfs.WrappedVfsException;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ScpTransfer {

    protected final ScpConnection connection;
    protected final FileSystemProvider fileSystem;
    protected final FileSession context;
    protected final int blockSize;
    protected final Logger logger;


    public static boolean verbose;

    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    protected ScpTransfer(ScpConnection connection, FileSystemProvider fileSystem, FileSession context, int blockSize) {
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
        Assert.notNull(context);
        this.context = context;
        Assert.greater(blockSize, 0L, strings[7]);
        this.blockSize = blockSize;
        this.logger = Logger.getLogger(strings[6]);
    }

    public abstract void transfer() throws Exception;

    protected void sendOk() throws IOException {
        this.connection.write(new OkMessage());
    }


    protected void readAck() throws IOException {
        Message m = this.connection.read();
        this.connection.assertNoErrors(m);
    }

    protected void sendFatalError(Throwable error) {
        String message = this.toErrorMessage(error);

        try {
            this.connection.write(new FatalErrorMessage(message));
        } catch (Exception writeError) {
            this.logWarning(strings[8], writeError);
        }

    }

    protected String toErrorMessage(Throwable error) {
        try {
            throw error;
        } catch (NamedVfsException ignored) {
            return strings[3];
        } catch (VfsOperationException2 ignored) {
            return strings[1];
        } catch (WrappedVfsException ignored) {
            return strings[2];
        } catch (VfsOperationException ignored) {
            return strings[5];
        } catch (VfsException ignored) {
            return strings[4];
        } catch (Throwable other) {
            return error.getMessage() != null ? error.getMessage() : error.toString();
        }

    }

    protected boolean isErrorStatus(int status) {
        return status == -1;
    }

    protected Long readModificationDate() throws IOException {
        try {
            Message m = this.connection.read();
            this.assertTimeMessage(m);
            this.sendOk();
            return ((TimeMessage)m).modificationDate;
        } catch (Exception error) {
            throw IOTools.ioException(error);
        }
    }

    protected void assertTimeMessage(Message m) throws IOException {
        if (!(m instanceof TimeMessage)) {
            throw new IOException(strings[0] + m);
        }
    }

    protected void logWarning(String message, Throwable error) {
        if(this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING,message, error);
        }

    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 0x68);
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-character key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;

        for(int index = 0; length > index; ++index) {
            chars[index] = (char)(chars[index] ^ "\u0023\u0043\r\u0004\u0068".charAt(index % 5));
        }

        return (new String(chars)).intern();
    }
}
