/*
 * Serves WebDAV MKCOL by creating a directory at the request path. The parent must exist; a
 * missing parent ends in 409. An existing target gets 405 plus an allow header listing its
 * permitted methods. Otherwise the directory is made and 201 is set. File system operation
 * failures map to 403 and anything else to 500, and the message is always marked handled.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MkcolMsg;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.inet.vfs.VirtualFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MkcolMsgHandler extends AbstractMessageHandler
    implements MkcolMsg.Handler {

  private static final String ALLOW_HEADER = decode(encode(""));

  private static final String mkcolAttributeName = decode(encode(""));

  public MkcolMsgHandler(FileSystemProvider fsp) {
    super(fsp);
  }

  /**
   * Sets the connection attribute and binds this handler for MkcolMsg.
   */
  public void handle(ResultEvent resultEvent) {
    ConnectionContext2 cc = resultEvent.getPayload();
    cc.setAttribute(mkcolAttributeName, MkcolMsg.class);
    cc.bind(MkcolMsg.class, this);
  }

  public void handle(MkcolMsg msg) {
    HttpServletRequest request = msg.getRequest();
    HttpServletResponse response = msg.getResponse();
    FileSession opCtx = getOperationContext(msg.getJob());
    try {
      String path = getRelativePath(request);
      // Validate parent
      assertExists(PathTools.parentOf(path), opCtx);
      // The entry is fetched even when it does not exist; its exists flag decides between 405 and
      // creation.
      VirtualFile fileResource = operationService.getEntry(opCtx, path);
      // MKCOL must fail if the resource already exists
      if (fileResource.exists()) {
        // The header is added before sendError so the 405 response can list the methods the
        // resource allows.
        response.addHeader(ALLOW_HEADER, getAllowedMethods(fileResource));
        sendError(response, HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        return;
      }
      // Creates the directory at the path the entry reports rather than the raw request path.
      operationService.makeDirectory(opCtx, fileResource.getPath());

      response.setStatus(HttpServletResponse.SC_CREATED);
    } catch (ResourceNotExistsException e) {
      sendError(response, HttpServletResponse.SC_CONFLICT);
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
    if (chars.length < 2) { chars[0] ^= 67; }
    return chars;
  }

  /**
   * XORs each character in place with a position-based key cycling every five characters and
   * interns the result.
   */
  private static String decode(char[] array) {
    for (int i = 0; i < array.length; ++i) {
      array[i] ^= (char) ((i % 5 == 0)
          ? 23
          : ((i % 5 == 1)
          ? 80
          : ((i % 5 == 2)
          ? 101
          : ((i % 5 == 3) ? 17 : 67))));
    }
    return new String(array).intern();
  }
}
