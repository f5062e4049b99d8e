/*
 * Runs the client side of the SSH version exchange when a connection's ListEvent arrives. handle
 * applies the configured timeout and reads the server's lines until one starts with the version
 * prefix. It stores any earlier lines as the banner and the parsed version in the session options,
 * raises a received event, fires the request that starts the protocol, and marks the event
 * handled. A SecurityException resets the session without logging; any other Throwable is logged
 * at FINE and then the session is reset.
 */
package com.elrorio.inet.ssh.impl;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ListEvent;
import com.elrorio.inet.ssh.impl.common.ProtocolVersion;
import com.elrorio.inet.ssh.impl.common.ProtocolVersionReceivedEvent;
import com.elrorio.inet.ssh.impl.common.SessionOptions;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientProtocolService extends ProtocolService {

	/**
	 * Used only by logError, and only when FINE logging is enabled.
	 */
	private final Logger logger = Logger.getLogger(strings[0]);
	
	public ClientProtocolService(long connectionTimeout)
    {
        super(connectionTimeout);
    }

	public void handle(ListEvent listEvent)
    {
		ConnectionContext2 sessioncontext = listEvent.getJob();
        try
        {
            // The timeout is set before the first read, so it covers the banner lines and the
            // version line alike.
            sessioncontext.getConnection().setTimeout(connectionTimeout);
            readBannerAndVersion(sessioncontext);
            prepareBuffer(sessioncontext);
            startProtocolVersion(sessioncontext);
            // Reached only when every step succeeded; on any failure the event stays unhandled and
            // the session is reset.
            listEvent.setHandled();
            return;
        }
        catch (SecurityException securityexception)
        {
            // Security failures reset the session without logging anything.
            sessioncontext.reset();
            return;
        }
        catch (Throwable throwable)
        {
            // Other failures are logged, then control falls through to the reset below the try.
            logError(throwable);
        }
        sessioncontext.reset();
    }

    // Reads lines until the version line; any lines before it form the banner.
    private void readBannerAndVersion(ConnectionContext2 sessioncontext)
        throws IOException
    {
        // One buffer is reused for every line, and reset clears it before each read so lines do
        // not pile up.
        Buffer buffer = new Buffer(100);
        InputStream inputstream = sessioncontext.getConnection().getInputStream();
        StringBuffer stringbuffer = new StringBuffer();
        do
        {
            buffer.reset();
            // Reads one line ending in V1_EOL (LF), which also ends a CRLF line, so both
            // terminator styles are found.
            IOTools.readSequence(inputstream, buffer, V1_EOL, true);
            if (buffer.startsWith(FULL_PREFIX_BYTES))
            {
                // Only the version line has its terminator removed before parsing; the version
                // text is decoded with strings[3].
                removeEol(buffer);
                ProtocolVersion protocolversion = new ProtocolVersion(new String(buffer.getBuffer(), 0, buffer.getLength(), strings[3]));
                (new ProtocolVersionReceivedEvent(sessioncontext, protocolversion)).raise();
                // The banner is stored after the version event is raised, and it is empty when the
                // version line came first.
                SessionOptions.setBanner(sessioncontext, stringbuffer.toString());
                SessionOptions.setRemoteVersion(sessioncontext, protocolversion);
                return;
            }
            // Lines before the version are decoded with strings[2] and joined with no separator
            // added.
            stringbuffer.append(new String(buffer.getBuffer(), 0, buffer.getLength(), strings[2]));
        } while (true);
    }

    private void prepareBuffer(ConnectionContext2 sessioncontext)
        throws IOException
    {
        Buffer buffer = new Buffer(100);
    }

    private void logError(Throwable throwable)
    {
        // The throwable is attached to the log record only when FINE is enabled; otherwise nothing
        // is logged.
        if (!logger.isLoggable(Level.FINE))
        {
            return;
        } else
        {
            logger.log(Level.FINE, strings[1], throwable);
            return;
        }
    }

    private static char[] toScrambledChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x3a);
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-key XOR.
    private static String unscrambleString(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return (new String(chars)).intern();
    }

    private static final String strings[];
    static {
        strings = (new String[] {unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars(""))
         });
    }
}
