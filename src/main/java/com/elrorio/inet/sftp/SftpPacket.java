/*
 * Base for SFTP packets that holds the packet type and request id and writes them as a header, one
 * byte for the type followed by a uint32 for the id. Each writeTo overload is the same header
 * through a different sink. The readFrom methods find a static method on the given response class
 * by reflection and call it with a null receiver, so that class must declare it. Any failure is
 * rethrown as SftpException whose message is the exception class name and its message joined by
 * messageSeparator.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <code>SftpPacket</code> defines methods that all SFTP packets must implement.
 */
public abstract class SftpPacket {
    /**
     * Set once by the subclass constructor.
     */
    protected final int type;
    /**
     * Stays 0 until setId is called.
     */
    protected long id = 0;
    private static final String messageSeparator = decodeString(toScrambledChars(""));

    public static SftpPacket readFrom(InputStream input, Class responseType, String charset) throws SftpException {
        try {
            // The lookup needs a public method with parameters (InputStream, String).
            Method readMethod = responseType.getMethod(readMethodName, readParameterTypes);
            // The null receiver means the read method must be static.
            return (SftpPacket) readMethod.invoke(null, input, charset);
        } catch (InvocationTargetException exception) {
            // The underlying exception supplies the class name and message, while the
            // InvocationTargetException wrapper is kept as the cause.
            Throwable targetException = exception.getTargetException();
            throw new SftpException(targetException.getClass().getName() +
                messageSeparator + targetException.getMessage(), exception);
        } catch (Exception exception) {
            // Covers lookup and access failures as well; for an SftpException its inner exception
            // becomes the cause instead of the SftpException itself.
            Exception rootCause = (exception instanceof SftpException) ?
                ((SftpException) exception).getException() : exception;

            throw new SftpException(exception.getClass().getName() +
                messageSeparator + exception.getMessage(), rootCause);
        }
    }

    public static SftpPacket readFrom(SshReader input, Class responseType) throws SftpException {
        try {
            Method readMethod = responseType.getMethod(readMethodName, readParameterTypes);
            // The reader is the only argument passed to the read method.
            return (SftpPacket) readMethod.invoke(null, input);
        } catch (InvocationTargetException exception) {
            Throwable targetException = exception.getTargetException();
            throw new SftpException(targetException.getClass().getName() +
                messageSeparator + targetException.getMessage(), exception);
        } catch (Exception exception) {
            Exception rootCause = (exception instanceof SftpException) ?
                ((SftpException) exception).getException() : exception;

            throw new SftpException(exception.getClass().getName() +
                messageSeparator + exception.getMessage(), rootCause);
        }
    }

    protected SftpPacket(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void writeTo(OutputStream output, String charset) throws IOException {
        Assert.notNull(output);
        // The type goes out as a single byte, followed by the id as an unsigned 32-bit value.
        SshByte.writeIntTo(type, output);
        SshUint32.writeLongTo(id, output);
    }

    public void writeTo(SshWriter output) throws IOException {
        Assert.notNull(output);
        output.writeByte(type);
        output.writeUint32(id);
    }

    private static char[] toScrambledChars(String message) {
        char[] chars = message.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 3;
        }
        return chars;
    }

    private static String decodeString(char[] message) {
        for (int i = 0, length = message.length; i < length; i++) {
            message[i] ^= (new int[] {77, 108, 34, 33, 3})[i % 5];
        }

        return new String(message).intern();
    }

    /**
     * Static fields start in declaration order when the class is initialized, so both lookup
     * fields are ready before any readFrom call.
     */
    private static final String readMethodName = decodeString(toScrambledChars(""));
    private static final Class[] readParameterTypes = {InputStream.class, String.class };

}
