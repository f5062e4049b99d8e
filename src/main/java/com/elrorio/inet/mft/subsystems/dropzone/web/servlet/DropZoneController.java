/*
 * Form controller for a drop zone's upload page, with DropZoneView as the form view. Three GET
 * paths count as form submissions. The first creates an UploadSession, stores it in the HTTP
 * session and returns its id and upload URL to a JavaScript callback. The second cancels that
 * session when the ids match. The third reports upload progress. Other submissions go to the base
 * class. onSubmit streams each multipart file into the DropZone that DropZoneFilter attached to
 * the request, records progress and errors on the UploadSession stored in the HTTP session, and
 * maps failures to message keys. That session must therefore be created first, in the same HTTP
 * session, for uploads and progress polls to find it.
 */
package com.elrorio.inet.mft.subsystems.dropzone.web.servlet;

import com.elrorio.inet.mft.DropZone;
import com.elrorio.inet.mft.subsystems.dropzone.DropZoneRequests;
import com.elrorio.inet.mft.subsystems.dropzone.web.DropZoneView;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FormData;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.UploadSession;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.SimpleFormController;
import com.elrorio.inet.mft.transport.web.servlet.view.JavaScriptCallbackView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadProgressView;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.FileRequestAbortException;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.util.IOTools;
import com.elrorio.util.Identifier;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.TaggedProperties;

import java.io.InputStream;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

@SuppressObfuscation
public class DropZoneController extends SimpleFormController {

