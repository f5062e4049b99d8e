/*
 * Extends the TLS-on-request handler so that a user name is accepted only on a connection that is
 * already an SSLSocketConnection. On any other connection the value command is refused with
 * not-logged-in. On both branches the file system is closed first, so any session opened by an
 * earlier login is dropped before the new name is considered.
 */
package com.elrorio.inet.ftp.handler;

import com.elrorio.inet.ftp.ValueCommand;
import com.elrorio.inet.ftp.a.FtpReply;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.FileAuthenticator;

public class SecureLoginHandler extends AuthTlsHandler {

	private static final String userAttributeKey = fromXorChars(toXorChars(""));

	public SecureLoginHandler(FileAuthenticator fileAuthenticator, FileSystemProvider fileSystemProvider,
			SslSettings settings) {
		super(fileAuthenticator, fileSystemProvider, settings);
	}

	@Override
	public void onValueCommand(ValueCommand valueCommand) {
		ConnectionContext2 context = valueCommand.getJob();
		closeFileSystem(context);
		if (context.getConnection() instanceof SSLSocketConnection) {
			// The name is kept under a context attribute, ready for the password step that the
			// need-password reply asks the client for.
			context.setAttribute(userAttributeKey, valueCommand.getValue());
			sendMessageByCode(context, FtpReply.USER_NAME_OK_NEED_PASSWORD);
		} else {
			sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);
		}
		// Marked handled on both branches.
		valueCommand.setHandled();
	}
	
	/**
	 * Inputs shorter than two chars get their first char XORed with 0x23; others pass through
	 * unchanged.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();

		if (chars.length < 2) {
			chars[0] ^= 0x23;
		}
		return chars;
	}
	
	/**
	 * Changes the array in place, using a key picked by index mod 5 for each char, and returns the
	 * interned string.
	 */
	private static String fromXorChars(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			char c = chars[i];
			switch (i % 5) {
			case 0:
				c ^= 0x5E;
				break;
			case 1:
				c ^= 0x52;
				break;
			case 2:
				c ^= 0x58;
				break;
			case 3:
				c ^= 0x29;
				break;
			default:
				c ^= 0x23;
			}
			chars[i] = c;
		}

		return new String(chars).intern();
	}

}
