/*
 * Registers itself on a connection for three web commands and serves them: opening or canceling an
 * upload session, reporting its progress, and storing the files of a multipart request. The upload
 * session lives in the HTTP session through WebTools; later upload and progress requests look it
 * up and compare the id the page sends. While upload() walks the files and store() copies each
 * one, the file, target, bytes and final state go into the session's progress, where a concurrent
 * progress request reads them.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.UploadSession;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JavaScriptCallbackView;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadProgressView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadProgressMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadSessionMsg;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.Identifier;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Serves uploads from the HTML storage pages: opens and cancels upload sessions, reports their progress,
 * and stores the files of a multipart upload in the session's current folder.
 */
public class UploadMessageHandler extends AbstractMessageHandler implements UploadMsg.Handler, UploadSessionMsg.Handler, UploadProgressMsg.Handler {

    /**
     * Command names that handle(ResultEvent) maps to these message classes on the connection.
     */
    static final String UPLOAD_COMMAND = "upload";
    static final String UPLOAD_SESSION_COMMAND = "uploadSession";
    static final String UPLOAD_PROGRESS_COMMAND = "uploadProgress";
    static final String NO_FILES_KEY = "upload.error.nofiles";
    static final String FAILED_KEY = "upload.error.failed";
    static final String COMPLETE_KEY = "upload.success";

    public UploadMessageHandler(FileSystemProvider fileSystemProvider) {
        super(fileSystemProvider);
    }

    @Override
    public void handle(ResultEvent resultEvent) {
        // The payload is the connection: each command name maps to a message class, and each class
        // is bound to this handler.
        ConnectionContext2 session = resultEvent.getPayload();
        session.setAttribute(UPLOAD_COMMAND, UploadMsg.class);
        session.setAttribute(UPLOAD_SESSION_COMMAND, UploadSessionMsg.class);
        session.setAttribute(UPLOAD_PROGRESS_COMMAND, UploadProgressMsg.class);
        session.bind(UploadMsg.class, this);
        session.bind(UploadSessionMsg.class, this);
        session.bind(UploadProgressMsg.class, this);
    }

    public void handle(UploadMsg msg) {
        // The cast makes Java pick the UploadSessionMsg overload, so this does not call itself;
        // that method tells uploads apart with instanceof.
        handle((UploadSessionMsg) msg);
    }

    public void handle(UploadSessionMsg msg) {
        // Passing true creates the HTTP session when there is none, so a new upload session always
        // has somewhere to be stored.
        HttpSession httpSession = msg.getRequest().getSession(true);
        View view;
        if (msg instanceof UploadMsg) {
            // The stored upload session may be null; upload() then stores the files without
            // progress or cancel checks.
            view = upload((UploadMsg) msg, WebTools.getUploadSession(httpSession));
        } else {
            view = new JavaScriptCallbackView();
            if (msg.isNewSessionRequest()) {
                // Replaces any upload session stored before; the page gets the new id through the
                // callback view.
                UploadSession uploadSession = new UploadSession(new String(Identifier.generate(64)));
                WebTools.setUploadSession(uploadSession, httpSession);
                view.addObject(UPLOAD_SESSION_COMMAND, uploadSession.id);
            } else if (msg.isCancelSessionRequest()) {
                UploadSession uploadSession = WebTools.getUploadSession(httpSession);
                // A cancel for another id, or with none stored, is ignored; the running upload
                // sees the flag before its next file.
                if (uploadSession != null && uploadSession.id.equals(msg.getSessionId())) {
                    uploadSession.progress.setCanceled();
                }
            }
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(UploadProgressMsg msg) {
        // Passing false keeps a progress poll from creating an HTTP session.
        UploadSession uploadSession = WebTools.getUploadSession(msg.getRequest().getSession(false));
        if (uploadSession == null || !uploadSession.id.equals(msg.getSessionId())) {
            // With no matching session, a throwaway one carrying the failure key is rendered, so
            // the page sees an error; a null id becomes "null".
            uploadSession = new UploadSession(String.valueOf(msg.getSessionId()));
            uploadSession.progress.setErrorKey(FAILED_KEY);
        }
        new UploadProgressView(uploadSession, msg.getRequestContext().getDomainResources()).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private View upload(UploadMsg msg, UploadSession uploadSession) {
        ResponseResult result = msg.getResult();
        HttpServletRequest request = msg.getRequest();
        // A plain request, or one without file parts, gets the no-files error and the listing,
        // with nothing stored.
        if (!(request instanceof MultipartHttpServletRequest) || ((MultipartHttpServletRequest) request).getFileMap().isEmpty()) {
            result.setErrorKey(NO_FILES_KEY);
            return createListView(msg);
        }
        FileSession session = getOperationContext(msg.getJob());
        try {
            for (MultipartFile[] files : ((MultipartHttpServletRequest) request).getFileMap().values()) {
                for (MultipartFile file : files) {
                    // Cancel is checked only between files: the file being copied finishes, and
                    // the listing returns with neither a success nor an error key.
                    if (uploadSession != null && uploadSession.progress.isCanceled()) {
                        return createListView(msg);
                    }
                    store(session, file, uploadSession);
                }
            }
            if (uploadSession != null) {
                uploadSession.progress.setComplete();
            }
            result.setSuccessKey(COMPLETE_KEY);
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            if (uploadSession != null) {
                uploadSession.setError(e);
                uploadSession.progress.setErrorKey(FAILED_KEY);
            }
            result.setErrorKey(FAILED_KEY);
        }
        return createListView(msg);
    }

    private void store(FileSession session, MultipartFile file, UploadSession uploadSession) throws Exception {
        VirtualFile target = operationService.getEntry(session, file.getName());
        InputStream in = file.getInputStream();
        OutputStream out = null;
        long copied = 0;
        try {
            if (uploadSession != null) {
                uploadSession.progress.setMedia(file, null);
                uploadSession.progress.setTargetFile(target);
                uploadSession.progress.setSource(in);
            }
            out = operationService.openOutputStreamFor(session, target, 0L);
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                out.write(buffer, 0, read);
                copied += read;
                // Gets the running total after each chunk, e.g. 8192, 16384, then 20000 for a
                // 20000-byte file read in full chunks; a failure here ends the copy through
                // recordUploadFailed.
                operationService.checkUploadBytesQuota(session, copied);
                if (uploadSession != null) {
                    uploadSession.progress.setBytesCopied(copied);
                }
            }
            out.close();
            // Nulling out after close keeps finally from closing it again, while a close failure
            // still reaches recordUploadFailed.
            out = null;
            // as the WebDAV UploadListener: recordUpload records a completed upload, recordUploadFailed a failed one
            operationService.recordUpload(session, target, copied);
        } catch (Exception e) {
            // Records how many bytes reached the target before the failure, then rethrows so
            // upload() marks the session failed.
            operationService.recordUploadFailed(session, target, copied);
            throw e;
        } finally {
            IOTools.close(in);
            IOTools.close(out);
        }
    }
}
