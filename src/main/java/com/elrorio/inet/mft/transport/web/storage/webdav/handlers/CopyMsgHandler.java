/*
 * Serves a WebDAV-style copy request. It registers itself for CopyMsg on a connection context,
 * checks the source, the destination and the lock state, copies the entry tree, and then sets the
 * response status. handle(CopyMsg) runs the checks in a fixed order, and each check fails with its
 * own exception, which one catch chain maps to an HTTP code. The recursive copy does not throw for
 * a failed entry: it records the failure in a map keyed by destination path, so one failed child
 * does not stop its siblings.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.mft.transport.web.storage.webdav.Depth;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.CopyMsg;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.InvalidArgumentException;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CopyMsgHandler extends AbstractMessageHandler implements CopyMsg.Handler {

    /**
     * Attribute key under which handle(ResultEvent) stores the CopyMsg class; it is computed once
     * when the class loads.
     */
    private static final String MESSAGE_ATTRIBUTE = decode("");

    public CopyMsgHandler(FileSystemProvider fileSystemProvider) {
        super(fileSystemProvider);
    }

	/**
	 * Registers this handler on the connection carried by the event: it records the message class
	 * under MESSAGE_ATTRIBUTE and binds CopyMsg deliveries to this instance.
	 */
	public void handle(ResultEvent resultEvent) {
        ConnectionContext2 connectionContext = resultEvent.getPayload();
        connectionContext.setAttribute(MESSAGE_ATTRIBUTE, CopyMsg.class);
        connectionContext.bind(CopyMsg.class, this);
	}

    public void handle(CopyMsg message) {
        ConnectionContext2 job = message.getJob();
        HttpServletRequest request = message.getRequest();
        HttpServletResponse response = message.getResponse();
        FileSession operationContext = getOperationContext(job);
        try {
            String relativePath = getRelativePath(request);
            String destPath = getDestinationPath(request);


            // The source is checked first, so a request where both paths are bad gets 404 rather
            // than 400 or 412. The destination lock check runs only after both paths pass.
            assertValidSource(operationContext, request);
            assertValidDestination(operationContext, request);
            assertNotLocked(destPath, operationContext, request);

            VirtualFile srcFile = operationService.getEntry(operationContext, relativePath);
            VirtualFile destFile = operationService.getEntry(operationContext, destPath);
            // copy reports failures in the returned map instead of throwing, so reaching the
            // status code below does not mean that every entry was copied.
            Map<String, Integer> errorMappings = copy(operationContext, srcFile, destFile, job, request);
            if (!errorMappings.isEmpty()) {

            }

            // The status depends only on the overwrite flag: overwrite gives 204 and no overwrite
            // gives 201. Without overwrite, an existing destination was already rejected with 412.
            if (isOverwrite(request)) {
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            } else {
                response.setStatus(HttpServletResponse.SC_CREATED);
            }
        } catch (InvalidPathException e) {
            sendError(response, HttpServletResponse.SC_NOT_FOUND);
        } catch (InvalidArgumentException e) {
            sendError(response, HttpServletResponse.SC_BAD_REQUEST);
        } catch (PreconditionFailedException e) {
            sendError(response, HttpServletResponse.SC_PRECONDITION_FAILED);
        } catch (ResourceLockedException e) {
            sendError(response, 423);
        } catch (VfsOperationException e) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable th) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Marks the message handled on every path, including each error branch.
            message.setHandled();
        }
    }

	/**
	 * Copies one entry and, for a directory, its children, and returns a map from destination path
	 * to HTTP status for each entry that failed. The destination directory is created first. A
	 * failure inside one call records only that destFile and skips the rest of its subtree.
	 * Example: copying a folder holding files a and b, where reading b is refused, yields one
	 * entry that maps b's destination to 403.
	 */
	private Map<String, Integer> copy(FileSession operationContext, VirtualFile srcFile, VirtualFile destFile, ConnectionContext2 job, HttpServletRequest request) {
		Map<String, Integer> errorMappings = new HashMap<String, Integer>();
		try {
            if (srcFile.isDirectory()) {
                operationService.makeDirectory(operationContext, destFile.getPath());
                // Depth defaults to Infinity when the request gives none. Any other depth creates
                // only the directory itself, without its contents.
                if (getDepth(request, Depth.Infinity) == Depth.Infinity) {
                    List<FileInfo> dirListing = getDirListing(srcFile.getPath(), job, request);
                    for (FileInfo fileInfo : dirListing) {
                        // Child paths on both sides are built by joining the parent path, the
                        // separator literal and the child name from the source listing.
                        VirtualFile srcChild = operationService.getEntry(operationContext, srcFile.getPath() + "" + fileInfo.getName());
                        Map<String, Integer> mapping = copy(operationContext, srcChild, operationService.getEntry(operationContext, destFile.getPath() + "" + fileInfo.getName()), job, request);
                        errorMappings.putAll(mapping);
                    }
                }
			} else {
				InputStream inputStream = operationService.openInputStreamFor(operationContext, srcFile, 0L);
				setFileContent(destFile, inputStream, job);
			}
        } catch (PermissionException e) {
            errorMappings.put(destFile.getPath(), HttpServletResponse.SC_FORBIDDEN);
        } catch (VfsOperationException e) {
            errorMappings.put(destFile.getPath(), HttpServletResponse.SC_FORBIDDEN);
        } catch (Exception e) {
			errorMappings.put(destFile.getPath(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return errorMappings;
	}

	/**
	 * Throws InvalidPathException, which handle answers with 404, when the request has no relative
	 * path or nothing exists at that path.
	 */
	protected void assertValidSource(FileSession operationContext, HttpServletRequest request) throws VfsException, InvalidPathException, ResourceLockedException {
        String relativePath = getRelativePath(request);
        if (relativePath == null) {
            throw new InvalidPathException();
        } else if (!operationService.getEntry(operationContext, relativePath).exists()) {
            throw new InvalidPathException();
        }
	}

    /**
     * Rejects a null destination with InvalidArgumentException (400), an existing destination
     * without overwrite with PreconditionFailedException (412), and a destination equal to the
     * source with VfsOperationException (403). The existence test runs before the same-path test,
     * so copying a path onto itself without overwrite gives 412, not 403.
     */
    protected void assertValidDestination(FileSession operationContext, HttpServletRequest request) throws PreconditionFailedException, VfsException, ResourceLockedException {
        String destPath = getDestinationPath(request);
        if (destPath == null) {
            throw new InvalidArgumentException();
        } else if (operationService.getEntry(operationContext, destPath).exists() && !isOverwrite(request)) {
            throw new PreconditionFailedException();
        } else if (destPath.equals(getRelativePath(request))) {
			throw new VfsOperationException();
		}
    }

	/**
	 * Raised by assertValidDestination; handle(CopyMsg) answers it with 412.
	 */
	protected class PreconditionFailedException extends Exception {

    }

    /**
     * Raised by assertValidSource; handle(CopyMsg) answers it with 404.
     */
    protected class InvalidPathException extends Exception {

    }

    // Decodes an obfuscated string literal.
    private static String decode(String src) {
        final char[] chars = src.toCharArray();
        // A one-character input has its character XORed here and then again in the loop below.
        if (chars.length < 2) {
            chars[0] ^= 0x32;
        }

        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            // The key cycles through five values by index modulo 5, so characters 0 and 5 share a
            // key.
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] ^= key;
        }

        String result = new String(chars).intern();
        return result;
    }
}
