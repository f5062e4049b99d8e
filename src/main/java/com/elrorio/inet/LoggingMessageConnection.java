/*
 * Wraps a raw synchronous connection in a message connection that encodes with the given codec. It
 * logs the open and close at FINE and each write and read at FINER. exchange writes a request,
 * reads one response and turns a StringMessage2 response into a DetailIOException that carries its
 * text. negotiate sends the configured sequence number through exchange as an IntValueMessage and
 * requires the peer to echo the same value. protect and unprotect pass the wrapped connection to
 * the guard.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.SyncMessageConnectionImpl;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggingMessageConnection
{
    /**
     * The response is cast to whatever M the caller expects without a check, so a mismatched type
     * surfaces as ClassCastException where the caller assigns it.
     */
    public <M extends Message2> M exchange(Message2 request) throws IOException
    {
        write(request);
        Message2 response = read();
        // Error replies are caught here, so a StringMessage2 becomes a DetailIOException rather
        // than a cast failure in the caller.
        checkError(response);

        return (M)response;
    }


    public void write(Message2 message) throws IOException
    {
        // Logged before writing, so a write that then fails still appears in the log.
        logWriting(message);
        connection.write(message);
    }


    /**
     * Any exception from logging or writing is discarded, so the caller cannot tell whether the
     * message went out.
     */
    public void writeQuietly(Message2 message)
    {
        try
        {
            write(message);
        }
        catch (Exception ignored)
        {
        }
    }


    public Message2 read() throws ConnectionException
    {
        Message2 message = connection.read();
        // Logged only after a successful read; a read that throws leaves no log line.
        logReading(message);

        return message;
    }


    /**
     * Any StringMessage2 is treated as an error whose value becomes the exception message; every
     * other type passes.
     */
    public void checkError(Message2 response) throws DetailIOException
    {
        if (response instanceof StringMessage2)
        {
            throw new DetailIOException(((StringMessage2)response).value);
        }
    }


    public void protect() throws IOException
    {
        guard.protect(connection);
    }


    public void unprotect() throws IOException
    {
        guard.unprotect(connection);
    }


    public void close()
    {
        connection.close();
        logClosed();
    }


    public void negotiate() throws IOException
    {
        // The reply must be an IntegerMessage; for example, sending sequence 7 and getting 9 back
        // fails verification with an IOException naming both values.
        IntegerMessage response = exchange(new IntValueMessage(sequence));
        verifySequence(response.value);
    }


    @Override
    public String toString()
    {
        return DECODED[5] + guard + DECODED[4] + connection + DECODED[3] + sequence + '}';
    }


    public TransportAddress getLocalAddress()
    {
        return connection.getLocalAddress();
    }

    public TransportAddress getRemoteAddress()
    {
        return connection.getRemoteAddress();
    }

    private void verifySequence(int response) throws IOException
    {
        if (sequence != response)
        {
            throw new IOException(String.format(DECODED[6], sequence, response));
        }
    }


    private void logOpened()
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.log(Level.FINE, String.format(DECODED[0], connection.getLocalAddress(), connection.getRemoteAddress()));
        }
    }


    private void logClosed()
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.log(Level.FINE, String.format(DECODED[2], connection.getLocalAddress(), connection.getRemoteAddress()));
        }
    }


    private void logWriting(Message2 message)
    {
        if (logger.isLoggable(Level.FINER))
        {
            // Write lines list local then remote address, while read lines list remote then local,
            // so each line follows the direction the message travelled.
            logger.log(Level.FINER, String.format(DECODED[7], connection.getLocalAddress(), connection.getRemoteAddress(), message));
        }
    }


    private void logReading(Message2 message)
    {
        if (logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, String.format(DECODED[1], connection.getRemoteAddress(), connection.getLocalAddress(), message));
        }
    }


    /**
     * connection, guard and logger must be non-null; codec and sequence are not checked.
     */
    public LoggingMessageConnection(SyncRawConnection connection, DataCodec<Message2> codec, int sequence, Protectable<SyncMessageConnectionImpl<Message2>> guard, Logger logger)
    {
        Parameters.assertNotNull(connection);
        // The raw connection is wrapped once here, and all reads, writes, address queries and
        // guard calls go through this wrapper.
        this.connection = new SyncMessageConnectionImpl<Message2>(connection, codec);
        this.sequence = sequence;

        Parameters.assertNotNull(guard);
        this.guard = guard;
        Parameters.assertNotNull(logger);
        this.logger = logger;

        // Runs last because logOpened reads both the connection and logger fields.
        logOpened();
    }


    private final SyncMessageConnectionImpl<Message2> connection;
    /**
     * Value sent by negotiate and expected back unchanged from the peer.
     */
    private final int sequence;
    private final Protectable<SyncMessageConnectionImpl<Message2>> guard;
    private final Logger logger;

    private static String decode(char[] data)
    {
        char[] array = data;

        for (int i = 0, l = array.length; i < l; i++)
        {
            array[i] = (char)(array[i] ^ XOR_KEY[i % 5]);
        }

        return new String(array).intern();
    }


    private static char[] xorChars(String s)
    {
        char[] characters = s.toCharArray();

        if (characters.length < 2)
        {
            characters[0] = (char) (characters[0] ^ 118);
        }

        return characters;
    }


    private static final char[] XOR_KEY = {87, 86, 120, 47, 118};

    private static final String[] DECODED;

    static
    {
        DECODED = new String[]{
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars(""))
        };
    }
}
