/*
 * Serves WebDAV OPTIONS by adding three headers for the requested path: a compliance value from
 * optionsAttributeNames[0], the methods getAllowedMethods reports for the entry, and a third
 * header whose value is the text of DAV_HEADER itself. No status is set on success, so the
 * response keeps its default. Any failure, including obtaining the session, becomes 500, and the
 * message is always marked handled.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.OptionsMsg;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VirtualFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OptionsMsgHandler extends AbstractMessageHandler implements OptionsMsg.Handler {

  private static final String DAV_HEADER = decode(encode(""));

  private static final String ALLOW_HEADER = decode(encode(""));

  private static final String MS_AUTHOR_VIA_HEADER = decode(encode(""));

  /**
   * Index 0 is the value sent in the DAV_HEADER header; index 1 is the connection attribute key
   * used at registration.
   */
  private static final String[] optionsAttributeNames = new String[]{
      decode(encode("")),
      decode(encode("")),
  } ;

  public OptionsMsgHandler(FileSystemProvider fsp) {
    super(fsp);
  }

  public void handle(ResultEvent resultEvent) {
    ConnectionContext2 cc = resultEvent.getPayload();
    cc.setAttribute(optionsAttributeNames[1], OptionsMsg.class);
    cc.bind(OptionsMsg.class, this);
  }

  public void handle(OptionsMsg msg) {
    HttpServletRequest request = msg.getRequest();
    HttpServletResponse response = msg.getResponse();
    try {
      String path = getRelativePath(request);
      // The session is obtained inside the try block, unlike the other handlers, so a failure here
      // also yields 500.
      FileSession opCtx = getOperationContext(msg.getJob());
      VirtualFile fileResource = operationService.getEntry(opCtx, path);
      response.addHeader(DAV_HEADER, optionsAttributeNames[0]);
      response.addHeader(ALLOW_HEADER, getAllowedMethods(fileResource));
      // The value written is the header name string DAV_HEADER, not a separate constant.
      response.addHeader(MS_AUTHOR_VIA_HEADER, DAV_HEADER);
    } catch (Throwable throwable) {
      sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    } finally {
      msg.setHandled();
    }
  }
  private static char[] encode(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) { chars[0] ^= 47; }
    return chars;
  }

  /**
   * XORs each character in place with a key selected by index modulo 5 and returns the interned
   * string.
   */
  private static String decode(char[] array) {
    for (int i = 0; i < array.length; ++i) {
      array[i] ^= (char) ((i % 5 == 0)
          ? 84
          : ((i % 5 == 1)
          ? 95
          : ((i % 5 == 2)
          ? 60
          : ((i % 5 == 3) ? 11 : 47))));
    }
    return new String(array).intern();
  }
}
