/*
 * Handles a WebDAV PUT by writing the request body into a file of the session's virtual file
 * system. handle(ResultEvent) registers this object for PutMsg on a connection context, and
 * handle(PutMsg) then checks the lock and the parent, chooses between overwriting at an offset and
 * creating, and maps each failure type to an HTTP status. getOffsetValue reads the start offset
 * from a request header, and sendQuotaExceededError writes a 507 response with an XML body. The
 * static initializer builds the attribute name, header name and XML strings once, before any
 * handler method runs.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PutMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.XMLWriter;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.inet.vfs.VfsStateException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Puts a specified file
 */
public class PutMsgHandler
		extends AbstractMessageHandler
		implements PutMsg.Handler {
	/**
	 * Creates a new instance of the <code>PutMsgHandler</code> class
	 *
	 * @param operationService A file system provider
	 */
	public PutMsgHandler ( final FileSystemProvider operationService ) {
		super( operationService );
	}

	/**
	 * Stores the PutMsg class under an attribute name and binds this handler, so PutMsg events on
	 * that connection are dispatched to handle(PutMsg).
	 */
	public void handle ( final ResultEvent re ) {
		final ConnectionContext2 context = re.getPayload();
		context.setAttribute( decodedStrings[5], PutMsg.class );
		context.bind( PutMsg.class, this );
	}

	public void handle ( final PutMsg msg ) {
		final HttpServletRequest request = msg.getRequest();
		final HttpServletResponse response = msg.getResponse();

		final FileSession context = getOperationContext( msg.getJob() );
		try {
			final String path = getRelativePath( request );
			// The lock check runs before the parent check, so a locked path yields 423 even when
			// its parent is also missing.
			assertNotLocked( path, context, request );
			// A missing parent surfaces as ResourceNotExistsException, which the catch below turns
			// into 409 Conflict.
			assertExists( PathTools.parentOf( path ), context );

			final VirtualFile resource = operationService.getEntry(
					context, path
			);
			// A PUT cannot replace a collection, so the handler answers 409 and returns at once;
			// the finally block still marks the message handled.
			if ( resource.isDirectory() ) {
				sendError( response, HttpServletResponse.SC_CONFLICT );
				return;
			}

			// An existing file is written from the header offset and answered with no content; a
			// new file is always written from offset 0 and answered as created with its URI.
			if ( resource.exists() ) {
				final long start = getOffsetValue( request );
				setFileContent(
						resource, request.getInputStream(), msg.getJob(), start
				);
				renderNoContentResponse( response );
			}
			else {
				setFileContent(
						resource, request.getInputStream(), msg.getJob(), 0
				);
				renderCreatedResponse(
						resourceUri( request, resource.getPath() ), response
				);
			}
		}
		catch ( final ResourceLockedException e ) {
			// Java rejects a catch clause placed after one for its supertype, so the order of
			// these clauses must keep any subtype ahead of its parent; Throwable stays last and
			// turns anything else into 500.
			sendError( response, 423 );
		}
		catch ( final ResourceNotExistsException e ) {
			sendError( response, HttpServletResponse.SC_CONFLICT );
		}
		catch ( final VfsStateException e ) {
			// A VfsStateException is treated as exhausted storage and answered with 507 and an XML
			// body.
			sendQuotaExceededError( response );
		}
		catch ( final VfsOperationException e ) {
			sendError( response, HttpServletResponse.SC_FORBIDDEN );
		}
		catch ( final HandleException e ) {
			sendError( response, HttpServletResponse.SC_FORBIDDEN );
		}
		catch ( final Throwable th ) {
			sendError( response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
		}
		finally {
			// Runs on every path, including the early return for directories and every error
			// branch.
			msg.setHandled();
		}
	}

	/**
	 * Returns 0 when the header is absent, lacks the prefix, has nothing after the prefix, or has
	 * no separator. Otherwise it parses the text before the separator as a long; a
	 * NumberFormatException is not caught here and reaches the Throwable clause in handle(PutMsg),
	 * which answers 500.
	 */
	private long getOffsetValue ( final HttpServletRequest request ) {
		final String value = request.getHeader( decodedStrings[6] );
		if ( StringTools.isValidString( value ) &&
				value.startsWith( CONTENT_RANGE_PREFIX ) ) {
			final String bytesAndTheRest = value.substring( CONTENT_RANGE_PREFIX
					.length() );
			if ( !StringTools.isValidString( bytesAndTheRest ) ) {
				return 0;
			}

			final int slashIndex = bytesAndTheRest.indexOf( "" );
			if ( -1 == slashIndex ) {
				return 0;
			}

			return Long.parseLong( bytesAndTheRest.substring( 0, slashIndex ) );
		}
		return 0;
	}

	/**
	 * Sets status 507 and writes an XML header followed by three elements through XMLWriter. If
	 * getWriter or the writer throws IOException, the method falls back to 403.
	 */
	private void sendQuotaExceededError ( final HttpServletResponse response ) {
		try {
			response.setStatus( 507 );
			response.setContentType( decodedStrings[4] );

			final XMLWriter xmlWriter = new XMLWriter( response.getWriter() );
			xmlWriter.writeXMLHeader();
			xmlWriter.writeElement( null, String.format(
					decodedStrings[2], decodedStrings[3]
			), 0 );
			xmlWriter.writeElement( null, decodedStrings[0],
					2 );
			xmlWriter
					.writeElement( null, decodedStrings[1], 1 );
			xmlWriter.sendData();
		}
		catch ( final IOException e ) {
			sendError( response, HttpServletResponse.SC_FORBIDDEN );
		}
	}

	/**
	 * Both constants are assigned only in the static initializer below.
	 */
	private static final String CONTENT_RANGE_PREFIX;
	private static final String[] decodedStrings;

	static {
		// There are seven slots, indexes 0 to 6, and each index is read by a fixed place in this
		// handler.
		final String[] strings = new String[7];
		CONTENT_RANGE_PREFIX = xorToString( xorToChars( "" ) );
		strings[0] = xorToString( xorToChars( "" ) );
		strings[1] = xorToString( xorToChars( "" ) );
		strings[2] = xorToString( xorToChars( "" ) );
		strings[3] = xorToString( xorToChars( "" ) );
		strings[4] = xorToString( xorToChars( "" ) );
		strings[5] = xorToString( xorToChars( "" ) );
		strings[6] = xorToString( xorToChars( "" ) );
		decodedStrings = strings;
	}

	/**
	 * An array shorter than two characters has its first character XORed with 20. Longer arrays
	 * are returned unchanged. The array is modified in place and not copied.
	 */
	private static char[] xorToChars ( final String value ) {
		final char[] buffer = value.toCharArray();
		if ( buffer.length < 2 ) {
			buffer[0] = (char)( buffer[0] ^ 20 );
		}
		return buffer;
	}

	/**
	 * XORs each character in place with a key chosen by its position modulo 5; for example, index
	 * 7 gives 7 % 5 = 2, which selects 0x1B. The result is interned, so equal strings share one
	 * instance.
	 */
	private static String xorToString ( final char[] result ) {
		int i = 0, len = result.length;
		char[] buffer = result;
		while ( len > i ) {
			int ch = 0;
			switch ( i % 5 ) {
				case 0:
					ch = 0x7A;
					break;
				case 1:
					ch = 0x37;
					break;
				case 2:
					ch = 0x1B;
					break;
				case 3:
					ch = 0x3E;
					break;
				default:
					ch = 0x14;
					break;
			}
			// Java evaluates the left-hand buffer[i] before the right side runs i++, so the read
			// and the write hit the same index and the counter then moves on.
			buffer[i] = (char)( buffer[i++] ^ ch );
		}
		return new String( buffer ).intern();
	}
}
