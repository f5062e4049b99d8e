/*
 * Answers a refresh message by rendering the applet view built by the inherited createAppletView
 * from a fixed view name and the message. handle(ResultEvent) first binds this handler for
 * RefreshMsg on the connection context. The static initializer prepares both strings before either
 * method runs.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.RefreshMsg;
import com.elrorio.inet.vfs.FileSystemProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles refresh message.
 */
public class RefreshMsgHandler
		extends AbstractMessageHandler
		implements RefreshMsg.Handler {
	/**
	 * Creates a new instance of the <code>RefreshMsgHandler</code> class
	 *
	 * @param operationService A file system provider
	 */
	public RefreshMsgHandler ( final FileSystemProvider operationService ) {
		super( operationService );
	}

	/**
	 * Stores the RefreshMsg class under an attribute name and binds this handler, so refresh
	 * events are dispatched to handle(RefreshMsg).
	 */
	public void handle ( final ResultEvent re ) {
		final ConnectionContext2 context = re.getPayload();
		context.setAttribute( decodedStrings[0], RefreshMsg.class );
		context.bind( RefreshMsg.class, this );
	}

	public void handle ( final RefreshMsg msg ) {
		final HttpServletRequest request = msg.getRequest();
		final HttpServletResponse response = msg.getResponse();
		// setHandled runs only after render returns normally, because there is no finally block;
		// an exception from render leaves the message unmarked.
		createAppletView( decodedStrings[1], msg ).render(
				request, response
		);
		msg.setHandled();
	}

	private static final String[] decodedStrings;

	static {
		// Index 0 is the attribute name used for binding, and index 1 is the view name passed to
		// createAppletView.
		final String[] strings = new String[2];
		strings[0] = xorToString( xorToChars( "" ) );
		strings[1] = xorToString( xorToChars( "" ) );
		decodedStrings = strings;
	}

	/**
	 * An array shorter than two characters has its first character XORed with 63; longer arrays
	 * pass through unchanged.
	 */
	private static char[] xorToChars ( final String value ) {
		final char[] buffer = value.toCharArray();
		if ( buffer.length < 2 ) {
			buffer[0] = (char)( buffer[0] ^ 63 );
		}
		return buffer;
	}

	/**
	 * XORs each character in place with a key picked by its position modulo 5, then interns the
	 * result.
	 */
	private static String xorToString ( final char[] result ) {
		int i = 0, len = result.length;
		char[] buffer = result;
		while ( len > i ) {
			int ch = 0;
			switch ( i % 5 ) {
				case 0:
					ch = 0x78;
					break;
				case 1:
					ch = 0x6C;
					break;
				case 2:
					ch = 0x64;
					break;
				case 3:
					ch = 0x71;
					break;
				default:
					ch = 0x3F;
					break;
			}
			buffer[i] = (char)( buffer[i++] ^ ch );
		}
		return new String( buffer ).intern();
	}
}
