/*
 * A WebDAV collection-creation message built on WebDavMsg, whose constructor declares Exception.
 * accept double-dispatches by casting the handler to the nested Handler and calling handle(this),
 * so a handler of another type throws ClassCastException. The name returned by getName is computed
 * once when the class loads.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class MkcolMsg
		extends WebDavMsg {
	public MkcolMsg (
			final RequestContext request, final ResponseContext response
	) throws Exception {
		super( request, response );
	}

	public String getName () {
		return messageName;
	}

	/**
	 * Dispatches to the Handler registered for MkcolMsg.
	 */
	protected void accept ( final EventHandler handler ) {
		( (Handler)handler ).handle( this );
	}

	private static final String messageName;

	static {
		// Computed once during class initialization and shared by all instances.
		messageName = decodeString( toKeyChars( "" ) );
	}

	/**
	 * An array shorter than two characters has its first character XORed with 122; longer arrays
	 * are returned unchanged.
	 */
	private static char[] toKeyChars ( final String value ) {
		final char[] keyChars = value.toCharArray();
		if ( keyChars.length < 2 ) {
			keyChars[0] = (char)( keyChars[0] ^ 122 );
		}
		return keyChars;
	}

	/**
	 * XORs each character in place with a key selected by its position modulo 5, then interns the
	 * result.
	 */
	private static String decodeString ( final char[] keyChars ) {
		int i = 0, len = keyChars.length;
		char[] buffer = keyChars;
		while ( len > i ) {
			int keyChar = 0;
			switch ( i % 5 ) {
				case 0:
					keyChar = 0x37;
					break;
				case 1:
					keyChar = 0x03;
					break;
				case 2:
					keyChar = 0x0A;
					break;
				case 3:
					keyChar = 0x3A;
					break;
				default:
					keyChar = 0x7A;
					break;
			}
			buffer[i] = (char)( buffer[i++] ^ keyChar );
		}
		return new String( buffer ).intern();
	}

	/**
	 * The callback type that accept expects.
	 */
	public interface Handler
			extends EventHandler {
		void handle ( MkcolMsg msg );
	}
}
