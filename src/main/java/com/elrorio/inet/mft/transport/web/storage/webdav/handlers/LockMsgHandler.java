/*
 * Serves WebDAV LOCK and UNLOCK requests against the virtual file system reached through
 * operationService. The ResultEvent handler binds this object to both message types on the
 * connection. A LOCK with no body and header lockNames[7] refreshes an existing lock's timeout.
 * Any other LOCK first creates the resource as an empty file if it is absent, then acquires an
 * exclusive write lock and reports it through LockResponseWriter. UNLOCK releases the lock whose
 * token matches the request. Each outcome is mapped to an HTTP status, and the message is marked
 * handled on every path.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.CompressedTransfer;
import com.elrorio.inet.ftp.a.Transfer;
import com.elrorio.inet.ftp.a.TransferException;
import com.elrorio.inet.ftp.a.TransferListener;
import com.elrorio.inet.mft.subsystems.transport.TransportFileSystem;
import com.elrorio.inet.mft.transport.web.storage.webdav.Depth;
import com.elrorio.inet.mft.transport.web.storage.webdav.Lock;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.LockMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.UnlockMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.DavResponseWriter;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.LockDiscoveryProperty;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.PropElement;
import com.elrorio.inet.mft.transport.web.storage.webdav.protocol.XmlElement;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.DomTools;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.XMLWriter;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.util.IOTools;
import com.elrorio.util.Time;
import com.elrorio.util.Timeout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class LockMsgHandler extends AbstractMessageHandler
    implements LockMsg.Handler, UnlockMsg.Handler {

  /**
   * Lock lifetime in milliseconds (60 seconds), used when a new lock's request supplies no usable
   * timeout header.
   */
  private static final long DEFAULT_TIMEOUT = 60 * 1000;

  /**
   * Shared string table indexed by use: [0] and [1] are connection attribute keys, [2] and [3] are
   * the timeout header name and its value prefix, [4] to [6] are lookup names passed to
   * DomTools.findSuccessor, and [7] is the header that marks a refresh.
   */
  private static final String[] lockNames = new String[]{
      decode(encode("")),
      decode(encode("")),
      decode(encode("")),
      decode(encode("")),
      decode(encode("")),
      decode(encode("")),
      decode(encode("")),
      decode(encode("")),
  } ;

  public LockMsgHandler(TransportFileSystem filesystem) {
    super(filesystem);
  }

  /**
   * Registers an attribute and then a binding for LockMsg, and does the same for UnlockMsg, so one
   * instance serves both methods on this connection.
   */
  public void handle(ResultEvent event) {
    ConnectionContext2 cc = event.getPayload();
    cc.setAttribute(lockNames[1], LockMsg.class);
    cc.bind(LockMsg.class, this);
    cc.setAttribute(
        lockNames[0],
        UnlockMsg.class);
    cc.bind(UnlockMsg.class, this);
  }

  public void handle(LockMsg msg) {
    HttpServletRequest request = msg.getRequest();
    HttpServletResponse response = msg.getResponse();
    FileSession opCtx = getOperationContext(msg.getJob());
    try {
      // The refresh check comes before the existence check, so a refresh never creates a file; it
      // only succeeds or fails with 412.
      if (isRefreshLock(request)) {
        renderRefreshLockResponse(response, refreshLock(request, opCtx));
        return;
      }

      String path = getRelativePath(request);

      boolean isNewResource = false;
      // exist reports false on any VfsException, so a lookup failure also leads to creating the
      // file; a failed create then surfaces as 403 or 500.
      if (!exist(opCtx, path)) {
        createEmptyFile(opCtx, path);
        isNewResource = true;
      }

      // The lock is acquired only after the file exists; isNewResource picks 201 over 200 in the
      // response.
      renderLockResponse(response, createLock(request, opCtx), isNewResource);
    } catch (PreconditionFailedException e) {
      sendError(response, HttpServletResponse.SC_PRECONDITION_FAILED);
    } catch (VfsOperationException e) {
      sendError(response, HttpServletResponse.SC_FORBIDDEN);
    } catch (Throwable t) {
      sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    } finally {
      msg.setHandled();
    }
  }

  /**
   * Requires a lock token (missing gives 400), releases a matching lock, and answers 204; a failed
   * release gives 409.
   */
  public void handle(UnlockMsg msg) {
    HttpServletRequest request = msg.getRequest();
    HttpServletResponse response = msg.getResponse();
    FileSession opCtx = getOperationContext(msg.getJob());
    try {
      assertValidLockToken(request);
      unlock(opCtx, getRelativePath(request), getLockToken(request));
      renderUnlockResponse(response);
    } catch (InvalidTokenException e) {
      sendError(response, HttpServletResponse.SC_BAD_REQUEST);
    } catch (LockConflictException e) {
      sendError(response, HttpServletResponse.SC_CONFLICT);
    } catch (VfsOperationException e) {
      sendError(response, HttpServletResponse.SC_FORBIDDEN);
    } catch (Throwable t) {
      sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    } finally {
      msg.setHandled();
    }
  }

  private void renderRefreshLockResponse(HttpServletResponse response, Lock lock) throws IOException {
    new RefreshLockResponseWriter(lock).write(response);
  }

	private void renderLockResponse(HttpServletResponse response, Lock lock, boolean isNewResource) throws IOException {
    int status = isNewResource ? HttpServletResponse.SC_CREATED : HttpServletResponse.SC_OK;
    new LockResponseWriter(lock, status).write(response);
  }

  private void renderUnlockResponse(HttpServletResponse response) throws IOException {
    new DavResponseWriter(HttpServletResponse.SC_NO_CONTENT).write(response);
  }

  /**
   * Acquires the lock through operationService with depth defaulting to Infinity, then sets the
   * timeout, exclusive scope and write type. It reads an owner from the request body only when one
   * is present.
   */
  private Lock createLock(HttpServletRequest request, FileSession opCtx) throws Exception {
    String resourcePath = getRelativePath(request);
    Depth depth = getDepth(request, Depth.Infinity);
    long timeout = getTimeout(request, DEFAULT_TIMEOUT);
    Lock lock = operationService.acquireLock(opCtx, resourcePath, depth);
    lock.timeout = new Timeout(timeout);
    lock.scope = Lock.Scope.Exclusive;
    lock.type = Lock.Type.Write;

    // getContentLength returns -1 when the length is unknown, so such a request is also treated as
    // having no body and the lock keeps no owner from it.
    if (request.getContentLength() <= 0) { return lock; }

    ServletInputStream inputStream = null;
    try {
      inputStream = request.getInputStream();

      // Parses the body and walks down to the owner element in two steps. If no element is found,
      // lock.owner stays as acquireLock left it. The stream is closed in finally whether parsing
      // succeeds or fails.
      Element ownerElement = DomTools.findSuccessor(
          DomTools.findSuccessor(DomTools.parseDocument(inputStream), lockNames[5], lockNames[6]),
          lockNames[4]);

      if (ownerElement != null) {
        lock.owner = ownerElement.getTextContent();
      }
    } finally {
      IOTools.close(inputStream);
    }
    return lock;
  }

  private boolean isRefreshLock(HttpServletRequest request) {
    return request.getContentLength() <= 0 && request.getHeader(lockNames[7]) != null;
  }

  /**
   * Looks up the lock on the path and checks its token against the one getIfLockToken reads. A
   * missing lock, a null token or a different token all raise PreconditionFailedException, which
   * becomes 412.
   */
  private Lock refreshLock(HttpServletRequest request, FileSession opCtx)
      throws PreconditionFailedException {
    String path = getRelativePath(request);
    String lockToken = getIfLockToken(request);
    Lock lock = operationService.findLock(opCtx, path);
    if (lock == null || !lock.token.equals(lockToken)) {
      throw new PreconditionFailedException();
    }
    // When the request has no usable timeout header, the lock's current timeout value is reused,
    // so the Timeout object is replaced with one of the same length.
    long timeout = getTimeout(request, lock.timeout.getValue());
    lock.timeout = new Timeout(timeout);
    return lock;
  }

  private void unlock(FileSession opCtx, String path, String lockToken)
      throws VfsException, LockConflictException {
    Lock lock = operationService.findLock(opCtx, path);

    // No lock on the path is not an error; handle still answers 204.
    if (lock == null) { return; }

    // Release is attempted only when the tokens match. A lock with a different token is left in
    // place and no exception is thrown. Only a release that returns false raises
    // LockConflictException, which becomes 409.
    if (lock.token.equals(lockToken) && !operationService.releaseLock(opCtx, lock)) {
      throw new LockConflictException();
    }

  }

  /**
   * Opens an output stream on the path, passing 0L, and copies an empty byte stream into it with a
   * listener that ignores progress. Both streams are closed in finally even if the transfer
   * throws.
   */
  private void createEmptyFile(FileSession opCtx, String resourcePath) throws VfsException {
    OutputStream out = null;
    ByteArrayInputStream in = null;
    try {
      out = operationService.openOutputStream(opCtx, resourcePath, 0L);
      in = new ByteArrayInputStream(new byte[0]);
      new CompressedTransfer().download(in, out, new NullTransferListener());
    } finally {
      IOTools.close(out);
      IOTools.close(in);
    }
  }

  private boolean exist(FileSession opCtx, String resourcePath) {
    try {
      return operationService.getEntry(opCtx, resourcePath).exists();
    } catch (VfsException ex) {
      return false;
    }
  }

  /**
   * Header lockNames[2] must start with prefix lockNames[3]. The rest of the value is read as
   * whole seconds, so a remainder of "300" gives 300000 ms. A non-numeric remainder throws
   * NumberFormatException, which handle turns into 500. A missing header or one without the prefix
   * yields defaultTimeout.
   */
  private long getTimeout(HttpServletRequest request, long defaultTimeout) {
    String prefix = lockNames[3];
    String secondsStr = request.getHeader(lockNames[2]);
    if (secondsStr != null && secondsStr.startsWith(prefix)) {
      return Time.seconds(Integer.valueOf(secondsStr.substring(prefix.length())).intValue()).toMillis();
    }
    return defaultTimeout;
  }

  /**
   * Only a null token is rejected here; whether the token matches a lock is decided later in
   * unlock.
   */
  private void assertValidLockToken(HttpServletRequest request)
      throws InvalidTokenException {
    if (getLockToken(request) == null) { throw new InvalidTokenException(); }
  }

  private class PreconditionFailedException extends Exception {
  }

  private class LockConflictException extends Exception {
  }

  private class InvalidTokenException extends Exception {
  }

  private class NullTransferListener implements TransferListener {
    public void dataTransferred(Transfer transfer, long l, long l1) throws TransferException {
    }

    public void transferCompleted(Transfer transfer, long l, Throwable throwable) {
    }
  }

  /**
   * Same status and XML body as a new lock, but writeHeaders is emptied, so a refresh response
   * carries no lock-token header.
   */
  private class RefreshLockResponseWriter extends LockResponseWriter {
    private RefreshLockResponseWriter(Lock lock) {
      super(lock, HttpServletResponse.SC_OK);
    }

    @Override
    protected void writeHeaders(HttpServletResponse response) {

    }

  }

  /**
   * Writes a lock response: the token in header lockResponseNames[0] and a prop element holding
   * the lock discovery property as the body.
   */
  private class LockResponseWriter extends DavResponseWriter {
    private static final String[] lockResponseNames = new String[]{
        decode(encode("")),
        decode(encode(""))
    } ;

    private final Lock lock;

    private LockResponseWriter(Lock lock, int status) {
      super(status);
      this.lock = lock;
    }

    @Override
    protected void writeHeaders(HttpServletResponse response) {
      // The string concatenation turns a null token into the text "null" instead of throwing.
      response.setHeader(lockResponseNames[0], "" + lock.token + "");
    }

    @Override
    protected void writeXmlBody(XMLWriter xmlWriter, String uri) {
      xmlWriter.writeXMLHeader();

      // The namespace is set on the element before write so the serialized prop element carries
      // lockResponseNames[1].
      XmlElement element = new PropElement(new LockDiscoveryProperty(lock));
      element.namespace = lockResponseNames[1];
      element.write(uri, xmlWriter);
    }

    private static char[] encode(String str) {
      char[] chars = str.toCharArray();
      if (chars.length < 2) { chars[0] ^= 77; }
      return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then returns the
     * interned string.
     */
    private static String decode(char[] array) {
      for (int i = 0; i < array.length; ++i) {
        array[i] ^= (char) ((i % 5 == 0)
            ? 125
            : ((i % 5 == 1)
            ? 55
            : ((i % 5 == 2)
            ? 115
            : ((i % 5 == 3) ? 110 : 77))));
      }
      return new String(array).intern();
    }
  }
  private static char[] encode(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) { chars[0] ^= 12; }
    return chars;
  }

  /**
   * Same scheme as the inner class's decode, with its own five keys.
   */
  private static String decode(char[] array) {
    for (int i = 0; i < array.length; ++i) {
      array[i] ^= (char) ((i % 5 == 0)
          ? 84
          : ((i % 5 == 1)
          ? 119
          : ((i % 5 == 2)
          ? 70
          : ((i % 5 == 3) ? 102 : 12))));
    }
    return new String(array).intern();
  }
}
