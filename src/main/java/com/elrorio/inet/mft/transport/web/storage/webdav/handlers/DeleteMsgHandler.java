/*
 * Handles delete requests. It registers itself for DeleteMsg on a connection context, refuses a
 * locked path, and then either removes an existing entry with status 204 or answers 404. Failures
 * map to 423 for a lock, 403 for a refused operation and 500 for anything else, and the message is
 * marked handled on every path.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.DeleteMsg;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.inet.vfs.VirtualFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteMsgHandler extends AbstractMessageHandler implements DeleteMsg.Handler {

    /**
     * Attribute key under which handle(ResultEvent) stores the DeleteMsg class; it is computed
     * once at class load.
     */
    private static final String MESSAGE_ATTRIBUTE = decode("");

    public DeleteMsgHandler(FileSystemProvider fileSystemProvider) {
        super(fileSystemProvider);
    }

	/**
	 * Records the DeleteMsg class under MESSAGE_ATTRIBUTE and binds DeleteMsg deliveries on this
	 * connection to this instance.
	 */
	public void handle(ResultEvent resultEvent) {
        ConnectionContext2 connectionContext = resultEvent.getPayload();
        connectionContext.setAttribute(MESSAGE_ATTRIBUTE, DeleteMsg.class);
        connectionContext.bind(DeleteMsg.class, this);
	}

	public void handle(DeleteMsg message) {
        HttpServletRequest request = message.getRequest();
        HttpServletResponse response = message.getResponse();
        FileSession operationContext = getOperationContext(message.getJob());
		try {
            String relativePath = getRelativePath(request);
            // The lock check runs before the entry lookup, so a lock reported for the path takes
            // precedence over a 404.
            assertNotLocked(relativePath, operationContext, request);
            VirtualFile file = operationService.getEntry(operationContext, relativePath);
            if (file.exists()) {
                // Deletes by file.getPath(), the path that the lookup resolved, rather than by the
                // raw request path.
                operationService.deleteEntry(operationContext, file.getPath(), true);
				response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            } else {
                // Uses the servlet's own sendError here, unlike the helper used in the catch
                // blocks below.
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } catch (ResourceLockedException e) {
            sendError(response, 423);
        } catch (VfsOperationException e) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
		} catch (Throwable th) {
			sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			message.setHandled();
		}
	}

    // Decodes an obfuscated string literal.
    private static String decode(String src) {
        final char[] chars = src.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xe;
        }

        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            // The key scheme is the same as CopyMsgHandler's, but with its own five keys cycled by
            // index modulo 5.
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] ^= key;
        }

        String result = new String(chars).intern();
        return result;
    }
}
