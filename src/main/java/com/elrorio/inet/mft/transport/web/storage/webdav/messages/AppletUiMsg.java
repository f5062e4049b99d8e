/*
 * A web message for the applet UI that carries request and response contexts through WebMsg. It
 * reports no parameters, and its name is built once in the static initializer. accept performs
 * double dispatch: it casts the handler to the nested Handler and calls handle(this), so passing a
 * handler of any other type throws ClassCastException.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class AppletUiMsg
		extends WebMsg {
	public AppletUiMsg (
			final RequestContext request, final ResponseContext response
	) {
		super( request, response );
	}

	public String getName () {
		return messageName;
	}

	public String getParametersString () {
		return "";
	}

	/**
	 * The cast relies on the handler having been bound for this message class.
	 */
	protected void accept ( final EventHandler handler ) {
		( (Handler)handler ).handle( this );
	}

	private static final String messageName;

	static {
		// The name is fixed when the class loads, and getName returns this interned string.
		messageName = decodeString( toKeyChars( "" ) );
	}

	/**
	 * An array shorter than two characters has its first character XORed with 69; longer arrays
	 * are returned unchanged.
	 */
	private static char[] toKeyChars ( final String value ) {
		final char[] keyChars = value.toCharArray();
		if ( keyChars.length < 2 ) {
			keyChars[0] = (char)( keyChars[0] ^ 69 );
		}
		return keyChars;
	}

	/**
	 * XORs each character in place with a key chosen by its position modulo 5, then interns the
	 * result.
	 */
	private static String decodeString ( final char[] keyChars ) {
		int i = 0, len = keyChars.length;
		char[] buffer = keyChars;
		while ( len > i ) {
			int keyChar = 0;
			switch ( i % 5 ) {
				case 0:
					keyChar = 0x4B;
					break;
				case 1:
					keyChar = 0x60;
					break;
				case 2:
					keyChar = 0x22;
					break;
				case 3:
					keyChar = 0x60;
					break;
				default:
					keyChar = 0x45;
					break;
			}
			buffer[i] = (char)( buffer[i++] ^ keyChar );
		}
		return new String( buffer ).intern();
	}

	/**
	 * Implemented by code that reacts to this message; accept calls handle with the message
	 * itself.
	 */
	public interface Handler
			extends EventHandler {
		void handle ( AppletUiMsg msg );
	}
}
