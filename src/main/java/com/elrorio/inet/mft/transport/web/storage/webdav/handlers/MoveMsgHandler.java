/*
 * Serves WebDAV MOVE by renaming a resource to the destination taken from the request. It reuses
 * the source, destination, lock and overwrite helpers inherited from CopyMsgHandler. Both paths
 * are validated and checked for locks before renameFileTo runs. Success answers 204 when the
 * request's overwrite flag is set and 201 otherwise. Each failure type maps to its own status.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MoveMsg;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.MalformedPathException;
import com.elrorio.inet.vfs.VfsOperationException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MoveMsgHandler extends CopyMsgHandler implements MoveMsg.Handler {
  private static final String moveAttributeName = decode(encode(""));

  public MoveMsgHandler(FileSystemProvider fsp) {
    super(fsp);
  }

  /**
   * Overrides the inherited registration without calling super, so this instance binds only
   * MoveMsg, not the parent's message type.
   */
  @Override
  public void handle(ResultEvent resultEvent) {
    ConnectionContext2 connectionContext = resultEvent.getPayload();
    connectionContext.setAttribute(moveAttributeName, MoveMsg.class);
    connectionContext.bind(MoveMsg.class, this);
  }

  public void handle(MoveMsg msg) {
    HttpServletRequest request = msg.getRequest();
    HttpServletResponse response = msg.getResponse();
    FileSession opCtx = getOperationContext(msg.getJob());
    try {
      String path = getRelativePath(request);
      String destinationPath = getDestinationPath(request);

      // Validation runs before the lock checks, so a bad path reports 404 or 400 even when the
      // resource is also locked.
      assertValidSource(opCtx, request);
      assertValidDestination(opCtx, request);

      // Both source and destination must be free of locks the request cannot satisfy; otherwise
      // ResourceLockedException leads to 423.
      assertNotLocked(path, opCtx, request);
      assertNotLocked(destinationPath, opCtx, request);

      operationService.renameFileTo(opCtx, path, destinationPath);

      // The status follows the request's overwrite flag, not whether a destination existed before
      // the rename.
      if (isOverwrite(request)) {
        // Successful operation
        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
        return;
      }
      response.setStatus(HttpServletResponse.SC_CREATED);
    } catch (InvalidPathException e) {
      sendError(response, HttpServletResponse.SC_NOT_FOUND);
    } catch (MalformedPathException e) {
      sendError(response, HttpServletResponse.SC_BAD_REQUEST);
    } catch (PreconditionFailedException e) {
      sendError(response, HttpServletResponse.SC_PRECONDITION_FAILED);
    } catch (ResourceLockedException e) {
      sendError(response, 423); // Locked
    } catch (VfsOperationException e) {
      sendError(response, HttpServletResponse.SC_FORBIDDEN);
    } catch (Throwable t) {
      sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    } finally {
      msg.setHandled();
    }
  }
  private static char[] encode(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) { chars[0] ^= 111; }
    return chars;
  }

  /**
   * XORs each character in place with one of five keys picked by index modulo 5 and interns the
   * result.
   */
  private static String decode(char[] array) {
    for (int i = 0; i < array.length; ++i) {
      array[i] ^= (char) ((i % 5 == 0)
          ? 64
          : ((i % 5 == 1)
          ? 46
          : ((i % 5 == 2)
          ? 24
          : ((i % 5 == 3) ? 117 : 111))));
    }
    return new String(array).intern();
  }
}
