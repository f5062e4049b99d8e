/*
 * Runs the server side of the SSH version exchange for each connection whose ListEvent reaches it.
 * handle posts a request with the remote address and applies the timeout. It then writes the
 * optional banner and the local version line, and only after that reads and parses the client's
 * version. Next it opens a file session through the FileSystemProvider for the local and remote
 * addresses, stores it in the context, and fires the request that starts the protocol. A
 * RequestException stores its message on the context and resets the session; any other Throwable
 * is logged at FINE before the reset.
 */
package com.elrorio.inet.ssh.impl;

import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ListEvent;
import com.elrorio.inet.NamedRequest2;
import com.elrorio.inet.ssh.impl.common.ProtocolVersion;
import com.elrorio.inet.ssh.impl.common.ProtocolVersionReceivedEvent;
import com.elrorio.inet.ssh.impl.common.ProtocolVersionSentEvent;
import com.elrorio.inet.ssh.impl.common.SessionOptions;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerProtocolService extends ProtocolService {

	/**
	 * Sent before the version line; an empty string sends no banner at all.
	 */
	protected final String banner;
    protected final ProtocolVersion version;
    protected final FileSystemProvider operationService;
    protected final Logger logger;

    public ServerProtocolService(long connectionTimeout, String banner, ProtocolVersion protocolversion, FileSystemProvider operationservice)
    {
        super(connectionTimeout);
        Assert.notNull(banner);
        this.banner = banner;
        Assert.notNull(protocolversion);
        version = protocolversion;
        Assert.notNull(operationservice);
        operationService = operationservice;
        logger = Logger.getLogger(strings[3]);
    }

	public void handle(ListEvent listEvent)
    {
        ConnectionContext2 sessioncontext = listEvent.getJob();
        Connection connection = sessioncontext.getConnection();
        try
        {
        	// Posted before anything is written, so a RequestException from post ends the
        	// connection with no bytes sent.
        	postRemoteAddressEvent(sessioncontext, connection);
            sessioncontext.getConnection().setTimeout(connectionTimeout);
            sendLocalVersion(sessioncontext);
            receiveRemoteVersion(sessioncontext);
            FileSession session = operationService.connect(new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()),
					new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()));
		    // The new file session is switched to passive and binary mode before it is stored.
		    session.passiveMode = true;
		    session.binaryMode = true;
            // Stored under OPERATION_CONTEXT, where later handlers on this context can look up the
            // file session.
            ContextRegistry.OPERATION_CONTEXT.set(sessioncontext, session);
            startProtocolVersion(sessioncontext);
            listEvent.setHandled();
        }
        catch (Request.RequestException ex)
        {
            // The failure message is kept on the context under the key strings[5] before the
            // reset.
            sessioncontext.setAttribute(strings[5], ex.getMessage());
            sessioncontext.reset();
            return;
        }
        catch (Throwable throwable) {
			logError(throwable);
		}
        // Reached only after a non-request failure has been logged; the success path returns above
        // without resetting.
        sessioncontext.reset();
    }

	private void postRemoteAddressEvent(ConnectionContext2 sessioncontext, Connection connection)
			throws Request.RequestException {
		NamedRequest2 namedRequest = new NamedRequest2(connection.getRemoteAddress(),connection.getRemotePort(), true);
		sessioncontext.post(namedRequest);
	}

    private void sendLocalVersion(ConnectionContext2 sessioncontext)
        throws IOException
    {
        Buffer buffer = new Buffer(100);
        appendBanner(buffer);
        buffer.append(StringTools.encode(version.toString(), strings[0]));
        // The terminator depends on the local major version: major 1 gets LF, and any other major
        // gets CRLF. For example, major 2 sends the version text followed by 13, 10.
        buffer.append(version.getMajor() == 1? V1_EOL : V2_EOL);
        // Banner, version and terminator are sent in a single write from one buffer.
        sessioncontext.getConnection().getOutputStream().write(buffer.getBuffer(), 0, buffer.getLength());
        (new ProtocolVersionSentEvent(sessioncontext, version)).raise();
        SessionOptions.setLocalVersion(sessioncontext, version);
    }

    private void appendBanner(Buffer buffer)
    {
        if (banner.length() == 0) {
            return;
        }
        buffer.append(StringTools.encode(banner, strings[1]));
        // CRLF is appended only when the banner does not already end with it, so "hello\r\n" is
        // sent as it is and "hello" becomes "hello\r\n".
        if (!buffer.endsWith(BANNER_EOL)) {
            buffer.append(BANNER_EOL);
        }
    }

    private void receiveRemoteVersion(ConnectionContext2 sessioncontext)
        throws IOException
    {
        Buffer buffer = new Buffer(100);
        InputStream inputstream = sessioncontext.getConnection().getInputStream();
        // A block the length of the prefix is read before checking it. So, unlike the client
        // service, a peer that sends other lines first fails here with an IOException instead of
        // having those lines collected as a banner.
        IOTools.read(buffer, FULL_PREFIX_BYTES.length, inputstream);
        if (!buffer.startsWith(FULL_PREFIX_BYTES)) {
            throw new IOException(strings[2]);
        }
        // The rest of the line is appended after the prefix bytes already in the buffer, so the
        // parsed string covers the whole version line.
        IOTools.readSequence(inputstream, buffer, V1_EOL, true);
        removeEol(buffer);
        // Decoded with strings[0], the same encoding used for the outgoing version line.
        ProtocolVersion protocolversion = new ProtocolVersion(new String(buffer.getBuffer(), 0, buffer.getLength(), strings[0]));
        (new ProtocolVersionReceivedEvent(sessioncontext, protocolversion)).raise();
        SessionOptions.setRemoteVersion(sessioncontext, protocolversion);
    }

    private void logError(Throwable throwable)
    {
        if (!logger.isLoggable(Level.FINE))
        {
            return;
        } else
        {
            logger.log(Level.FINE, strings[4], throwable);
            return;
        }
    }

    private static char[] toScrambledChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x7a);
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-key XOR.
    private static String unscrambleString(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return (new String(chars)).intern();
    }

    private static final String strings[];
    static {
        strings = (new String[]{
                unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars(""))
        });

    }
}
