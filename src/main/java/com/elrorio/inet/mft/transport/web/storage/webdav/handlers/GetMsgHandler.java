/*
 * Serves HeadMsg and GetMsg from one handler: it resolves the request path through the file
 * session and answers 404 for a missing entry. HEAD only sets file headers and the status. GET
 * writes either a plain-text listing for a directory or the file body, starting at an offset read
 * from a request header. Header names, the charset, the listing prefix and the tag format all come
 * from STRINGS, which the static block fills, so each index used here must match its entry there.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ftp.CompressedTransfer;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.GetMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.HeadMsg;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetMsgHandler extends AbstractMessageHandler implements HeadMsg.Handler, GetMsg.Handler {

    /**
     * Prefix that the offset header must start with before getOffsetValue reads a number from it.
     */
    private static final String RANGE_PREFIX;
    /**
     * Ten entries, filled once by the static block; methods read them by fixed index.
     */
    private static final String[] STRINGS;

    public GetMsgHandler(FileSystemProvider fileSystemProvider) {
        super(fileSystemProvider);
    }

	/**
	 * Registers this one instance for both HeadMsg and GetMsg, each under its own attribute key
	 * from STRINGS.
	 */
	public void handle(ResultEvent resultEvent) {
		ConnectionContext2 connectionContext = resultEvent.getPayload();
        connectionContext.setAttribute(STRINGS[7], HeadMsg.class);
        connectionContext.bind(HeadMsg.class, this);
        connectionContext.setAttribute(STRINGS[6], GetMsg.class);
        connectionContext.bind(GetMsg.class, this);
	}

    public void handle(HeadMsg message) {
        HttpServletRequest request = message.getRequest();
        HttpServletResponse response = message.getResponse();
        try {
            String relativePath = getRelativePath(request);
            ConnectionContext2 job = message.getJob();
            FileSession operationContext = getOperationContext(message.getJob());
            VirtualFile file = operationService.getEntry(operationContext, relativePath);
            if (!file.exists()) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
			} else {
                // Directories and paths with a collection-resource suffix still get 200, but no
                // file headers.
                if (!file.isDirectory() && !isCollectionResourcesPath(relativePath)) {
                    setupFileHeaders(file, request, response);
                }
                response.setStatus(HttpServletResponse.SC_OK);
            }
		} catch (Exception e) {
            // Any failure, including one in the lookup, becomes 500; HEAD never answers 403.
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            message.setHandled();
        }
    }

	public void handle(GetMsg message) {
        HttpServletRequest request = message.getRequest();
        HttpServletResponse response = message.getResponse();
        String relativePath = getRelativePath(request);
        ConnectionContext2 job = message.getJob();
		try {
			FileSession operationContext = getOperationContext(message.getJob());
			VirtualFile file = operationService.getEntry(operationContext, relativePath);
            if (file.exists()) {
                if (file.isDirectory()) {
                    // A directory always gets a listing, even when its path has a
                    // collection-resource suffix; the suffix is checked only for files.
                    List<FileInfo> dirListing = getDirListing(relativePath, job, request);
                    writeDirListing(dirListing, response);
                    response.setStatus(HttpServletResponse.SC_OK);
                } else if (!isCollectionResourcesPath(relativePath)) {
                    setupFileHeaders(file, request, response);
                    // The body starts at the offset from getOffsetValue, which is 0 when the
                    // request gives none.
                    writeFileBody(operationContext, file, response, job, getOffsetValue(request));
                } else {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
                }
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
            }
		} catch (PermissionException permissionException) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);

        } catch (VfsOperationException e) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
		} catch (Exception e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        message.setHandled();
	}

    /**
     * Returns 0 when the header is missing, lacks RANGE_PREFIX, has nothing after the prefix, or
     * has no separator. Otherwise it parses the text before the separator as a long. A non-numeric
     * value throws NumberFormatException, which handle(GetMsg) turns into 500.
     */
    private long getOffsetValue(HttpServletRequest request) {
        String value = request.getHeader(STRINGS[8]);
        if (!StringTools.isValidString(value) || !value.startsWith(RANGE_PREFIX)) {
            return 0L;
        }
        String stringValue = value.substring(RANGE_PREFIX.length());
        if (!StringTools.isValidString(stringValue)) {
            return 0L;
        }
        int index = stringValue.indexOf("");
        if (index == -1) {
            return 0L;
        } else {
            return Long.parseLong(stringValue.substring(0, index));
        }
    }

    /**
     * True when the path ends with either of two suffixes. GET hides such file paths with 404, and
     * HEAD sends no headers for them.
     */
    private boolean isCollectionResourcesPath(String path) {
        return path.endsWith("") || path.endsWith("");
    }

    /**
     * Sets a date header from the last-modified time, a tag header from entityTagFor and a length
     * header from file.getLength(). The content type falls back to STRINGS[1] when the servlet
     * context knows no MIME type for the path. request.getSession() creates a session if none
     * exists.
     */
    private void setupFileHeaders(VirtualFile file, HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.addDateHeader(STRINGS[3], file.getLastModified());
		response.setHeader(STRINGS[0], entityTagFor(file, request));
		response.setHeader(STRINGS[2], String.valueOf(file.getLength()));
		response.setStatus(HttpServletResponse.SC_OK);
		ServletContext servletContext = request.getSession().getServletContext();
		String mimeType = servletContext.getMimeType(file.getPath());
		if (mimeType != null) {
			response.setContentType(mimeType);
		} else {
			response.setContentType(STRINGS[1]);
		}
	}

	/**
	 * Opens the file at offset i and passes the input, the response stream and a DownloadListener
	 * for this file to CompressedTransfer.upload. Both streams are closed in the finally block,
	 * even when the transfer throws.
	 */
	private void writeFileBody(FileSession operationContext, VirtualFile file, HttpServletResponse response,
                               ConnectionContext2 job, long i) throws Exception {
		InputStream inputStream = null;
        OutputStream outputStream = null;
		try {
            inputStream = operationService.openInputStreamFor(operationContext, file, i);
            outputStream = response.getOutputStream();
            CompressedTransfer transfer = new CompressedTransfer();
            DownloadListener downloadListener = new DownloadListener(operationService, operationContext, file);
            transfer.upload(inputStream, outputStream, downloadListener);
            outputStream.flush();
		} finally {
			IOTools.close(inputStream);
			IOTools.close(outputStream);
		}
	}

	/**
	 * Builds the whole listing in memory as STRINGS[5] followed by one name per line, then writes
	 * it in the STRINGS[4] encoding and closes the response stream.
	 */
	private void writeDirListing(List<FileInfo> dirListing, HttpServletResponse response) throws Exception {
		StringBuffer bf = new StringBuffer(STRINGS[5]);
		for (FileInfo fInfo : dirListing) {
			bf.append(fInfo.getName()).append("\n");
		}
		String toWrite = bf.toString();
		OutputStream outputStream = null;
		try {
			outputStream = response.getOutputStream();
			outputStream.write(toWrite.getBytes(STRINGS[4]));
			outputStream.flush();
		} finally {
			IOTools.close(outputStream);
		}
	}

    /**
     * Combines the hash of the resource URI string with the hash of the modification time, so the
     * tag changes when either one does. Date.hashCode XORs the high and low 32 bits of the
     * milliseconds, so a lastModified of 1000 hashes to 1000.
     */
    private String entityTagFor(final VirtualFile file, final HttpServletRequest request) throws UnsupportedEncodingException {
        final String relativeFileId = resourceUri(request, file.getPath()).toString();
        final long calculatedId = relativeFileId.hashCode();
        final long lastModified = new Date(file.getLastModified()).hashCode();
        return String.format(STRINGS[9], calculatedId, lastModified);
    }

    // Decodes an obfuscated string literal.
    private static String decode(String src) {
        final char[] chars = src.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x30;
        }

        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            // Each character is XORed with one of five keys, chosen by its index modulo 5, and the
            // result is interned.
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] ^= key;
        }

        String result = new String(chars).intern();
        return result;
    }

    static {
        // Runs once at class load, before any handler method can read RANGE_PREFIX or STRINGS.
        String[] strings = new String[10];
        RANGE_PREFIX = decode("");
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        STRINGS = strings;
    }
}