    /**
     * Decoded constants used by index below: message keys, parameter names, request paths, the
     * upload URL format and view paths.
     */
    private static final String[] messages = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };
    public static boolean skipLoops;

    /**
     * The success view is a JSTL view at the path held in messages[7].
     */
    public DropZoneController() {
        setFormView(new DropZoneView());
        setSuccessView(new JstlView(messages[7]));
    }

    /**
     * The checks run in this order. A session request that has the start flag set and also a
     * cancel parameter therefore starts a new session and is not cancelled.
     */
    @Override
    protected View processFormSubmission(RequestContext request, ResponseContext response) {
        if (isStartNewUploadSession(request)) {
            return processCreateSession(request, response);
        } else if (isCancelUploadSession(request)) {
            return processCancelSession(request, response);
        } else if (isUploadProgressRequest(request)) {
            return processUploadProgress(request, response);
        }
        return super.processFormSubmission(request, response);
    }

    /**
     * Makes the session and progress GET requests count as submissions, so they reach
     * processFormSubmission instead of showing the form.
     */
    @Override
    protected boolean isFormSubmission(RequestContext request) {
        return super.isFormSubmission(request)
                || isUploadSessionRequest(request)
                || isUploadProgressRequest(request);
    }

    /**
     * Needs both the session path and a true value for the boolean parameter messages[10].
     */
    protected boolean isStartNewUploadSession(RequestContext request) {
        return isUploadSessionRequest(request)
                && request.getParameterBoolean(messages[10]);
    }

    /**
     * Any value of the messages[5] parameter counts, including an empty one, as long as it is not
     * null.
     */
    protected boolean isCancelUploadSession(RequestContext request) {
        return isUploadSessionRequest(request)
                && request.getParameter(messages[5], null) != null;
    }

    /**
     * Matches only GET requests whose path within the servlet mapping equals messages[13] exactly.
     */
    protected boolean isUploadSessionRequest(RequestContext request) {
        return isGetMethod(request.getRequest())
                && messages[13].equals(getRequestPath(request));
    }

    protected boolean isUploadProgressRequest(RequestContext request) {
        return isGetMethod(request.getRequest())
                && messages[4].equals(getRequestPath(request));
    }

    /**
     * Sets the error key messages[11] when the request is not multipart or carries no files.
     */
    @Override
    protected void validate(RequestContext request, ResponseResult result) {
        HttpServletRequest httpRequest = request.getRequest();
        if (!(httpRequest instanceof MultipartHttpServletRequest)
                || ((MultipartHttpServletRequest) httpRequest).getFileMap().isEmpty()) {
            result.setErrorKey(messages[11]);
        }
    }

    @Override
    protected View onSubmit(RequestContext request, ResponseContext response) {
        MultipartHttpServletRequest httpRequest = (MultipartHttpServletRequest) request.getRequest();
        ResponseResult result = response.getResult();
        UploadSession uploadSession = getUploadSession(request);
        try {
            // An exception left on the request under messages[12] is rethrown here, so it is
            // mapped by handleError like an upload failure.
            assertNoError(httpRequest);
            DropZone dropZone = getDropZone(request);
            Collection<MultipartFile[]> multipartFiles = httpRequest.getFileMap().values();
            for (MultipartFile[] files : multipartFiles) {
                int index = 0;
                // Files are uploaded in array order, and the loop stops once the session's
                // progress is cancelled, so the remaining files in that array are not uploaded.
                while (index < files.length && !uploadSession.progress.isCanceled()) {
                    upload(dropZone, files[index], uploadSession, request);
                    ++index;
                    if (skipLoops) {
                        break;
                    }
                }
                if (skipLoops) {
                    break;
                }
            }
            // The success key is set only when progress reports complete; otherwise the success
            // view gets a result with no key.
            if (uploadSession.progress.isComplete()) {
                result.setSuccessKey(messages[15]);
            }
            return deferResponseResult(getSuccessView(), result);
        } catch(Throwable e) {
            handleError(e, result);
            Logger.getAnonymousLogger().log(Level.WARNING, messages[14], e);
        } finally {
            // Form data is removed from the request on success and on failure alike.
            clearFormData(request);
        }
        // Reached only after a failure: the error key is copied onto the upload session so that
        // progress polls report it, and the result goes to the error view at messages[16].
        setUploadError(uploadSession, result);
        return deferResponseResult(new JstlView(messages[16]), result);
    }

    /**
     * Storing the new UploadSession in the HTTP session replaces any earlier one there, so later
     * progress polls and uploads see only the newest session.
     */
    protected View processCreateSession(RequestContext request, ResponseContext response) {
        UploadSession uploadSession = createUploadSession(request);
        String uploadUrl = createUploadUrl(uploadSession, request.getRequest());
        View view = new JavaScriptCallbackView();
        view.addObject(messages[1], uploadSession.id);
        view.addObject(messages[6], uploadUrl);
        return view;
    }

    /**
     * Without an id parameter, an empty callback view is returned. With an id, progress is
     * cancelled only when the id matches the stored session, but form data is cleared in either
     * case.
     */
    protected View processCancelSession(RequestContext request, ResponseContext response) {
        JavaScriptCallbackView view = new JavaScriptCallbackView();
        String id = request.getParameter(messages[1], null);
        if (id != null) {
            cancelUploadSession(id, request);
            clearFormData(request);
        }
        return view;
    }

    /**
     * When the request no longer carries a drop zone, the stored session's progress is marked with
     * the general error key messages[0] before the progress view renders it.
     */
    protected View processUploadProgress(RequestContext request, ResponseContext response) {
        HttpSession session = request.getRequest().getSession(false);
        UploadSession uploadSession = WebTools.getUploadSession(session);
        if (DropZoneRequests.getDropZone(request.getRequest()) == null) {
            uploadSession.progress.setErrorKey(messages[0]);
        }
        return new UploadProgressView(uploadSession, getDomainResources(request));
    }

    private TaggedProperties getDomainResources(RequestContext request) {
        return DropZoneRequests.getProperties(request.getRequest());
    }

    private View deferResponseResult(View view, ResponseResult result) {
        return WebTools.deferResponseResult(view, result);
    }

    /**
     * Returns the path within the servlet mapping, with the first character dropped when the
     * prefix test matches; the session and progress checks compare against this value.
     */
    private String getRequestPath(RequestContext request) {
        HttpServletRequest httpRequest = request.getRequest();
        UrlPathHelper pathHelper = new UrlPathHelper(httpRequest);
        String servletPath = pathHelper.getPathWithinServletMapping();
        if (servletPath.startsWith("")) {
            servletPath = servletPath.substring(1);
        }
        return servletPath;
    }

    /**
     * Builds the upload parameters from the file's stream and name, the server and remote host and
     * port, and the file's form attributes, then runs the upload with a listener tied to this
     * controller and the session. An error recorded on the session during the upload is rethrown
     * afterwards, so onSubmit treats it as a failure.
     */
    private void upload(DropZone dropZone, MultipartFile file, UploadSession session, RequestContext request) throws Throwable {
        InputStream source = null;
        try {
            UploadProgressListener progressListener = new UploadProgressListener(this, session);
            DropZone.UploadParameters params = new DropZone.UploadParameters(file.getInputStream(), file.getName(),
                    request.getRequest().getServerName(), request.getRequest().getServerPort(),
                    request.getRequest().getRemoteHost(), request.getRequest().getRemotePort(),
                    getEventAttributes(file, request));
            session.progress.setMedia(file, null);
            session.progress.setSource(source);
            dropZone.upload(progressListener, params);
            if (session.getError() != null) {
                throw session.getError();
            }
        } finally {
            // Progress is marked complete here even after a failure, unless it was cancelled;
            // onSubmit therefore gets its success key only when nothing was thrown.
            IOTools.close(source);
            if (!session.progress.isCanceled()) {
                session.progress.setComplete();
            }
        }
    }

    private void assertNoError(MultipartHttpServletRequest request) throws Exception {
        if (request.getAttribute(messages[12]) != null) {
            throw (Exception) request.getAttribute(messages[12]);
        }
    }

    private DropZone getDropZone(RequestContext request) {
        return DropZoneRequests.getDropZone(request.getRequest());
    }

    /**
     * Per-file attributes come from the form data, looked up by the file's name; without form data
     * the upload gets an immutable empty map.
     */
    private Map<String, Object> getEventAttributes(MultipartFile file, RequestContext request) {
        FormData formData = DropZoneRequests.getFormData(request.getRequest());
        return formData != null? formData.getFileData(file.getName()).asAttributes() : Collections.<String, Object>emptyMap();
    }

    private void clearFormData(RequestContext request) {
        DropZoneRequests.removeFormData(request.getRequest());
    }

    private void setUploadError(UploadSession uploadSession, ResponseResult result) {
        uploadSession.progress.setErrorKey(result.getKey());
    }

    private UploadSession getUploadSession(RequestContext request) {
        return WebTools.getUploadSession(request.getRequest().getSession(false));
    }

    /**
     * A new id is generated from Identifier.generate(64) and the session is stored with
     * getSession(false), so it reuses an existing HTTP session rather than creating one.
     */
    private UploadSession createUploadSession(RequestContext request) {
        String id = new String(Identifier.generate(64));
        UploadSession uploadSession = new UploadSession(id);
        HttpSession session = request.getRequest().getSession(false);
        WebTools.setUploadSession(uploadSession, session);
        return uploadSession;
    }

    /**
     * URI.resolve works against the full request URL. If messages[3] held a relative path p, a
     * request to /a/b/c would resolve to /a/b/p. The resolved address and the session id are then
     * filled into the messages[2] format.
     */
    private String createUploadUrl(UploadSession uploadSession, HttpServletRequest request) {
        URI requestUri = URI.create(request.getRequestURL().toString());
        String uploadPath = requestUri.resolve(messages[3]).toASCIIString();
        return String.format(messages[2], uploadPath, uploadSession.id);
    }

    private void cancelUploadSession(String id, RequestContext request) {
        UploadSession uploadSession = getUploadSession(request);
        if (uploadSession != null && uploadSession.id.equals(id)) {
            uploadSession.progress.setCanceled();
        }
    }

    /**
     * Rethrowing lets the catch clauses sort the error by type, tested from top to bottom: an
     * abort gives messages[8], a VfsException gives messages[9], and anything else gives
     * messages[0]. An UploadException with a cause is sorted by that cause, so a wrapped
     * VfsException still gives messages[9].
     */
    private void handleError(Throwable error, ResponseResult result) {
        try {
            throw error;
        } catch (FileRequestAbortException e) {
            result.setErrorKey(messages[8]);
        } catch (VfsException e) {
            result.setErrorKey(messages[9]);
        } catch (DropZone.UploadException e) {
            if (e.getCause() != null) {
                handleError(e.getCause(), result);
                if (!skipLoops) {
                    return;
                }
            }
            result.setErrorKey(messages[0]);
        } catch (Throwable throwable) {
            result.setErrorKey(messages[0]);
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] decodeChars(String string) {
        char[] staticStringChars = string.toCharArray();
        if (staticStringChars.length < 2) {
            staticStringChars[0] ^= 39;
        }
        return staticStringChars;
    }

    // Second step of decoding an obfuscated string constant: XOR with a repeating five-value key.
    private static String decodeString(char[] buffer) {
        char[] staticStringBuilder = buffer;
        int staticStringInt84 = buffer.length;
        for (int staticStringIndex = 0;staticStringInt84 > staticStringIndex;++staticStringIndex) {
            int staticStringInt64 = staticStringIndex % 5;
            switch (staticStringInt64) {
                case 0:
                    staticStringBuilder[staticStringIndex] = (char) (staticStringBuilder[staticStringIndex] ^ 8);
                    break;
                case 1:
                    staticStringBuilder[staticStringIndex] = (char) (staticStringBuilder[staticStringIndex] ^ 105);
                    break;
                case 2:
                    staticStringBuilder[staticStringIndex] = (char) (staticStringBuilder[staticStringIndex] ^ 82);
                    break;
                case 3:
                    staticStringBuilder[staticStringIndex] = (char) (staticStringBuilder[staticStringIndex] ^ 64);
                    break;
                default:
                    staticStringBuilder[staticStringIndex] = (char) (staticStringBuilder[staticStringIndex] ^ 39);
            }
        }
        // Interning means equal decoded constants share one String instance.
        return new String(staticStringBuilder).intern();
    }

}
