/*
 * Serves the document viewer: it binds itself on each connection to three message types and then
 * handles them. A viewer request is validated and rendered through one of two JSPs, picked by the
 * outcome. A convert request checks download permission and transport security, then posts a
 * DocumentRequest to the domain to produce the converted document in a per-user temporary
 * directory. It stores that document in the session Registry under its logical name. A get request
 * looks the logical name up in the same Registry and streams the converted local file. Failures
 * map to HTTP status codes.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.mft.DocumentRequest;
import com.elrorio.inet.mft.subsystems.docviewer.Document;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.FileView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.PlainTextView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VirtualFileNotFoundException;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.inet.vfs.FileAccessRequest;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualLocalFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.PermissionException;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

public class DocumentViewerMessageHandler implements DataEventHandler,
  GetDocumentViewerMessage.Handler,
  ConvertDocumentMessage.Handler,
  GetDocumentMessage.Handler {

    private static final String ROOT_DIR = decode(toChars(""));
    public static final String REGISTRY_SESSION_ATTRIBUTE = decode(toChars(""));
    private static final String[] strings = {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
    };

    /**
     * Looks up virtual file entries for a file session; the constructor requires it to be
     * non-null.
     */
    private final FileSystemProvider operationService;
    private final Logger logger;

    public DocumentViewerMessageHandler(FileSystemProvider operationService) {
        Assert.notNull(operationService);
        this.operationService = operationService;
        this.logger = Logger.getLogger(strings[3]);
    }

    /**
     * For each connection result event, stores each message class under an attribute and binds
     * this instance to it, so this one handler receives all three message types on that
     * connection.
     */
    public void handle(ResultEvent event) {
        ConnectionContext2 connectionContext = event.getPayload();
        connectionContext.setAttribute(strings[6], GetDocumentViewerMessage.class);
        connectionContext.bind(GetDocumentViewerMessage.class, this);
        connectionContext.setAttribute(strings[5], ConvertDocumentMessage.class);
        connectionContext.bind(ConvertDocumentMessage.class, this);
        connectionContext.setAttribute(strings[4], GetDocumentMessage.class);
        connectionContext.bind(GetDocumentMessage.class, this);
    }

    public void handle(GetDocumentViewerMessage message) {
        // After rendering, a set breakOnFirst flag toggles the shared static AbstractEvent.flipped
        // once per viewer request.
        boolean flip = GetDocumentViewerMessage.breakOnFirst;
        ResponseResult result = message.getResult();
        DocumentValidator validator = new DocumentValidator();
        validator.validate((WebMsg) message, result);
        // Success selects the page in strings[2] and failure the one in strings[0]. Both pages get
        // the result and the file name, so the error page can show what failed.
        String jspName = result.isSuccess() ? strings[2] : strings[0];
        View view = new JstlView(jspName);
        view.addObject(result);
        view.addObject(strings[1], message.getFilename());
        view.render(message.getRequest(), message.getResponse());
        message.setHandled();
        if (flip) {
            AbstractEvent.flipped = ! AbstractEvent.flipped;
        }
    }

    public void handle(ConvertDocumentMessage message) {
        RequestContext requestContext = message.getRequestContext();
        ResponseResult result = message.getResult();
        DocumentValidator validator = new DocumentValidator();
        validator.validate((WebMsg) message, result);
        // Every validation failure, including a non-POST request, is answered as 404.
        if (result.isError()) {
            sendError(404, message.getResponse());
            message.setHandled();
            return;
        }
        String logicalName = message.getLogicalName();
        try {
            Registry registry = getRegistry(requestContext);
            // A conversion runs only when nothing is stored under the logical name, so repeated
            // requests in one session reuse the converted file. A null logical name is a legal
            // HashMap key.
            if (registry.get(logicalName) == null) {
                Document document = convert(message);
                registry.set(document);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[9], e);
            logicalName = strings[8];
        }
        // The reply body is strings[7] formatted with the logical name, or with the fallback after
        // a failure.
        View view = new PlainTextView(String.format(strings[7], logicalName));
        view.render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    public void handle(GetDocumentMessage message) {
        ResponseResult result = message.getResult();
        DocumentValidator validator = new DocumentValidator();
        validator.validate((WebMsg) message, result);
        if (result.isError()) {
            sendError(404, message.getResponse());
            message.setHandled();
            return;
        }
        try {
            RequestContext requestContext = message.getRequestContext();
            Registry registry = getRegistry(requestContext);
            Document document = registry.get(message.getLogicalName());
            // A logical name that was never converted in this session, or whose session registry
            // was cleared, gives 404.
            if (document == null) {
                sendError(404, message.getResponse());
                message.setHandled();
                return;
            }
            ConnectionContext2 connectionContext = message.getConnectionContext();
            // The stored virtual path is resolved again only to rerun the permission and HTTPS
            // checks; the returned file is unused, and the local converted file is what gets
            // streamed.
            resolveFile(document.getVirtualPath(), connectionContext, message.getRequest().isSecure());
            new FileView(document.getLocalPath()).render(message.getRequest(), message.getResponse());
        } catch (VirtualFileNotFoundException e) {
            sendError(404, message.getResponse());
        } catch (VfsOperationException e) {
            sendError(403, message.getResponse());
        } catch (Exception e) {
            sendError(500, message.getResponse());
        }
        // Reached after both success and caught errors; the early-return branches set the handled
        // flag themselves.
        message.setHandled();
    }

    private Document convert(ConvertDocumentMessage message) throws Exception {
        ConnectionContext2 connectionContext = message.getConnectionContext();
        RequestContext requestContext = message.getRequestContext();
        // The cast assumes a local file; other VirtualFile types throw ClassCastException, which
        // handle catches and turns into the fallback reply.
        VirtualLocalFile virtualFile = (VirtualLocalFile) resolveFile(message.getFilename(), connectionContext, message.getRequest().isSecure());
        String logicalName = message.getLogicalName();
        String sourceFile = new File(virtualFile.getRealPath()).getAbsolutePath();
        String targetDir = getTargetDir(requestContext).getAbsolutePath();
        // The domain returns the converted document. The virtual path is recorded afterwards so a
        // later get request can repeat the access checks on the source file.
        Document document = message.getDomain().post(new DocumentRequest(sourceFile, targetDir, logicalName)).getDocument();
        document.setVirtualPath(virtualFile.getPath());
        return document;
    }

    private Registry getRegistry(RequestContext requestContext) {
        // The registry is created on first use in a session and stored back in it, so later
        // convert and get requests share it.
        Registry registry = (Registry) requestContext.getHttpSessionAttribute(REGISTRY_SESSION_ATTRIBUTE);
        if (registry == null) {
            registry = new Registry();
            requestContext.setHttpSessionAttribute(REGISTRY_SESSION_ATTRIBUTE, registry);
        }
        return registry;
    }

    private VirtualFile resolveFile(String virtualFileName, ConnectionContext2 connectionContext, boolean isHttps) throws Exception {
        FileSession session = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(connectionContext);
        // Lookup comes first, then the download permission check, then the HTTPS check; a failure
        // at any step throws before the next one runs.
        VirtualFile file = operationService.getEntry(session, virtualFileName);
        checkOperationPermission(connectionContext, file);
        checkSecurity(file, isHttps);
        return file;
    }

    private void checkOperationPermission(ConnectionContext2 connectionContext, VirtualFile file) throws PermissionException {
        //Check if download operation is allowed on current file
        if (!file.getAccessPermissions().isFileDownloadingAllowed()) {
            throw new PermissionException();
        }
        // After the download flag passes, a FileAccessRequest for the session account is posted;
        // any exception from it is wrapped in PermissionException so callers see one type.
        try {
            FileSession session = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(connectionContext);
            connectionContext.post(new FileAccessRequest(session.account, file));
            return;
        } catch (Exception e) {
            throw new PermissionException(e);
        }
    }

    private void checkSecurity(VirtualFile file, boolean isHttps) {
        // A secured file is served only when the request came over HTTPS, as reported by isSecure.
        if (file.isSecured() && !isHttps) {
            throw new SecurityException();
        }
    }

    private File getTargetDir(RequestContext requestContext) {
        AuthToken authentication = requestContext.getAuthentication();
        // Builds the temp directory path followed by ROOT_DIR, the auth domain and the username.
        // For domain d1 and user u1 that is tempDir/ROOT_DIR/d1/u1, so converted files are kept
        // apart per user.
        return new File(WebTools.getTempDirectory(requestContext.getRequest().getSession().getServletContext()), ROOT_DIR +
          File.separator +
          authentication.domain +
          File.separator +
          authentication.username);
    }

    /**
     * If sendError fails with IOException, the response is reset and the status is set directly,
     * so the code still reaches the client.
     */
    private void sendError(int responseCode, HttpServletResponse response) {
        try {
            response.sendError(responseCode);
        } catch (IOException e) {
            response.reset();
            response.setStatus(responseCode);
        }
    }

    /**
     * Returns the characters, with an extra XOR on the first one when there are fewer than two.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 5;
        }
        return cs;
    }

    // Reverses the XOR masking applied to the string constants
    private static String decode(char[] cs) {
        // XORs each character with a key selected by index modulo 5 and interns the result.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 5;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
