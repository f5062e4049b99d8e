/*
 * Switches a client from the current web session to an applet view. The authentication token is
 * captured first and the request's session is then closed. An internal resource view is filled
 * with the token's domain, user name and password plus one fixed value, and rendered.
 * handle(ResultEvent) binds this handler for SwitchUiMsg beforehand. decodedStrings[4] serves both
 * as the binding attribute name and as a value placed in the view, so changing it affects both.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.vfs.FileSystemProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SwitchUiMsgHandler
		extends AbstractMessageHandler
		implements SwitchUiMsg.Handler {
	public SwitchUiMsgHandler ( final FileSystemProvider operationService ) {
		super( operationService );
	}

	public void handle ( final ResultEvent re ) {
		final ConnectionContext2 context = re.getPayload();
		// Stores the SwitchUiMsg class under an attribute name and binds this handler, so
		// SwitchUiMsg events reach handle(SwitchUiMsg).
		context.setAttribute( decodedStrings[4], SwitchUiMsg.class );
		context.bind( SwitchUiMsg.class, this );
	}

	public void handle ( final SwitchUiMsg msg ) {
		final RequestContext requestContext = msg.getRequestContext();
		// The token is read before closeSession, and the view below uses only this local
		// reference.
		final AuthToken authToken = requestContext.getAuthentication();
		requestContext.closeSession();

		// Indexes 0 to 2 are the keys for the credential values, index 3 names the resource to
		// render, and index 5 keys the fixed value.
		final View appletView = new InternalResourceView( decodedStrings[3] );
		appletView.addObject( decodedStrings[2], authToken.domain );
		appletView.addObject( decodedStrings[1], authToken.username );
		appletView.addObject( decodedStrings[0], authToken.getPassword() );
		// The value here is the same string used as the attribute name in handle(ResultEvent).
		appletView.addObject( decodedStrings[5], decodedStrings[4] );

		final HttpServletRequest request = msg.getRequest();
		final HttpServletResponse response = msg.getResponse();
		appletView.render( request, response );

		// Reached only when render returns normally; there is no finally block.
		msg.setHandled();
	}

	private static final String[] decodedStrings;

	static {
		// There are six slots, and every index from 0 to 5 is read by handle(SwitchUiMsg) or
		// handle(ResultEvent).
		final String[] strings = new String[6];
		strings[0] = xorToString( xorToChars( "" ) );
		strings[1] = xorToString( xorToChars( "" ) );
		strings[2] = xorToString( xorToChars( "" ) );
		strings[3] = xorToString( xorToChars( "" ) );
		strings[4] = xorToString( xorToChars( "" ) );
		strings[5] = xorToString( xorToChars( "" ) );
		decodedStrings = strings;
	}

	/**
	 * An array shorter than two characters has its first character XORed with 14; longer arrays
	 * are returned as they are.
	 */
	private static char[] xorToChars ( final String value ) {
		final char[] buffer = value.toCharArray();
		if ( buffer.length < 2 ) {
			buffer[0] = (char)( buffer[0] ^ 14 );
		}
		return buffer;
	}

	/**
	 * XORs each character in place with a key chosen by its position modulo 5, then interns the
	 * string.
	 */
	private static String xorToString ( final char[] result ) {
		int i = 0, len = result.length;
		char[] buffer = result;
		while ( len > i ) {
			int ch = 0;
			switch ( i % 5 ) {
				case 0:
					ch = 0x70;
					break;
				case 1:
					ch = 0x64;
					break;
				case 2:
					ch = 0x4A;
					break;
				case 3:
					ch = 0x48;
					break;
				default:
					ch = 0x0E;
					break;
			}
			buffer[i] = (char)( buffer[i++] ^ ch );
		}
		return new String( buffer ).intern();
	}
}
